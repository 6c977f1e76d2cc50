/*
 * Each test builds its own Host, so the station's request log starts empty, presses Play on the
 * real screen, and steps the looper while it waits for what the service posts back. parserRules
 * instead calls the playlist parser directly against a bare StubStation.
 */
package com.VelmeNex.FreeClassicalRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.StubStation;

/** Jobs 2 to 6: stations play from the screen through MyService, and their titles reach it. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * Waits up to 20 s of wall-clock time for the state view to read "playing", which only a code
     * 2 event or an onStart with the flag set can write; returns false on timeout.
     */
    static boolean playing(Host host) throws InterruptedException {
        return host.runUntil(() -> host.text(R.id.state).equals("playing"), 20000);
    }

    @Test
    public void directStreamPlaysInTheForeground() throws Exception {
        try (Host host = new Host()) {
            host.play(host.station.url("/stream"));
            assertTrue(playing(host));
            MyService service = host.service.get();
            Notification notification = host.notification();
            // The first action must target NotificationReceiver, the same receiver the Stop button
            // broadcasts to, and tapping the notification must open the screen.
            assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Now Playing: "));
            assertEquals(NotificationReceiver.class.getName(),
                    shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
            assertEquals(RadioActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            assertTrue(service.wl.isHeld());
            assertTrue(service.wifiLock.isHeld());
            // Read back through the service's context, so the entry the screen wrote must be
            // visible there.
            assertEquals(host.station.url("/stream"), service.getSharedPreferences("filename", Context.MODE_PRIVATE).getString("sharedString", null));
        }
    }

    @Test
    public void playlistsPlayTheStreamTheyName() throws Exception {
        for (String playlist : new String[] {"/station.m3u", "/station.pls"}) {
            try (Host host = new Host()) {
                host.play(host.station.url(playlist));
                assertTrue(playlist, playing(host));
                // The playlist must be requested before the stream it names; any later requests
                // are not checked.
                assertEquals(List.of(playlist, "/stream"), host.station.requests.subList(0, 2));
            }
        }
    }

    @Test
    public void playlistIsFetchedWhileTheMainLooperRuns() throws Exception {
        try (Host host = new Host()) {
            host.play(host.station.url("/slow.pls"));
            // Released only from this thread, which steps the main looper.
            assertTrue(host.runUntil(() -> host.station.requests.contains("/slow.pls"), 5000));
            host.station.release.countDown();
            assertTrue(playing(host));
        }
    }

    @Test
    public void hlsStationPlays() throws Exception {
        try (Host host = new Host()) {
            host.play(host.station.url("/hls/station.m3u8"));
            assertTrue(playing(host));
            // Fetching a segment shows that the player read the HLS playlist itself.
            assertTrue(host.station.requests.contains("/hls/0.mp3"));
        }
    }

    @Test
    public void titlesReachTheScreenAndTheNextNotification() throws Exception {
        try (Host host = new Host()) {
            host.play(host.station.url("/stream"));
            // The stub sends "Piece N" and "" in turn; an empty title must not replace the shown one.
            List<String> shown = new ArrayList<>();
            assertTrue(host.runUntil(() -> {
                String title = host.text(R.id.title);
                if (!shown.isEmpty() && !shown.get(shown.size() - 1).equals(title)) {
                    // Fails as soon as a change of the shown title lands on an empty string; three
                    // distinct non-empty titles end the wait.
                    assertFalse(title.isEmpty());
                }
                if (!title.isEmpty() && !shown.contains(title)) {
                    shown.add(title);
                }
                return shown.size() >= 3;
            }, 20000));
            SharedPreferences prefs = host.service.get().getSharedPreferences("filename", Context.MODE_PRIVATE);
            String latest = host.text(R.id.title);
            assertEquals(latest, prefs.getString("nowplaying", null));
            // A blank field keeps the saved station, so this sends one more start to the running
            // service; step delivers it before the notification is read.
            host.play("");
            host.step();
            assertEquals("Now Playing: " + latest, host.notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }

    @Test
    public void parserRules() throws Exception {
        StubStation station = new StubStation(0);
        try {
            assertEquals(station.url("/stream"), ParserM3UToURL.parse(station.url("/station.m3u"), "m3u"));
            assertEquals(station.url("/stream"), ParserM3UToURL.parse(station.url("/station.pls"), "pls"));
            assertEquals(station.url("/stream"), ParserM3UToURL.parse(station.url("/station.m3u8"), "m3u8"));
            // The HLS playlist names its segments without "http".
            assertNull(ParserM3UToURL.parse(station.url("/hls/station.m3u8"), "m3u"));
            assertNull(ParserM3UToURL.parse(station.url("/missing.pls"), "pls"));
            // Bad input gives null rather than an exception.
            assertNull(ParserM3UToURL.parse("not a url", "m3u"));
        } finally {
            station.stop();
        }
    }
}
