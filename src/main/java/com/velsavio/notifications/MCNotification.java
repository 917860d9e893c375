/*
 * Bridges Android notification features to native callbacks through static methods, most of which
 * reach system services or preferences through the activity cached by init. Payloads found in
 * launch or new intents are held in static fields. They are handed to native code on the main
 * thread when init runs or the activity resumes, each payload once. Push payloads that arrive
 * while the activity is started go straight through instead. Cloud-messaging registration runs on
 * a background thread and wakes callers blocked in getGCMRegistrationID through a shared lock and
 * flag.
 */
package com.velsavio.notifications;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.notifications.adm.MCADMIntentService;
import com.velsavio.notifications.gcm.MCGCMIntentService;
import com.velsavio.notifications.local.LocalNotificationBootReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MCNotification extends AbstractActivityListener
{
    private final static String TAG = MCNotification.class.getSimpleName();

    /**
     * Cached by init; methods that reach system services, alarms or preferences through it need
     * init to have run first.
     */
    private static Activity activity = null;

    private static boolean supportsGCM = false;
    private static boolean supportsADM = false;
    /**
     * True between the activity's onStart and onStop; signalReceivedPushNotification drops push
     * payloads while it is false.
     */
    private static boolean isActive = false;

    /**
     * Payloads taken from intent extras and held until signalNotifications delivers them; null
     * means nothing is pending.
     */
    private static String localNotificationData = null;
    private static String pushNotificationData = null;

    /**
     * Volatile so getGCMRegistrationID can read these without the lock once registration has
     * finished; an empty id means no registration has succeeded yet.
     */
    private static volatile String gcmId = "";
    private static volatile boolean gcmRegistered = false;

    /**
     * Guards the check-and-set in registerGCM and is the monitor that getGCMRegistrationID waits
     * on.
     */
    private static final Object registrationLock = new Object();

    /**
     * Must run after Velsavio has an activity, since every later call uses the cached activity for
     * system services and preferences.
     */
    public static void init(Intent intent)
    {
        activity = Velsavio.getActivity();

        // onResume delivers pending payloads while onNewIntent only stores them, so a payload from
        // a new intent reaches native code at the following resume.
        Velsavio.addListener(new AbstractActivityListener() {
            @Override
            public void onStart() {
                isActive = true;
            }
            @Override
            public void onStop() {
                isActive = false;
            }
            @Override
            public void onResume() {
                signalNotifications();
            }

            @Override
            public void onNewIntent(Intent intent) {
                processNotification(intent);
            }
        });

        // The launch intent is read before the first signal, so a payload that started the app is
        // delivered right away with fromLaunch true.
        processNotification(intent);

        signalNotifications();
    }

    private static void processNotification(Intent intent)
    {
        // An intent without a given key leaves that key's earlier pending value untouched, so a
        // later intent cannot erase a payload that was not delivered yet.
        if (intent != null) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                String localNotification = bundle.getString("localNotification");
                if (localNotification != null) {
                    localNotificationData = localNotification;
                }
                String pushNotification = bundle.getString("pushNotification");
                if (pushNotification != null) {
                    pushNotificationData = pushNotification;
                }
            }
        }
    }

    private static void signalNotifications()
    {
        // Each field is cleared after its callback, so a payload is delivered once even across
        // several resumes. Example: when the app is launched from a local notification, init
        // delivers it and sets the field to null, and the next onResume finds nothing to deliver.
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                if (localNotificationData != null) {
                    onReceivedLocalNotification(localNotificationData, true);
                    localNotificationData = null;
                }
                if (pushNotificationData != null) {
                    onReceivedPushNotification(pushNotificationData, true);
                    pushNotificationData = null;
                }
            }
        });
    }

    public static void registerGCM(final String[] senderIds)
    {
        // register is a blocking call, so the work runs on the shared thread pool and the caller
        // returns at once.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    MCGCMIntentService.setSenderIds(senderIds);
                    try {
                        synchronized(registrationLock) {
                            // Only the first successful call registers; later calls keep the
                            // stored id. If register throws, gcmId stays empty and a later call
                            // tries again.
                            if (gcmId.equals("")) {
                                Log.i(TAG, "GCM SenderIds: " + senderIds);
                                gcmId = GoogleCloudMessaging.getInstance(activity).register(senderIds);
                                registrationLock.notifyAll();
                            } else {
                                Log.i(TAG, "GCM Already registered");
                            }
                        }
                        Log.i(TAG, "GCM Registration ID: " + gcmId);
                    } catch (Exception e) {
                        Log.e(TAG, "GCM Exception: " + e.getMessage());
                    } finally {
                        // Wake up waiters also when registration failed
                        synchronized(registrationLock) {
                            // Set even on failure so blocked callers of getGCMRegistrationID
                            // return, in that case with an empty id.
                            gcmRegistered = true;
                            registrationLock.notifyAll();
                        }
                    }
                }
            });
    }

    public static void registerADM()
    {
        try {
            // Class.forName throws when the ADM classes are absent at runtime, which lands in the
            // catch and leaves supportsADM false.
            Class.forName("com.amazon.device.messaging.ADM");
            ADM adm = new ADM(activity);
            supportsADM = true;
            final String registrationID = adm.getRegistrationId();
            // A null id means the device is not registered yet, so registration is started;
            // otherwise the existing id is handed to MCADMIntentService.
            if (registrationID == null) {
                adm.startRegister();
            } else {
                MCADMIntentService.setRegistrationID(registrationID);
            }
            Log.i(TAG, "ADM Supported");
        } catch (Exception e) {
            Log.i(TAG, "ADM Exception");
        }
    }

    public static void createChannel(String id, String name, int importance)
    {
        // Channels exist only from API 26; on older devices this method does nothing.
        if (Build.VERSION.SDK_INT >= 26)
        {
            int channelImportance;
            // Maps the caller's 0 to 4 scale to the platform constants; any other value, such as
            // 7, logs an error and falls back to IMPORTANCE_DEFAULT.
            switch (importance) {
                case 0:
                    channelImportance = NotificationManager.IMPORTANCE_NONE;
                    break;
                case 1:
                    channelImportance = NotificationManager.IMPORTANCE_MIN;
                    break;
                case 2:
                    channelImportance = NotificationManager.IMPORTANCE_LOW;
                    break;
                case 3:
                    channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
                    break;
                case 4:
                    channelImportance = NotificationManager.IMPORTANCE_HIGH;
                    break;
                default:
                    Log.e(TAG, String.format("Invalid importance value: %d", importance));
                    channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
                    break;
            }

            final NotificationChannel channel = new NotificationChannel(id, name, channelImportance);

            final NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void createCustomNotification(int nid, String type, String title, String text, int seconds, String payload, String groupID, String channelID,
                                                String bigContentTitle, String summary, int priority, String soundFilename)
    {
        // Schedules through LocalNotificationBootReceiver with every argument passed as given; nid
        // is the same key that cancelCustomNotification later passes to removeAlarm.
        LocalNotificationBootReceiver.setupAlarm(activity, nid, type, title, text, seconds, payload, groupID, channelID, bigContentTitle, summary, priority, soundFilename);
    }

    public static void cancelCustomNotification(int nid)
    {
        // Removes both the scheduled alarm for this id and the in-memory record for it.
        LocalNotificationBootReceiver.removeAlarm(activity, nid);
        MCNotificationCompatManager.removeNotification(nid);
    }

    public static void cancelAllCustomNotifications()
    {
        // Cancels every scheduled alarm and empties both the group table and the unstackable list,
        // so the next notification in any group starts that group afresh.
        LocalNotificationBootReceiver.removeAllAlarms(activity);
        MCNotificationCompatManager.reset();
    }

    public static void setPushNotifications(boolean value) {

        //Disabling push notifications also clears the notifications currently shown.
        if(value == false) {
            final NotificationManager notifManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.cancelAll();
        }

        SharedPreferences settings = Velsavio.getActivity().getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stored as an int, 1 for enabled and 0 for disabled, which isPushNotificationsEnabled
        // reads back.
        editor.putInt("Enabled", value ? 1 : 0);
        editor.apply();
    }

    public static boolean isPushNotificationsEnabled(Context context) {
        // Takes a context instead of the cached activity, so it works without init; a missing key
        // counts as enabled.
        return context.getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE).getInt("Enabled", 1) != 0;
    }

    public static void prepareNotificationStackingInfo(String notificationsMap) {
        try
        {
            // The map string is stored as given under NOTIFICATION_STACKING_INFO, and apply writes
            // it asynchronously; failures, such as init not having run, are only logged.
            SharedPreferences settings = activity.getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("NOTIFICATION_STACKING_INFO", notificationsMap);
            editor.apply();
        }
        catch(Exception e)
        {
            Log.i(TAG, "prepareNotificationStackingInfo - Failed to set user defaults for value " + notificationsMap);
        }
    }

    public static String getGCMRegistrationID()
    {
        // Fast path without the lock once registration has finished.
        if (gcmRegistered) {
            return gcmId;
        }
        // Blocks the calling thread until the finally block in registerGCM sets the flag, so
        // registerGCM must have been started; if the wait is interrupted, the current id, possibly
        // empty, is returned.
        synchronized(registrationLock) {
            try {
                while (!gcmRegistered) {
                    registrationLock.wait();
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException in getGCMRegistrationID");
            }
            return gcmId;
        }
    }

    public static String getADMRegistrationID()
    {
        // Returns an empty string when registerADM found no ADM support.
        return supportsADM ? MCADMIntentService.getRegistrationID() : "";
    }

    public static void signalReceivedPushNotification(String notificationJSON)
    {
        // Payloads arriving while the activity is not started are not stored here; only the
        // foreground case is forwarded, with fromLaunch false.
        if (activity != null && isActive)
        {
            final String finalJSON = notificationJSON;
            Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                @Override
                public void run() {
                    onReceivedPushNotification(finalJSON, false);
                    // Also discards any push payload still held from an intent, so it is not
                    // delivered after this one.
                    pushNotificationData = null;
                }
            });

            //Pending local notifications are cancelled once a push notification arrives in the foreground.
            cancelAllCustomNotifications();
        }
    }

    private static boolean appHasNotificationsEnabled()
    {
        // Before API 19 there is no notification app-op to check, so notifications count as
        // enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            try
            {
                AppOpsManager mAppOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = activity.getApplicationInfo();
                String pkg = activity.getApplicationContext().getPackageName();
                int uid = appInfo.uid;

                // The int form of checkOpNoThrow and the OP_POST_NOTIFICATION field are not public
                // API, so both are looked up by reflection; any failure falls through to returning
                // true.
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (Integer)opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; ignored or errored modes return false.
                return ((Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            //If the check fails, assume notifications are enabled
            return true;
        }
        else
        {
            return true;
        }
    }

    private static boolean mayRedirectToSettings()
    {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // Resolves the app-details settings screen without starting it, so callers can tell in
        // advance whether redirectToSettings can succeed.
        final ActivityInfo info = intent.resolveActivityInfo(activity.getPackageManager(), 0);
        return  (info != null);
    }

    private static boolean redirectToSettings()
    {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));

        // Returns false only when no activity handles the app-details settings intent.
        boolean success = true;
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Log.i(TAG, "Activity not found, could not redirect to settings.");
            exception.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Hook that MCNotificationCompatManager.createNotification calls with the filled builder and
     * record just before the notification is built; exceptions from it are logged there.
     */
    static Builder builder;
    public static void setBuilder(final Builder builder)
    {
        MCNotification.builder = builder;
    }


    ///////////////////////////////////////////
    // Native Code
    ///////////////////////////////////////////

    private static native void onReceivedLocalNotification(String notificationData, boolean fromLaunch);
    /**
     * fromLaunch is true for payloads taken from intents and false for push payloads received
     * while the activity is started.
     */
    private static native void onReceivedPushNotification(String notificationData, boolean fromLaunch);
}
