// Stand-in for the Facebook SDK's AppInviteDialog: the Facebook app's invite screen (Intent action
// com.facebook.share.APP_INVITE), started for result with request code 0xface + 3.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

    public static final String ACTION = "com.facebook.share.APP_INVITE";

    /** The outcome of a sent invite, which the app does not read. */
    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
        super(activity, ACTION, CallbackManagerImpl.APP_INVITE_REQUEST_CODE);
    }

    public static boolean canShow() {
        return canShow(ACTION);
    }

    @Override
    Result createResult(Bundle extras) {
        return new Result();
    }
}
