/*
 * Reports whether the active network is Wi-Fi, mobile or none, as one of three int codes or as a
 * short status text. Devices on API 23+ are read through the active network's capabilities; older
 * ones through the legacy NetworkInfo type.
 */
package com.VelmeNex.FreeClassicalRadio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtil {
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Wi-Fi is tested before cellular, so a network with both transports counts as Wi-Fi; any
     * other transport, such as Ethernet, or no active network returns TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm==null) {
                return TYPE_NOT_CONNECTED;
            }

            final NetworkCapabilities activeNW

                    = cm.getNetworkCapabilities(cm.getActiveNetwork());

            if (activeNW == null) {
                return TYPE_NOT_CONNECTED;
            }
            if (activeNW.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return TYPE_WIFI;
            }

            if (activeNW.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return TYPE_MOBILE;
            }
            return TYPE_NOT_CONNECTED;
        } else {
            if (cm == null) {
                return TYPE_NOT_CONNECTED;
            }

            // Legacy path below API 23: the active NetworkInfo's type decides, with the same
            // Wi-Fi-first order and fallback.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork == null) {
                return TYPE_NOT_CONNECTED;
            }

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
            return TYPE_NOT_CONNECTED;

        }

    }

    public static String getConnectivityStatusString(Context context) {
        int conn = NetworkUtil.getConnectivityStatus(context);
        // Stays null only if the code matches none of the three constants.
        String status = null;
        if (conn == NetworkUtil.TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == NetworkUtil.TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == NetworkUtil.TYPE_NOT_CONNECTED) {
            status = "no connection";
        }
        return status;
    }
}
