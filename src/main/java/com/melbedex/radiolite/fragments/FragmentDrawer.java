/*
 * Fills the drawer list from the nav_drawer_labels array and relays taps to two callbacks. The
 * listener set through setDrawerListener gets the tapped row's position once the drawer starts
 * closing. The host activity must implement OnNavigationDrawerCloseClick for the close button.
 * setUp has to run before any row is tapped, since it supplies the drawer layout and container
 * view that the tap handler closes.
 */
package com.melbedex.radiolite.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melbedex.radiolite.R;

/**
 * The navigation drawer: home, rate the app, visit website and sleep timer, in that order, and a
 * close button.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Both are set only by setUp and stay null until it runs.
     */
    private DrawerLayout mDrawerLayout;
    private View containerView;
    /**
     * Must be set before any tap, because the item handler calls it without a null check.
     */
    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ListView drawerList = layout.findViewById(R.id.drawerList);
        drawerList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.nav_drawer_labels)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer starts closing before the listener runs; the position passed on
                // follows the order of the label array.
                mDrawerLayout.closeDrawer(containerView);
                drawerListener.onDrawerItemSelected(view, position);
            }
        });
        // The host activity is cast to OnNavigationDrawerCloseClick, so an activity that does not
        // implement it throws ClassCastException on this click.
        layout.findViewById(R.id.navigationClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((OnNavigationDrawerCloseClick) getActivity()).onNavigationCloseClick();
            }
        });
        return layout;
    }

    /**
     * Puts the drawer toggle on the toolbar, so that its navigation button opens the drawer.
     */
    public void setUp(Activity activity, int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = activity.findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(drawerToggle);
        // Brings the toggle's toolbar icon into step with whether the drawer is open right now.
        drawerToggle.syncState();
    }

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public interface OnNavigationDrawerCloseClick {
        void onNavigationCloseClick();
    }
}
