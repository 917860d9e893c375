// Stand-in for the Facebook SDK's dialog base: a dialog starts the Facebook app's screen for its
// action (the content as extras) for result with its own request code, and the result comes back
// through the CallbackManager: an "error" extra calls onError, RESULT_OK onSuccess and any other
// result code onCancel. A dialog can show when an activity resolves for its action.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareModel;

abstract class FacebookDialogBase<CONTENT extends ShareModel, RESULT> {

    private final Activity activity;
    private final String action;
    private final int requestCode;

    FacebookDialogBase(Activity activity, String action, int requestCode) {
        this.activity = activity;
        this.action = action;
        this.requestCode = requestCode;
    }

    static boolean canShow(String action) {
        // Only an activity for the action counts here, while SDK dialogs can also fall back to the
        // web.
        return FacebookSdk.getApplicationContext().getPackageManager().resolveActivity(new Intent(action), 0) != null;
    }

    abstract RESULT createResult(Bundle extras);

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, extras) -> {
            if (extras.containsKey(CallbackManagerImpl.EXTRA_ERROR)) {
                callback.onError(new FacebookException(extras.getString(CallbackManagerImpl.EXTRA_ERROR)));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(createResult(extras));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(new Intent(action).putExtras(content.toBundle()), requestCode);
    }
}
