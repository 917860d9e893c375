/* Stand-in for the Fyber SDK's request callback: how a rewarded video request is answered. */
package com.fyber.requesters;

import android.content.Intent;

public interface RequestCallback {
    /** intent starts the video screen (for result). */
    void onAdAvailable(Intent intent);

    void onAdNotAvailable();

    void onRequestError(RequestError error);
}
