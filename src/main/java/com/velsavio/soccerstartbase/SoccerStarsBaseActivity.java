/*
 * Base activity for the game, built on cocojava and listening for view-manager events. It sends
 * queued runnables to the GL thread and writes custom events to the log. When the default view is
 * shown, it fills it with the intro background, fitted into a bar scaled to the display height. If
 * any step of that fails, it shows the low-storage message instead.
 */
package com.velsavio.soccerstartbase;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velsavio.framework.ThreadingContext;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.platform.MCViewManager;

public class SoccerStarsBaseActivity extends cocojava
		implements MCViewManager.MCViewManagerEventsListener {

	protected String TAG = getClass().getSimpleName();
	protected static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";

	@Override
	protected String getFullVersionGameImageId() {
		return "buynow_v2";
	}

	/**
	 * This overload always targets the GL thread context.
	 */
	public void queueEvent(Runnable r) {
		queueEvent(ThreadingContext.GlThread, r);
	}
	
	@Override
	public void logCustomEvent(String event, String jsonParameters)
	{
		Log.i("cocojava", String.format("logCustomEvent %s %s", event, jsonParameters));
	}


	@Override
	public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
	}

	@Override
	public void onShowDefaultView(RelativeLayout defaultView)  {
		try {
			final float originalHeight = 640;
			final float originalBarHeight = 200;
			final float originalBarYPos = 220;

			int displayHeight = MCViewManager.displayHeight;
			// The layout values assume a 640-pixel-high screen. For a 1080-pixel display, scale is
			// 1.6875, so barHeight is 337 and barYPos is 371 after truncation.
			float scale = displayHeight/originalHeight;
			int barHeight = (int)(originalBarHeight * scale);
			int barYPos = (int)(originalBarYPos * scale);

			// Add the background image view, covering the whole screen
			ImageView background = new ImageView(this);

			// Get the intro_background drawable and pad it into the bar area
			@SuppressWarnings("deprecation")
			int introBackgroundId = getResources().getIdentifier("intro_background", "drawable", getPackageName());
			background.setImageDrawable(getResources().getDrawable(introBackgroundId));
			background.setLayoutParams(new ViewGroup.LayoutParams(MCViewManager.displayWidth, MCViewManager.displayHeight));
			// The top and bottom padding confine the image to the bar band. With the 1080 example,
			// that is 371 pixels above and 372 below, leaving 337 for the image.
			background.setPadding(0, barYPos, 0, MCViewManager.displayHeight - barHeight - barYPos);
			
			background.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			// The dark green shows around the image, outside the bar band.
			background.setBackgroundColor(Color.rgb(19, 54, 12));

			defaultView.addView(background);
		} catch (Exception ex) {
			// A failure in looking up, loading or adding the drawable lands here.
			cocojava.displayLowStorageMessage();
		}
	}
}
