/*
 * Shows the Facebook game request dialog and returns either the request id and recipients or a
 * failure to native code. The long overload turns its arguments into GameRequestContent and hands
 * it to the content overload. The content overload registers a callback on Manager's shared
 * CallbackManager and shows the dialog. Each outcome is queued onto the Main threading context
 * before the native method runs.
 */
package com.velsavio.facebook;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GameRequestModule {

    public static void showGameRequestDialog(GameRequestContent gameRequestContent)
    {
        GameRequestDialog dialog = new GameRequestDialog(Velsavio.getActivity());
        dialog.registerCallback(Manager.getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        // Recipients are copied into a HashSet to match the Set parameter of
                        // onNativeSuccess, so duplicate ids collapse and list order is lost.
                        GameRequestModule.onNativeSuccess(result.getRequestId(), new HashSet<>(result.getRequestRecipients()));
                    }
                });
            }

            // Cancel and error share onNativeFailure, and the boolean tells them apart. It is true
            // for a user cancel, which comes with a fixed message, and false for an error, which
            // comes with the exception's message.
            @Override
            public void onCancel() {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        GameRequestModule.onNativeFailure(true, "User Cancelled the dialog");
                    }
                });
            }

            @Override
            public void onError(FacebookException error) {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        GameRequestModule.onNativeFailure(false, error.getMessage());
                    }
                });
            }
        });
        dialog.show(gameRequestContent);
    }

    public static void showGameRequestDialog(String title,
                                             String message,
                                             String objectID,
                                             HashSet<String> recipients,
                                             HashSet<String> recipientsSuggestions,
                                             String data,
                                             GameRequestContent.ActionType actionType,
                                             GameRequestContent.Filters filter)
    {
        GameRequestContent.Builder urlBuilder = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .setObjectId(objectID)
                .setData(data)
                .setActionType(actionType)
                .setFilters(filter);

        // Both sets must be non-null, since isEmpty is called on them. An empty set leaves
        // recipients or suggestions unset on the builder rather than passing an empty list.
        // Copying a HashSet into an ArrayList gives no guaranteed order, so recipients {a, b} may
        // arrive as [b, a].
        if(!recipients.isEmpty())
        {
            urlBuilder.setRecipients(new ArrayList<>(recipients));
        }

        if(!recipientsSuggestions.isEmpty())
        {
            urlBuilder.setSuggestions(new ArrayList<>(recipientsSuggestions));
        }

        showGameRequestDialog(urlBuilder.build());
    }

    public static boolean canShow()
    {
        return GameRequestDialog.canShow();
    }

    public static native void onNativeSuccess(String requestId, Set<String> requestRecipients);

    public static native void onNativeFailure(boolean cancelled, String errorMessage);
}
