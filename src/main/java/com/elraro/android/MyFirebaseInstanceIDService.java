/*
 * Fetches the current instance-id token on each start command, logs it at debug level and stops
 * itself.
 */
package com.elraro.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Started by the splash: fetches this install's instance-id token, logs it and stops.
 */
public class MyFirebaseInstanceIDService extends Service {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        // stopSelf(startId) stops the service only if no newer start is pending; START_NOT_STICKY
        // keeps the system from restarting it after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
