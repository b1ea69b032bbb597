/*
 * Answers two connectivity questions through ConnectivityManager: whether a Wi-Fi network is
 * usable, and whether any network is usable. On API 21 and above, both methods scan every network
 * from getAllNetworks and stop at the first match. Below that, they read only the active network
 * through getNetworkInfo. No state is kept between calls.
 */
package com.melbeno.internet.speedcheck.speedtest.free.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtil {

    public NetworkUtil() {
    }

    /**
     * With the flag false, an available Wi-Fi network counts even if it is neither connected nor
     * connecting. With the flag true, that network must also be connected or connecting.
     */
    public boolean isConnectedOnWifi(Context context, boolean checkEvenOnConnecting) {

        boolean wifiConnected = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = cm.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);

                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (networkInfo.isAvailable()) {

                            if (checkEvenOnConnecting) {
                                if (networkInfo.isConnectedOrConnecting()) return true;
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            // Older platforms expose only the active network, so the flag is ignored here: Wi-Fi
            // must be the active network and be connected or connecting.
            NetworkInfo aNetInfo = getNetworkInfo(context);
            wifiConnected = (aNetInfo != null && aNetInfo.isConnectedOrConnecting() && aNetInfo.getType() == ConnectivityManager.TYPE_WIFI);
        }

        return wifiConnected;
    }


    /**
     * Returns null when no network is active, which both callers test before use.
     */
    private NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * True if any network of any type is available and connected or connecting, so a mobile-only
     * connection also counts.
     */
    public boolean isOnline(Context context) {
        boolean isOnline = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = cm.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    if (networkInfo != null) {
                        // Check if network is available
                        if (networkInfo.isAvailable()) {

                            // Check if the device is online, or available for data transfer
                            if (networkInfo.isConnectedOrConnecting()) {
                                isOnline = true;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            NetworkInfo aNetInfo = getNetworkInfo(context);
            isOnline = (aNetInfo != null && aNetInfo.isAvailable() && aNetInfo.isConnectedOrConnecting());
        }
        return isOnline;
    }
}
