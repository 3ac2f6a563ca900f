package com.melbedex.radiolite.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.NumberPicker;

import com.melbedex.radiolite.R;
import com.melbedex.radiolite.services.Timer_Service;
import com.melbedex.radiolite.utils.SharedPrefsUtils;

/**
 * The sleep timer screen. Start keeps the duration in the "hours" and "min" preferences, marks
 * the timer as set in "data" (cleared again by stop; Timer_Service sets "finish" at the end) and
 * starts Timer_Service. Both buttons return RESULT_OK with "MyData": the running timer's
 * "HH:mm", or empty once it is stopped.
 */
public class Timer_Activity extends AppCompatActivity {

    private NumberPicker mHoursPicker, mMinutesPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        mHoursPicker = findViewById(R.id.timerHours);
        mHoursPicker.setMaxValue(23);
        mMinutesPicker = findViewById(R.id.timerMinutes);
        mMinutesPicker.setMaxValue(59);
        findViewById(R.id.timerStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTimer();
            }
        });
        // Stop is offered while a started timer has not run to its end.
        View stopButton = findViewById(R.id.timerStop);
        stopButton.setVisibility(!SharedPrefsUtils.getStringPreference(getApplicationContext(), "data").equals("")
                && !SharedPrefsUtils.getBooleanPreference(getApplicationContext(), "finish") ? View.VISIBLE : View.GONE);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopTimer();
            }
        });
    }

    private void startTimer() {
        int hours = mHoursPicker.getValue();
        int minutes = mMinutesPicker.getValue();
        if (hours == 0 && minutes == 0) {
            return;
        }
        String data = String.format("%02d:%02d", hours, minutes);
        SharedPrefsUtils.setStringPreference(getApplicationContext(), "hours", String.valueOf(hours));
        SharedPrefsUtils.setStringPreference(getApplicationContext(), "min", String.valueOf(minutes));
        SharedPrefsUtils.setStringPreference(getApplicationContext(), "data", data);
        SharedPrefsUtils.setBooleanPreference(getApplicationContext(), "finish", false);
        startService(new Intent(this, Timer_Service.class));
        returnResult(data);
    }

    private void stopTimer() {
        stopService(new Intent(this, Timer_Service.class));
        SharedPrefsUtils.setStringPreference(getApplicationContext(), "data", "");
        returnResult("");
    }

    private void returnResult(String data) {
        Intent intent = new Intent();
        intent.putExtra("MyData", data);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
