package com.velsavio.nativeJNI;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.velsavio.GameHost;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;
import com.velsavio.platform.MCViewManager;
import com.velsavio.soccerstart.SoccerStarsActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** The engine's start, frames, touches and pauses; the low-storage stop runs last (it stays). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EngineStartTest {

    /**
     * Queues a marker runnable on the GL thread and blocks until it runs; the 5-second limit fails
     * the test instead of hanging it if the thread never gets to the marker.
     */
    private static void awaitGlThread() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        Velsavio.queueEvent(ThreadingContext.GlThread, new Runnable() {
            public void run() {
                latch.countDown();
            }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void a_firstFrameRunsTheEngineOnceAndShowsTheGlView() {
        SoccerStarsActivity activity = GameHost.start();
        ViewGroup main = activity.getMainLayout();
        // Counted before the frames so the later check shows exactly one child removed, with the
        // GL view left first.
        int children = main.getChildCount();
        GameHost.frame();
        // Two frames, yet Mrun() must be logged only once.
        GameHost.frame();
        assertEquals(1, Collections.frequency(GameHost.engine(), "Mrun()"));
        assertTrue(GameHost.engine().contains("nativeInit(0)"));
        assertEquals(children - 1, main.getChildCount());
        assertTrue(main.getChildAt(0) instanceof GLSurfaceViewProfile);
    }

    @Test
    public void b_surfaceChangesAreLandscapeRetinaAndNeverSquare() {
        GameHost.start();
        ClearRenderer renderer = GameHost.renderer();
        // 720x1280 is logged as nativeOnSurfaceChanged(1280, 720, 0), larger side first, and the
        // 600x600 call leaves no trace in the log.
        renderer.onSurfaceChanged(null, 720, 1280);
        renderer.onSurfaceChanged(null, 600, 600);
        assertEquals(1, Collections.frequency(GameHost.engine(), "nativeOnSurfaceChanged(1280, 720, 0)"));
        assertFalse(GameHost.engine().toString().contains("600"));
        assertFalse(GameHost.engine().contains("MsetIsRetina(1)"));
        // With displayWidth set to 800, the 1280x800 surface gives MsetIsRetina(1), which neither
        // earlier surface did.
        MCViewManager.displayWidth = 800;
        renderer.onSurfaceChanged(null, 1280, 800);
        assertTrue(GameHost.engine().contains("MsetIsRetina(1)"));
    }

    @Test
    public void c_mainEventsRunAtTheNextFrameAndTheIntervalThrottles() {
        GameHost.start();
        final List<String> ran = new ArrayList<String>();
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                ran.add("event");
            }
        });
        // Idling the looper alone does not run a Main-context event; only the next frame does.
        GameHost.idle();
        assertTrue(ran.isEmpty());
        GameHost.frame();
        assertEquals(1, ran.size());

        // At 0.2 s per frame, two frames must take at least 150 ms; the bound is kept under one
        // full interval.
        ClearRenderer.setAnimationInterval(0.2);
        long before = System.nanoTime();
        GameHost.frame();
        GameHost.frame();
        // Reset before the assertion, so a failing check still leaves the usual 60 fps interval
        // for later tests.
        ClearRenderer.setAnimationInterval(1.0 / 60);
        assertTrue(System.nanoTime() - before >= 150000000L);
    }

    @Test
    public void d_touchesReachTheEngineWithPointerIdsAndCoordinates() throws Exception {
        SoccerStarsActivity activity = GameHost.start();
        GLSurfaceViewProfile view = (GLSurfaceViewProfile) activity.getMainLayout().getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Single-pointer events with pointer id 0; begin and end are logged with plain values,
        // move and cancel with arrays.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 15.5f, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 16, 26, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 17, 27, 0));
        awaitGlThread();
        // Consecutive indexes prove the four calls arrive in dispatch order with nothing logged
        // between them.
        int down = GameHost.engine().indexOf("nativeTouchesBegin(0, 10, 20)");
        assertTrue(down >= 0);
        assertEquals(down + 1, GameHost.engine().indexOf("nativeTouchesMove([0], [15.5], [25])"));
        assertEquals(down + 2, GameHost.engine().indexOf("nativeTouchesEnd(0, 16, 26)"));
        assertEquals(down + 3, GameHost.engine().indexOf("nativeTouchesCancel([0], [17], [27])"));
    }

    @Test
    public void e_pauseAndResumeReachTheEngineAfterInitAndTheListeners() throws Exception {
        final List<String> heard = new ArrayList<String>();
        // Registered before start, so the list opens with the start's resume; the listener hears
        // all five pauses and resumes, including the pause the engine never gets.
        Velsavio.addListener(new AbstractActivityListener() {
            @Override
            public void onPause() {
                heard.add("pause");
            }

            @Override
            public void onResume() {
                heard.add("resume");
            }
        });
        GameHost.start();
        GameHost.controller().pause();
        awaitGlThread();
        // A pause before any frame does not reach the engine; after the frame below, pauses do.
        assertFalse(GameHost.engine().contains("nativeOnPause()"));
        GameHost.controller().resume();
        GameHost.frame();
        GameHost.controller().pause();
        GameHost.controller().resume();
        awaitGlThread();
        assertTrue(GameHost.engine().contains("nativeOnPause()"));
        // Three nativeOnResume entries, matching the three resumes including the one from start.
        assertEquals(3, Collections.frequency(GameHost.engine(), "nativeOnResume()"));
        assertEquals("[resume, pause, resume, pause, resume]", heard.toString());
    }

    @Test
    public void z_lowStorageStopsRenderingAndTellsTheUser() {
        GameHost.start();
        GameHost.frame();
        // After one frame the message shows on idle; a further frame must add no nativeRender(),
        // and the dialog is still showing.
        cocojava.displayLowStorageMessage();
        GameHost.idle();
        int renders = Collections.frequency(GameHost.engine(), "nativeRender()");
        GameHost.frame();
        assertEquals(renders, Collections.frequency(GameHost.engine(), "nativeRender()"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }
}
