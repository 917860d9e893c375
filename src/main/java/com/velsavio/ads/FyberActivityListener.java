package com.velsavio.ads;

import android.app.Activity;
import android.content.Intent;

import com.fyber.RewardedVideoActivity;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

/**
 * Takes the result of the video screen that presentRewardedVideo started (FyberWrapper.REQUEST_CODE)
 * and tells native code, on the Main context, how the video ended: CLOSE_FINISHED, CLOSE_ABORTED
 * or ERROR. A result without a status counts as CLOSE_ABORTED.
 */
public class FyberActivityListener extends AbstractActivityListener
{
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results of other screens reach this listener too; only the video screen's result is
        // read.
        if(requestCode != FyberWrapper.REQUEST_CODE)
        {
            return;
        }
        
        String status = null;
        if(resultCode == Activity.RESULT_OK && data != null)
        {
            status = data.getStringExtra(RewardedVideoActivity.ENGAGEMENT_STATUS);
        }
        // A cancelled screen, a missing Intent and a result without the status extra all report
        // CLOSE_ABORTED.
        final String engagementStatus = status != null ? status : RewardedVideoActivity.CLOSE_ABORTED;
        
        // This queues the native call on Main, so it runs at the engine's next frame rather than
        // inside this callback.
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run()
            {
                nativeOnRewardedVideoClosed(engagementStatus);
            }
        });
    }
    
    private static native void nativeOnRewardedVideoClosed(String engagementStatus);
}
