/*
 * Logs every broadcast it receives and, for any action other than a connectivity change, calls
 * InAppUtils.isNetworkAvailable without using its result.
 */
package com.elraro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.braletix.elraro.InAppUtils;

public class TimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.e("HACK", "UserChangedTime");
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            InAppUtils.isNetworkAvailable(context);
        }


    }

}
