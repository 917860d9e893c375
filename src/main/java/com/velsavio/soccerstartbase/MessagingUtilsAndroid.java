/*
 * Static helpers that check whether a package is installed and enabled, and send plain text to one
 * specific app through an ACTION_SEND intent. Both return false instead of throwing.
 */
package com.velsavio.soccerstartbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.velsavio.framework.Velsavio;

public class MessagingUtilsAndroid {
	
	public static boolean isAppInstalled(String packageName)
	{
		try
		{
		    Activity activity = Velsavio.getActivity();		
			Context context = activity.getApplicationContext();
			PackageManager pm = context.getPackageManager();
		    ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
		    // A missing package throws NameNotFoundException and gives false. An app that is
		    // installed but disabled also gives false.
		    return info != null ? info.enabled : false;
		} catch (PackageManager.NameNotFoundException nnfe) {
		    return false;
		} catch (Exception e) {
			return false;
		} 
	}

	public static boolean sendAppMessage(String packageName, String message)
	{
		boolean result = false;
		try
		{
	        Intent sendIntent = new Intent(Intent.ACTION_SEND);
	        sendIntent.setType("text/plain");
	        sendIntent.setPackage(packageName);

	        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		    Activity activity = Velsavio.getActivity();		
	        activity.startActivity(sendIntent);
	        // A true result only means that startActivity returned without throwing. It does not
	        // mean the target app handled the message.
	        result = true;
		} catch (Exception e) {
	        result = false;
		} 
		return result;
	}
}
