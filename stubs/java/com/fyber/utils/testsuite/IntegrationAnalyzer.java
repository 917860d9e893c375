/* Stand-in for the Fyber SDK's IntegrationAnalyzer: showTestSuite opens the test suite screen. */
package com.fyber.utils.testsuite;

import android.app.Activity;
import android.content.Intent;

public class IntegrationAnalyzer {
    public static void showTestSuite(Activity activity) {
        activity.startActivity(new Intent(activity, TestSuiteActivity.class));
    }
}
