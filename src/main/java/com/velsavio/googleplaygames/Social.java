/*
 * Shares a message and a link on Google+ and reports to native code whether the share screen
 * returned OK. shareOnGooglePlus stores the callback and builds the share intent on the AndroidUi
 * context. IntentManager routes the screen's result to onShareActivityResult, which reports
 * through a single-use callback queued on the Main context.
 */
package com.velsavio.googleplaygames;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.PlusShare;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class Social {
    private static long shareCallback = 0;

    private static native void nativeOnShareResult(long callback, boolean success);

    public static void shareOnGooglePlus(long callback, final String msg, final String link) {
        // Only one pending callback is kept, so a newer call replaces an older one that has not
        // yet been answered.
        shareCallback = callback;
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                Uri callToActionDeepLinkId = Uri.parse(link);
                PlusShare.Builder builder = new PlusShare.Builder(Velsavio.getActivity());
                // The same link serves as the call-to-action target, the content deep link ID and
                // the content URL.
                builder.addCallToAction("PLAY", callToActionDeepLinkId, link);
                builder.setContentDeepLinkId(link, null, null, null);
                builder.setContentUrl(callToActionDeepLinkId);
                builder.setType("text/plain");
                builder.setText(msg);
                Intent intent = builder.getIntent();
                IntentManager.startShareIntent(intent);
            }
        });
    }

    static void onShareActivityResult(int resultCode, Intent data) {
        // Any result but OK, including cancel, is reported as failure.
        onShareResult(resultCode == Activity.RESULT_OK);
    }

    private static void onShareResult(boolean result) {
        // The handle is copied and cleared before queuing, so each share result is reported once,
        // and a later result with no new share finds 0.
        if (shareCallback != 0) {
            final long currentCallback = shareCallback;
            final boolean finalResult = result;
            shareCallback = 0L;
            Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                @Override
                public void run() {
                    Social.nativeOnShareResult(currentCallback, finalResult);
                }
            });
        }
    }
}
