/*
 * Turns each received push into a notification. The message's data pairs are copied into a Bundle
 * and passed to the splash screen through a one-shot pending intent. The title and body come from
 * the message's notification part when it has one.
 */
package com.elraro.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Shows each push message as a notification whose tap opens the splash with the message data as
 * the "push" bundle extra.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Bundle push = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            push.putString(entry.getKey(), entry.getValue());
        }
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // If the splash is already in the task, the activities above it are cleared and the splash
        // gets this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("push", push);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // Data-only messages carry no notification part, so the title and text stay null.
        RemoteMessage.Notification message = remoteMessage.getNotification();
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(message != null ? message.getTitle() : null)
                .setContentText(message != null ? message.getBody() : null)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Because the id is always 0, a newer push replaces the notification of the previous one.
        notificationManager.notify(0, notification);
    }
}
