/*
 * A console harness rather than a check: it asserts nothing and fails only if an exception
 * escapes. print always answers false, so the first runUntil runs for the full period and prints a
 * snapshot each time the screen or notification text changes. The second runUntil waits up to 2 s
 * for Host to destroy the stopped service.
 */
package com.VelmeNex.FreeClassicalRadio;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (see the README; left out of the test run): types the station
 * (-Dstation=..., else the stub station's stream) into RadioActivity, presses Play, prints the
 * screen and the notification as they change for -Dseconds=... (15), presses Stop and prints the
 * screen once more.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioStart {
    /**
     * The last printed snapshot; it starts empty, so the first call always prints.
     */
    private String shown = "";

    @Test
    public void start() throws Exception {
        try (Host host = new Host()) {
            String station = System.getProperty("station", host.station.url("/stream"));
            System.out.println("station: " + station);
            host.play(station);
            // Seconds become milliseconds: the default 15 gives 15000.
            host.runUntil(() -> print(host), Long.getLong("seconds", 15) * 1000);
            System.out.println("pressing Stop");
            host.stop();
            host.runUntil(() -> host.service == null, 2000);
            print(host);
        }
    }

    private boolean print(Host host) {
        Notification notification = host.notification();
        String now = "screen: title=\"" + host.text(R.id.title) + "\" state=" + host.text(R.id.state)
                + " connection=\"" + host.text(R.id.connection) + "\"\nnotification: "
                + (notification == null ? "none" : notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        if (!now.equals(shown)) {
            System.out.println(now);
            shown = now;
        }
        return false;
    }
}
