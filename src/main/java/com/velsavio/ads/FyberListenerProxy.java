/*
 * Maps each Fyber request callback to one native method and defers that native call through
 * Velsavio.queueEvent instead of making it on the callback's own thread.
 */
package com.velsavio.ads;

import android.content.Intent;

import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

/**
 * Answers of the rewarded video requests. An available video's Intent is kept in
 * FyberWrapper.loadedIntent for presentRewardedVideo; every answer reaches native code on the Main
 * context.
 */
public class FyberListenerProxy implements RequestCallback
{
    @Override
    public void onAdAvailable(Intent intent)
    {
        // The Intent is stored before the event is queued, so it is in place by the time native
        // code hears that a video is available.
        FyberWrapper.loadedIntent = intent;
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run()
            {
                nativeOnRewardedVideoAvailable();
            }
        });
    }
    
    @Override
    public void onAdNotAvailable()
    {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run()
            {
                nativeOnRewardedVideoNotAvailable();
            }
        });
    }
    
    @Override
    public void onRequestError(final RequestError error)
    {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run()
            {
                // The error object is captured, and its description is read only when the queued
                // runnable runs.
                nativeOnRewardedVideoRequestError(error.getDescription());
            }
        });
    }
    
    /**
     * These JNI methods are called only from the queued runnables above.
     */
    private static native void nativeOnRewardedVideoAvailable();
    
    private static native void nativeOnRewardedVideoNotAvailable();
    
    private static native void nativeOnRewardedVideoRequestError(String errorMessage);
}
