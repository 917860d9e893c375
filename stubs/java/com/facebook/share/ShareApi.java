// Stand-in for the Facebook SDK's ShareApi: shares Open Graph content without a dialog, as a
// Graph API post of the action's properties to me/<action type> with the current access token.
// The callback gets the outcome on the main looper: success, or the Graph API's error.
package com.facebook.share;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.share.model.ShareOpenGraphContent;

public final class ShareApi {

    public static void share(ShareOpenGraphContent content, final FacebookCallback<Sharer.Result> callback) {
        Bundle bundle = content.toBundle();
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/" + bundle.getString("action_type"),
                bundle.getBundle("action"), HttpMethod.POST, response -> {
                    if (response.getError() != null) {
                        callback.onError(new FacebookException(response.getError().getErrorMessage()));
                    } else {
                        callback.onSuccess(new Sharer.Result());
                    }
                }).executeAsync();
    }
}
