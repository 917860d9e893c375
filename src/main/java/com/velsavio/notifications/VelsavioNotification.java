/*
 * Plain mutable record of one built notification, filled by
 * MCNotificationCompatManager.createNotification and passed to the builder hook; Action holds the
 * icon and title copied from each notification action.
 */
package com.velsavio.notifications;

import android.net.Uri;

import java.util.List;

public class VelsavioNotification
{
    public int id;
    public String group;
    public String channelId;
    public String contentTitle;
    public String contentText;
    public int smallIcon;
    public String bigContentTitle;
    public String summaryText;
    public long when;
    public boolean autoCancel;
    public int priority;
    public List<Action> actions;
    public List<VelsavioNotification> grouped;
    public String payload;
    public Uri soundUri;

    public static class Action
    {
        public int icon;
        public String title;
    }
}
