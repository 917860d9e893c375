/* Stand-in for the Fyber SDK's test suite screen: it shows how the SDK was started (app id,
 * user id) or that it was not. */
package com.fyber.utils.testsuite;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fyber.Fyber;

public class TestSuiteActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        Fyber.Settings settings = Fyber.getSettings();
        view.setText(settings == null ? "Fyber SDK not started"
                : "Fyber SDK started\napp id: " + settings.getAppId() + "\nuser id: " + settings.getUserId());
        setContentView(view);
    }
}
