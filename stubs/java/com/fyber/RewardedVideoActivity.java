/* Stand-in for the Fyber SDK's rewarded video screen. There is no video: the screen shows the
 * placement, a tap plays it to the end and Back leaves it early. Its activity result (always
 * RESULT_OK) carries how the video ended in ENGAGEMENT_STATUS. */
package com.fyber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class RewardedVideoActivity extends Activity {
    public static final String ENGAGEMENT_STATUS = "ENGAGEMENT_STATUS";
    public static final String CLOSE_FINISHED = "CLOSE_FINISHED";
    public static final String CLOSE_ABORTED = "CLOSE_ABORTED";
    public static final String ERROR = "ERROR";
    public static final String EXTRA_PLACEMENT_ID = "placement_id";
    public static final String EXTRA_PARAMETERS = "parameters";
    public static final String EXTRA_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        String placement = getIntent().getStringExtra(EXTRA_PLACEMENT_ID);
        view.setText("Rewarded video" + (placement != null ? " (" + placement + ")" : ""));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(CLOSE_FINISHED);
            }
        });
        setContentView(view);
    }

    @Override
    public void onBackPressed() {
        close(CLOSE_ABORTED);
    }

    private void close(String status) {
        setResult(RESULT_OK, new Intent().putExtra(ENGAGEMENT_STATUS, status));
        finish();
    }
}
