package com.velsavio.input;

/**
 * Touches for the engine; ClearRenderer calls these on the GL thread.
 */
public class MCInput {
    public static native void nativeTouchesBegin(int id, float x, float y);

    public static native void nativeTouchesEnd(int id, float x, float y);

    /**
     * The three arrays are parallel: index i of each describes the same pointer.
     */
    public static native void nativeTouchesMove(int[] ids, float[] xs, float[] ys);

    public static native void nativeTouchesCancel(int[] ids, float[] xs, float[] ys);
}
