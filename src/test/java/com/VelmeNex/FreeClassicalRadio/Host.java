/*
 * A test builds a Host, drives the screen through play and stop, and calls runUntil or step to let
 * the app make progress; close tears everything down. Robolectric only records startService and
 * stopService calls, so each step drains those records. The first start builds the single
 * MyService controller, and every start delivers onStartCommand to it. A recorded stop or stopSelf
 * destroys the service and clears the field that tests poll.
 */
package com.VelmeNex.FreeClassicalRadio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubDecoder;
import stubs.StubStation;

/**
 * Plays Android's part for the start and the tests under Robolectric: opens RadioActivity, runs the
 * service that it starts, destroys the service once it is stopped, and lets time pass on the paused
 * main looper in small steps while ExoPlayer's own thread runs in real time. The stub station and
 * the stub decoder stand in for the remote station and the device.
 */
final class Host implements AutoCloseable {
    final StubStation station;
    final ActivityController<RadioActivity> screen;
    ServiceController<MyService> service;
    private final Application app = RuntimeEnvironment.getApplication();
    private int startId;

    Host() throws IOException {
        // A port system property fixes the station's port; without one, 0 lets the system pick a
        // free port.
        station = new StubStation(Integer.getInteger("port", 0));
        StubDecoder.install();
        // setup runs create, start, postCreate, resume and visible, so the screen is already
        // subscribed to EventBus.
        screen = Robolectric.buildActivity(RadioActivity.class).setup();
    }

    String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    void play(String url) {
        ((EditText) screen.get().findViewById(R.id.station)).setText(url);
        screen.get().findViewById(R.id.play).performClick();
    }

    void stop() {
        screen.get().findViewById(R.id.stop).performClick();
    }

    /** The service's foreground notification, or null while none runs. */
    Notification notification() {
        return service == null ? null : shadowOf(service.get()).getLastForegroundNotification();
    }

    /** Steps until done answers true or ms have passed; says whether it did. */
    boolean runUntil(BooleanSupplier done, long ms) throws InterruptedException {
        // The deadline is wall-clock because the player and station threads run in real time; each
        // step takes at least 10 ms, so 20000 ms allows at most about 2000 steps.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    void step() throws InterruptedException {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(MyService.class, started).create();
            }
            service.withIntent(started).startCommand(0, ++startId);
        }
        boolean stopped = shadowOf(app).getNextStoppedService() != null;
        if (service != null && (stopped || shadowOf(service.get()).isStoppedBySelf())) {
            service.destroy();
            service = null;
        }
        // Advancing the paused looper's clock by 10 ms and then sleeping 10 ms keeps main-looper
        // time roughly in step with the real threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    @Override
    public void close() {
        if (service != null) {
            service.destroy();
        }
        screen.pause().stop().destroy();
        station.stop();
    }
}
