/*
 * Drives Home's sleep timer end to end under Robolectric. Each test starts Home on a registered
 * stream, goes through the drawer to the timer screen with timerScreen, then checks the countdown
 * label, stored preferences and player state as simulated time passes. timerScreen needs the Home
 * built in setUp, because it reads Home's drawer and hands the result back to that same activity.
 */
package com.melbedex.radiolite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melbedex.radiolite.Host;
import com.melbedex.radiolite.R;
import com.melbedex.radiolite.fragments.ViewPagerNowPlayingTab;
import com.melbedex.radiolite.services.MediaPlayerService;
import com.melbedex.radiolite.services.Timer_Service;
import com.melbedex.radiolite.services.UpdateProgramNamesService;
import com.melbedex.radiolite.utils.SharedPrefsUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    /**
     * Acts as a key: the media info registered in setUp and the stream Home is handed both use
     * this string, so the shadow player can match them.
     */
    private static final String STREAM = "http://127.0.0.1:8765/stream.mp3";

    private Host host;
    /**
     * Kept beside home so closingHomeStopsTheTimer can drive the activity through destroy.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Host.newProcess(HomeActivity.class, ViewPagerNowPlayingTab.class);
        host = new Host().serve(MediaPlayerService.class).serve(UpdateProgramNamesService.class);
        // The stream is 600000 ms long with a 500 ms prepare delay, so playback lasts well past a
        // one-minute timer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 500));
        new HomeActivity().navigate(host.app, HomeActivityTest.schedule("Day Show"), null, STREAM);
        // Home is built from the intent that navigate left on the application, so it opens with
        // the schedule and stream given above.
        controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(host.app).getNextStartedActivity()).setup();
        home = controller.get();
        host.idle();
    }

    /** Chooses the drawer's sleep timer, presses the given button there, and hands Home the result. */
    private Intent timerScreen(int minutes, int button) {
        ListView items = home.findViewById(R.id.drawerList);
        // Position 3 is the sleep-timer entry.
        items.performItemClick(items.getAdapter().getView(3, null, items), 3, 3);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Timer_Activity timer = Robolectric.buildActivity(Timer_Activity.class, request.intent).setup().get();
        ((NumberPicker) timer.findViewById(R.id.timerMinutes)).setValue(minutes);
        assertEquals(View.VISIBLE, timer.findViewById(button).getVisibility());
        timer.findViewById(button).performClick();
        assertTrue(timer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(timer).getResultCode());
        Intent result = shadowOf(timer).getResultIntent();
        // Robolectric does not pass a finished activity's result to its caller, so it is delivered
        // to Home by hand and the host is idled to let Home act on it.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        host.idle();
        return result;
    }

    private TextView runningTime() {
        return home.findViewById(R.id.running_time);
    }

    @Test
    public void aTimerCountsDownOnHomeAndPausesTheStreamAtItsEnd() {
        home.findViewById(R.id.play_pause_view).performClick();
        host.idleFor(Duration.ofSeconds(1));
        // MyData carries hours:minutes, so one minute reads 00:01, while the label counts
        // hours:minutes:seconds.
        assertEquals("00:01", timerScreen(1, R.id.timerStart).getStringExtra("MyData"));
        assertEquals("0", SharedPrefsUtils.getStringPreference(host.app, "hours"));
        assertEquals("1", SharedPrefsUtils.getStringPreference(host.app, "min"));
        assertEquals("Timer running: 00:01:00", runningTime().getText().toString());
        host.idleFor(Duration.ofSeconds(58));
        // With two seconds left the stream still plays, since the button still offers Pause.
        assertEquals("Timer running: 00:00:02", runningTime().getText().toString());
        assertEquals("Pause", ((TextView) home.findViewById(R.id.playPauseText)).getText().toString());
        host.idleFor(Duration.ofSeconds(1));
        // One second later the timer has ended: the label is gone, the button offers Play and the
        // finish flag is stored.
        assertEquals(View.GONE, runningTime().getVisibility());
        assertEquals("Play", ((TextView) home.findViewById(R.id.playPauseText)).getText().toString());
        assertTrue(SharedPrefsUtils.getBooleanPreference(host.app, "finish"));
        host.idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, runningTime().getVisibility());
    }

    @Test
    public void stoppingARunningTimerLeavesNoText() {
        timerScreen(5, R.id.timerStart);
        host.idleFor(Duration.ofSeconds(3));
        assertEquals("Timer running: 00:04:57", runningTime().getText().toString());
        // Stopping returns an empty MyData and leaves the label INVISIBLE, not GONE as at a
        // natural end.
        assertEquals("", timerScreen(5, R.id.timerStop).getStringExtra("MyData"));
        assertEquals(View.INVISIBLE, runningTime().getVisibility());
        host.idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, runningTime().getVisibility());
    }

    @Test
    public void closingHomeStopsTheTimer() {
        timerScreen(5, R.id.timerStart);
        controller.destroy();
        // Destroying Home must stop Timer_Service, seen as the application's next stopped service.
        assertEquals(Timer_Service.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }
}
