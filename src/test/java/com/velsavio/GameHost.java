/*
 * Drives one SoccerStarsActivity per test on Robolectric: start launches it and drains the main
 * looper, frame calls the renderer's GL callbacks directly on the test thread, and engine reads
 * the log lines under the "engine" tag.
 */
package com.velsavio;

import android.content.Intent;

import com.velsavio.nativeJNI.ClearRenderer;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.soccerstart.SoccerStarsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, plays the GL thread's part and reads what reached the engine.
 */
public final class GameHost {

    /**
     * Static, so every helper works on the activity of the most recent start.
     */
    private static ActivityController<SoccerStarsActivity> controller;
    private static boolean surfaceCreated;

    public static SoccerStarsActivity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static SoccerStarsActivity start(Intent intent) {
        controller = Robolectric.buildActivity(SoccerStarsActivity.class, intent).setup();
        // Reset so the next frame creates the surface again for the new activity's renderer.
        surfaceCreated = false;
        idle();
        return controller.get();
    }

    public static ActivityController<SoccerStarsActivity> controller() {
        return controller;
    }

    public static ClearRenderer renderer() {
        try {
            // mRenderer is private in cocojava, so it is read by reflection from the running
            // activity.
            Field field = cocojava.class.getDeclaredField("mRenderer");
            field.setAccessible(true);
            return (ClearRenderer) field.get(controller.get());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** One frame on the GL thread's behalf; the first also creates and sizes the surface. */
    public static void frame() {
        ClearRenderer renderer = renderer();
        if (!surfaceCreated) {
            surfaceCreated = true;
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 1280, 720);
        }
        renderer.onDrawFrame(null);
        // Idling after the frame runs any work the frame posted to the UI thread.
        idle();
    }

    public static void idle() {
        // Runs every task posted to the main looper so far, such as Runnables queued for
        // ThreadingContext.AndroidUi.
        shadowOf(getMainLooper()).idle();
    }

    /** The engine's log lines, oldest first. */
    public static List<String> engine() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
