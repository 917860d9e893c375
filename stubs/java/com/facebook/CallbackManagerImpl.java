// Stand-in for the Facebook SDK's callback manager implementation: one handler per request code.
// The login and each dialog start their activity with their own request code; registering again
// under a code replaces the handler that was there.
package com.facebook;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = LOGIN_REQUEST_CODE + 1;
    public static final int MESSAGE_REQUEST_CODE = LOGIN_REQUEST_CODE + 2;
    public static final int APP_INVITE_REQUEST_CODE = LOGIN_REQUEST_CODE + 3;
    public static final int GAME_REQUEST_REQUEST_CODE = LOGIN_REQUEST_CODE + 4;

    /** Result extra that carries the error message of a failed login or dialog. */
    public static final String EXTRA_ERROR = "error";

    /**
     * The SDK's Callback takes the Intent and returns a boolean; this one gets only the extras.
     */
    public interface Callback {
        /** Called with the result's extras, an empty Bundle when it has none. */
        void onResult(int resultCode, Bundle extras);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        callback.onResult(resultCode, extras);
        return true;
    }
}
