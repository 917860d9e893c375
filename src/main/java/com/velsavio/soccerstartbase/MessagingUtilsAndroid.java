package com.velsavio.soccerstartbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.velsavio.framework.Velsavio;

public class MessagingUtilsAndroid {
	
	public static boolean isAppInstalled(String packageInfo)
	{
		try
		{
			boolean installed = false;
		    Activity activity = Velsavio.getActivity();		
			Context context = activity.getApplicationContext();
			PackageManager pm = context.getPackageManager();
		    ApplicationInfo info = pm.getApplicationInfo(packageInfo, 0);
		    // A package that is installed but disabled counts as not installed.
		    installed = info != null ? info.enabled : false;
		    return installed;
		} catch (PackageManager.NameNotFoundException nnfe) {
		    return false;
		} catch (Exception e) {
			return false;
		} 
	}

	public static boolean sendAppMessage(String packageInfo, String message)
	{
		boolean result = false;
		try
		{
	        // A plain text share sent to one package; it fails if that package cannot handle it.
	        Intent waIntent = new Intent(Intent.ACTION_SEND);
	        waIntent.setType("text/plain");
	        waIntent.setPackage(packageInfo);

	        waIntent.putExtra(Intent.EXTRA_TEXT, message);
		    Activity activity = Velsavio.getActivity();		
	        activity.startActivity(waIntent);
	        // Success only means the activity was started, not that the message was sent.
	        result = true;
		} catch (Exception e) {
	        result = false;
		} 
		return result;
	}
}
