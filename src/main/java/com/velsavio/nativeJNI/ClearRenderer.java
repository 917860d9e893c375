/*
 * Drives the native engine from the GL render thread. Surface callbacks initialize the engine and
 * report its size, and each frame runs queued tasks before asking native code to render. Other
 * threads hand work to the GL thread through queueEvent; its list is guarded by its own lock and
 * drained once per frame. The first frame also starts the native run loop and switches the view
 * content to GL, and setAnimationInterval can cap the frame rate.
 */
package com.velsavio.nativeJNI;

import android.util.Log;

import com.velsavio.input.MCInput;
import com.velsavio.platform.MCApplication;
import com.velsavio.platform.MCViewManager;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ClearRenderer implements GLSurfaceViewProfile.Renderer {
	
	private static final long NANOSECONDSPERSECOND = 1000000000L;
	/**
	 * One million nanoseconds, i.e. a millisecond, which is the unit Thread.sleep takes below.
	 */
	private static final long NANOSECONDSPERMILLISECOND = 1000000L;

	/**
	 * Frame period in nanoseconds. The default of 1/60 s is 16,666,666, and at or below that value
	 * frames render without sleeping.
	 */
	private static long sAnimationInterval = (long) (1.0 / 60 * ClearRenderer.NANOSECONDSPERSECOND);

	public static void setAnimationInterval(double interval) {
		sAnimationInterval = (long) (interval * ClearRenderer.NANOSECONDSPERSECOND);
	}

	private long mLastTickInNanoSeconds;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Set once nativeInit has run; handleOnPause checks it, so a pause before the surface exists
	 * does not reach native code.
	 */
	private boolean mNativeInitCompleted = false;
	private List<Runnable> mQueuedEvents = new ArrayList<Runnable>();

	public ClearRenderer() {
	}
	
	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		// Passes 0 when the game is landscape and 1 otherwise; the same value is sent as
		// orientation on every surface change.
		ClearRenderer.nativeInit(cocojava.mINGAME_LANDSCAPE ? 0 : 1);
		mLastTickInNanoSeconds = System.nanoTime();
		mNativeInitCompleted = true;
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, int width, int height) {
		int orientation = cocojava.mINGAME_LANDSCAPE ? 0 : 1;
		Log.i("Dim", String.format("width: %d, height: %d", width, height));
		int temp;
		// A square surface is not forwarded to native code at all.
		if (width != height) {
		// Swap dimensions when the surface reports portrait for a landscape game
		if (cocojava.mINGAME_LANDSCAPE && height > width) {
			temp = width;
			width = height;
			height = temp;
		}
		Log.i("After Hack Dim", String.format("width: %d, height: %d", width, height));
		// && binds before ||, so retina is set either when retina is allowed and the display is
		// wider than 799, or whenever only retina is used. A width of 800 with mHAS_RETINA
		// qualifies, while 799 does not.
		if (cocojava.mHAS_RETINA && MCViewManager.displayWidth > 799 || cocojava.mONLY_RETINA) {
			CocoJNI.MsetIsRetina(1);
		}
		ClearRenderer.nativeOnSurfaceChanged(width, height, orientation);
		}
	}
	

	
	public boolean hasStarted = false;
	@Override
	public void onDrawFrame(final GL10 gl) {
		if(MCApplication.hasFatalErrorOccurred()){
			return;
		}
		
		// Runs once, on the first frame, after the surface callbacks have initialized native code.
		if(hasStarted == false){
            CocoJNI.Mrun();
            MCViewManager.setContentToGl();
            hasStarted = true;
        }
		
		List<Runnable> temp;
		// The list is copied and cleared under the lock and run outside it, so tasks can queue
		// further tasks without blocking; those run on the next frame.
		synchronized (mQueuedEvents) {
			temp = new ArrayList<Runnable>(mQueuedEvents);
			mQueuedEvents.clear();
		}
		for (Runnable r : temp) {
			r.run();
		}
		if(sAnimationInterval <= 1.0 / 60 * ClearRenderer.NANOSECONDSPERSECOND)
			ClearRenderer.nativeRender();
		else {
			// Example: with an interval of 1/30 s (33,333,333 ns) and 10,000,000 ns since the last
			// tick, integer division gives a 23 ms sleep.
			long now = System.nanoTime();
			long interval = now - mLastTickInNanoSeconds;
			if (interval < sAnimationInterval) {
				try {
					Thread.sleep((sAnimationInterval - interval) / ClearRenderer.NANOSECONDSPERMILLISECOND);
				}
				catch (final Exception e) {
				}
			}
			mLastTickInNanoSeconds = System.nanoTime();
			ClearRenderer.nativeRender();
		}
	}
	
	public void queueEvent(Runnable runnable) {
		synchronized(mQueuedEvents) {
			mQueuedEvents.add(runnable);
		}
	}

	public void handleOnPause() {
		if (mNativeInitCompleted) {
			ClearRenderer.nativeOnPause();
		}
	}

	public void handleOnResume() {
		ClearRenderer.nativeOnResume();
	}
	
	public void handleActionDown(final int id, final float x, final float y) {
		MCInput.nativeTouchesBegin(id, x, y);
	}

	public void handleActionUp(final int id, final float x, final float y) {
		MCInput.nativeTouchesEnd(id, x, y);
	}

	public void handleActionCancel(final int[] id, final float[] x, final float[] y) {
		MCInput.nativeTouchesCancel(id, x, y);
	}

	public void handleActionMove(final int[] id, final float[] x, final float[] y) {
		MCInput.nativeTouchesMove(id, x, y);
	}

	private static native void nativeInit(final int isLandscape);
	
	private static native void nativeOnSurfaceChanged(int width, int height, int orientation);
	
	private static native void nativeRender();

	private static native void nativeOnPause();
	
	private static native void nativeOnResume();
	
}
