/*
 * Static check of whether the device has a network connected right now, read from the system
 * connectivity service.
 */
package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectivityUtils {
    private ConnectivityUtils() {
    }

    /**
     * True while the device has a connected network.
     */
    static boolean isAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which counts as unavailable, and a network that is
        // still connecting counts as unavailable too.
        return info != null && info.isConnected();
    }
}
