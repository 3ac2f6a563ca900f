package com.melbedex.radiolite.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.melbedex.radiolite.Host;
import com.melbedex.radiolite.R;
import com.melbedex.radiolite.fragments.ViewPagerNowPlayingTab;
import com.melbedex.radiolite.services.MediaPlayerService;
import com.melbedex.radiolite.services.UpdateProgramNamesService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Host.newProcess(HomeActivity.class, ViewPagerNowPlayingTab.class);
        host = new Host().serve(MediaPlayerService.class).serve(UpdateProgramNamesService.class);
    }

    @Test
    public void showsTheBundledProgramOnAir() throws Exception {
        new HomeActivity().navigate(host.app, null, null, "http://127.0.0.1/stream");
        HomeActivity home = host.startNextActivity();
        TextView name = home.findViewById(R.id.programNameTextView);
        System.out.println("NAME " + name.getText());
        System.out.println("TIME " + ((TextView) home.findViewById(R.id.programTimeTextView)).getText());
        System.out.println("NEXT " + ((TextView) home.findViewById(R.id.nextProgramTextView)).getText());
        assertEquals(View.VISIBLE, home.findViewById(R.id.labelNowPlaying).getVisibility());
    }
}
