/* Stand-in for the Fyber SDK's RewardedVideoRequester. Its ad network always has a video: a
 * request answers onAdAvailable on the main looper with the Intent of the video screen (placement,
 * parameters and user id in its extras), or onRequestError before Fyber has started. A test may
 * make the network answer not available (setNetworkAnswer). */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.RewardedVideoActivity;
import com.fyber.utils.FyberLogger;

import java.util.HashMap;
import java.util.Map;

public class RewardedVideoRequester {
    private static boolean fill = true;
    private final RequestCallback callback;
    private String placementId;
    private final HashMap<String, String> parameters = new HashMap<String, String>();

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    /** Only tests call this: from now on the network has a video (fill true) or none. */
    public static void setNetworkAnswer(boolean hasFill) {
        fill = hasFill;
    }

    public RewardedVideoRequester withPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public RewardedVideoRequester addParameters(Map<String, String> parameters) {
        this.parameters.putAll(parameters);
        return this;
    }

    public void request(final Context context) {
        FyberLogger.d("RewardedVideoRequester", "requesting a video for placement " + placementId + " with " + parameters);
        final Fyber.Settings settings = Fyber.getSettings();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (settings == null) {
                    callback.onRequestError(RequestError.SDK_NOT_STARTED);
                } else if (!fill) {
                    callback.onAdNotAvailable();
                } else {
                    Intent intent = new Intent(context, RewardedVideoActivity.class);
                    if (placementId != null) {
                        intent.putExtra(RewardedVideoActivity.EXTRA_PLACEMENT_ID, placementId);
                    }
                    intent.putExtra(RewardedVideoActivity.EXTRA_PARAMETERS, parameters);
                    intent.putExtra(RewardedVideoActivity.EXTRA_USER_ID, settings.getUserId());
                    callback.onAdAvailable(intent);
                }
            }
        });
    }
}
