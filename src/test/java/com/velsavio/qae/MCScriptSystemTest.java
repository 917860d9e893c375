/*
 * Checks that MCScriptSystem.updateConnectionIdOnScreen shows the id in a single TextView on the
 * main layout. The label is tagged "global-id" and spans the full display width. It is green when
 * the second argument is true and red when it is false.
 */
package com.velsavio.qae;

import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavio.GameHost;
import com.velsavio.platform.MCViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MCScriptSystemTest {

    @Test
    public void theConnectionIdShowsInOneLabelGreenWhenPairedAndRedWhenNot() {
        GameHost.start();
        RelativeLayout main = MCViewManager.getMainLayout();
        int children = main.getChildCount();
        // The label is added on idle as a new last child of the main layout.
        MCScriptSystem.updateConnectionIdOnScreen("qa-17", true);
        GameHost.idle();
        assertEquals(children + 1, main.getChildCount());
        TextView label = (TextView) main.getChildAt(children);
        assertEquals("qa-17", label.getText().toString());
        assertEquals("global-id", label.getContentDescription());
        assertEquals(Color.GREEN, label.getCurrentTextColor());
        assertEquals(MCViewManager.displayWidth, label.getLayoutParams().width);

        // A second call reuses the same label: the child count is unchanged, and the kept
        // reference shows the new text and color.
        MCScriptSystem.updateConnectionIdOnScreen("qa-18", false);
        GameHost.idle();
        assertEquals(children + 1, main.getChildCount());
        assertEquals("qa-18", label.getText().toString());
        assertEquals(Color.RED, label.getCurrentTextColor());
    }
}
