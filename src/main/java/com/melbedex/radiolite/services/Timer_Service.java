package com.melbedex.radiolite.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.melbedex.radiolite.utils.SharedPrefsUtils;

import java.util.Locale;

/**
 * Counts the sleep timer down from the "hours" and "min" preferences. Once a second it
 * broadcasts str_receiver with the time left as extra "time" ("HH:mm:ss"), down to "00:00:01";
 * then it sets the "finish" preference and stops itself.
 */
public class Timer_Service extends Service {

    public static final String str_receiver = "com.melbedex.radiolite.timer_receiver";

    private final Handler mHandler = new Handler();
    private long mSecondsLeft;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(str_receiver);
            intent.putExtra("time", String.format(Locale.US, "%02d:%02d:%02d",
                    mSecondsLeft / 3600, mSecondsLeft / 60 % 60, mSecondsLeft % 60));
            sendBroadcast(intent);
            if (mSecondsLeft > 1) {
                mSecondsLeft--;
                mHandler.postDelayed(this, 1000);
            } else {
                SharedPrefsUtils.setBooleanPreference(getApplicationContext(), "finish", true);
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start replaces a running countdown.
        mHandler.removeCallbacks(mTick);
        mSecondsLeft = Long.parseLong(SharedPrefsUtils.getStringPreference(getApplicationContext(), "hours")) * 3600
                + Long.parseLong(SharedPrefsUtils.getStringPreference(getApplicationContext(), "min")) * 60;
        mHandler.post(mTick);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mTick);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
