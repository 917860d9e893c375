/*
 * Entry activity for the game. It sets base-class flags and the native library name before the
 * base onCreate runs, adds a view that keeps redrawing, and configures the keyboard. When the
 * stored app version differs from the current one, or a cleanup flag is set, it prepares a task
 * that clears cached resource files. It then starts the external modules and hands the launch
 * intent's deep link to attribution and app-link handling. Later intents take the same deep-link
 * path, and pause and resume are forwarded to the attribution wrapper.
 */
package com.velsavio.soccerstart;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.velsavio.applinks.AppLinksHandler;
import com.velsavio.externalappsmanager.ExternalAppsManager;
import com.velsavio.inapppurchases.MCInAppPurchases;
import com.velsavio.input.MCKeyboard;
import com.velsavio.mcuseracquisition.MCAdjustWrapper;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.notifications.MCNotification;
import com.velsavio.platform.MCViewManager;
import com.velsavio.soccerstartbase.Builder;
import com.velsavio.soccerstartbase.SoccerStarsBaseActivity;
import com.velsavio.storeview.StoreView;

import java.io.File;

public class SoccerStarsActivity extends SoccerStarsBaseActivity {

	private String TAG = getClass().getSimpleName();

	@Override
	protected String getFullAppURI() {		
		return "market://details?id=com.velsavio.soccerstart";
	}

	private void loadExternalModules()
    {
		/* Init the External apps manager */
		ExternalAppsManager.init(this);

		StoreView.init(this);

		Intent intent = getIntent();

		MCNotification.init(intent);
		String[] senders = {"GCM_SENDER_ID"};
		MCNotification.registerGCM(senders);
		MCNotification.setBuilder(new Builder());

		MCInAppPurchases.init(this);

        MCAdjustWrapper.init(this);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// These are assigned before super.onCreate, so they already hold these values while the
		// base class sets up.
		mHAS_RETINA = true;
		mSPINNING_ANIMATION = true;
		mINGAME_LANDSCAPE = true;
		mNATIVE_LIBRARY_NAME = BuildConfig.NATIVE_LIBRARY_NAME;
		super.onCreate(savedInstanceState);
		
		// Tiny view that keeps invalidating a 1x1 area on every draw
		getMainLayout().addView(new View(this) {
			@Override  
			protected void onDraw(Canvas aCanvas) {
				// Invalidating a 1x1 area from inside onDraw schedules another draw, so this view
				// redraws without end.
				invalidate(0,0,1,1);
			} 
		});

		MCViewManager.addListener(this);

		Intent intent = getIntent();
		
		MCKeyboard.mSHOW_KEYBOARD_INPUT = true;
		MCKeyboard.mKEYBOARD_INPUT_SINGLE_LINE = true;
		MCKeyboard.mKEYBOARD_FULLSCREEN = false;
		MCKeyboard.init(this);


		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		String prevAppVerNumber = SharedPreferences_getString("APP_VERSION_NUMBER");
		final String appVerNumber = getAppVersionNumber();
		// For example, a stored "4.1.0" against a current "4.1.1" triggers cleanup. Equal versions
		// trigger it only when FORCE_CLEANUP is 1.
		if (!appVerNumber.equals(prevAppVerNumber) || SharedPreferences_getInt("FORCE_CLEANUP") == 1)
		{
			/* Force cleanup */
			final File filesDir = getFilesDir();
			// The cleanup is only stored here and flagged through mUpdateRunableCall. It does not
			// run inside onCreate.
			mUpdateRunable = new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "clearing files");
					File contRes = new File(filesDir, "Contents/Resources");
					contRes.mkdirs();
					File[] files = contRes.listFiles();
					for (File f : files)
					{
						if (f.isFile())
						{
							// NSUserDefaults.plist is kept. Every other file directly under
							// Contents/Resources is deleted, and subdirectories go through
							// deleteDirectory.
							if (f.getName().compareTo("NSUserDefaults.plist") != 0) {
								Log.i(TAG, f.getName());
								f.delete();
							}
						} else {
							cocojava.deleteDirectory(f);
						}
					}
					Log.i(TAG, "files cleared");
					
					// The new version is recorded only after clearing, so later launches of the
					// same version skip the cleanup.
					cocojava.SharedPreferences_setString("APP_VERSION_NUMBER", appVerNumber);
				}
			};
			// The flag is reset at once, so a forced cleanup is scheduled a single time.
			SharedPreferences_setInt("FORCE_CLEANUP", 0);
			mUpdateRunableCall = true;
		}

		loadExternalModules();

		MCAdjustWrapper.trackDeepLink(intent.getData());
        AppLinksHandler.handle(intent);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Intents delivered to the running activity get the same deep-link handling as the launch
		// intent.
		super.onNewIntent(intent);
        MCAdjustWrapper.trackDeepLink(intent.getData());
        AppLinksHandler.handle(intent);
		Log.i(TAG, "onNewIntent");
	}

    @Override
    protected void onPause() {
        super.onPause();
        MCAdjustWrapper.pauseAdjust();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MCAdjustWrapper.resumeAdjust();
    }
}
