/* Replacement for the support library's NotificationCompat (the members the app calls): each call
 * is made on android.app.Notification.Builder and its styles. */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat
{
    public static class Builder
    {
        private final Notification.Builder builder;

        public Builder(Context context)
        {
            builder = new Notification.Builder(context);
        }

        public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }
        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
        public Builder setGroup(String groupKey) { builder.setGroup(groupKey); return this; }
        public Builder setGroupSummary(boolean isGroupSummary) { builder.setGroupSummary(isGroupSummary); return this; }
        public Builder setNumber(int number) { builder.setNumber(number); return this; }
        public Builder setWhen(long when) { builder.setWhen(when); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Builder setPriority(int priority) { builder.setPriority(priority); return this; }
        public Builder setSound(Uri sound, int streamType) { builder.setSound(sound, streamType); return this; }
        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        public Builder setDeleteIntent(PendingIntent intent) { builder.setDeleteIntent(intent); return this; }

        /**
         * Calls the platform setter directly, which exists only from API 26, whereas the support
         * library stores the id and ignores it on older versions.
         */
        public Builder setChannelId(String channelId)
        {
            builder.setChannelId(channelId);
            return this;
        }

        public Builder addAction(Action action)
        {
            builder.addAction(action.icon, action.title, action.actionIntent);
            return this;
        }

        public Builder setStyle(Style style)
        {
            builder.setStyle(style.style);
            return this;
        }

        public Notification build()
        {
            return builder.build();
        }
    }

    public static abstract class Style
    {
        final Notification.Style style;

        Style(Notification.Style style)
        {
            this.style = style;
        }
    }

    public static class InboxStyle extends Style
    {
        public InboxStyle()
        {
            super(new Notification.InboxStyle());
        }

        public InboxStyle addLine(CharSequence line) { ((Notification.InboxStyle) style).addLine(line); return this; }
        public InboxStyle setBigContentTitle(CharSequence title) { ((Notification.InboxStyle) style).setBigContentTitle(title); return this; }
        public InboxStyle setSummaryText(CharSequence text) { ((Notification.InboxStyle) style).setSummaryText(text); return this; }
    }

    public static class Action
    {
        /**
         * These are private here, while the support library makes icon, title and actionIntent
         * public fields; here only icon and title are readable, through the getters.
         */
        private final int icon;
        private final CharSequence title;
        private final PendingIntent actionIntent;

        public Action(int icon, CharSequence title, PendingIntent intent)
        {
            this.icon = icon;
            this.title = title;
            this.actionIntent = intent;
        }

        public int getIcon() { return icon; }
        public CharSequence getTitle() { return title; }
    }
}
