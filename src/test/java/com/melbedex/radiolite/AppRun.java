/*
 * Runs the real launch flow under Robolectric. Host binds both services ahead, and the splash
 * screen is set up. Once the splash screen has started another activity, that activity is built as
 * HomeActivity, and its labels and drawer items are printed.
 */
package com.melbedex.radiolite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melbedex.radiolite.activities.HomeActivity;
import com.melbedex.radiolite.activities.SplashScreenActivity;
import com.melbedex.radiolite.services.MediaPlayerService;
import com.melbedex.radiolite.services.UpdateProgramNamesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (start.sh, not part of the test suite): launches SplashScreenActivity, does the
 * host's part, and prints what the Home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void start() throws Exception {
        Host host = new Host().serve(MediaPlayerService.class).serve(UpdateProgramNamesService.class);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The schedule fetch answers on an OkHttp thread, so idleUntil polls and idles the main
        // looper, giving up after about ten seconds (1000 rounds of 10 ms).
        assertTrue("the splash screen did not open Home",
                host.idleUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null));
        HomeActivity home = host.startNextActivity();

        StringBuilder screen = new StringBuilder("\n== Home ==\n");
        // A hidden now-playing label prints as a placeholder instead of its stale text.
        screen.append(home.findViewById(R.id.labelNowPlaying).getVisibility() == View.VISIBLE
                ? text(home, R.id.labelNowPlaying) : "(nothing on air)").append('\n');
        screen.append("  ").append(text(home, R.id.programNameTextView)).append('\n');
        screen.append("  ").append(text(home, R.id.programTimeTextView)).append('\n');
        screen.append(text(home, R.id.nextProgramTextView)).append('\n');
        screen.append(text(home, R.id.playPauseText)).append("\n== Drawer ==\n");
        ListView drawer = home.findViewById(R.id.drawerList);
        // Each drawer entry prints through its item's toString, numbered from 0.
        for (int i = 0; i < drawer.getCount(); i++) {
            screen.append(i).append(". ").append(drawer.getItemAtPosition(i)).append('\n');
        }
        System.out.println(screen);
    }

    private static CharSequence text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText();
    }
}
