/*
 * Shows the stored credit count and opens the BasicLayout purchase screen. Static helpers let
 * other code reach this screen. InAppPrefs.addCreditsToMyCredits writes into the static
 * CreditsCounter view, and attemptInAppPurchase shows a confirmation dialog first when a Mixpanel
 * tweak is on. The same class schedules a one-off notification alarm, cancels it, and builds that
 * notification. CreditsCounter is set in onCreate and cleared in onDestroy, which lets the static
 * helpers tell whether a screen is open.
 */
package com.braletix.elraro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;

public class SmallMainActivity extends Activity {
    private Context mSmallActivityContext;
    /**
     * Holds the TextView's toString text, not the count. It is only logged by openInAppPurchase in
     * debug mode.
     */
    private static String mCreditsCounter;
    public static TextView CreditsCounter;
    public static Long myCredits;
    /**
     * Mixpanel boolean tweak with a default of false. attemptInAppPurchase fetches it again on
     * each call.
     */
    private static Tweak<Boolean> showPopupBeforeInApp = MixpanelAPI.booleanTweak("Show Pop Up Before In App", false);
    Button AddMore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.small_main_activity);

        CreditsCounter = (TextView) findViewById(R.id.creditCounter);
        mSmallActivityContext = this;
        mCreditsCounter = CreditsCounter.toString();

        // The initial text comes from storage, so credits added while the screen was closed are
        // shown here.
        CreditsCounter.setText(String.valueOf(InAppPrefs.getMyCreditsFromSharedPrefs(mSmallActivityContext)));
        if (CoinConstants.DEBUG_MODE) {
            Log.i(CoinConstants.TAG, CreditsCounter.toString());
        }



        AddMore = (Button) findViewById(R.id.addmore);
        AddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button skips the tweak-controlled dialog and opens the purchase screen
                // directly.
                openInAppPurchase(mSmallActivityContext);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static counter is let go with this screen, unless a newer one has taken its place.
        if (CreditsCounter != null && CreditsCounter.getContext() == this) {
            CreditsCounter = null;
        }
    }

    public static void attemptInAppPurchase (final Context context) {

        showPopupBeforeInApp = MixpanelAPI.booleanTweak("Show Pop Up Before In App", false);
        // When the tweak is true, the user is asked first. The positive button opens the purchase
        // screen and the negative button only closes the dialog.
        if (showPopupBeforeInApp.get()) {

            AlertDialog.Builder popupB4InAppBuilder = new AlertDialog.Builder(context);

            popupB4InAppBuilder.setPositiveButton(R.string.pop_up_before_in_app_msg_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openInAppPurchase(context);
                        }
                    });
            popupB4InAppBuilder.setNegativeButton(R.string.pop_up_before_in_app_msg_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });

            // Set other dialog properties
            popupB4InAppBuilder.setMessage(R.string.pop_up_before_in_app_msg)
                    .setTitle(R.string.pop_up_before_in_app_title);

            // Create the AlertDialog
            AlertDialog popUpB4InApp = popupB4InAppBuilder.create();
            popUpB4InApp.show();
        } else {
            openInAppPurchase(context);

        }
    }

    public static void openInAppPurchase(Context context) {
        // No new-task flag is added, so context should be an Activity for startActivity to
        // succeed.
        context.startActivity(new Intent(context, BasicLayout.class));

        if (CoinConstants.DEBUG_MODE) {
            Log.i(CoinConstants.TAG, mCreditsCounter+"fred");
        }
    }


    public static void scheduleNotification (Context context, Notification notification, int delay) {

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // Request code 100 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
        // its extras. Setting an alarm with an equal PendingIntent replaces the earlier alarm, so
        // at most one such reminder is pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Delay is in milliseconds on the elapsed-realtime clock, so changing the wall clock does
        // not move the alarm; 60000 fires a minute later and wakes the device.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * Matching ignores extras, so this cancels the alarm from scheduleNotification only when cls
     * is NotificationPublisher.class and the request code is still 100.
     */
    public static void cancelReminder (Context context,Class<?> cls) {

        // Disable a receiver

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, new Intent(context, cls),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Also cancels the PendingIntent itself, so later lookups for it no longer find the old
        // one.
        pendingIntent.cancel();

    }

    public static Notification getNotification (Context context,String content){

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder builder = new Notification.Builder(context);

        builder.setContentTitle("Timer Amount Full!!!");
        builder.setContentText(content);


        Intent intent = new Intent(context, BasicLayout.class);
        // Tapping the notification opens BasicLayout. This is an activity PendingIntent, so it is
        // separate from the broadcast with the same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The vibrate pattern alternates a wait and a buzz of 1000 ms each. The lights go on for
        // 3000 ms and off for 3000 ms, and auto-cancel removes the notification once it is tapped.
        builder.setSmallIcon(R.drawable.notification_icon)
                .setSound(soundUri)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
                .setAutoCancel(true).setLights(Color.RED, 3000, 3000);

        return builder.build();
    }
}
