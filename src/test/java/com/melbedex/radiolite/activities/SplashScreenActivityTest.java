/*
 * Runs the splash screen against a MockWebServer, which APIClient's base URL property points every
 * client at. The dispatcher serves a Host.schedule body for each path listed in files, and 404
 * otherwise. Each launch first sets the default time zone, which picks the schedule file
 * requested. The tests cover the file names, the single retry after a failed answer, a refused
 * connection, and waiting for the network before fetching.
 */
package com.melbedex.radiolite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.melbedex.radiolite.Host;
import com.melbedex.radiolite.R;
import com.melbedex.radiolite.fragments.ViewPagerNowPlayingTab;
import com.melbedex.radiolite.services.MediaPlayerService;
import com.melbedex.radiolite.services.UpdateProgramNamesService;
import com.melbedex.radiolite.webservices.APIClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private final MockWebServer server = new MockWebServer();
    /** The schedule files that the server has: path, and the show on air today. */
    private final Map<String, String> files = new HashMap<>();
    /**
     * The JVM-wide default zone, saved because launch changes it and tearDown must put it back for
     * later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Host host;

    @Before
    public void setUp() throws Exception {
        Host.newProcess(HomeActivity.class, ViewPagerNowPlayingTab.class);
        host = new Host().serve(MediaPlayerService.class).serve(UpdateProgramNamesService.class);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths arrive with their leading slash, which is how the keys in files are
                // written.
                String show = files.get(request.getPath());
                return show == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(Host.schedule(show, show + " next"));
            }
        });
        server.start();
        // server.url("/") ends in a slash, as a Retrofit base URL must.
        System.setProperty(APIClient.BASE_URL_PROPERTY, server.url("/").toString());
    }

    @After
    public void tearDown() throws IOException {
        // Clearing the property sends later tests back to the real base URLs.
        System.clearProperty(APIClient.BASE_URL_PROPERTY);
        TimeZone.setDefault(zone);
        server.shutdown();
    }

    private ActivityController<SplashScreenActivity> launch(String zoneId) {
        // The zone is set before setup so that the launch sees it.
        TimeZone.setDefault(TimeZone.getTimeZone(zoneId));
        return Robolectric.buildActivity(SplashScreenActivity.class).setup();
    }

    private HomeActivity openedHome() throws Exception {
        // Responses arrive on OkHttp threads, and APIClient posts callbacks to the main looper, so
        // this polls and idles until Home has been started.
        assertTrue(host.idleUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null));
        return host.startNextActivity();
    }

    private static String programName(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.programNameTextView)).getText().toString();
    }

    @Test
    public void launchFetchesTheZonesScheduleAndOpensHome() throws Exception {
        files.put("/schedule5_30.json", "Zone Show");
        SplashScreenActivity splash = launch("GMT+05:30").get();
        HomeActivity home = openedHome();
        // The first request recorded is the one for this zone's file.
        assertEquals("/schedule5_30.json", server.takeRequest().getPath());
        assertTrue(splash.isFinishing());
        assertEquals("Zone Show", programName(home));
        assertEquals("Next: Zone Show next", ((TextView) home.findViewById(R.id.nextProgramTextView)).getText().toString());
    }

    @Test
    public void scheduleFileNameFollowsTheZoneOffset() throws Exception {
        // A whole-hour offset gives the signed hour alone, as with -5, 10 or 0; other offsets add
        // the minutes after an underscore, as with 5_45.
        String[][] cases = {{"GMT-05:00", "/schedule-5.json"}, {"GMT+10:00", "/schedule10.json"},
                {"UTC", "/schedule0.json"}, {"GMT+05:45", "/schedule5_45.json"}};
        for (String[] c : cases) {
            files.put(c[1], "Show");
            ActivityController<SplashScreenActivity> splash = launch(c[0]);
            // The five-second limit fails a missing request instead of hanging, and the zone id
            // labels the failure.
            assertEquals(c[0], c[1], server.takeRequest(5, TimeUnit.SECONDS).getPath());
            openedHome();
            // Destroying each splash screen before the next launch keeps only one alive at a time.
            splash.destroy();
        }
    }

    @Test
    public void aNon200AnswerRetriesMinusFiveOnce() throws Exception {
        // Only the fallback file exists, so the zone's own request gets 404 and the retry asks for
        // schedule-5.json.
        files.put("/schedule-5.json", "Fallback Show");
        launch("GMT+10:00");
        assertEquals("Fallback Show", programName(openedHome()));
        assertEquals("/schedule10.json", server.takeRequest().getPath());
        assertEquals("/schedule-5.json", server.takeRequest().getPath());

        // When the retry fails too, Home opens all the same, with the bundled schedule.
        files.clear();
        launch("GMT+10:00");
        assertFalse(programName(openedHome()).isEmpty());
        // Two launches of two requests each: the failed retry is not retried again.
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void aRefusedConnectionGoesOnWithoutSchedule() throws Exception {
        // Shutting the server down before launch makes every connection fail.
        server.shutdown();
        launch("UTC");
        HomeActivity home = openedHome();
        assertFalse(programName(home).isEmpty());
    }

    @Test
    public void withoutNetworkItWaitsAndStartsAgainWhenItComesBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash screen neither sends a request nor starts Home.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        files.put("/schedule0.json", "Back Show");
        launch("UTC");
        host.idle();
        assertEquals(0, server.getRequestCount());
        assertNull(shadowOf(host.app).peekNextStartedActivity());

        // A broadcast while still offline brings up a dialog that cannot be cancelled.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        // Back online, the next broadcast starts the fetch, dismisses the dialog and leads on to
        // Home.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HomeActivity home = openedHome();
        assertFalse(dialog.isShowing());
        assertEquals("Back Show", programName(home));
    }
}
