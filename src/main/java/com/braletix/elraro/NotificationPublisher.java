/*
 * Receives the alarm broadcast, takes the Notification parcelled in its extras and posts it
 * through the system notification service under the id extra.
 */
package com.braletix.elraro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm that SmallMainActivity.scheduleNotification sets; posts the notification it
 * carries under its id.
 */
public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Extra keys that the sender of the alarm and onReceive must agree on.
     */
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing id extra falls back to 0, so notifications sent without one replace one
        // another.
        notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
    }
}
