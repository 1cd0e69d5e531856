/*
 * Checks the two messaging services under Robolectric. A push message handed straight to the
 * messaging service must post a notification whose tap opens the splash screen with the message's
 * custom data attached. The instance-id service must log its token when started and then stop
 * itself. Each test installs the Firebase init provider first, so the services can be created.
 */
package com.elraro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {

    /**
     * Robolectric's application for this test; its shadow NotificationManager records whatever the
     * messaging service posts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installTheProviders() {
        // Runs before every test, as Android installs a manifest's providers before any component
        // starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.elraro.android.firebaseinitprovider");
    }

    @Test
    public void aPushBecomesANotificationThatOpensTheSplashWithItsData() {
        // Title and body go under the notification keys, while "campaign" is a plain data entry;
        // the test later expects that entry inside the tap intent's "push" bundle.
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New story");
        message.putString("gcm.n.body", "Come and see");
        message.putString("campaign", "winter");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));

        // The notification is looked up under id 0; if it was posted under any other id,
        // getNotification returns null and the next line throws.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("New story", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and see", shown.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent of the PendingIntent is what a tap on the notification would send.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("winter", tap.getBundleExtra("push").getString("campaign"));
    }

    @Test
    public void theInstanceIdServiceLogsTheTokenAndStops() {
        // startCommand(0, 1) delivers onStartCommand with flags 0 and start id 1; the service must
        // call stopSelf while handling it.
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Every log line under the tag is scanned, because other lines may be logged there too;
        // the expected message holds the literal null as the token read here.
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseInstanceIDService")) {
            logged |= item.msg.equals("Refreshed token: null");
        }
        assertTrue(logged);
    }
}
