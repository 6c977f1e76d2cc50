/*
 * Each test drives a fresh Host and then inspects the service instance it grabbed while the
 * service ran. Shadows record what the service did: toasts, foreground and self-stop state, and
 * audio focus requests and abandons. Focus changes are delivered by calling the registered
 * listener directly on the test thread.
 */
package com.VelmeNex.FreeClassicalRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 7 to 10: no station, Stop, an unavailable station and audio focus. */
@RunWith(RobolectricTestRunner.class)
public class StopTest {

    private static ShadowAudioManager audio() {
        return shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
    }

    @Test
    public void noStationChosen() throws Exception {
        try (Host host = new Host()) {
            host.play("");
            // The toast must appear, no request may reach the station, and the state keeps the
            // value that onStart wrote.
            assertTrue(host.runUntil(() -> "Choose a Station".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertTrue(host.station.requests.isEmpty());
            assertEquals("notplaying", host.text(R.id.state));
        }
    }

    @Test
    public void stopFromTheNotificationAndFromTheScreen() throws Exception {
        for (boolean fromNotification : new boolean[] {true, false}) {
            try (Host host = new Host()) {
                host.play(host.station.url("/stream"));
                assertTrue(PlayTest.playing(host));
                MyService service = host.service.get();
                if (fromNotification) {
                    // Sends the action's PendingIntent, as a tap on it would.
                    host.notification().actions[0].actionIntent.send();
                } else {
                    host.stop();
                }
                // Host clears its field only after it destroys the service, so this waits for a
                // recorded stop.
                assertTrue(host.runUntil(() -> host.service == null, 5000));
                assertEquals("notplaying", host.text(R.id.state));
                assertFalse(service.wl.isHeld());
                assertFalse(service.wifiLock.isHeld());
                assertNull(service.simpleExoPlayer);
                // The very listener instance passed with the focus request must be the one
                // abandoned.
                assertSame(service.audioFocusChangeListener, audio().getLastAbandonedAudioFocusListener());
                assertFalse(Config.isServiceRunning);
                // A new screen gets no event, so its state comes only from the Config flag read in
                // onStart.
                RadioActivity again = Robolectric.setupActivity(RadioActivity.class);
                assertEquals("notplaying", ((TextView) again.findViewById(R.id.state)).getText().toString());
            }
        }
    }

    @Test
    public void stationUnavailable() throws Exception {
        for (String path : new String[] {"/missing", "/missing.m3u", "/missing.pls"}) {
            // Toasts are static in the shadow; without a reset, the previous path's toast would
            // end the wait at once.
            ShadowToast.reset();
            try (Host host = new Host()) {
                host.play(host.station.url(path));
                // Fetched early because Host clears its field once the service stops itself.
                assertTrue(host.runUntil(() -> host.service != null, 5000));
                MyService service = host.service.get();
                assertTrue(host.runUntil(() -> "Station Unavailable".equals(ShadowToast.getTextOfLatestToast()), 20000));
                assertEquals("notplaying", host.text(R.id.state));
                assertTrue(shadowOf(service).isForegroundStopped());
                assertFalse(shadowOf(service).isStoppedBySelf());
                // These idleFor calls bypass Host, so the service is not destroyed; the self-stop
                // must come more than 250 ms but at most 350 ms of looper time after the step that
                // saw the toast.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                assertFalse(shadowOf(service).isStoppedBySelf());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                assertTrue(shadowOf(service).isStoppedBySelf());
            }
        }
    }

    @Test
    public void audioFocus() throws Exception {
        try (Host host = new Host()) {
            host.play(host.station.url("/stream"));
            assertTrue(PlayTest.playing(host));
            MyService service = host.service.get();
            AudioManager.OnAudioFocusChangeListener listener = audio().getLastAudioFocusRequest().listener;
            // A transient loss must leave the player in place but idle.
            listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            assertEquals(Player.STATE_IDLE, service.simpleExoPlayer.getPlaybackState());
            // Cleared, so that "playing" must be posted again.
            ((TextView) host.screen.get().findViewById(R.id.state)).setText("");
            listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            assertTrue(PlayTest.playing(host));
            // Regaining focus must open the stream once more, giving two requests in all.
            assertEquals(2, host.station.requests.stream().filter("/stream"::equals).count());
            // A permanent loss must end the service.
            listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
            assertTrue(host.runUntil(() -> host.service == null, 5000));
            assertEquals("notplaying", host.text(R.id.state));
        }
    }
}
