/*
 * Both methods ask the ConnectivityManager for the active network, which is null when there is
 * none: isConnected then gives false and the status string gives "Not connected".
 */
package de.dorderia.nwzplus.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the connection state from the ConnectivityManager's active network.
 */
public class NetworkUtil {

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static String getConnectivityStatusString(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Otherwise the result is type and state, for example "WIFI CONNECTED".
        return info == null ? "Not connected" : info.getTypeName() + " " + info.getState();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
