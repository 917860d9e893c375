package com.velsavio.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velsavio.utils.JSONUtils;

/**
 * A push message as both push services (GCM and ADM) deliver it: its data becomes JSON, it is
 * shown when push notifications are enabled (tapping it opens the game with the JSON as extra
 * "pushNotification"), and a running game receives it straight away.
 */
public class MCPushNotification
{
    /**
     * Every push notification shares the id derived from this group's hash, so each new one
     * replaces the one shown before.
     */
    private static final String GROUP_ID = "push";

    public static void onMessage(Context context, Bundle data)
    {
        // Converted once and reused as the intent extra, the notification payload and the engine
        // signal.
        String json = JSONUtils.wrap(data).toString();
        String title = data.getString("title");
        String message = data.getString("message");

        // Like a local notification, a message without a title and text shows nothing.
        if (MCNotification.isPushNotificationsEnabled(context) && title != null && message != null)
        {
            // The launch intent for this app's own package. SINGLE_TOP lets an open game receive
            // it through onNewIntent instead of starting a new instance.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("pushNotification", json);

            int id = GROUP_ID.hashCode();
            // Looked up by name; this is 0 when no icon_notification drawable exists.
            int resourceId = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
            // The same request code with FLAG_UPDATE_CURRENT swaps the newest JSON extra into the
            // existing PendingIntent.
            Notification notification = MCNotificationCompatManager.createNotification(context, id, GROUP_ID, null, title, message, resourceId,
                    title, message, System.currentTimeMillis(), PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT),
                    true, 0, null, json, null);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, notification);
        }

        // The engine is signalled whether or not anything was shown.
        MCNotification.signalReceivedPushNotification(json);
    }
}
