// Stand-in for the Facebook SDK's MessageDialog: Messenger's share screen (Intent action
// com.facebook.share.MESSAGE), started for result with request code 0xface + 2.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class MessageDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    public static final String ACTION = "com.facebook.share.MESSAGE";

    public MessageDialog(Activity activity) {
        super(activity, ACTION, CallbackManagerImpl.MESSAGE_REQUEST_CODE);
    }

    @Override
    Sharer.Result createResult(Bundle extras) {
        return new Sharer.Result();
    }
}
