/*
 * Each start command either handles the notification's close action, which only forwards close()
 * to the callbacks, or builds a new MediaPlayer for the "media" URL, prepares it asynchronously
 * and posts the ongoing notification at once. Playback begins in onPrepared, which then reports
 * start. A bound screen gets this instance through LocalBinder, registers with setCallbacks and
 * drives pauseMedia and playMedia. onDestroy stops and releases the player and removes the
 * notification.
 */
package com.melbedex.radiolite.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.melbedex.radiolite.R;
import com.melbedex.radiolite.interfaces.ServiceCallBacks;

import java.io.IOException;

/**
 * Plays the stream given as extra "media" and shows an ongoing notification titled with extra
 * "show". The bound screen hears of start, pause, play and close through ServiceCallBacks.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener {

    /**
     * Set on the intent behind the notification's close button, which arrives back through
     * onStartCommand.
     */
    private static final String ACTION_CLOSE = "com.melbedex.radiolite.action.CLOSE";
    private static final String CHANNEL_ID = "playback";
    /**
     * A fixed id, so each showNotification replaces the last playback notification and onDestroy
     * can cancel it.
     */
    private static final int NOTIFICATION_ID = 1;

    private final IBinder iBinder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private ServiceCallBacks serviceCallBacks;
    private String showName;

    /**
     * Gives a screen in the same process this service instance directly from the IBinder that
     * onBind returns.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The close action does not stop playback here; what happens is left to the callback, and
        // with no callbacks registered it does nothing.
        if (ACTION_CLOSE.equals(intent.getAction())) {
            if (serviceCallBacks != null) {
                serviceCallBacks.close();
            }
            return START_NOT_STICKY;
        }
        showName = intent.getStringExtra("show");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(intent.getStringExtra("media"));
            // prepareAsync returns at once and playback starts in onPrepared, so start() reaches
            // the callbacks later, after the notification is already up.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // When the source cannot be set, the service stops itself before any notification is
            // posted.
            e.printStackTrace();
            stopSelf();
            return START_NOT_STICKY;
        }
        showNotification();
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        if (serviceCallBacks != null) {
            serviceCallBacks.start();
        }
    }

    public void setCallbacks(ServiceCallBacks callbacks) {
        serviceCallBacks = callbacks;
    }

    public void pauseMedia() {
        // pause() is called only while playing; the callback is told about the pause either way.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (serviceCallBacks != null) {
            serviceCallBacks.pause();
        }
    }

    public void playMedia() {
        // A player that is already playing is not started again, but the callbacks still hear
        // play.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        if (serviceCallBacks != null) {
            serviceCallBacks.play();
        }
    }

    public void stopMedia() {
        // A paused player is left as it is; only one that is playing gets stopped.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void setShowName(String showName) {
        // Reposted under the same id, so the title updates in place.
        this.showName = showName;
        showNotification();
    }

    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Intent closeIntent = new Intent(this, MediaPlayerService.class).setAction(ACTION_CLOSE);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single close PendingIntent, refreshed
        // each time the notification is rebuilt.
        PendingIntent closePendingIntent = PendingIntent.getService(this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(showName)
                .setOngoing(true)
                .addAction(0, getString(R.string.label_close), closePendingIntent)
                .build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the player before release, since a released player must not be used again.
        if (mediaPlayer != null) {
            stopMedia();
            mediaPlayer.release();
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
