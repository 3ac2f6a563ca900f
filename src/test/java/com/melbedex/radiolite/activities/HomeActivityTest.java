/*
 * Checks what Home shows about the program on air. The cases are a given schedule, the bundled one
 * when none is given, an upcoming list that takes precedence, and the labels after the update
 * service's period refreshes them. Each test opens Home through navigate, as the splash screen
 * would, on freshly cleared static state.
 */
package com.melbedex.radiolite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melbedex.radiolite.AppController;
import com.melbedex.radiolite.Host;
import com.melbedex.radiolite.R;
import com.melbedex.radiolite.fragments.ViewPagerNowPlayingTab;
import com.melbedex.radiolite.model.RadioScheduleBaseModel;
import com.melbedex.radiolite.model.RadioScheduleModel;
import com.melbedex.radiolite.model.RadioUpcomingModel;
import com.melbedex.radiolite.services.MediaPlayerService;
import com.melbedex.radiolite.services.UpdateProgramNamesService;
import com.melbedex.radiolite.utils.SharedPrefsUtils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        // Nulls the non-final static reference fields of both classes, so an instance or list kept
        // by an earlier test cannot leak into this one.
        Host.newProcess(HomeActivity.class, ViewPagerNowPlayingTab.class);
        // Binding the services ahead lets Home's bindService calls find their binders.
        host = new Host().serve(MediaPlayerService.class).serve(UpdateProgramNamesService.class);
    }

    /** Opens Home as the splash screen does. */
    private HomeActivity home(List<RadioScheduleModel> schedule, List<RadioUpcomingModel> upcoming) throws Exception {
        // The throwaway instance only starts the intent; startNextActivity then builds the Home
        // that the test inspects.
        new HomeActivity().navigate(host.app, schedule, upcoming, AppController.STREAMING_URL);
        return host.startNextActivity();
    }

    public static List<RadioScheduleModel> schedule(String show) {
        // For "Day Show", today's events are "Day Show" from 00:00 to 23:59 and "Day Show next" at
        // midnight.
        return new Gson().fromJson(Host.schedule(show, show + " next"), RadioScheduleBaseModel.class).getSchedule();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProgramOnAirAndTheNextFromTheSchedule() throws Exception {
        HomeActivity home = home(schedule("Day Show"), null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.labelNowPlaying).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.invisibleLayout).getVisibility());
        assertEquals("Day Show", text(home, R.id.programNameTextView));
        assertEquals("00:00   -   23:59", text(home, R.id.programTimeTextView));
        assertEquals("Next: Day Show next", text(home, R.id.nextProgramTextView));
        // Home also saves the prefixed title through SharedPrefsUtils.
        assertEquals("Now playing: Day Show", SharedPrefsUtils.getNowPlayingTitle(host.app));
        WebView timeZone = home.findViewById(R.id.webView_timeZone);
        assertEquals(AppController.WEBVIEW_URL, shadowOf(timeZone).getLastLoadedUrl());
    }

    @Test
    public void withoutScheduleShowsTheBundledProgramOnAir() throws Exception {
        HomeActivity home = home(null, null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.labelNowPlaying).getVisibility());
        String[] times = text(home, R.id.programTimeTextView).split("   -   ");
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        // Zero-padded HH:mm strings compare in time order, so this checks that now falls inside
        // the shown range of whichever bundled show is on air.
        assertTrue(times[0].compareTo(now) <= 0 && now.compareTo(times[1]) <= 0);
        // A show ending at 23:59 may be the day's last, with no next label to expect.
        assertTrue(text(home, R.id.nextProgramTextView).startsWith("Next: ") || times[1].equals("23:59"));
    }

    @Test
    public void anUpcomingListComesBeforeTheSchedule() throws Exception {
        // The first entry is on air; the second has no times and is only named as next.
        List<RadioUpcomingModel> upcoming = new Gson().fromJson(
                "[{\"show_title\":\"Live\",\"show_time\":\"10:00\",\"show_time_end\":\"11:00\"},{\"show_title\":\"Later\"}]",
                new TypeToken<List<RadioUpcomingModel>>() { }.getType());
        HomeActivity home = home(schedule("Day Show"), upcoming);
        assertEquals("Live", text(home, R.id.programNameTextView));
        assertEquals("10:00   -   11:00", text(home, R.id.programTimeTextView));
        assertEquals("Next: Later", text(home, R.id.nextProgramTextView));
    }

    @Test
    public void theServicePeriodShowsTheLabelsAnew() throws Exception {
        List<RadioScheduleModel> schedule = schedule("Day Show");
        HomeActivity home = home(schedule, null);
        // The edit goes into the list Home was given, so it can appear only when the labels are
        // drawn again.
        schedule.get(0).getEvents().get(0).setShowTitle("Changed Show");
        // idleFor moves in whole seconds, so this stops one second short of the period, and the
        // old title must still show.
        host.idleFor(Duration.ofMillis(UpdateProgramNamesService.PERIOD - 1000));
        assertEquals("Day Show", text(home, R.id.programNameTextView));
        host.idleFor(Duration.ofSeconds(1));
        assertEquals("Changed Show", text(home, R.id.programNameTextView));
        assertEquals(View.VISIBLE, home.findViewById(R.id.labelNowPlaying).getVisibility());
    }

    @Test
    public void theNextLabelEmptiesWhenTheDaysLastShowComesOnAir() throws Exception {
        List<RadioScheduleModel> schedule = schedule("Day Show");
        HomeActivity home = home(schedule, null);
        // Dropping the midnight event leaves Day Show as today's last, so the refresh has no next
        // show to name.
        schedule.get(0).getEvents().remove(1);
        host.idleFor(Duration.ofMillis(UpdateProgramNamesService.PERIOD));
        assertEquals("", text(home, R.id.nextProgramTextView));
    }
}
