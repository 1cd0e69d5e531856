/*
 * Checks the timer screens and the reminder under Robolectric. Each timer test first writes an
 * earned amount and a last-update stamp some milliseconds in the past. It then checks how many
 * whole TIMER_INCREMENT_AFTER_MILLIS intervals are added, the cap at TIMER_AMOUNT_LIMIT and the
 * claim into credits. The last test checks that the scheduled alarm posts the notification whose
 * tap opens the shop.
 */
package com.braletix.elraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TimerScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the stored amount and sets TIMER_LAST_TIME to millisAgo before now, using the keys
     * the timer code reads.
     */
    private void stored(long amount, long millisAgo) {
        InAppPrefs.updateDefaultSharedPrefs(app, "MY_TIMER_AMOUNT", amount);
        InAppPrefs.updateDefaultSharedPrefs(app, "TIMER_LAST_TIME", System.currentTimeMillis() - millisAgo);
    }

    private void assertStampIsNow() {
        // The stamp must have moved to now, allowing one second of slack.
        assertTrue(System.currentTimeMillis() - InAppPrefs.getMyLastDateFromSharedPrefs(app) < 1000);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void timerScreenShowsTheAmountAndTheClockFaceOpensTheClaimScreen() {
        // A stamp of now adds nothing, so the screen shows exactly 35.
        stored(35L, 0L);
        SmallTimerActivity timer = Robolectric.buildActivity(SmallTimerActivity.class).setup().get();
        assertEquals("35", text(timer, R.id.CreditTimerCounter));
        timer.findViewById(R.id.ClockFace).performClick();
        assertEquals(TimerClaimLayout.class.getName(), shadowOf(timer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void claimScreenAddsWholeIntervalsAndClaimMovesThemIntoCredits() {
        stored(0L, 250000L);
        TimerClaimLayout claim = Robolectric.buildActivity(TimerClaimLayout.class).setup().get();
        // 250000 ms holds four whole 60000 ms intervals, so 4 × 5 = 20; the 10000 ms remainder
        // earns nothing.
        assertEquals("20", text(claim, R.id.CreditTimerCounter));
        assertStampIsNow();

        claim.findViewById(R.id.claim).performClick();
        // Claiming adds the 20 to the initial 10 credits and resets the stored amount to 0.
        assertEquals(30L, (long) InAppPrefs.getMyCreditsFromSharedPrefs(app));
        assertEquals(0L, (long) InAppPrefs.getMyTimeAmountEarnedFromSharedPrefs(app));
        assertEquals("0", text(claim, R.id.CreditTimerCounter));
    }

    @Test
    public void earnedTimeIsCappedAndNothingAccruesAtTheLimit() {
        stored(90L, 250000L);
        // 90 + 20 = 110 is cut down to the limit of 100, and 100 is what gets stored.
        assertEquals(100L, (long) SmallTimerActivity.updateTimeAmountEarned(app));
        assertEquals(100L, (long) InAppPrefs.getMyTimeAmountEarnedFromSharedPrefs(app));

        stored(100L, 600000L);
        assertEquals(100L, (long) SmallTimerActivity.updateTimeAmountEarned(app));
        // Even at the limit the stamp moves to now, so time spent at the limit earns nothing
        // later.
        assertStampIsNow();

        stored(40L, 50000L);
        // 50000 ms is less than one interval, so nothing is added.
        assertEquals(40L, (long) SmallTimerActivity.updateTimeAmountEarned(app));
    }

    @Test
    public void reminderFiresTheTimerFullNotificationWhichOpensTheShop() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        // Taken just before scheduling; the alarm should be due 5000 ms of elapsed real time
        // later.
        long due = SystemClock.elapsedRealtime() + 5000;
        SmallMainActivity.scheduleNotification(app, SmallMainActivity.getNotification(app, "Claim your time"), 5000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(due, alarm.getTriggerAtMs());

        // The host fires the alarm when it is due.
        alarms.fireAlarm(alarm);
        // Runs the queued broadcast so that NotificationPublisher posts the notification.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // 1 is the id the scheduled reminder is expected to carry.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("Timer Amount Full!!!", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BasicLayout.class.getName(), tap.getComponent().getClassName());

        SmallMainActivity.scheduleNotification(app, shown, 5000);
        // Canceling by the receiver class must remove the pending alarm.
        SmallMainActivity.cancelReminder(app, NotificationPublisher.class);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
