/*
 * Checks Home's volume arc, volume keys, drawer and back handling under Robolectric. The arc maps
 * a touch angle, measured clockwise from 12 o'clock, to the music stream's volume and shows a
 * percent label only while touched. The volume keys redraw the arc from the stream's volume but
 * return false, so the system still gets them. Drawer tests open the drawer through the toolbar
 * toggle, click an item, then run settle so the slide animation finishes before the drawer's state
 * is read.
 */
package com.melbedex.radiolite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbedex.radiolite.AppController;
import com.melbedex.radiolite.Host;
import com.melbedex.radiolite.R;
import com.melbedex.radiolite.fragments.ViewPagerNowPlayingTab;
import com.melbedex.radiolite.services.MediaPlayerService;
import com.melbedex.radiolite.services.UpdateProgramNamesService;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VolumeAndDrawerTest {

    private Host host;
    private HomeActivity home;
    private AudioManager audio;
    private DrawerLayout drawer;

    @Before
    public void setUp() throws Exception {
        Host.newProcess(HomeActivity.class, ViewPagerNowPlayingTab.class);
        host = new Host().serve(MediaPlayerService.class).serve(UpdateProgramNamesService.class);
        new HomeActivity().navigate(host.app, HomeActivityTest.schedule("Day Show"), null, AppController.STREAMING_URL);
        // Home is started from the intent navigate leaves on the application.
        home = host.startNextActivity();
        // The app's own AudioManager: Robolectric keeps the volumes per instance.
        audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        drawer = home.findViewById(R.id.drawer_layout);
    }

    /**
     * Sends one single-pointer event at the current uptime, with down and event time equal and no
     * meta state.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aTouchOnTheArcSetsTheMusicVolume() {
        View seekArc = home.findViewById(R.id.seekArc);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 3 o'clock is a quarter of the way round from 12.
        touch(seekArc, MotionEvent.ACTION_DOWN, seekArc.getWidth(), seekArc.getHeight() / 2f);
        // For a max of 15, 3 o'clock expects round(3.75) = 4 and 6 o'clock round(7.5) = 8.
        assertEquals(Math.round(max / 4f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 6 o'clock is half way.
        touch(seekArc, MotionEvent.ACTION_MOVE, seekArc.getWidth() / 2f, seekArc.getHeight());
        assertEquals(Math.round(max / 2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theVolumePercentShowsOnlyWhileTheArcIsDragged() {
        View seekArc = home.findViewById(R.id.seekArc);
        TextView volView = home.findViewById(R.id.volView);
        // 9 o'clock is three quarters of the way round.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For a max of 15 this is round(11.25) = 11, and the label below reads (int) (11 / 15 *
        // 100) = 73, so "Vol 73%".
        int volume = Math.round(max * 3 / 4f);
        touch(seekArc, MotionEvent.ACTION_DOWN, 0, seekArc.getHeight() / 2f);
        assertEquals(View.VISIBLE, volView.getVisibility());
        assertEquals("Vol " + (int) (volume / (float) max * 100) + "%", volView.getText().toString());
        touch(seekArc, MotionEvent.ACTION_UP, 0, seekArc.getHeight() / 2f);
        // Lifting the finger hides the label entirely.
        assertEquals(View.GONE, volView.getVisibility());
    }

    @Test
    public void theVolumeKeysMoveTheArcToTheStreamsVolume() {
        View seekArc = home.findViewById(R.id.seekArc);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // Returning false means Home leaves the key to the system while still redrawing the arc.
        assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        org.robolectric.shadows.ShadowCanvas c = Host.drawn(seekArc);
        // Arc 1 is the second arc drawn on the canvas; at full volume it sweeps the whole 360
        // degrees.
        assertEquals(360f, Host.drawn(seekArc).getDrawnArc(1).sweepAngle, 0.01f);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        assertFalse(home.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // At volume 0 the same arc sweeps nothing.
        assertEquals(0f, Host.drawn(seekArc).getDrawnArc(1).sweepAngle, 0.01f);
    }

    @Test
    public void theVolumeKeysStillGoToTheSystemWhenHomeOpenedWithoutNetwork() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next Home open as if offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new HomeActivity().navigate(host.app, HomeActivityTest.schedule("Day Show"), null, AppController.STREAMING_URL);
        HomeActivity offline = host.startNextActivity();
        // Even offline, both keys return false without throwing.
        assertFalse(offline.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(offline.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }

    /** Lets the drawer's slide run: the host draws the frames that scroll it. */
    private void settle() {
        // Each round advances time by one second, then has the drawer compute its scroll, so the
        // slide can reach its end within three rounds.
        for (int i = 0; i < 3; i++) {
            host.idleFor(Duration.ofSeconds(1));
            drawer.computeScroll();
        }
    }

    private void openDrawer() {
        ArrayList<View> toggle = new ArrayList<>();
        // The toggle is found by its content description, the drawer_open string, since it carries
        // no id here.
        home.findViewById(R.id.toolbar_home_main_custom).findViewsWithText(toggle, home.getString(R.string.drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toggle.get(0).performClick();
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    private void choose(int position) {
        openDrawer();
        ListView items = home.findViewById(R.id.drawerList);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        settle();
        // Choosing an item must also close the drawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theDrawerItemsOpenWhatTheyName() throws Exception {
        choose(0);
        assertEquals(0, ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());

        choose(1);
        Intent rate = shadowOf(host.app).getNextStartedActivity();
        // Item 1 first tries the store's market: link.
        assertEquals(Uri.parse("market://details?id=com.melbedex.radiolite"), rate.getData());
        // Where nothing handles market:, the store's web page opens.
        shadowOf(host.app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melbedex.radiolite"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web intent gets a resolver, so the market: intent still fails while the browser
        // link can open.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(web, browser);
        choose(1);
        assertEquals(web.getData(), shadowOf(host.app).getNextStartedActivity().getData());
        // Turned back off so later starts need no resolver.
        shadowOf(host.app).checkActivities(false);

        choose(2);
        VisitWebsiteActivity website = host.startNextActivity();
        // Item 2 opens a web view loaded with the site's address.
        assertEquals(AppController.WEBSITE_URL, shadowOf((WebView) website.findViewById(R.id.webView)).getLastLoadedUrl());

        choose(3);
        ShadowActivity.IntentForResult timer = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Timer_Activity.class.getName(), timer.intent.getComponent().getClassName());
        // Item 3 opens the timer screen for a result with request code 1.
        assertEquals(1, timer.requestCode);

        openDrawer();
        // The drawer's own close view also closes it.
        home.findViewById(R.id.navigationClose).performClick();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backClosesAnOpenDrawerElseSendsTheAppHome() {
        openDrawer();
        // Back with the drawer open only closes the drawer; with it closed, Back launches the home
        // screen.
        home.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        assertTrue(shadowOf(host.app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        openDrawer();
        // The back key behaves the same and reports it consumed the event.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(host.app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Sending the app home leaves Home running rather than finishing it.
        assertFalse(home.isFinishing());
    }
}
