/*
 * Checks that the time-changed receiver is registered for the time-set broadcast and reaches for a
 * system service only for that action. It also checks that InAppUtils.isNetworkAvailable follows
 * the active network. The receiver's work is observed through the system service names it asks its
 * context for.
 */
package com.elraro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.braletix.elraro.InAppUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeChangedReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Services the receiver asks its context for. */
    private List<String> servicesAskedOn(String action) {
        final List<String> asked = new ArrayList<>();
        // A ContextWrapper that records each requested service name and still returns the real
        // service, so the receiver runs as usual.
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                asked.add(name);
                return super.getSystemService(name);
            }
        };
        new TimeChangedReceiver().onReceive(context, new Intent(action));
        return asked;
    }

    @Test
    public void aTimeSetBroadcastChecksTheNetworkAndAConnectivityOneDoesNot() {
        // The first receiver the application resolves for ACTION_TIME_CHANGED must be
        // TimeChangedReceiver.
        assertEquals(TimeChangedReceiver.class.getName(), shadowOf(app)
                .getReceiversForIntent(new Intent(Intent.ACTION_TIME_CHANGED)).get(0).getClass().getName());
        // A time change causes exactly one service lookup; a connectivity change causes none.
        assertEquals(1, servicesAskedOn(Intent.ACTION_TIME_CHANGED).size());
        assertTrue(servicesAskedOn(ConnectivityManager.CONNECTIVITY_ACTION).isEmpty());
    }

    @Test
    public void theNetworkIsAvailableOnlyWhileOneIsConnected() {
        // The default active network counts as available; once it is cleared to null, the check
        // must return false.
        assertTrue(InAppUtils.isNetworkAvailable(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(InAppUtils.isNetworkAvailable(app));
    }
}
