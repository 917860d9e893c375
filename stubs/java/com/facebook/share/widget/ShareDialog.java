// Stand-in for the Facebook SDK's ShareDialog: the Facebook app's share screen (Intent action
// com.facebook.share.SHARE), started for result with request code 0xface + 1.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    public static final String ACTION = "com.facebook.share.SHARE";

    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
        super(activity, ACTION, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }

    /** The stand-in has one way to show the dialog, the Facebook app's screen, whatever the mode. */
    public void show(ShareContent content, Mode mode) {
        show(content);
    }

    @Override
    Sharer.Result createResult(Bundle extras) {
        return new Sharer.Result();
    }
}
