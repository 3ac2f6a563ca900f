/*
 * Callback pair: schedule a show reminder by id, or cancel one.
 */
package com.melbedex.radiolite.interfaces;

public interface AlarmManagerListener {
    void setAlarm(int id, String startTime, String day, String showName);

    void cancelAlarm(int alarmId);
}
