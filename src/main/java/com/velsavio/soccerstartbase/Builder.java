/*
 * Adds inbox-style grouping to a notification builder, but only when the notification carries
 * grouped entries. Each entry's content text becomes one line, and the count is set to the number
 * of entries. The group-summary flag is set only when the summary text is non-empty. A
 * notification with no grouped entries is left unchanged.
 */
package com.velsavio.soccerstartbase;

import android.support.v4.app.NotificationCompat;

import com.velsavio.notifications.VelsavioNotification;

public class Builder implements com.velsavio.notifications.Builder {

    @Override
    public void build(NotificationCompat.Builder builder, VelsavioNotification notif) throws Exception {
        if (notif.grouped.size() != 0) {
            builder.setGroupSummary(!notif.summaryText.isEmpty())
                    .setNumber(notif.grouped.size());

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (VelsavioNotification groupedNotif : notif.grouped) {
                inboxStyle.addLine(groupedNotif.contentText);
            }
            inboxStyle.setBigContentTitle(notif.bigContentTitle)
                    .setSummaryText(notif.summaryText);
            builder.setStyle(inboxStyle);
        }
    }
}
