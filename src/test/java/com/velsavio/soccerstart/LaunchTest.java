/*
 * Starts the game activity through GameHost and checks what launch sets up. That covers the main
 * layout as content with the intro splash and spinner, and the screen kept on. It also covers
 * cleanup of the Contents/Resources folder on a new version or a forced cleanup, and deep links
 * passed to the engine. The cleanup test starts three times against one files directory, so each
 * start sees what the previous one left.
 */
package com.velsavio.soccerstart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velsavio.GameHost;
import com.velsavio.notifications.MCNotification;
import com.velsavio.platform.MCViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTheIntroInTheScaledGreenBarAndKeepsTheScreenOn() {
        SoccerStarsActivity activity = GameHost.start();
        assertFalse(GameHost.engine().isEmpty());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.getMainLayout(), content.getChildAt(0));
        // The main layout's second child is the default view, whose first child is the intro
        // image.
        ViewGroup defaultView = (ViewGroup) activity.getMainLayout().getChildAt(1);
        ImageView intro = (ImageView) defaultView.getChildAt(0);
        int introId = activity.getResources().getIdentifier("intro_background", "drawable", activity.getPackageName());
        assertEquals(introId, shadowOf(intro.getDrawable()).getCreatedFromResId());
        int height = MCViewManager.displayHeight;
        // Padding scales the 640-high layout to the display. At height 720, barHeight is
        // (int)225.0 = 225 and barTop is (int)247.5 = 247, so the bottom padding is 720 - 225 -
        // 247 = 248.
        int barHeight = (int) (200 * (height / 640f));
        int barTop = (int) (220 * (height / 640f));
        assertEquals(barTop, intro.getPaddingTop());
        assertEquals(height - barHeight - barTop, intro.getPaddingBottom());
        assertEquals(0xFF13360C, ((ColorDrawable) intro.getBackground()).getColor());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // the modules are going: GCM has registered
        assertFalse(MCNotification.getGCMRegistrationID().isEmpty());
    }

    @Test
    public void theSpinnerIsDrawnAboveTheSplashAndASecondStartHasOneSplash() {
        GameHost.start();
        ViewGroup defaultView = MCViewManager.getDefaultView();
        assertTrue(defaultView.getChildAt(defaultView.getChildCount() - 1) instanceof ProgressBar);
        // A full pause, stop and destroy runs before the second start; counting ImageViews shows
        // the splash is not added twice.
        GameHost.controller().pause().stop().destroy();
        GameHost.start();
        defaultView = MCViewManager.getDefaultView();
        int splashImages = 0;
        for (int i = 0; i < defaultView.getChildCount(); i++) {
            splashImages += defaultView.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        assertEquals(1, splashImages);
    }

    @Test
    public void aNewVersionOrAForcedCleanupEmptiesTheResourcesButTheUserDefaults() throws Exception {
        File resources = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Contents/Resources");
        // Nested folders and loose files must all be removed; only NSUserDefaults.plist survives.
        new File(resources, "old/deep").mkdirs();
        new File(resources, "old/deep/a.bin").createNewFile();
        new File(resources, "b.bin").createNewFile();
        new File(resources, "NSUserDefaults.plist").createNewFile();
        GameHost.start();
        assertArrayEquals(new String[] {"NSUserDefaults.plist"}, resources.list());
        SharedPreferences gameInfo = RuntimeEnvironment.getApplication().getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE);
        // The first start records the app version, so the second start, at the same version,
        // leaves c.bin alone.
        assertEquals("4.1.1", gameInfo.getString("APP_VERSION_NUMBER", null));

        new File(resources, "c.bin").createNewFile();
        GameHost.start();
        assertTrue(new File(resources, "c.bin").exists());

        // Setting FORCE_CLEANUP to 1 triggers cleanup at the same version, after which it is reset
        // to 0; commit writes the value before the start reads it.
        gameInfo.edit().putInt("FORCE_CLEANUP", 1).commit();
        GameHost.start();
        assertFalse(new File(resources, "c.bin").exists());
        assertEquals(0, gameInfo.getInt("FORCE_CLEANUP", -1));
    }

    private static Intent link(String uri, Bundle extras) {
        // A null uri gives an intent with no data.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri));
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    @Test
    public void aDeepLinkReachesTheEngineWithItsAppLinkData() {
        Bundle appLinkData = new Bundle();
        appLinkData.putString("target_url", "https://example.test/x");
        Bundle extras = new Bundle();
        extras.putBundle("al_applink_data", appLinkData);
        GameHost.start(link("soccerstars://open?x=1", extras));
        GameHost.frame();
        // The al_applink_data bundle reaches the engine as JSON, with its slashes escaped by the
        // JSON writer.
        assertTrue(GameHost.engine().contains(
                "handleAppLink(\"soccerstars://open?x=1\", \"{\"target_url\":\"https:\\/\\/example.test\\/x\"}\")"));

        Bundle other = new Bundle();
        other.putString("k", "v");
        // A link without extras gives "{}", one with extras but no al_applink_data gives "", and
        // an intent without a uri gives no call, so there are three calls in all.
        GameHost.controller().newIntent(link("soccerstars://a", null));
        GameHost.controller().newIntent(link("soccerstars://b", other));
        GameHost.controller().newIntent(link(null, other));
        GameHost.frame();
        List<String> engine = GameHost.engine();
        assertTrue(engine.contains("handleAppLink(\"soccerstars://a\", \"{}\")"));
        assertTrue(engine.contains("handleAppLink(\"soccerstars://b\", \"\")"));
        assertEquals(3, engine.toString().split("handleAppLink").length - 1);
    }
}
