/*
 * Runs the game as one activity: onCreate fixes the orientation, loads the native library and puts
 * the GL view and its ClearRenderer into the main layout, and onPostCreate runs any pending
 * update, shows the default view and, if asked, a spinner on it. Later it routes Runnables to the
 * renderer, the GL thread or the UI thread and forwards each lifecycle callback to Velsavio's
 * listeners. Its static helpers, for the engine, use the GAME_INFO preferences, the package
 * version, recursive deletion and the fatal low-storage dialog.
 */
package com.velsavio.nativeJNI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;
import com.velsavio.platform.MCApplication;
import com.velsavio.platform.MCViewManager;

import java.io.File;

/**
 * The game's activity: loads the engine, shows the default view over the GL view until the
 * engine runs, queues events for the engine's threads and tells the listeners of its lifecycle.
 */
public class cocojava extends Activity {

    /**
     * Name of the private preferences file behind the SharedPreferences_ helpers.
     */
    private static final String GAME_INFO = "GAME_INFO";

    // Set by the subclass before super.onCreate, which reads them.
    public static boolean mHAS_RETINA = false;
    public static boolean mONLY_RETINA = false;
    public static boolean mSPINNING_ANIMATION = false;
    public static boolean mINGAME_LANDSCAPE = false;
    public static String mNATIVE_LIBRARY_NAME = null;

    // Run once after the subclass's onCreate, before the engine starts.
    protected Runnable mUpdateRunable = null;
    /**
     * Checked and cleared before mUpdateRunable runs, so the update runs once per true value;
     * mUpdateRunable must be non-null whenever this is true.
     */
    protected boolean mUpdateRunableCall = false;

    /**
     * Bound to the main looper, so a post from any thread runs on the UI thread.
     */
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    private GLSurfaceViewProfile mGLView;
    private ClearRenderer mRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first: the static helpers below and displayLowStorageMessage reach the
        // activity through Velsavio.getActivity.
        Velsavio.setActivity(this);

        setRequestedOrientation(mINGAME_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        System.loadLibrary(mNATIVE_LIBRARY_NAME);

        mGLView = new GLSurfaceViewProfile(this);
        mRenderer = new ClearRenderer();
        mGLView.setRenderer(mRenderer);
        // createMainLayout clears MCViewManager's listeners, so a listener for showDefaultView has
        // to be added after this line and before onPostCreate.
        setContentView(MCViewManager.createMainLayout(this, mGLView));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mUpdateRunableCall) {
            mUpdateRunableCall = false;
            mUpdateRunable.run();
        }
        MCViewManager.showDefaultView();
        // After the splash, so that the spinner is drawn above it until the engine runs.
        if (mSPINNING_ANIMATION) {
            ProgressBar spinner = new ProgressBar(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            MCViewManager.getDefaultView().addView(spinner, params);
        }
    }

    public RelativeLayout getMainLayout() {
        return MCViewManager.getMainLayout();
    }

    /**
     * Main goes to the renderer's own event queue, GlThread to the GL view's queue, and AndroidUi
     * is posted to the main looper; a context the switch does not handle drops the runnable.
     */
    public void queueEvent(ThreadingContext context, Runnable runnable) {
        switch (context) {
            case Main:
                mRenderer.queueEvent(runnable);
                break;
            case GlThread:
                mGLView.queueEvent(runnable);
                break;
            case AndroidUi:
                sUiHandler.post(runnable);
                break;
        }
    }

    protected String getFullAppURI() {
        return null;
    }

    protected String getFullVersionGameImageId() {
        return null;
    }

    public void logCustomEvent(String event, String jsonParameters) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (AbstractActivityListener listener : Velsavio.getListeners()) {
            listener.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (AbstractActivityListener listener : Velsavio.getListeners()) {
            listener.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL view is resumed before the listeners hear onResume, and in onPause it is paused
        // before they hear onPause.
        mGLView.onResume();
        for (AbstractActivityListener listener : Velsavio.getListeners()) {
            listener.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
        for (AbstractActivityListener listener : Velsavio.getListeners()) {
            listener.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (AbstractActivityListener listener : Velsavio.getListeners()) {
            listener.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (AbstractActivityListener listener : Velsavio.getListeners()) {
            listener.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (AbstractActivityListener listener : Velsavio.getListeners()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the activity's intent, so later getIntent calls return the new one.
        setIntent(intent);
        for (AbstractActivityListener listener : Velsavio.getListeners()) {
            listener.onNewIntent(intent);
        }
    }

    /**
     * Uses Velsavio's registered activity, so these helpers need no Context from the caller but
     * work only after onCreate has registered one.
     */
    private static SharedPreferences gameInfo() {
        return Velsavio.getActivity().getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "" here and as 0 in SharedPreferences_getInt.
     */
    public static String SharedPreferences_getString(String key) {
        return gameInfo().getString(key, "");
    }

    public static int SharedPreferences_getInt(String key) {
        return gameInfo().getInt(key, 0);
    }

    public static void SharedPreferences_setString(String key, String value) {
        // commit writes synchronously, and its success result is ignored.
        gameInfo().edit().putString(key, value).commit();
    }

    public static void SharedPreferences_setInt(String key, int value) {
        gameInfo().edit().putInt(key, value).commit();
    }

    public static String getAppVersionNumber() {
        Activity activity = Velsavio.getActivity();
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Deletes depth first, with files and subdirectories before the directory itself, since a
     * non-empty directory cannot be deleted; failed deletions are ignored, and for a plain file
     * listFiles returns null, so just that file is deleted.
     */
    public static void deleteDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f);
                } else {
                    f.delete();
                }
            }
        }
        directory.delete();
    }

    /**
     * Fatal: the renderer stops and the user is told that the device is out of storage.
     */
    public static void displayLowStorageMessage() {
        MCApplication.setFatalErrorOccurred();
        // Fetched on the calling thread and captured by the Runnable that shows the dialog on the
        // UI thread.
        final Activity activity = Velsavio.getActivity();
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("Not enough storage")
                        .setMessage("There is not enough free storage on this device to run the game. Free some space and start it again.")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
        Log.e("cocojava", "low storage");
    }
}
