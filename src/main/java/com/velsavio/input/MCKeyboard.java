package com.velsavio.input;

import android.app.Activity;

import com.velsavio.keyboard.Keyboard;

/**
 * The game's keyboard settings, handed to Keyboard where it has a setting for them.
 */
public class MCKeyboard {
    /**
     * These are read when init runs; this class passes on no change made after that.
     */
    public static boolean mSHOW_KEYBOARD_INPUT = false;
    public static boolean mKEYBOARD_INPUT_SINGLE_LINE = false;
    public static boolean mKEYBOARD_FULLSCREEN = false;

    public static void init(Activity activity) {
        Keyboard keyboard = Keyboard.getInstance();
        keyboard.initShowInputBar(mSHOW_KEYBOARD_INPUT);
        // Keyboard takes the opposite sense, so multiline is on unless single-line input was set.
        keyboard.initMultilineEnabled(!mKEYBOARD_INPUT_SINGLE_LINE);
    }
}
