/*
 * Runs a foreground service that streams the station URL saved in shared preferences through one
 * ExoPlayer and reports playback state to the rest of the app over EventBus. onCreate builds the
 * notification, takes wake and Wi-Fi locks and creates the player. Each onStartCommand calls
 * start(), which stops the player and, 500 ms later on the main thread, picks a media source by
 * URL pattern, prepares it and requests audio focus before playing. Listeners on the player, the
 * ICY stream metadata and audio focus post "playing"/"notplaying" events, save the current title
 * under "nowplaying", and stop, restart or end the service. onDestroy releases the locks and the
 * player, and sets stopping so a delayed prepare does nothing afterwards.
 */
package com.VelmeNex.FreeClassicalRadio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.ResolvingDataSource;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource;
import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory;

public class MyService extends Service {

    /**
     * Snapshot of playerStartedBool taken on a transient focus loss; a later AUDIOFOCUS_GAIN
     * restarts playback only when it is true, so gaining focus without a prior transient loss
     * starts nothing.
     */
    private boolean wasPlayingBeforePhoneCall = false;
    /**
     * Set once the player reaches READY while set to play; cleared only on a player error and in
     * onDestroy, so a transient-loss stop leaves it true.
     */
    private boolean playerStartedBool;
    /**
     * Created in onCreate, rebuilt by stop() when null, and released and nulled in onDestroy.
     */
    public SimpleExoPlayer simpleExoPlayer;
    AudioAttributes playbackAttributes;
    // Binder given to clients
    IBinder mBinder;
    // Allows clients to rebind to service
    boolean mAllowRebind;

    /**
     * Empty; with onUnbind returning mAllowRebind, which stays false unless assigned, the system
     * does not call it.
     */
    @Override
    public void onRebind(Intent intent) {
    }
    /**
     * Built only on API 26+ by setupAudioManager; playOnO runs only on those versions, so it is
     * set whenever it is read.
     */
    AudioFocusRequest focusRequest;

    /**
     * Below API 26, playOnEarlier passes the stream type to requestAudioFocus directly, so no
     * request object has to be prepared here.
     */
    public void setupAudioManagerEarly() {

    }

    AudioManager audioManager;

    /**
     * Called on a transient focus loss; it stops rather than pauses, so resuming goes through
     * start(), which re-reads and re-prepares the saved station.
     */
    public void stopOncall() {
        stop();
    }

    /**
     * Called 300 ms after a player error; stopSelf leads to onDestroy, which releases the locks
     * and the player.
     */
    public void noStationFound() {
        stopSelf();
    }


