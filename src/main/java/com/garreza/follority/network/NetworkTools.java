/*
 * Reports whether the device has a connected active network, and measures how far the local clock
 * is from a remote time server. Both are static helpers that share no state. The connectivity
 * check logs each null it meets to Crashlytics and to the app's event tracker before reporting
 * false.
 */
package com.garreza.follority.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.garreza.follority.App;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

public class NetworkTools {
    /**
     * Returns true only when an active network exists and reports itself connected. A missing
     * connectivity service and no active network both give false.
     */
    public static boolean isNetworkAccessOk() {
        boolean result = false;
        ConnectivityManager connectivity_manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity_manager == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "Network.Tools.isNetworkAccessOk", "connectivity_manager is null");
            App.getInstance().trackEvent("Error", "Network.Tools.isNetworkAccessOk", "Error: connectivity_manager is null");
        }
        else {
            NetworkInfo network_info = connectivity_manager.getActiveNetworkInfo();

            if (network_info == null) {
                Crashlytics.getInstance().core.log(Log.ERROR, "Network.Tools.isNetworkAccessOk", "network_info is null");
                App.getInstance().trackEvent("Error", "Network.Tools.isNetworkAccessOk", "Error: network_info is null");
            }
            else
                result = network_info.isConnected();
        }

        return result;
    }

    /**
     * Returns the difference in milliseconds between the local clock and the time server's clock.
     */
    public static long getNtpTimeOffset() throws IOException {
        org.apache.commons.net.time.TimeTCPClient timeClient = new org.apache.commons.net.time.TimeTCPClient();
        try {
            long local_time, ntp_time;
            timeClient.setDefaultTimeout(3000);
            timeClient.connect("time.nist.gov");

            ntp_time = timeClient.getDate().getTime();

            // The local clock is read after the server reply arrives, so the round trip adds to
            // the offset. The server reports whole seconds, and a positive result means the local
            // clock is ahead: local 10:00:05.200 against server 10:00:04 gives 1200.
            local_time = System.currentTimeMillis();

            return local_time - ntp_time;
        } finally {
            // Runs whether the request succeeded or threw, so an IOException from connect or
            // getDate still reaches the caller after disconnect.
            timeClient.disconnect();
        }
    }
}
