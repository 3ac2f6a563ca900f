/*
 * Builds the reminder notification on each broadcast. On API 26 and above it first creates the
 * channel, because a notification posted without a channel is not shown there. The text is the
 * reminder_text string with the show name filled in.
 */
package com.melbedex.radiolite.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.melbedex.radiolite.R;

/**
 * Fired by the alarm that HomeActivity.setAlarm sets: posts a notification naming the show of
 * extra "showName".
 */
public class ReminderReceiver extends BroadcastReceiver {

    /**
     * The channel is registered under this id and the builder posts to it, so the two must match.
     */
    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        String showName = intent.getStringExtra("showName");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not duplicate it, so doing this on every
        // broadcast is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Using the current time as the id keeps earlier reminders instead of replacing them; the
        // cast keeps only the low 32 bits, so ids may be negative.
        notificationManager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text, showName))
                .setAutoCancel(true)
                .build());
    }
}