    /**
     * Runs each time the player enters READY while set to play, so rebuffering that returns to
     * READY posts "playing" again, 200 ms later on the main thread.
     */
    public void playerStarted() {
        playerStartedBool = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                stationstarted();
            }
        }, 200);
    }

    /**
     * Event code 2 carries the play state under "key2": "playing" here, "notplaying" from the
     * error path and NotificationReceiver; ICY titles use code 1.
     */
    public void stationstarted() {
        Intent intent = new Intent("intentKey");
        // You can also include some extra data.
        intent.putExtra("key2", "playing");
        EventBus.getDefault().post(new EventResponseClass(2, intent, "done!!"));
    }

    /**
     * Two roles: stops an existing player but keeps it, so playSavedStation can prepare it again;
     * if onDestroy already nulled it, builds a new player with the same track selector setup and
     * listener, so later calls on simpleExoPlayer have an object to use.
     */
    private void stop() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.stop();
        } else {
            // Create a default TrackSelector
            ExoTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            TrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            simpleExoPlayer = new SimpleExoPlayer.Builder(getApplicationContext()).setTrackSelector(trackSelector).build();
            simpleExoPlayer.addListener(eventListener);
        }
    }

    /**
     * Stopping first drops any stream still playing before the saved URL is re-read; the prepare
     * runs 500 ms later, and that gap is why playSavedStation checks stopping.
     */
    private void start() {
        stop();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                playSavedStation();
            }
        }, 500);
    }

    private void playSavedStation() {
        // "sharedString" holds the current station URL; "No Data" is the default, meaning no
        // station has been chosen yet.
        someData = getSharedPreferences("filename", MODE_PRIVATE);
        String currentStationURLDelivered = someData.getString("sharedString", "No Data");
        if (currentStationURLDelivered.equals("No Data")) {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Choose a Station", Toast.LENGTH_SHORT).show();
                }
            };

            // The toast goes through the main looper's handler, so it shows correctly whichever
            // thread calls this.
            mainHandler.post(myRunnable);
        } else {

            // stopping is set in onDestroy. A playSavedStation still pending from the 500 ms delay
            // must not prepare after the player was released.
            if (!stopping) {
                // Every HTTP read goes through the ICY factory built on OkHttp, so metadata
                // reaches the listener for any of the source types below.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), null, icy);
                BaseMediaSource mediaSource;

                // ".m3u8" is tested before ".m3u" because ".m3u" is a substring of ".m3u8": a URL
                // ending in "live.m3u8" must reach the HLS source, not the m3u resolver.
                if (currentStationURLDelivered.contains(".m3u8")) {
                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(currentStationURLDelivered));
                } else if (currentStationURLDelivered.contains(".m3u") || currentStationURLDelivered.contains("yp.shoutcast.com/sbin/tunein-station.m3u?id=")) {
                    // PlaylistResolver downloads the playlist when the source opens, off the main
                    // thread, and plays the first stream URL it lists.
                    mediaSource = new ProgressiveMediaSource.Factory(new ResolvingDataSource.Factory(dataSourceFactory, new PlaylistResolver("m3u")))
                            .setExtractorsFactory(new DefaultExtractorsFactory())
                            .createMediaSource(Uri.parse(currentStationURLDelivered));
                } else if (currentStationURLDelivered.contains(".pls") || currentStationURLDelivered.contains("listen.pls?sid=") || currentStationURLDelivered.contains("yp.shoutcast.com/sbin/tunein-station.pls?id=")) {
                    // Same as the m3u case, but the resolver asks ParserM3UToURL to cut each
                    // matching line from its first "http", as .pls lines look like "File1="
                    // followed by the URL.
                    mediaSource = new ProgressiveMediaSource.Factory(new ResolvingDataSource.Factory(dataSourceFactory, new PlaylistResolver("pls")))
                            .setExtractorsFactory(new DefaultExtractorsFactory())
                            .createMediaSource(Uri.parse(currentStationURLDelivered));
                } else {
                    // Any other URL is taken as a direct audio stream and handed to the
                    // progressive source with the default extractors.
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .setExtractorsFactory(new DefaultExtractorsFactory())
                            .createMediaSource(Uri.parse(currentStationURLDelivered));
                }

                // Cleared so the first title of the new stream is always saved, even when it
                // equals the last title of the previous stream.
                previousvaluestring = "";
                simpleExoPlayer.prepare(mediaSource);
                // API 26+ uses the AudioFocusRequest built in onCreate; older versions use the
                // stream-type overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    playOnO();
                } else {
                    playOnEarlier();
                }
            }
        }
    }

    /**
     * Swaps a playlist's URL for the stream URL that ParserM3UToURL finds in it. The player calls
     * it on its loading thread, so the download doesn't run on the main thread; a playlist that
     * can't be fetched or lists no stream fails the load like an unavailable station.
     */
    static class PlaylistResolver implements ResolvingDataSource.Resolver {
        /**
         * "m3u" or "pls", as passed by playSavedStation, and handed unchanged to
         * ParserM3UToURL.parse.
         */
        final String ext;

        PlaylistResolver(String ext) {
            this.ext = ext;
        }

        @Override
        public DataSpec resolveDataSpec(DataSpec dataSpec) throws IOException {
            String streamURL = ParserM3UToURL.parse(dataSpec.uri.toString(), ext);
            if (streamURL == null) {
                throw new IOException("No stream found in " + dataSpec.uri);
            }
            // withUri keeps the rest of the original spec and only swaps the address the player
            // opens.
            return dataSpec.withUri(Uri.parse(streamURL));
        }
    }

    /**
     * Playback starts whether or not focus is granted; both branches set playWhenReady.
     */
    public void playOnEarlier() {
        int result = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            simpleExoPlayer.setPlayWhenReady(true);
        } else {
            simpleExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Delayed gain is accepted, so requestAudioFocus can answer AUDIOFOCUS_REQUEST_DELAYED, and
     * the listener later receives AUDIOFOCUS_GAIN.
     */
    public void setupAudioManager() {
        playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        focusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(audioFocusChangeListener)
                        .build();
    }

    /**
     * Trace: FAILED and GRANTED set playWhenReady and break to the same call below; DELAYED also
     * breaks and reaches it, so all three start playback, and only an unlisted result returns
     * without playing.
     */
    public void playOnO() {

        int res = audioManager.requestAudioFocus(focusRequest);
        switch (res) {
            case (AudioManager.AUDIOFOCUS_REQUEST_FAILED):
                simpleExoPlayer.setPlayWhenReady(true);
                break;
            case (AudioManager.AUDIOFOCUS_REQUEST_GRANTED):
                simpleExoPlayer.setPlayWhenReady(true);
                break;
            case (AudioManager.AUDIOFOCUS_REQUEST_DELAYED):
                break;
            default:
                return;
        }
        simpleExoPlayer.setPlayWhenReady(true);
    }

    boolean callStateListenerRegistered;

    PowerManager pm;
    PowerManager.WakeLock wl;
    WifiManager.WifiLock wifiLock;
    WifiManager wm;
    /**
     * Order matters: MakeMyNotification calls startForeground first, then the locks, audio setup
     * and player are created before any onStartCommand uses them.
     */
    @Override
    public void onCreate() {

        MakeMyNotification();
        // The field starts true, so setting it false here stops the first onStartCommand from
        // rebuilding the notification just built; later starts rebuild it.
        this.isMyServiceRunning = false;

        pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp:MyTag16");
        // Not reference-counted, so the single release in onDestroy frees it however often acquire
        // ran.
        wl.setReferenceCounted(false);
        if(!wl.isHeld())
        {
            wl.acquire();
        }
        wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Both locks are held for the whole service lifetime without a timeout and released only
        // in onDestroy.
        wifiLock =wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock16");
        if(!wifiLock.isHeld())
        {
            wifiLock.acquire();
        }

        // Used by both play paths and by the error and destroy paths to abandon focus.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // if it's above API 26 then pause and start differently

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            setupAudioManager();

        } else {

            setupAudioManagerEarly();
        }

// Create a default TrackSelector
        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        simpleExoPlayer = new SimpleExoPlayer.Builder(getApplicationContext()).setTrackSelector(trackSelector).build();
        simpleExoPlayer.addListener(eventListener);

    }

    /**
     * Last title seen; lets the metadata listener write shared preferences only when the title
     * changes. Read and written only in main-thread runnables.
     */
    String previousvaluestring = "";

    OkHttpClient client = new OkHttpClient.Builder()
            .build();


    /**
     * A field initializer, so it is built when the service object is constructed, before onCreate;
     * getUserAgent returns a constant and needs no context.
     */
    public IcyHttpDataSourceFactory icy =  new IcyHttpDataSourceFactory.Builder(client)

            .setUserAgent(getUserAgent())

            .setIcyHeadersListener(new IcyHttpDataSource.IcyHeadersListener() {

                @Override

                public void onIcyHeaders(IcyHttpDataSource.IcyHeaders icyHeaders) {

                }

            })

            .setIcyMetadataChangeListener(new IcyHttpDataSource.IcyMetadataListener() {

                @Override

                public void onIcyMetaData(IcyHttpDataSource.IcyMetadata icyMetadata) {

                    try {
                        // The metadata callback comes from the player's loading thread; posting
                        // with zero delay moves the event, the comparison and the preferences
                        // write onto the main thread.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Null or empty titles are ignored, so such updates neither post
                                // events nor change the saved title.
                                if (icyMetadata.getStreamTitle() != null) {
                                    if (!icyMetadata.getStreamTitle().equals("")) {

                                        String valueofnowplaying = icyMetadata.getStreamTitle();

                                        Intent intent = new Intent("intentKey");
                                        // You can also include some extra data.
                                        intent.putExtra("key", valueofnowplaying);
                                        // Posted for every non-empty title, repeats included; only
                                        // the preferences write below is deduplicated.
                                        EventBus.getDefault().post(new EventResponseClass(1, intent, valueofnowplaying));

                                        // Example: titles A, A, B write A, skip the second A, then
                                        // write B.
                                        if (!previousvaluestring.equals(valueofnowplaying)) {

                                            someData = getSharedPreferences("filename", MODE_PRIVATE);

                                            SharedPreferences.Editor editor = someData.edit();
                                            editor.putString("nowplaying", valueofnowplaying);
                                            editor.apply();

                                        }
                                        previousvaluestring = valueofnowplaying;
                                    }
                                }
                            }
                        }, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            })

            .build();




    Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // Both conditions are needed: READY with playWhenReady false means prepared but not
            // playing.
            if ( playbackState == Player.STATE_READY && playWhenReady) {
                playerStarted();
            }

        }

        // Reports "notplaying" at once, then tears playback down: clears the started flag, stops
        // the player, removes the notification, gives up focus, shows a toast and 300 ms later
        // stops the service.
        @Override
               public void onPlayerError(ExoPlaybackException error) {

            Intent intent = new Intent("intentKey");
            intent.putExtra("key2", "notplaying");
            EventBus.getDefault().post(new EventResponseClass(2, intent,  "notplaying"));


            Handler handler = new Handler(Looper.getMainLooper());
            // Zero delay defers the cleanup until after this callback returns, so the player is
            // not stopped from inside its own listener call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    playerStartedBool = false;
                    MyService.this.stop();
                    stopForeground(true);
                    audioManager.abandonAudioFocus(audioFocusChangeListener);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Station Unavailable", Toast.LENGTH_SHORT).show();
                        }
                    });

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            noStationFound();
                        }
                    }, 300);

                }
            }, 0);

            Player.EventListener.super.onPlayerError(error);

        }

        @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);

        }
    };

    /**
     * Other focus changes, such as ducking, fall through every branch and change nothing.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (wasPlayingBeforePhoneCall) {
                    // start() re-reads the saved station and prepares it again, because the
                    // transient loss stopped rather than paused the player.
                    start();
                }

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // Pause
                wasPlayingBeforePhoneCall = playerStartedBool;

                stopOncall();

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

                // Permanent loss goes the same way as the notification's stop button:
                // NotificationReceiver posts "notplaying" and stops the service.
                Intent myIntent = new Intent(getBaseContext(), NotificationReceiver.class);
                getBaseContext().sendBroadcast(myIntent);

            }
        }
    };


    /**
     * One fixed ID, so each startForeground call replaces the same notification instead of adding
     * another.
     */
    private static final int NOTIFY_ME_ID=12121;

    /**
     * Never assigned in this class, so onStartCommand returns 0, the value of
     * START_STICKY_COMPATIBILITY.
     */
    int mStartMode;
    public Notification notification;
    SharedPreferences someData;
    boolean isMyServiceRunning = true;
    /**
     * Builds the ongoing notification with the saved title, an open-app tap action and a stop
     * action, then puts the service in the foreground with it.
     */
    void MakeMyNotification()
    {

        NotificationManager mNotificationManager;
        mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        someData = getSharedPreferences("filename", MODE_PRIVATE);
        // Reads the "nowplaying" key written by the ICY listener, and falls back to the app name.
        String valueofnowplaying = someData.getString("nowplaying", getString(R.string.app_name));

        Intent intent = new Intent(this, RadioActivity.class);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23; older versions use FLAG_UPDATE_CURRENT instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The stop action broadcasts to NotificationReceiver, which posts "notplaying" and stops
        // this service.
        Intent i=new Intent(this, NotificationReceiver.class);

        PendingIntent pendingIntent2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            pendingIntent2 = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_IMMUTABLE);

        } else {

            pendingIntent2 = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        NotificationCompat.Action action = new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_close_clear_cancel, "Stop "+getString(R.string.app_name), pendingIntent2).build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "some_channel_id";
            String CHANNEL_NAME = "Some Channel";
            // Created on every call; creating a channel whose ID already exists keeps the existing
            // channel. IMPORTANCE_LOW shows it without sound.
            final NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);

            notificationChannel.setShowBadge(false);

            mNotificationManager.createNotificationChannel(notificationChannel);

            // FOREGROUND_SERVICE_IMMEDIATE on API 31+ asks the system to show the notification
            // right away instead of deferring it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                notification = new NotificationCompat.Builder(this,CHANNEL_ID)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon))
                        .setSmallIcon(R.drawable.playnotification)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Now Playing: " + valueofnowplaying)
                        .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                        .addAction(action)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .build();
            } else {
                notification = new NotificationCompat.Builder(this,CHANNEL_ID)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon))
                        .setSmallIcon(R.drawable.playnotification).setContentTitle(getString(R.string.app_name))
                        .setContentText("Now Playing: " + valueofnowplaying)
                        .addAction(action)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .build();
            }

        } else {
            // Below API 26 the channel ID is ignored by the system, so any string works here.
            notification = new NotificationCompat.Builder(this,"CHANNEL_DEFAULT_IMPORTANCE")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon))
                    .setSmallIcon(R.drawable.playnotification).setContentTitle(getString(R.string.app_name))
                    .setContentText("Now Playing: "+ valueofnowplaying)
                    .addAction(action)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .build();
        }

        startForeground(NOTIFY_ME_ID, notification);

    }

    /**
     * Trace: the first start after onCreate only resets "nowplaying" to "default" and calls
     * start(); later starts first rebuild the notification with the last saved title, then reset
     * it, so the next rebuild shows "default" unless a new title arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (isMyServiceRunning) {

            MakeMyNotification();

        }
        isMyServiceRunning = true;
        // Shared flag other code can read to know the service is alive; onDestroy sets it back to
        // false.
        Config.isServiceRunning = true;

        someData = getSharedPreferences("filename", MODE_PRIVATE);

        SharedPreferences.Editor editor = someData.edit();
        editor.putString("nowplaying", "default");
        editor.apply();



        start();

        return mStartMode;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returns whatever mBinder holds; while it is unset that is null, which tells the system
        // no binding is offered.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return mAllowRebind;
    }

    private String getUserAgent() {
        return "radio";
    }
    /**
     * Set only in onDestroy; read by playSavedStation.
     */
    boolean stopping = false;

    /**
     * Locks go first, then stopping is set before the player is released, and the foreground state
     * and focus are dropped last.
     */
    @Override
    public void onDestroy() {
        if(wl != null && wl.isHeld())
        {
            wl.release();
        }
        if(wifiLock != null && wifiLock.isHeld())
        {
            wifiLock.release();
        }

        // Set before the player is released so a pending playSavedStation does nothing.
        stopping = true;
        // Any exception from stopping or releasing the player is caught so the lines after still
        // run and clear the service state.
        try {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.stop();
                simpleExoPlayer.removeListener(eventListener);
                simpleExoPlayer.release();
                simpleExoPlayer = null;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        playerStartedBool = false;
        Config.isServiceRunning = false;
        stopForeground(true);
        audioManager.abandonAudioFocus(audioFocusChangeListener);

    }

}
