/*
 * Asks the system connectivity service whether the active network is connected; having no active
 * network counts as offline.
 */
package com.welbevia.longzmdyw.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetUtil {

    /**
     * Whether a network is connected.
     */
    public static boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
