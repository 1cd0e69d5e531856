package com.braletix.elraro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InAppUtils {

    /**
     * Whether a network is connected now, as the connectivity service tells.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
