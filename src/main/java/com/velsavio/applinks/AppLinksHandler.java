/*
 * Turns an incoming intent that has a data URI into a call to native code. The app link data
 * bundle from the extras becomes a JSON string, which is passed with the URI to handleAppLink on
 * the Main threading context. Intents that are null or carry no URI are logged and dropped.
 */
package com.velsavio.applinks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.utils.JSONUtils;

import org.json.JSONObject;

public class AppLinksHandler {
	
	private static String logTag = "MCApplinks";
	
    public static JSONObject bundleToJson(Bundle bundle) {
        return (JSONObject) JSONUtils.wrap(bundle);
    }

    public static void handle(final Intent intent) {

        if (intent == null) {
            Log.e(logTag, "Failed to handle intent (was null)");
            return;
        }
        
        // check if it's an applink
        
        final Uri data = intent.getData(); //the url payload
        
        Bundle extras = intent.getExtras(); //the extras payload

        if (data == null ) {
            // open as standard app
            Log.i(logTag, "Handle: Not a link -- skipping.");
            return;
        }
        
        Bundle appLinkData=null;
        
        // Without extras, an empty bundle is converted; extras that lack the al_applink_data key
        // give null, and the JSON string passed on stays empty.
        if (extras == null)
        {
        	appLinkData = new Bundle();
        }
        else
        {
        	appLinkData = extras.getBundle("al_applink_data");
        }
            
    	String appLinkDataJsonString = "";
    	
    	if(appLinkData != null)
    	{
        	JSONObject appLinkDataJsonObject = bundleToJson(appLinkData);
        	appLinkDataJsonString = appLinkDataJsonObject.toString();
    	}
    	
    	final String finalAppLinkDataJsonString = appLinkDataJsonString;
		
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
            	handleAppLink(data.toString(), finalAppLinkDataJsonString);
			}
		});
    }
    
    /**
     * Implemented in native code; handle does not use its boolean result.
     */
    private static native boolean handleAppLink(String linkData, String appLinkExtras); //jni method
}
