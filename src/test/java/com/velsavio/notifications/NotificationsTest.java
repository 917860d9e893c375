/*
 * Exercises MCNotification under Robolectric. Local notifications are stored in the
 * "Notifications" preferences and scheduled in AlarmManager, fired through the shadow alarm
 * manager, and read back from the shadow NotificationManager under the group's hash id. Push
 * messages are fed straight to the GCM and ADM intent services. setUp starts a fresh game for each
 * test. A tap is replayed by restarting the game with the notification's saved intent and then
 * counting the engine's log lines after frames.
 */
package com.velsavio.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.velsavio.GameHost;
import com.velsavio.notifications.adm.MCADMIntentService;
import com.velsavio.notifications.gcm.MCGCMIntentService;
import com.velsavio.soccerstart.SoccerStarsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private SoccerStarsActivity activity;
    private NotificationManager nm;

    @Before
    public void setUp() {
        activity = GameHost.start();
        nm = activity.getSystemService(NotificationManager.class);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; "Notifications" holds pending local notifications keyed by
     * their alarm action, and "Push_Notifications" holds the push switch.
     */
    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, 0);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(android.app.AlarmManager.class));
    }

    /**
     * Each alarm's saved intent carries the notification's key as its action, so this list shows
     * what is still scheduled.
     */
    private List<String> alarmActions() {
        List<String> actions = new ArrayList<>();
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) actions.add(shadowOf(a.operation).getSavedIntent().getAction());
        return actions;
    }

    /**
     * Fills the text fields from nid; for example, nid 7 gives title "T7", text "X7" and payload
     * "p7". Channel "ch", big title "Big" and summary "Sum" are the same for every call.
     */
    private void schedule(int nid, String type, String group, int seconds, String sound) {
        MCNotification.createCustomNotification(nid, type, "T" + nid, "X" + nid, seconds, "p" + nid, group, "ch", "Big", "Sum", 1, sound);
    }

    /** Fires the alarm of nid the way AlarmManager does and returns what was posted. */
    private Notification fire(int nid, String group) {
        // Matches alarms by the decimal nid in their action, so an alarm re-keyed to a hash would
        // not be found here.
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getAction().equals("" + nid)) alarms().fireAlarm(a);
        }
        GameHost.idle();
        // Posts use the group's hashCode as the notification id, so a stacked group yields one
        // notification; the result is null if nothing was posted.
        return shadowOf(nm).getNotification(group.hashCode());
    }

    private long count(String line) {
        return GameHost.engine().stream().filter(line::equals).count();
    }

    @Test
    public void localNotificationIsPostedAndOpensTheGame() {
        // Registers a "Play" action for type "daily"; both daily notifications below get it, so
        // the info outlives its first use.
        MCNotification.prepareNotificationStackingInfo("{\"daily\":{\"notificationActions\":{\"notificationActions\":"
                + "[{\"title\":\"Play\",\"actionName\":\"play\",\"imageName\":\"icon_notification\"}]}}}");
        long before = System.currentTimeMillis();
        schedule(7, "daily", "5", 60, null);
        assertTrue(prefs("Notifications").contains("7"));
        // A 60-second delay gives a trigger time no earlier than 60000 ms after the moment before
        // the call.
        assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime >= before + 60000);

        Notification n = fire(7, "5");
        assertEquals("T7", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("X7", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("ch", n.getChannelId());
        assertEquals("5", n.getGroup());
        assertEquals("Play", n.actions[0].title);
        int icon = activity.getResources().getIdentifier("icon_notification", "drawable", activity.getPackageName());
        assertEquals(icon, n.getSmallIcon().getResId());
        // With no sound given, the default sound is used.
        assertNotEquals(0, n.defaults & Notification.DEFAULT_SOUND);
        assertFalse(prefs("Notifications").contains("7"));
        schedule(8, "daily", "gd", 60, null);
        assertEquals("Play", fire(8, "gd").actions[0].title);

        // Restarting with the tap's saved intent replays the tap; after the frames, the engine
        // gets payload p7 once, flagged as tapped.
        GameHost.start(shadowOf(n.contentIntent).getSavedIntent());
        GameHost.frame();
        GameHost.frame();
        assertEquals(1, count("onReceivedLocalNotification(\"p7\", true)"));
    }

    @Test
    public void stackableGroupGetsInboxStyleAndMissingSoundFallsBack() {
        // Both notifications land in g20, which is not unstackable, so the second post is an inbox
        // summary with two lines and number 2.
        schedule(20, "other", "g20", 1, null);
        fire(20, "g20");
        // A sound name that can't be found leaves sound null and falls back to the default sound.
        schedule(21, "other", "g20", 1, "missing.ogg");
        Notification n = fire(21, "g20");
        assertEquals(2, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertEquals(2, n.number);
        assertNotEquals(0, n.flags & Notification.FLAG_GROUP_SUMMARY);
        assertEquals("Sum", n.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        assertNull(n.sound);
        assertNotEquals(0, n.defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void builderFailureStillPostsTheNotification() {
        // The game's builder hook throws; the notification must still be posted with its title.
        MCNotification.setBuilder((b, notif) -> { throw new Exception("game"); });
        schedule(30, "other", "g30", 1, null);
        assertEquals("T30", fire(30, "g30").extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void bootSetsFutureNotificationsAgainAndDropsPastOnes() {
        // Cases: 9 in the future, 10 in the past, 14 in the future in the unstackable group "u",
        // and 15 in the future with no sound.
        MCNotificationCompatManager.addUnstackableGroup("u");
        schedule(9, "other", "9", 60, "default");
        schedule(10, "other", "10", -60, "default");
        schedule(14, "other", "u", 60, "default");
        schedule(15, "other", "15", 60, null);
        // Alarms are cancelled before each boot broadcast, as a reboot clears them. Running it
        // twice shows that a re-set notification keeps its key and is not re-keyed again.
        for (int boot = 0; boot < 2; boot++) {
            for (ScheduledAlarm a : alarms().getScheduledAlarms()) activity.getSystemService(android.app.AlarmManager.class).cancel(a.operation);
            activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            GameHost.idle();
        }
        List<String> actions = alarmActions();
        actions.sort(null);
        // Re-set notifications outside "u" are keyed by the string's hashCode: "9" gives 57 and
        // "15" gives 1572. Sorted as strings, the keys are "14", "1572", "57". The past
        // notification 10 ("1567") is gone.
        assertEquals(List.of("14", "" + "15".hashCode(), "" + "9".hashCode()), actions);
        assertTrue(prefs("Notifications").contains("" + "9".hashCode()));
        assertTrue(prefs("Notifications").contains("14"));
        assertFalse(prefs("Notifications").contains("" + "10".hashCode()));
    }

    @Test
    public void cancelOneThenAll() {
        schedule(11, "other", "g11", 60, null);
        schedule(12, "other", "g12", 60, null);
        // Cancelling 11 removes both its stored entry and its alarm.
        MCNotification.cancelCustomNotification(11);
        assertFalse(prefs("Notifications").contains("11"));
        assertEquals(List.of("12"), alarmActions());

        fire(12, "g12");
        // Clears stored entries, alarms, shown notifications and the group's tracked list in one
        // call.
        MCNotification.cancelAllCustomNotifications();
        assertTrue(prefs("Notifications").getAll().isEmpty());
        assertTrue(alarmActions().isEmpty());
        assertEquals(0, shadowOf(nm).size());
        assertTrue(MCNotificationCompatManager.getNotificationsOfGroup("g12").isEmpty());
    }

    @Test
    public void channelImportances() {
        int[] expected = {NotificationManager.IMPORTANCE_NONE, NotificationManager.IMPORTANCE_MIN, NotificationManager.IMPORTANCE_LOW,
                NotificationManager.IMPORTANCE_DEFAULT, NotificationManager.IMPORTANCE_HIGH, NotificationManager.IMPORTANCE_DEFAULT};
        for (int i = 0; i < expected.length; i++) {
            // Levels 0 to 4 map to NONE through HIGH; the out-of-range 9 falls back to DEFAULT.
            MCNotification.createChannel("c" + i, "C", i == 5 ? 9 : i);
            assertEquals(expected[i], nm.getNotificationChannel("c" + i).getImportance());
        }
    }

    @Test
    public void pushSettingClearsShownNotificationsAndIsStored() {
        assertTrue(MCNotification.isPushNotificationsEnabled(activity));
        schedule(40, "other", "g40", 1, null);
        fire(40, "g40");
        // Turning push off cancels shown notifications and stores 0 under "Enabled"; the read's
        // default of 1 would expose a missing write.
        MCNotification.setPushNotifications(false);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, prefs("Push_Notifications").getInt("Enabled", 1));
        assertFalse(MCNotification.isPushNotificationsEnabled(activity));
    }

    @Test
    public void gcmRegistrationId() {
        // setUp's start has already registered, so the id is present without further steps.
        String id = MCNotification.getGCMRegistrationID();
        assertTrue(id.startsWith("gcm-"));
    }

    @Test
    public void admRegistrationId() {
        assertEquals("", MCNotification.getADMRegistrationID());
        // Registration is asynchronous: the id stays empty until the queued registration service
        // is handled, and then it matches what ADM itself reports.
        MCNotification.registerADM();
        assertEquals("", MCNotification.getADMRegistrationID());
        GameHost.idle();
        Intent registration = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(MCADMIntentService.class, registration).create().handleIntent();
        String id = new ADM(activity).getRegistrationId();
        assertTrue(id.startsWith("adm-"));
        assertEquals(id, MCNotification.getADMRegistrationID());
    }

    private static Bundle message() {
        Bundle data = new Bundle();
        data.putString("title", "Hi");
        data.putString("message", "Play now");
        return data;
    }

    /**
     * Runs the intent service's handleIntent on the test thread, so the message has been processed
     * when the call returns.
     */
    private static void gcm(Bundle data) {
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data);
        Robolectric.buildIntentService(MCGCMIntentService.class, i).create().handleIntent();
    }

    private static void adm(Bundle data) {
        Intent i = new Intent(ADMMessageHandlerBase.RECEIVE_ACTION).putExtras(data);
        Robolectric.buildIntentService(MCADMIntentService.class, i).create().handleIntent();
    }

    @Test
    public void pushMessageReachesRunningGame() {
        gcm(message());
        GameHost.frame();
        // The engine receives the message bundle as JSON with the tapped flag false, and nothing
        // is shown while the game runs.
        String json = com.velsavio.utils.JSONUtils.wrap(message()).toString();
        assertEquals(1, count("onReceivedPushNotification(\"" + json + "\", false)"));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void pushMessageWhileStoppedIsShownAndOpensTheGame() {
        // Once the game is stopped, the message is shown instead of sent. The tap intent carries
        // it in the "pushNotification" extra, which reaches the engine as tapped on the next
        // start.
        GameHost.controller().pause().stop();
        adm(message());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play now", n.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(GameHost.engine().stream().anyMatch(l -> l.startsWith("onReceivedPushNotification")));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        GameHost.start(tap);
        GameHost.frame();
        assertEquals(1, count("onReceivedPushNotification(\"" + tap.getStringExtra("pushNotification") + "\", true)"));
    }

    @Test
    public void pushMessageWithPushOffIsNotShown() {
        // With push off, a message that arrives while the game is stopped is dropped without a
        // notification.
        MCNotification.setPushNotifications(false);
        GameHost.controller().pause().stop();
        gcm(message());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void percentSignsAndBigTitleAreShown() {
        // A first post in g60 makes the next one a stacked inbox post, where the big title is
        // shown.
        schedule(60, "other", "g60", 1, null);
        fire(60, "g60");
        // Doubled percent signs arrive as single ones in both the text and the big title.
        MCNotification.createCustomNotification(61, "other", "T", "Get 50%% more coins", 1, "p", "g60", "ch", "Gifts 100%%", "Sum", 1, null);
        Notification n = fire(61, "g60");
        assertEquals("Get 50% more coins", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Gifts 100%", n.extras.getString(Notification.EXTRA_TITLE_BIG));
        // A null big title must not stop the post.
        MCNotification.createCustomNotification(62, "other", "T", "X", 1, "p", "g62", "ch", null, "Sum", 1, null);
        assertNotNull(fire(62, "g62"));
    }

    @Test
    public void eachSwipeDropsItsOwnGroupAndTapGivesTheLatestPayload() throws Exception {
        schedule(67, "other", "g67", 1, null);
        Notification n67 = fire(67, "g67");
        schedule(68, "other", "g68", 1, null);
        Notification n68 = fire(68, "g68");
        // A swipe's delete intent clears only its own group's tracked list.
        n67.deleteIntent.send();
        GameHost.idle();
        assertTrue(MCNotificationCompatManager.getNotificationsOfGroup("g67").isEmpty());
        assertFalse(MCNotificationCompatManager.getNotificationsOfGroup("g68").isEmpty());
        n68.deleteIntent.send();
        GameHost.idle();
        assertTrue(MCNotificationCompatManager.getNotificationsOfGroup("g68").isEmpty());

        // Rescheduling nid 70 with a new payload must make the tap open the game with "day2", not
        // the first payload.
        MCNotification.createCustomNotification(70, "other", "Day 1", "X", 1, "day1", "g70", "ch", "Big", "Sum", 1, null);
        fire(70, "g70");
        MCNotification.createCustomNotification(70, "other", "Day 2", "X", 1, "day2", "g70", "ch", "Big", "Sum", 1, null);
        fire(70, "g70").contentIntent.send();
        GameHost.start(shadowOf(activity.getApplication()).getNextStartedActivity());
        GameHost.frame();
        GameHost.frame();
        assertEquals(1, count("onReceivedLocalNotification(\"day2\", true)"));
    }

    /**
     * Calls a private static no-argument boolean method of MCNotification by reflection.
     */
    private static boolean jni(String name) throws Exception {
        Method m = MCNotification.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return (Boolean) m.invoke(null);
    }

    @Test
    public void settingsCallsOfTheEngine() throws Exception {
        assertTrue(jni("appHasNotificationsEnabled"));
        // Setting the post-notification app op to ignored makes the check report notifications as
        // disabled.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_POST_NOTIFICATION,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(jni("appHasNotificationsEnabled"));

        // From here on, startActivity fails for intents that nothing resolves, so both settings
        // calls return false until a settings activity is registered.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(jni("mayRedirectToSettings"));
        assertFalse(jni("redirectToSettings"));

        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "Details";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(settings, info);
        assertTrue(jni("mayRedirectToSettings"));
        assertTrue(jni("redirectToSettings"));
        // The redirect opens app-details settings with this package's URI.
        assertEquals(settings.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
