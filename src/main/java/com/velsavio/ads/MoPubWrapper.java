/*
 * Starts the MoPub SDK once on the Android UI thread and ties it to the host activity's lifecycle
 * through a registered listener. A GDPR consent flag is kept locally. setUserConsentGDPR pushes a
 * change straight to the SDK's personal info manager once the SDK is ready, and the initializer
 * listener applies the stored value when SDK startup finishes, so consent set before or after init
 * takes effect either way. The logging level, the built configuration and the stored consent are
 * exposed through static methods.
 */
package com.velsavio.ads;

import android.os.Build;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;

import java.util.logging.Level;

public class MoPubWrapper
{
    private static boolean initialized = false; //has init been called
    private static boolean userConsentGDPR = false;
    private static SdkConfiguration moPubSdkConfiguration = null;
    private static PersonalInfoManager mPersonalInfoManager = null;
    
    public static synchronized boolean init(final String adUnitId)
    {
        if(!initialized)
        {
            // The flag is set before the API check, so on API levels below 16 only the first call
            // returns false; later calls skip this block and return true without starting
            // anything.
            initialized = true;
            if(Build.VERSION.SDK_INT >= 16) //Mopub Requires a min api of 16 to run.
            {
                Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
                {
                    public void run()
                    {
                        MoPub.onCreate(Velsavio.getActivity()); //call the moppub onCreate method
                        
                        MoPubInitializerListener initializerListener = new MoPubInitializerListener();
                        moPubSdkConfiguration = new SdkConfiguration.Builder(adUnitId).build();
                        
                        MoPub.initializeSdk(Velsavio.getActivity(), moPubSdkConfiguration, initializerListener);
                        
                        MoPubActivityListener activityListener = new MoPubActivityListener();
                        Velsavio.addListener(activityListener);
                        // init drives onStart and onResume itself; if the same callbacks arrive
                        // again before a stop or pause, the listener's guard flags skip them.
                        activityListener.onStart();
                        activityListener.onResume();
                    }
                });
            }
            else
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Reports the SDK's own state rather than the local flag, so it is false between init and the
     * end of SDK startup.
     */
    public static boolean isInitialized()
    {
        return MoPub.isSdkInitialized();
    }
    
    public static void setUserConsentGDPR(final boolean userHasGivenConsent)
    {
        // Repeating the current value does nothing. Since the flag starts false, an early call
        // with false changes nothing either, and consent is still revoked when startup finishes.
        if(userHasGivenConsent != userConsentGDPR)
        {
            userConsentGDPR = userHasGivenConsent;
            
            // Before the manager is fetched, the value is only stored, and
            // onInitializationFinished applies it later.
            if(isInitialized() && mPersonalInfoManager != null)
            {
                if(userConsentGDPR)
                {
                    mPersonalInfoManager.grantConsent();
                }
                else
                {
                    mPersonalInfoManager.revokeConsent();
                }   
            }
        }
    }
    
    public static void setLoggingDebug(final boolean debugLogging)
    {
        if(debugLogging)
        {
            MoPubLog.setSdkHandlerLevel(Level.FINE);
        }
        else
        {
            MoPubLog.setSdkHandlerLevel(Level.INFO);
        }
    }
    
    public static SdkConfiguration moPubSdkConfiguration()
    {
        return moPubSdkConfiguration;
    }
    
    public static boolean userConsentGDPR()
    {
        return userConsentGDPR;
    }
    
    private static class MoPubInitializerListener implements SdkInitializationListener
    {
        @Override
        public void onInitializationFinished() 
        {
            // The manager is fetched only here, which is what lets setUserConsentGDPR push changes
            // from this point on.
            mPersonalInfoManager = MoPub.getPersonalInformationManager();
            if(userConsentGDPR)
            {
                mPersonalInfoManager.grantConsent();
            }
            else
            {
                mPersonalInfoManager.revokeConsent();
            }
        }
    }
    
    private static class MoPubActivityListener extends AbstractActivityListener 
    {
        /**
         * Each flag is set when its event is forwarded and cleared by the opposite event: stop
         * clears start and pause clears resume. For example, two onResume calls in a row forward
         * only the first until onPause runs.
         */
        private boolean ignoreNextStart = false;
        private boolean ignoreNextResume = false;
        
        public MoPubActivityListener()
        {
            
        }
        
        public void onResume()
        {
            if(!ignoreNextResume)
            {
                ignoreNextResume = true;
                MoPub.onResume(Velsavio.getActivity());
            }
        }
        
        public void onPause()
        {
            ignoreNextResume = false;
            MoPub.onPause(Velsavio.getActivity());
        }
        
        public void onStart()
        {
            if(!ignoreNextStart)
            {
                ignoreNextStart = true;
                MoPub.onStart(Velsavio.getActivity());
            }
        }
        
        public void onRestart()
        {
            // Forwarded only after onStop has cleared the flag, which fits the stop, restart,
            // start order; the onStart that follows is still forwarded and sets the flag again.
            if(!ignoreNextStart)
            {
                MoPub.onRestart(Velsavio.getActivity());
            }
        }

        public void onStop()
        {
            ignoreNextStart = false;
            MoPub.onStop(Velsavio.getActivity());
        }
        
        public void onDestroy()
        {
            MoPub.onDestroy(Velsavio.getActivity());
        }
    }
}
