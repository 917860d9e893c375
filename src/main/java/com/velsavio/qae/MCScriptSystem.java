/*
 * Shows a connection id in a text label that covers the whole display, green when paired and red
 * otherwise.
 */
package com.velsavio.qae;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavio.framework.Velsavio;
import com.velsavio.platform.MCViewManager;

public class MCScriptSystem {
	private static TextView mLabel = null;
	public static void updateConnectionIdOnScreen(final String id, final boolean paired)
	{
		final Activity activity = Velsavio.getActivity();
		// The view work is posted to the UI thread, so callers on any thread can use this.
		activity.runOnUiThread(new Runnable()
        { public void run()
            {
        		// The label is built and added to the main layout only once and then reused, so
        		// repeated updates do not stack labels.
        		if (mLabel == null)
        		{	
        	        mLabel = new TextView(activity);
        	        mLabel.setLayoutParams(new ViewGroup.LayoutParams(MCViewManager.displayWidth, MCViewManager.displayHeight));
        	        MCViewManager.getMainLayout().addView(mLabel);
        		}
        		mLabel.setText(id);
        		mLabel.setContentDescription("global-id");
        		mLabel.setTextColor(paired ? Color.GREEN : Color.RED);
            }
        });
	}
}
