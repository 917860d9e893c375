package com.velsavio.notifications;

import android.support.v4.app.NotificationCompat;

/**
 * The game's hook into MCNotificationCompatManager.createNotification: it may change the builder
 * before the notification is built.
 */
public interface Builder
{
    /**
     * The builder has not been built yet when this runs; any exception may be thrown.
     */
    void build(NotificationCompat.Builder builder, VelsavioNotification notif) throws Exception;
}
