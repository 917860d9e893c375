/* Stand-in for the Adjust purchase SDK's AdjustPurchase (receipt verification). There is no
 * verification server: every purchase is answered on the main looper as not verified, unless a
 * test has set another answer with setVerificationAnswer. */
package com.adjust.sdk.purchase;

import android.os.Handler;
import android.os.Looper;

public class AdjustPurchase {
    private static ADJPConfig config;
    private static ADJPVerificationInfo answer =
            new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateNotVerified, 0, "not verified");

    public static void init(ADJPConfig adjpConfig) {
        config = adjpConfig;
    }

    public static void verifyPurchase(String itemSku, String itemToken, String developerPayload,
            final OnADJPVerificationFinished callback) {
        final ADJPVerificationInfo info = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onVerificationFinished(info);
            }
        });
    }

    public static ADJPConfig getConfig() {
        return config;
    }

    /** Only tests call this. */
    public static void setVerificationAnswer(ADJPVerificationState state, int statusCode, String message) {
        answer = new ADJPVerificationInfo(state, statusCode, message);
    }
}
