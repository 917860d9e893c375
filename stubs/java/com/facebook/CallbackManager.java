// Stand-in for the Facebook SDK's CallbackManager: the app hands it every activity result, and it
// passes each one to the login or dialog that started the activity with that request code.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
