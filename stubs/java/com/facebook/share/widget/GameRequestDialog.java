// Stand-in for the Facebook SDK's GameRequestDialog: the Facebook app's game request screen
// (Intent action com.facebook.share.GAME_REQUEST), started for result with request code
// 0xface + 4. A sent request comes back as the extras "request" (its id) and "to" (recipients).
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public static final String ACTION = "com.facebook.share.GAME_REQUEST";

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, ACTION, CallbackManagerImpl.GAME_REQUEST_REQUEST_CODE);
    }

    public static boolean canShow() {
        return canShow(ACTION);
    }

    @Override
    Result createResult(Bundle extras) {
        List<String> recipients = extras.getStringArrayList("to");
        return new Result(extras.getString("request"), recipients == null ? new ArrayList<>() : recipients);
    }
}
