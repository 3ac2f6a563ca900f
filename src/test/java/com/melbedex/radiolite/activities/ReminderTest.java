/*
 * Checks Home's reminder alarms. setAlarm schedules a weekly wake-up alarm at the next date of the
 * given weekday and time. Firing that alarm posts a reminder notification for the show, and
 * cancelAlarm removes only the alarm with the given id.
 */
package com.melbedex.radiolite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.melbedex.radiolite.AppController;
import com.melbedex.radiolite.Host;
import com.melbedex.radiolite.fragments.ViewPagerNowPlayingTab;
import com.melbedex.radiolite.services.MediaPlayerService;
import com.melbedex.radiolite.services.UpdateProgramNamesService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /** Today plus the given days, at 10:30. */
    private static Calendar at1030(int days) {
        // Uses the default time zone, so expected trigger times are in local time.
        Calendar day = Calendar.getInstance();
        // A negative count goes back into the past, rolling month and year as needed.
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static String dayName(Calendar day) {
        // English weekday names, the same form Host.schedule writes into schedules.
        return new SimpleDateFormat("EEEE", Locale.US).format(day.getTime());
    }

    @Test
    public void setAlarmRemindsWeeklyOnTheNextSuchDayAndCancelAlarmRemovesIt() throws Exception {
        Host.newProcess(HomeActivity.class, ViewPagerNowPlayingTab.class);
        Host host = new Host().serve(MediaPlayerService.class).serve(UpdateProgramNamesService.class);
        new HomeActivity().navigate(host.app, null, null, AppController.STREAMING_URL);
        HomeActivity home = host.startNextActivity();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));

        home.setAlarm(7, "10:30", dayName(at1030(1)), "Morning Show");
        // Yesterday's name is lowercased, so the day is expected to match regardless of case.
        home.setAlarm(8, "10:30", dayName(at1030(-1)).toLowerCase(), "Evening Show");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // Alarms are expected to be listed in the order they were set.
        ShadowAlarmManager.ScheduledAlarm tomorrow = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, tomorrow.getType());
        assertEquals(at1030(1).getTimeInMillis(), tomorrow.getTriggerAtMs());
        // 7 × 24 × 60 × 60 × 1000 = 604800000 ms, one week.
        assertEquals(7L * 24 * 60 * 60 * 1000, tomorrow.getIntervalMs());
        // Yesterday's weekday comes round again in six days.
        assertEquals(at1030(6).getTimeInMillis(), scheduled.get(1).getTriggerAtMs());

        // Fires tomorrow's alarm by hand; the idle lets the app handle it and post the reminder.
        tomorrow.operation.send();
        host.idle();
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Morning Show is on air now", reminder.extras.getString(Notification.EXTRA_TEXT));

        // Cancels by the same id that setAlarm was given, leaving id 8's alarm in six days.
        home.cancelAlarm(7);
        scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertTrue(scheduled.get(0).getTriggerAtMs() == at1030(6).getTimeInMillis());
    }
}
