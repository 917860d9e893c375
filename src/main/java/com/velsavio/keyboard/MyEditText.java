/*
 * An EditText that can refuse paste from its context menu and reports every caret or selection
 * change to Keyboard's callback.
 */
package com.velsavio.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The input bar's text field: paste can be turned off, and caret moves reach the engine.
 */
public class MyEditText extends EditText {

    private boolean mPasteEnabled = true;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPasteEnable(boolean enabled) {
        mPasteEnabled = enabled;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Both paste actions are blocked; returning false without calling super leaves the action
        // unhandled and the text unchanged.
        if ((id == android.R.id.paste || id == android.R.id.pasteAsPlainText) && !mPasteEnabled) {
            return false;
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Passes the whole text and the selection start.
        Keyboard.getInstance().callCaretPositionChangedCallback(getText().toString(), selStart);
    }
}
