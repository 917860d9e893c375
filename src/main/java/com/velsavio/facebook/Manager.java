package com.velsavio.facebook;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

/**
 * Singleton that owns the shared CallbackManager and forwards activity results to it, which every
 * dialog callback relies on.
 */
public class Manager extends AbstractActivityListener {

    private static volatile Manager  _instance;
    private CallbackManager          _callbackManager;

    Manager()
    {
        // Registering as a listener is what lets onActivityResult reach the callback manager.
        Velsavio.addListener(this);

        _callbackManager = CallbackManager.Factory.create();
        // SDK setup is deferred to the AndroidUi context, so it may run after the constructor
        // returns.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                FacebookSdk.setLegacyTokenUpgradeSupported(true);


                AppEventsLogger.activateApp(Velsavio.getActivity().getApplication());

                //lock at 2.6
                FacebookSdk.setGraphApiVersion("v2.6");
            }
        });
    }

    private static Manager getInstance()
    {
        if(_instance == null)
        {
            synchronized (Manager.class)
            {
                if(_instance == null)
                {
                    _instance = new Manager();
                }
            }
        }

        return _instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        _callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void initFacebookSDK()
    {
        Manager.getInstance();
    }

    /**
     * Queues the application id first, then ensures the singleton exists. Both setup steps are
     * queued on AndroidUi and run in queue order, so a first call sets the id before the setup
     * queued by the constructor activates the app.
     */
    public static void setAppId(final String appId)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                FacebookSdk.setApplicationId(appId);
            }
        });
        initFacebookSDK();
    }

    /**
     * Lazily creates the Manager, so any module that calls this also triggers SDK setup.
     */
    public static CallbackManager getCallbackManager()
    {
        return Manager.getInstance()._callbackManager;
    }
}
