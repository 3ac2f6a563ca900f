/*
 * Drives playback through Home's play button and MediaPlayerService. ShadowMediaPlayer is given
 * the stream's media info so that the stream can be prepared. The tests follow the button's states
 * and drawing, the ongoing notification and its close action, a recreate during playback, a
 * missing URL, and the loss and return of the network.
 */
package com.melbedex.radiolite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.melbedex.radiolite.Host;
import com.melbedex.radiolite.R;
import com.melbedex.radiolite.fragments.ViewPagerNowPlayingTab;
import com.melbedex.radiolite.model.RadioScheduleModel;
import com.melbedex.radiolite.services.MediaPlayerService;
import com.melbedex.radiolite.services.UpdateProgramNamesService;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private static final String STREAM = "http://127.0.0.1:8765/stream.mp3";

    private Host host;
    /**
     * Kept so that a test can edit the shows Home was given and let the update service pick them
     * up.
     */
    private List<RadioScheduleModel> schedule;

    @Before
    public void setUp() throws Exception {
        Host.newProcess(HomeActivity.class, ViewPagerNowPlayingTab.class);
        host = new Host().serve(MediaPlayerService.class).serve(UpdateProgramNamesService.class);
        // MediaInfo takes a duration and a preparation delay in milliseconds, so preparing this
        // source completes 500 ms after it starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 500));
        schedule = HomeActivityTest.schedule("Day Show");
    }

    private HomeActivity home(String url) throws Exception {
        new HomeActivity().navigate(host.app, schedule, null, url);
        return host.startNextActivity();
    }

    /** Taps the play button and lets the stream get ready. */
    private static String tap(Host host, HomeActivity home) {
        home.findViewById(R.id.play_pause_view).performClick();
        host.idleFor(Duration.ofSeconds(1));
        return ((TextView) home.findViewById(R.id.playPauseText)).getText().toString();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; it is called only after playback has started.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aTapPlaysTheStreamAndTheNextTapsPauseAndResume() throws Exception {
        HomeActivity home = home(STREAM);
        View button = home.findViewById(R.id.play_pause_view);
        // Before any tap, the button draws a single path.
        assertEquals(1, Host.drawn(button).getPathPaintHistoryCount());
        button.performClick();
        // Read before any idling, while the player is still preparing.
        assertEquals(View.VISIBLE, home.findViewById(R.id.progressArc).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.seekArc).getVisibility());
        host.idle();
        // After one idle, still inside the preparation delay, the progress arc is drawn with a 36
        // degree sweep.
        ShadowCanvas.ArcPaintHistoryEvent arc = Host.drawn(home.findViewById(R.id.progressArc)).getDrawnArc(0);
        assertEquals(36f, arc.sweepAngle, 0.01f);
        host.idleFor(Duration.ofSeconds(1));
        assertEquals("Pause", ((TextView) home.findViewById(R.id.playPauseText)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.progressArc).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.seekArc).getVisibility());
        // While playback runs, the notification carries the prefixed show title and is ongoing.
        assertEquals("Now playing: Day Show", notification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Once playing, the button draws two rects instead of its path.
        assertEquals(2, Host.drawn(button).getRectPaintHistoryCount());

        // The second tap pauses and turns the label back to Play, and the third resumes.
        assertEquals("Play", tap(host, home));
        assertEquals("Pause", tap(host, home));
    }

    @Test
    public void theNotificationFollowsTheShowAndItsCloseActionFinishesHome() throws Exception {
        HomeActivity home = home(STREAM);
        tap(host, home);
        schedule.get(0).getEvents().get(0).setShowTitle("Changed Show");
        // A full period lets the update service refresh, and the notification's title follows the
        // edited schedule.
        host.idleFor(Duration.ofMillis(UpdateProgramNamesService.PERIOD));
        assertEquals("Now playing: Changed Show", notification().extras.getString(Notification.EXTRA_TITLE));

        // The first action's PendingIntent is the close action; after an idle, Home is finishing.
        notification().actions[0].actionIntent.send();
        host.idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void afterARecreateDuringPlaybackATapPlaysAgain() throws Exception {
        new HomeActivity().navigate(host.app, schedule, null, STREAM);
        // Built directly from the started intent to keep its ActivityController, which recreate
        // needs.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup();
        tap(host, controller.get());
        controller.recreate();
        host.idle();
        assertEquals("Pause", tap(host, controller.get()));
    }

    @Test
    public void withoutAStreamUrlATapShowsAToast() throws Exception {
        // Both an empty and a null URL must show the toast. Each round resets ShadowToast and
        // opens a new Home, so the latest toast is that round's own.
        for (String url : new String[] {"", null}) {
            ShadowToast.reset();
            home(url).findViewById(R.id.play_pause_view).performClick();
            assertEquals("No stream URL for the radio", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void losingTheNetworkStopsPlaybackAndItsReturnPlaysAnew() throws Exception {
        HomeActivity home = home(STREAM);
        tap(host, home);
        MediaPlayerService service = host.service(MediaPlayerService.class);
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, and the broadcast makes registered receivers
        // check again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The non-empty unbound list shows the service was unbound. The different instance shows
        // it was stopped, since Host.idle destroys a stopped service and serves a fresh one.
        assertFalse(shadowOf(host.app).getUnboundServiceConnections().isEmpty());
        assertNotSame(service, host.service(MediaPlayerService.class));

        // A connected Wi-Fi network ends the outage.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The test expects getInstance to return a Home other than the first, and a tap on it to
        // play again.
        assertNotSame(home, HomeActivity.getInstance());
        assertEquals("Pause", tap(host, HomeActivity.getInstance()));
    }
}
