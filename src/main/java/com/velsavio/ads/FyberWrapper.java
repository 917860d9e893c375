/*
 * Wraps the Fyber SDK behind static methods. init starts the SDK once with an app id, user id and
 * security token, and keeps the settings it returns. requestRewardedVideo asks for a video through
 * the shared listener proxy, and presentRewardedVideo launches whatever intent loadedIntent holds.
 * Each SDK call runs later on the Android UI thread, so callers get control back before the work
 * is done. updateUserId works on the settings stored by init, so a successful init must have run
 * first.
 */
package com.velsavio.ads;

import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.user.User;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.testsuite.IntegrationAnalyzer;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.Map;

/**
 * Static wrapper over the Fyber SDK; every SDK call is queued onto the Android UI thread through
 * Velsavio.queueEvent, so the public methods return before the work runs.
 */
public class FyberWrapper
{
    /**
     * One proxy serves every rewarded video request, so SDK callbacks for all placements reach the
     * same object.
     */
    private static final FyberListenerProxy listenerProxy = new FyberListenerProxy();
    private static boolean initialized = false;
    private static Fyber.Settings fyberSettings = null;
    /**
     * Holds the intent for a video that is ready to show; presentRewardedVideo starts it and then
     * clears it, and does nothing while it is null.
     */
    static Intent loadedIntent = null;
    /**
     * Passed to startActivityForResult so that the activity's result callback can tell the
     * rewarded video's result apart from other activity results.
     */
    static final int REQUEST_CODE = 9318;
    
    public static synchronized boolean init(final String appId, final String securityToken, final String userId)
    {  
        // The flag is only set inside the queued task, so several calls made before that task runs
        // each queue their own task. The second check at the top of the task turns the later ones
        // into no-ops. The method returns true in every case, even if startup fails.
        if(!initialized)
        {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    if( initialized == false )
                    {
                        try
                        {
                            fyberSettings = Fyber.with(appId, Velsavio.getActivity())
                                                 .withUserId(userId)//userId
                                                 .withSecurityToken(securityToken)//Security token
                                                 .start();
                                                 
                            fyberSettings.notifyUserOnCompletion(false); //disable built-in completion notification
                            fyberSettings.notifyUserOnReward(false);     //disable built-in reward notification
                            
                            FyberActivityListener activityListener = new FyberActivityListener();
                            Velsavio.addListener(activityListener);
                            activityListener.onResume(); //trigger the resume handling right away

                            // Set only after start and listener setup succeed; on a
                            // RuntimeException it stays false, so a later init call tries again.
                            initialized = true;
                        }
                        catch(RuntimeException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
        
        return true;
    }
    
    public static void enableLogging(boolean value)
    {
        FyberLogger.enableLogging(value);
    }
    
    public static void requestRewardedVideo(String placementId, Map<String, String> customParameters)
    {
        final String finalPlacementId = placementId;
        final Map<String, String> finalCustomParameters = customParameters;
        
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run()
            {
                RewardedVideoRequester requester = RewardedVideoRequester.create(listenerProxy);
                // A null or empty placement id leaves the requester without one, and null or empty
                // parameters add nothing.
                if(finalPlacementId != null && !finalPlacementId.isEmpty())
                {
                    requester.withPlacementId(finalPlacementId); //configure the placement id
                }
                if(finalCustomParameters != null && !finalCustomParameters.isEmpty())
                {
                    requester.addParameters(finalCustomParameters);
                }
                
                requester.request(Velsavio.getActivity());
            }
        });
    }
    
    public static void presentRewardedVideo()
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run()
            {
                if(loadedIntent != null)
                {
                    Velsavio.getActivity().startActivityForResult(loadedIntent, REQUEST_CODE);
                    // Clearing it means a second call made without a new intent launches nothing.
                    loadedIntent = null; // then you reset it
                }//if( loadedIntent != null)
            }
        });
    }
    
    public static void updateUserId(final String userId)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run()
            {
                // Needs init to have finished, since fyberSettings stays null until the start call
                // succeeds.
                fyberSettings.updateUserId(userId);
            }
        });
    }
    
    public static void showTestSuiteUI()
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run()
            {
                IntegrationAnalyzer.showTestSuite(Velsavio.getActivity());  
            }
        });
    }
    
    public static void setUserConsentGDPR(final boolean userHasGivenConsent)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run()
            {   
                User.setGdprConsent(userHasGivenConsent, Velsavio.getActivity());
            }
        });
    }
}
