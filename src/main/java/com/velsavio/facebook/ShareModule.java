/*
 * Shares links, Open Graph actions and photos through Facebook dialogs or directly, and reports
 * the outcome to native code. Link and Messenger shares register a callback from
 * createFacebookCallback on Manager's shared CallbackManager before showing their dialog. The Open
 * Graph share builds an equivalent callback itself, then either posts directly with ShareApi or
 * shows a dialog. Every callback queues its result onto the Main context before calling
 * nativeOnSuccess, nativeOnCancel or nativeOnError.
 */
package com.velsavio.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class ShareModule extends AbstractActivityListener {

    /**
     * hashTag must be non-null because isEmpty is called on it. An empty string shares the link
     * with no hashtag, while a value such as "#game" is attached as a ShareHashtag.
     */
    public static void shareLinkContent(String contentURL, String hashTag)
    {
        ShareLinkContent.Builder urlBuilder = new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentURL));

        //Is hashTag not empty??
        if(!hashTag.isEmpty()) {
            //Build hashTag
            ShareHashtag urlHashTag = new ShareHashtag.Builder().setHashtag(hashTag).build();

            //Add to the content
            urlBuilder.setShareHashtag(urlHashTag);
        }

        //create dialog
        ShareDialog dialog = new ShareDialog(Velsavio.getActivity());
        dialog.registerCallback(Manager.getCallbackManager(), createFacebookCallback());
        // AUTOMATIC mode lets the SDK choose how the dialog is presented.
        dialog.show(urlBuilder.build(), ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * A Messenger share takes only the URL; no hashtag is set.
     */
    public static void shareToMessenger(String contentURL)
    {
        //Build content
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentURL)).build();

        //Create message dialog for Messenger
        MessageDialog dialog = new MessageDialog(Velsavio.getActivity());
        dialog.registerCallback(Manager.getCallbackManager(), createFacebookCallback());
        dialog.show(content);
    }

    /**
     * Returns a new callback on each call. Queuing onto the Main context keeps the native handlers
     * off the thread the SDK calls back on.
     */
    private static FacebookCallback<Sharer.Result> createFacebookCallback()
    {
        //create callback methods
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        nativeOnSuccess();
                    }
                });
            }

            @Override
            public void onCancel() {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        nativeOnCancel();
                    }
                });
            }

            @Override
            public void onError(final FacebookException error) {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        nativeOnError(error.getMessage());
                    }
                });
            }
        };
    }


    /**
     * previewContentName names the action property used for the preview, and frictionless chooses
     * ShareApi over a dialog.
     */
    public static void shareOpenGraphContent(ShareOpenGraphAction shareOpenGraphAction, String previewContentName, boolean frictionless)
    {
        //Create OpenGraphContent
        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setAction(shareOpenGraphAction)
                .setPreviewPropertyName(previewContentName)
                .build();

        //Create callback
        FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        nativeOnSuccess();
                    }
                });
            }

            @Override
            public void onCancel() {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        nativeOnCancel();
                    }
                });
            }

            @Override
            public void onError(final FacebookException error) {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        nativeOnError(error.getMessage());
                    }
                });
            }
        };

        //Acording to the frictionless flow or not
        if(frictionless)
        {
            // The frictionless path posts through ShareApi without a dialog, so the callback is
            // passed in directly rather than registered on the CallbackManager.
            ShareApi.share(content, facebookCallback);
        }
        else
        {
            //Create dialog and register callback
            ShareDialog dialog = new ShareDialog(Velsavio.getActivity());
            dialog.registerCallback(Manager.getCallbackManager(), facebookCallback);

            //Show
            dialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }

    /**
     * Decodes the bytes into a mutable Bitmap and wraps it in a SharePhoto. data must be non-null,
     * since its length is read. Bytes that BitmapFactory cannot decode give a null Bitmap, which
     * is passed to the builder as it is.
     */
    public static SharePhoto createSharePhoto(byte[] data, boolean userGenerated)
    {
        //Create Bitmap
        //get image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inMutable asks the decoder for a Bitmap whose pixels can be changed later.
        options.inMutable = true;
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        //Do a builder
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bmp)
                .setUserGenerated(userGenerated)
                .build();

        return photo;
    }

    /**
     * Share results from every path end up in these three native methods, with cancel and error
     * kept separate.
     */
    public static native void nativeOnSuccess();

    public static native void nativeOnCancel();

    public static native void nativeOnError(String errorMessage);
}
