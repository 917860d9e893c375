/*
 * Makes pause, resume and touch input reach the ClearRenderer on the GL thread: each is wrapped in
 * a Runnable and queued, so the renderer's handlers never run on the UI thread. setRenderer must
 * come before any of these, since the runnables dereference mRenderer.
 */
package com.velsavio.nativeJNI;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The game's GL view: hands touches, pauses and resumes to the renderer on the GL thread.
 */
public class GLSurfaceViewProfile extends GLSurfaceView {

    public interface Renderer extends GLSurfaceView.Renderer {
    }

    private ClearRenderer mRenderer;

    public GLSurfaceViewProfile(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    public void setRenderer(ClearRenderer renderer) {
        mRenderer = renderer;
        super.setRenderer(renderer);
    }

    @Override
    public void onPause() {
        // The pause handler is queued before the view itself pauses; in onResume the resume
        // handler is queued only after the view has resumed.
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.handleOnPause();
            }
        });
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.handleOnResume();
            }
        });
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int count = event.getPointerCount();
        final int[] ids = new int[count];
        final float[] xs = new float[count];
        final float[] ys = new float[count];
        // The pointer data is copied into final arrays now, because the runnables read it later on
        // the GL thread, after this call has returned the event.
        for (int i = 0; i < count; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }
        // For a down or up, the action index picks the one pointer that changed: with two fingers
        // down and the second lifting, ACTION_POINTER_UP has index 1, so ids[1], xs[1] and ys[1]
        // are sent.
        final int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.handleActionDown(ids[index], xs[index], ys[index]);
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.handleActionUp(ids[index], xs[index], ys[index]);
                    }
                });
                break;
            // Move and cancel send every pointer at once.
            case MotionEvent.ACTION_MOVE:
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.handleActionMove(ids, xs, ys);
                    }
                });
                break;
            case MotionEvent.ACTION_CANCEL:
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.handleActionCancel(ids, xs, ys);
                    }
                });
                break;
        }
        // Every event is consumed, including ones the switch ignores, so the view keeps receiving
        // the rest of each gesture.
        return true;
    }
}
