/*
 * Builds notifications and keeps an in-memory record of them per group, which decides stacking.
 * createNotification resolves a custom sound from raw resources and fills a VelsavioNotification
 * record. It then files the record in the group table by the stacking rules, configures a
 * NotificationCompat builder, lets MCNotification.builder adjust it, and builds it. The group
 * table and the list of unstackable groups are static and last only as long as the process; reset
 * empties both. As a broadcast receiver it handles the delete intent set on notifications,
 * dropping that notification's group from the table.
 */
package com.velsavio.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MCNotificationCompatManager extends BroadcastReceiver
{
    private static final String TAG = MCNotificationCompatManager.class.getSimpleName();

    private static final String GROUP_ID = "GroupId";

    /**
     * Maps a group id to the records created in that group, oldest first; Hashtable rejects null
     * keys, so every group id passed in must be non-null.
     */
    static Hashtable<String, List<VelsavioNotification>> mNotificationTable = new Hashtable<>();
    /**
     * Groups listed here never receive a summary or earlier notifications; the contains checks
     * keep each group in the list at most once.
     */
    static ArrayList<String> mUnstackableNotifications = new ArrayList<>();

    public static void reset()
    {
        clearUnstackableGroup();
        removeAllGroups();
    }

    public static void addUnstackableGroup(String notificationGroup)
    {
        if (!mUnstackableNotifications.contains(notificationGroup))
        {
            mUnstackableNotifications.add(notificationGroup);
        }
    }

    public static void removeUnstackableGroup(String notificationGroup)
    {
        if (mUnstackableNotifications.contains(notificationGroup))
        {
            mUnstackableNotifications.remove(notificationGroup);
        }
    }

    public static void clearUnstackableGroup()
    {
        mUnstackableNotifications.clear();
    }

    public static boolean isNotificationStackable(String notificationGroup)
    {
        // A group that was never added counts as stackable.
        return !mUnstackableNotifications.contains(notificationGroup);
    }

    public static Notification createNotification(Context context,
                                                  int id,
                                                  String groupID,
                                                  String channelID,
                                                  String title,
                                                  String message,
                                                  int smallIconResourceID,
                                                  String bigContentTitle,
                                                  String summaryText,
                                                  long time,
                                                  PendingIntent pendingIntent,
                                                  boolean autoCancel,
                                                  int priority,
                                                  List<NotificationCompat.Action> actionList,
                                                  String payload,
                                                  String soundFilename)
    {
        // Delegates with shouldClearOnDelete false, so notifications built through this overload
        // carry no delete intent, and their group record stays until it is removed another way.
        return createNotification(context, id, groupID, channelID, title, message, smallIconResourceID, bigContentTitle, summaryText, time, pendingIntent, autoCancel, priority, actionList, false, payload, soundFilename);
    }

    public static Notification createNotification(Context context,
                                                  int id,
                                                  String groupID,
                                                  String channelID,
                                                  String title,
                                                  String message,
                                                  int smallIconResourceID,
                                                  String bigContentTitle,
                                                  String summaryText,
                                                  long time,
                                                  PendingIntent pendingIntent,
                                                  boolean autoCancel,
                                                  int priority,
                                                  List<NotificationCompat.Action> actionList,
                                                  boolean shouldClearOnDelete,
                                                  String payload,
                                                  String soundFilename)
    {
        //Setup sound

        int defaultsFlags = Notification.DEFAULT_ALL;

        // Starts from all defaults; only a custom sound found in raw resources replaces the
        // default sound, while null, "default" or a missing resource keep it.
        Uri soundUri = null;
        if (soundFilename == null)
        {
            Log.i(TAG, "Sound not specified, using default sound");
        }
        else
        {
            if (soundFilename.equals("default"))
            {
                Log.i(TAG, "Sound was set to \"default\", using default sound");
            }
            else
            {
                // The extension is dropped because resources are looked up by name alone; for
                // example "chime.mp3" becomes "chime", and getIdentifier returns 0 when no raw
                // resource has that name.
                int dotIndex = soundFilename.lastIndexOf('.');
                if (dotIndex != -1) soundFilename = soundFilename.substring(0, dotIndex);
                int resourceId = context.getResources().getIdentifier(soundFilename, "raw", context.getPackageName());
                if (resourceId == 0)
                {
                    Log.w(TAG, "Sound " + soundFilename + " does not exist in \"raw\", using default sound");
                }
                else
                {
                    StringBuilder soundUriBuilder = new StringBuilder(128);
                    soundUriBuilder.append(ContentResolver.SCHEME_ANDROID_RESOURCE);
                    soundUriBuilder.append(File.pathSeparator);
                    soundUriBuilder.append(File.separator);
                    soundUriBuilder.append(File.separator);
                    soundUriBuilder.append(context.getPackageName());
                    soundUriBuilder.append(File.separator);
                    soundUriBuilder.append("raw");
                    soundUriBuilder.append(File.separator);
                    soundUriBuilder.append(soundFilename);
                    String resourcePath = soundUriBuilder.toString();

                    soundUri = Uri.parse(resourcePath);
                    // Clears only the sound bit, so the vibration and lights defaults stay on
                    // while the custom URI is used.
                    defaultsFlags &= ~Notification.DEFAULT_SOUND;

                    Log.i(TAG, "Using custom sound, URI is " + resourcePath);
                }
            }
        }

        //Create a specialized notifcataion compat and add the objects
        VelsavioNotification notif = new VelsavioNotification();
        notif.id = id;
        notif.group = groupID;
        notif.channelId = channelID;
        notif.contentTitle = title;
        // Doubled percent signs are collapsed, so "50%% off" is shown as "50% off"; message must
        // not be null.
        notif.contentText = message.replace("%%", "%");
        notif.smallIcon = smallIconResourceID;
        // summaryText is set only for a stackable group that already holds notifications.
        notif.bigContentTitle = bigContentTitle == null ? null : bigContentTitle.replace("%%", "%");
        notif.summaryText = null;
        notif.when = time;
        notif.autoCancel = autoCancel;
        notif.priority = priority;
        notif.payload = payload;
        notif.actions = new ArrayList<VelsavioNotification.Action>();
        // Replaced by the group's list in the stacking case; otherwise it stays empty.
        notif.grouped = new ArrayList<VelsavioNotification>();
        notif.soundUri = soundUri;

        Log.i("mcnotifications", "Created notification: " + notif.toString());

        //Compile the notification builder with the behavior

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setDefaults(defaultsFlags)
            .setContentTitle(notif.contentTitle)
            .setContentText(notif.contentText)
            .setSmallIcon(notif.smallIcon)
            .setGroup(notif.group)
            .setWhen(notif.when);

        // NOTE: THIS ONLY APPLIES TO API LEVELS < 26.
        // THIS INFORMATION IS CACHED IN THE CHANNEL ONLY ONCE.
        builder.setAutoCancel(notif.autoCancel).setPriority(notif.priority);

        if (notif.soundUri != null) builder.setSound(notif.soundUri, AudioManager.STREAM_NOTIFICATION);

        // The channel id is applied only from Android O, where channels exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId(notif.channelId);

        // Returns the table's own list for a known group, not a copy, so the grouped field set
        // below shares that list and also sees this notification once it is added.
        List<VelsavioNotification> notifications = getNotificationsOfGroup(notif.group);

        //Notification Grouping:
        //- a stackable group that already holds notifications gets the summary text and the existing notifications attached
        //- an empty group starts with this notification
        if (!mUnstackableNotifications.contains(notif.group) && !notifications.isEmpty())
        {
            // Example: if group "daily" is stackable and holds one record, the second notification
            // gets the summary and that record. If "daily" is marked unstackable, neither branch
            // runs, and the new notification is built but not recorded.
            notif.summaryText = summaryText;
            notif.grouped = notifications;
            addNotification(notif);
        }
        else if (notifications.isEmpty())
        {
            addNotification(notif);
        }

        //Setup actions
        if (actionList != null)
        {
            // Each action goes to the builder and is mirrored into the record by icon and title;
            // the record is already in the table, so the table sees these actions too.
            for (int i = 0; i < actionList.size(); ++i)
            {
                final NotificationCompat.Action action = actionList.get(i);
                builder.addAction(action);

                final VelsavioNotification.Action mnaction = new VelsavioNotification.Action();
                mnaction.icon = action.getIcon();
                mnaction.title = action.getTitle().toString();
                notif.actions.add(mnaction);
            }
        }

        //Setup Notification Action
        builder.setContentIntent(pendingIntent);

        //Delete Notification Action
        if (shouldClearOnDelete)
        {
            // Targets this receiver with the group id, so dismissing the notification drops its
            // whole group record in onReceive.
            Intent deleteIntent = new Intent(context, MCNotificationCompatManager.class);
            deleteIntent.setAction(DELETE_NOTIFICATION_ACTION);
            deleteIntent.putExtra(GROUP_ID, groupID);

            // The group's own request code keeps each group's GroupId extra apart.
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, groupID.hashCode(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setDeleteIntent(deletePendingIntent);
        }

        //Let the developer override customization rules before creating the notification

        try
        {
            // Runs after every default is set, so the hook's changes win; if no builder was set or
            // the hook throws, the exception is logged and the builder is built as it stands.
            MCNotification.builder.build(builder, notif);
        }
        catch (Exception e)
        {
            //If anything goes wrong, we should still keep going with the default processes in place.
            //All changes done on the builder so far are kept, so the next step is to just build it.
            Log.e("mcnotifications", "Exception thrown in the game notification builder, use whatever we have up to now", e);
        }

        //Create the notification with the data

        return builder.build();
    }

    public static void addNotification(VelsavioNotification notif)
    {
        List<VelsavioNotification> notifs;
        // Gets or creates the group's list and appends to it; for an existing list the put stores
        // the same list again.
        if (!mNotificationTable.containsKey(notif.group))
        {
            notifs = new ArrayList<VelsavioNotification>();
        }
        else
        {
            notifs = mNotificationTable.get(notif.group);
        }

        notifs.add(notif);
        mNotificationTable.put(notif.group, notifs);
    }

    public static void removeNotification(int id)
    {
        if (mNotificationTable.isEmpty())
        {
            return;
        }
    }

    public static List<VelsavioNotification> getNotificationsOfGroup(String group)
    {
        // An unknown group gets a fresh empty list that is not stored, so adding to it does not
        // change the table.
        if (!mNotificationTable.containsKey(group))
        {
            return new ArrayList<VelsavioNotification>();
        }

        return mNotificationTable.get(group);
    }

    public static void removeGroup(String group)
    {
        // Removing an unknown group does nothing.
        if (!mNotificationTable.containsKey(group))
        {
            return;
        }

        mNotificationTable.remove(group);
    }

    public static void removeAllGroups()
    {
        mNotificationTable.clear();
    }

    ///////////////////////////////

    private static final String DELETE_NOTIFICATION_ACTION = "velsavio.intent.action.DELETE_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only the delete action carrying a group id is handled, and other broadcasts are ignored;
        // after removal the next notification in that group starts it afresh, with no summary.
        if (intent.getAction().equals(DELETE_NOTIFICATION_ACTION) && intent.hasExtra(GROUP_ID))
        {
            final Bundle extras = intent.getExtras();
            final String group = extras.getString(GROUP_ID);
            removeGroup(group);
        }
    }
}
