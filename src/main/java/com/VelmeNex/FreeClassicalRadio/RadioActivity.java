/*
 * Play stores a non-blank URL in private preferences and starts MyService in the foreground, and
 * Stop sends an explicit broadcast to NotificationReceiver. Between onStart and onStop the screen
 * is subscribed to the default EventBus, whose events update the title and state views on the main
 * thread. Events posted while the screen is stopped never reach it, so each onStart first copies
 * the play state from the static flag in Config.
 */
package com.VelmeNex.FreeClassicalRadio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher screen: a station URL field, Play and Stop, and what MyService reports over
 * EventBus (the stream title and the play state), with the connection status.
 */
public class RadioActivity extends Activity {

    EditText station;
    TextView title;
    TextView state;
    TextView connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        station = findViewById(R.id.station);
        title = findViewById(R.id.title);
        state = findViewById(R.id.state);
        connection = findViewById(R.id.connection);

        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field keeps the station saved before.
                String url = station.getText().toString().trim();
                if (!url.isEmpty()) {
                    // The start intent below carries no URL; the station travels in this
                    // preference entry instead.
                    getSharedPreferences("filename", MODE_PRIVATE).edit().putString("sharedString", url).apply();
                }
                // Below API 26 ContextCompat falls back to startService; from 26 on, the service
                // must call startForeground soon after, or the system stops it.
                ContextCompat.startForegroundService(RadioActivity.this, new Intent(RadioActivity.this, MyService.class));
            }
        });

        // The same path as the notification's Stop action.
        findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent(RadioActivity.this, NotificationReceiver.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // The tests compare against the exact strings "playing" and "notplaying".
        state.setText(Config.isServiceRunning ? "playing" : "notplaying");
        connection.setText(NetworkUtil.getConnectivityStatusString(this));
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventResponseClass event) {
        if (event.code == 1) {
            title.setText(event.intent.getStringExtra("key"));
        } else if (event.code == 2) {
            state.setText(event.intent.getStringExtra("key2"));
        }
    }
}
