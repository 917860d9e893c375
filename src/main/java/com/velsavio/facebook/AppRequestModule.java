/*
 * Shows the Facebook app invite dialog on the current framework activity and reports its outcome
 * to native code. The string overload builds AppInviteContent and hands it to the content
 * overload. The content overload registers a callback on the shared CallbackManager from Manager.
 * Manager forwards activity results into that manager, which is how the dialog result reaches the
 * callback. Every outcome is queued onto the Main threading context before onNativeSuccess or
 * onNativeFailure runs.
 */
package com.velsavio.facebook;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class AppRequestModule {

    public static void showAppInviteDialog(AppInviteContent appInviteContent)
    {
        AppInviteDialog dialog = new AppInviteDialog(Velsavio.getActivity());
        // Success, cancel and error are each posted to the Main context, so the native handlers
        // never run on the thread that delivered the dialog result.
        dialog.registerCallback(Manager.getCallbackManager(), new FacebookCallback<AppInviteDialog.Result>() {
            @Override public void onSuccess(final AppInviteDialog.Result result)
            {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        AppRequestModule.onNativeSuccess();
                    }
                });
            }

            // A cancel is reported as a failure with cancelled set to true and a fixed message; an
            // error passes false and the exception's message.
            @Override public void onCancel()
            {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        AppRequestModule.onNativeFailure(true, "User Cancelled the dialog");
                    }
                });
            }

            @Override public void onError(final FacebookException error)
            {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        AppRequestModule.onNativeFailure(false, error.getMessage());
                    }
                });
            }
        });
        dialog.show(appInviteContent);
    }

    public static void showAppInviteDialog(String appLinkURL, String appInvitePreviewImageURL, String promotionCode, String promotionText)
    {
        AppInviteContent.Builder urlBuilder = new AppInviteContent.Builder()
                .setApplinkUrl(appLinkURL)
                .setPreviewImageUrl(appInvitePreviewImageURL)
                .setPromotionDetails(promotionText, promotionCode);

        showAppInviteDialog(urlBuilder.build());
    }

    public static boolean canShow()
    {
        return AppInviteDialog.canShow();
    }

    public static native void onNativeSuccess();

    public static native void onNativeFailure(boolean cancelled, String errorMessage);
}
