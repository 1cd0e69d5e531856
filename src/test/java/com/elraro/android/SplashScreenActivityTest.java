/*
 * Checks the splash screen's start-up path. With both storage permissions granted, it starts the
 * record service and both Firebase services by class, opens the add-people screen and finishes. If
 * either permission is denied, it first asks with request code 101 and goes on only once an answer
 * arrives, even a denial. A last test sets the manufacturer field so that a vendor's
 * protected-apps screen opens on the first launch only. assertAppStarted holds the expectations
 * that these paths share.
 */
package com.elraro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Both storage permissions, in the same order as the result arrays given below.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Shadow of the test application; it grants and denies permissions and queues the services the
     * splash starts.
     */
    private ShadowApplication app;

    @Before
    public void setUp() {
        // Android creates the providers the manifest declares before the first activity.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.elraro.android.firebaseinitprovider");
        app = shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    private void assertAppStarted(SplashScreenActivity splash) {
        // The libraries may start services of their own by action; the app's are named by class.
        List<String> started = new ArrayList<>();
        for (Intent service; (service = app.getNextStartedService()) != null; ) {
            if (service.getComponent() != null) {
                started.add(service.getComponent().getClassName());
            }
        }
        // List equality checks the order as well: the three app services must start in exactly
        // this sequence.
        assertEquals(Arrays.asList(RecordService.class.getName(), MyFirebaseInstanceIDService.class.getName(),
                MyFirebaseMessagingService.class.getName()), started);
        assertEquals(AddPeopleActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withStorageGrantedTheSplashStartsServicesAndOpensThePeopleScreen() {
        app.grantPermissions(STORAGE);
        assertAppStarted(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
    }

    @Test
    public void withBothDeniedItAsksAndStartsTheAppWhenAnswered() {
        app.denyPermissions(STORAGE);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        // Only the system's permission screen is opened until the user answers.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Both permissions denied still starts the app; the splash goes on whatever the answer is.
        splash.onRequestPermissionsResult(101, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertAppStarted(splash);
    }

    @Test
    public void withOneDeniedItAsksToo() {
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(101, shadowOf(splash).getLastRequestedPermission().requestCode);
    }

    @Test
    public void onHuaweiTheProtectedAppsScreenOpensOnce() {
        // Build.MANUFACTURER is a static final field, so it is overwritten by reflection.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        app.grantPermissions(STORAGE);
        // Two launches in one test: the first must open exactly one protected-apps screen and the
        // second none, so the splash has to remember the first opening beyond a single activity
        // instance.
        for (int launch = 0; launch < 2; launch++) {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            int protectScreens = 0;
            // Counts the started activities that belong to the vendor's system manager package;
            // any other started activity, such as the people screen, adds 0.
            for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
                protectScreens += started.getComponent().getPackageName().equals("com.huawei.systemmanager") ? 1 : 0;
            }
            assertEquals(launch == 0 ? 1 : 0, protectScreens);
        }
    }
}
