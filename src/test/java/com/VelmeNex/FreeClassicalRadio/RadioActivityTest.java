/*
 * Checks the connection line in two ways: once on a freshly built screen with Robolectric's
 * default network, and once by calling NetworkUtil directly after reshaping the shadow
 * ConnectivityManager.
 */
package com.VelmeNex.FreeClassicalRadio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

    @Test
    public void opensWithConnectionStatus() {
        RadioActivity activity = Robolectric.setupActivity(RadioActivity.class);
        // Robolectric's default active network is a connected mobile one.
        assertEquals("Mobile data enabled", ((TextView) activity.findViewById(R.id.connection)).getText().toString());
    }

    @Test
    public void connectionStatusFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network now reports only the Wi-Fi transport.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        assertEquals("Wifi enabled", NetworkUtil.getConnectivityStatusString(context));
        // With the default network marked inactive, the same call must report no connection.
        shadowOf(cm).setDefaultNetworkActive(false);
        assertEquals("no connection", NetworkUtil.getConnectivityStatusString(context));
    }
}
