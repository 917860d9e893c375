/*
 * Checks MessagingUtilsAndroid against Robolectric's package manager. isAppInstalled is true only
 * for a package that is both installed and enabled. sendAppMessage starts a plain-text ACTION_SEND
 * aimed at one package and returns false when no activity takes it.
 */
package com.velsavio.soccerstartbase;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.velsavio.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagingUtilsAndroidTest {

    private static void install(String name, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // The enabled flag is what separates com.disabled from com.whatsapp below.
        info.applicationInfo.enabled = enabled;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void onlyAnInstalledAndEnabledAppCountsAsInstalled() {
        GameHost.start();
        install("com.whatsapp", true);
        install("com.disabled", false);
        assertTrue(MessagingUtilsAndroid.isAppInstalled("com.whatsapp"));
        assertFalse(MessagingUtilsAndroid.isAppInstalled("com.disabled"));
        assertFalse(MessagingUtilsAndroid.isAppInstalled("com.absent"));
    }

    @Test
    public void aMessageIsSharedAsTextToThatAppAndFailsWhenNothingTakesIt() {
        GameHost.start();
        // com.whatsapp is not installed in this test; the send still succeeds because Robolectric
        // records started activities without checking them until checkActivities(true) is set.
        assertTrue(MessagingUtilsAndroid.sendAppMessage("com.whatsapp", "Play with me"));
        Intent sent = shadowOf(GameHost.controller().get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("Play with me", sent.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(MessagingUtilsAndroid.sendAppMessage("com.absent", "Play with me"));
    }
}
