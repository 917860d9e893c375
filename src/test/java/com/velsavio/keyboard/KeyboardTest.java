package com.velsavio.keyboard;

import android.graphics.Rect;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.velsavio.GameHost;
import com.velsavio.platform.R;
import com.velsavio.soccerstart.SoccerStarsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's calls on Keyboard.getInstance(). The keyboard is a singleton bound to the first
 * game started, as on a device, so the tests share that game, and one walks through the
 * settings and branches in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    /**
     * Static, so every test instance reuses the one game the keyboard singleton is bound to.
     */
    private static SoccerStarsActivity activity;
    private final Keyboard keyboard;

    public KeyboardTest() {
        // JUnit builds an instance per test, and only the first starts the game.
        if (activity == null) {
            activity = GameHost.start();
        }
        keyboard = Keyboard.getInstance();
    }

    private void show() {
        keyboard.show();
        // Runs the queued UI work so visibility can be checked.
        GameHost.idle();
        assertTrue(keyboard.isVisible());
    }

    /** Main-context events run at the next frame; a close reports its height change one later. */
    private List<String> engineAfterFrames() {
        GameHost.frame();
        GameHost.frame();
        return GameHost.engine();
    }

    private void confirm() {
        activity.findViewById(R.id.text_ok_button).performClick();
    }

    @Test
    public void theEngineDrivesTheKeyboard() throws Exception {
        GameHost.frame();
        MyEditText editText = activity.findViewById(R.id.edit_text);
        // init* settings, then typing and the caret
        keyboard.initText("abc");
        // The limit is 5 characters, so "goal!!!" is cut to "goal!" and caret 99 is held at 5.
        keyboard.initMaxCharacters(5);
        keyboard.initReturnAction(2);
        keyboard.initIsPassword(true);
        keyboard.initCloseOnConfirm(true);
        show();
        assertEquals("abc", keyboard.text());
        assertEquals(EditorInfo.IME_ACTION_NEXT | 0x10000000, editText.getImeOptions());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, editText.getInputType());
        assertTrue(keyboard.setText("goal!!!"));
        GameHost.idle();
        assertEquals("goal!", keyboard.text());
        assertTrue(keyboard.setCaretPosition(99));
        GameHost.idle();
        assertEquals(5, keyboard.caretPosition());
        // the engine calls from the GL thread; the caret moves on the UI thread
        Thread glThread = new Thread(() -> keyboard.setCaretPosition(2));
        glThread.start();
        glThread.join();
        // The move is posted to the UI thread, so right after join the selection is still 5.
        assertEquals(5, editText.getSelectionStart());
        List<String> engine = engineAfterFrames();
        assertTrue(engine.contains("TextUpdatedCallback(\"goal!\")"));
        assertTrue(engine.contains("CaretPositionChangedCallback(\"goal!\", 2)"));

        // the confirm button enters the text and closes; settings wait while visible
        keyboard.initText("ignored while visible");
        confirm();
        engine = engineAfterFrames();
        assertTrue(engine.contains("TextEnteredCallback(\"goal!\")"));
        // The height change is the second-to-last call, after the entered text.
        assertTrue(engine.get(engine.size() - 2).matches("KeyboardHeightChangedCallback\\(.*, 1\\)"));
        assertFalse(keyboard.isVisible());
        // With the keyboard closed, close and setText answer false and the text reads empty.
        assertFalse(keyboard.close());
        assertEquals("", keyboard.text());
        assertFalse(keyboard.setText("x"));

        // empty text: cancelled and kept open, or entered and cleared, as the settings say
        keyboard.initText("");
        keyboard.initCancelOnEmptyTextAction(true);
        keyboard.initCloseOnDone(true);
        show();
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(engineAfterFrames().contains("TextCanceledCallback(\"\")"));
        // Cancelling on empty text keeps the keyboard open even with closeOnDone set.
        assertTrue(keyboard.isVisible());
        // Each branch closes before changing settings, since init calls wait while the keyboard is
        // visible.
        keyboard.close();
        GameHost.idle();
        keyboard.initCancelOnEmptyTextAction(false);
        keyboard.initCloseOnEmptyTextAction(true);
        keyboard.initCloseOnConfirm(false);
        show();
        // Blank text counts as text. It is entered as is, not cancelled, and the keyboard stays
        // open because closeOnConfirm is off.
        keyboard.setText("  ");
        GameHost.idle();
        confirm();
        assertTrue(engineAfterFrames().contains("TextEnteredCallback(\"  \")"));
        assertEquals("", keyboard.text());
        assertTrue(keyboard.isVisible());
        keyboard.close();
        GameHost.idle();

        // the dismiss button cancels and closes; multiline lifts the one-line limit
        keyboard.initDismissButtonEnabled(true);
        keyboard.initMultilineEnabled(true);
        show();
        assertFalse(editText.isSingleLine());
        assertEquals(Integer.MAX_VALUE, editText.getMaxLines());
        RelativeLayout main = activity.getMainLayout();
        // The dismiss button is the main layout's second child while shown, and it is removed on
        // close.
        View dismiss = main.getChildAt(1);
        keyboard.setText("half");
        GameHost.idle();
        dismiss.performClick();
        assertTrue(engineAfterFrames().contains("TextCanceledCallback(\"half\")"));
        assertFalse(keyboard.isVisible());
        assertNull(dismiss.getParent());

        // the input bar shows above the soft keyboard, and a pause closes it
        keyboard.initShowInputBar(true);
        int before = GameHost.engine().size();
        show();
        View bar = (View) editText.getParent();
        // The width stays 0 until a global layout places the bar.
        assertEquals(0, bar.getLayoutParams().width);
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        // Polls up to 50 times 100 ms for the placement to be applied.
        for (int i = 0; i < 50 && bar.getLayoutParams().width == 0; i++) {
            Thread.sleep(100);
            GameHost.idle();
        }
        Rect frame = new Rect();
        main.getWindowVisibleDisplayFrame(frame);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bar.getLayoutParams();
        assertEquals(frame.width(), params.width);
        assertTrue(params.topMargin > 0 && params.topMargin < frame.bottom);
        engine = engineAfterFrames();
        assertTrue(engine.subList(before, engine.size()).toString().contains("KeyboardHeightChangedCallback(1, 0."));
        GameHost.controller().pause();
        GameHost.idle();
        assertFalse(keyboard.isVisible());
    }

    /** The soft keyboard takes the lower part of the display; the bar is placed above it once. */
    @Test
    public void theInputBarSettlesAboveTheSoftKeyboardAndPasteStaysOff() {
        GameHost.frame();
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        int height = activity.getMainLayout().getHeight();
        // Shrinking the display by 270 px leaves its lower part to the soft keyboard.
        display.setHeight(height - 270);
        keyboard.initShowInputBar(true);
        keyboard.initPasteEnabled(false);
        int before = GameHost.engine().size();
        keyboard.show();
        for (int i = 0; i < 300; i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        // Draws one frame directly so queued callbacks reach the engine.
        GameHost.renderer().onDrawFrame(null);
        List<String> engine = GameHost.engine();
        // The split count minus one is the number of height-change calls since before, and it must
        // be exactly one.
        assertEquals(1, engine.subList(before, engine.size()).toString().split("KeyboardHeightChangedCallback").length - 1);
        MyEditText editText = activity.findViewById(R.id.edit_text);
        assertFalse(editText.onTextContextMenuItem(android.R.id.paste));
        assertFalse(editText.onTextContextMenuItem(android.R.id.pasteAsPlainText));
        // Closes and restores the height, since the other test shares this game and display.
        keyboard.close();
        GameHost.idle();
        display.setHeight(height);
    }
}
