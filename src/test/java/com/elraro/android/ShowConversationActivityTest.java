/*
 * Drives the conversation screen end to end under Robolectric through its single button: Start
 * Recording, then Next taps that each reveal one more line, then Share. Setup grants storage,
 * installs the Firebase provider and binds a real RecordService instance before open builds the
 * activity from a conversation JSON extra. Startup and the recording are also covered: refused
 * consent, the credit charge on sharing (lines times 2, taken once), the shop when credits are
 * short with the recording deleted afterwards, a one-line conversation, storage permission
 * answers, and unbinding when leaving.
 */
package com.elraro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braletix.elraro.BasicLayout;
import com.braletix.elraro.InAppPrefs;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShowConversationActivityTest {

    /**
     * Three lines from two speakers, each with its own color; the first message is URL-encoded.
     * The charge test relies on the count of three lines.
     */
    private static final String CONVERSATION = "[{\"person\":\"Ann Lee\",\"message\":\"hi%20there\",\"color\":\"#E53935\"},"
            + "{\"person\":\"Bob\",\"message\":\"yo\",\"color\":\"#1E88E5\"},"
            + "{\"person\":\"Ann Lee\",\"message\":\"bye\",\"color\":\"#E53935\"}]";

    private Application app;
    /**
     * Reassigned by open, so a test can tear down the default screen and open another
     * conversation.
     */
    private ActivityController<ShowConversationActivity> controller;
    private ShowConversationActivity activity;
    private RecordService service;
    private Button button;

    @Before
    public void openWithTheServiceBound() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.elraro.android.firebaseinitprovider");
        // Android binds the service and hands its binder to the activity.
        service = Robolectric.buildService(RecordService.class).create().get();
        // Registers this instance's binder for RecordService, so the activity's bindService
        // connects to the same object and tests can read service.isRunning() directly.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecordService.class), service.onBind(null));
        open(CONVERSATION);
    }

    private void open(String conversation) {
        Intent intent = new Intent(app, ShowConversationActivity.class).putExtra("conversation_json", conversation);
        controller = Robolectric.buildActivity(ShowConversationActivity.class, intent);
        activity = controller.get();
        controller.create();
        // The button is looked up right after create and must still be disabled at that point; the
        // later lifecycle steps are what enable it.
        button = activity.findViewById(R.id.btnNext);
        assertFalse(button.isEnabled());
        controller.start().resume().visible();
        // Runs work posted to the main thread during startup, so it has finished before a test
        // begins; the first test expects the button enabled by then.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Start Recording and answers the consent screen with a projection, as Android does. */
    private String startRecording() {
        button.performClick();
        // The first tap must have started an activity for result, the capture consent;
        // consent.intent tells receiveResult which request is being answered.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        Binder token = new Binder();
        // A dynamic proxy stands for IMediaProjection without the platform behind it: asBinder
        // returns the token, boolean methods return true, int methods return 0, and every other
        // method returns null.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? token
                            : type == boolean.class ? Boolean.TRUE : type == int.class ? (Object) 0 : null;
                });
        // attachInterface makes the token's queryLocalInterface return the proxy, so the
        // projection is found in-process without a binder transaction.
        token.attachInterface(projection, IMediaProjection.class.getName());
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token));
        // RecordService.mFile is static and set once recording starts; its path is returned so
        // callers can check where the video goes.
        return RecordService.mFile.getAbsolutePath();
    }

    private void playToTheEnd() {
        // After the start, one line is shown; the two Next taps reveal lines two and three of the
        // default conversation and leave the button on Share.
        startRecording();
        button.performClick();
        button.performClick();
    }

    private long credits() {
        return InAppPrefs.getMyCreditsFromSharedPrefs(app);
    }

    @Test
    public void playAndRecordRevealsOneLinePerTapThenOffersShare() throws Exception {
        assertTrue(button.isEnabled());
        assertEquals("Start Recording", button.getText().toString());

        String path = startRecording();
        assertTrue(service.isRunning());
        // The video lies in a folder named ElraRo and has an .mp4 name.
        assertEquals("ElraRo", new File(path).getParentFile().getName());
        assertTrue(path.endsWith(".mp4"));
        assertEquals("Next", button.getText().toString());

        RecyclerView lines = activity.findViewById(R.id.rvConversations);
        // Each Next adds one line and stores the zero-based index of the line just revealed: 2
        // lines give "1" and 3 lines give "2". The coin view appears only once the last line is
        // up.
        assertEquals(1, lines.getAdapter().getItemCount());
        button.performClick();
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("index_completed", null));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.CoinInclude).getVisibility());
        button.performClick();
        assertEquals(3, lines.getAdapter().getItemCount());
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("index_completed", null));
        assertEquals("Share", button.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.CoinInclude).getVisibility());
    }

    @Test
    public void consentRefusedChangesNothing() {
        button.performClick();
        // A cancelled consent with null data must leave the service idle and the label unchanged.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertFalse(service.isRunning());
        assertEquals("Start Recording", button.getText().toString());
    }

    @Test
    public void shareChargesLinesTimesTheCostOnceAndOffersTheVideo() {
        long before = credits();
        playToTheEnd();
        button.performClick();
        assertFalse(service.isRunning());
        // Worked numbers: 3 lines at 2 credits each lower the balance by 6, and the small counter
        // shows the same new balance.
        assertEquals(before - 3 * 2, credits());
        assertEquals(String.valueOf(before - 6), ((TextView) activity.findViewById(R.id.creditCounterSmall)).getText().toString());

        // The share goes through a chooser that wraps a video/mp4 intent. Its stream Uri uses the
        // app's provider authority and ends with the recorded file's name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.elraro.android.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(RecordService.mFile.getName()));

        // A second Share tap only reopens the chooser; the balance stays at before minus 6, so the
        // charge is taken once per recording.
        button.performClick();
        assertEquals(before - 6, credits());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void tooFewCreditsOpenTheShopKeepingTheRecordingUntilTheUserLeavesUnpaid() throws Exception {
        // 5 credits is less than the 6 that three lines cost, so Share must open the shop
        // (BasicLayout) and charge nothing.
        InAppPrefs.updateDefaultSharedPrefs(app, "MY_CREDITS_AMOUNT", 5L);
        playToTheEnd();
        File recording = RecordService.mFile;
        // The file is created by hand so its existence can be checked; createNewFile returns true
        // only if the file did not exist yet.
        assertTrue(recording.createNewFile());

        button.performClick();
        assertEquals(BasicLayout.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5L, credits());
        // Stopping while the shop is in front must keep the recording.
        controller.pause().stop();
        assertTrue(recording.exists());

        // Returning and then leaving again while still unpaid removes the recording by the next
        // pause.
        controller.restart().start().resume();
        controller.pause();
        assertFalse(recording.exists());
    }

    @Test
    public void aSingleLineGoesStraightToShare() {
        // The default screen is torn down fully before a single-line conversation is opened in its
        // place.
        controller.pause().stop().destroy();
        open("[{\"person\":\"Bob\",\"message\":\"yo\",\"color\":\"#1E88E5\"}]");
        startRecording();
        button.performClick();
        assertEquals("Share", button.getText().toString());
    }

    @Test
    public void storageRefusedClosesTheScreenButAnInterruptedRequestDoesNot() {
        // Request code 102 is the storage request. Empty arrays mean the request was interrupted,
        // which must not close the screen; a real denial must close it.
        activity.onRequestPermissionsResult(102, new String[0], new int[0]);
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingByTheUpArrowUnbindsTheService() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        // The toolbar's second child is clicked as the up arrow and must finish the screen; after
        // destroy, exactly one service connection is recorded as unbound.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
