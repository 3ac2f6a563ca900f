/*
 * Holds the schedule and upcoming lists given to newInstance and hands them to the single
 * now-playing tab built in onCreateView; the pager always has that one page. setSelection,
 * setTimer, updatePlayList and volumeChange only forward to the pager or the tab, so onCreateView
 * must have run first, or those fields are still null.
 */
package com.melbedex.radiolite.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbedex.radiolite.R;
import com.melbedex.radiolite.model.RadioScheduleModel;
import com.melbedex.radiolite.model.RadioUpcomingModel;

import java.util.List;

/**
 * Home's content: a view pager whose page is the now-playing tab. HomeActivity's calls are
 * handed on to that tab.
 */
public class HomeFragment extends Fragment {

    /**
     * Set by newInstance and read once in onCreateView to build the tab.
     */
    private List<RadioScheduleModel> mRadioScheduleModelList;
    private List<RadioUpcomingModel> mRadioUpcomingModelList;
    private ViewPager mViewPager;
    private ViewPagerNowPlayingTab mNowPlayingTab;

    public static HomeFragment newInstance(List<RadioScheduleModel> radioScheduleModelList,
                                           List<RadioUpcomingModel> radioUpcomingModelList) {
        HomeFragment fragment = new HomeFragment();
        fragment.mRadioScheduleModelList = radioScheduleModelList;
        fragment.mRadioUpcomingModelList = radioUpcomingModelList;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // A new tab is built on each onCreateView, and the adapter returns this same instance for
        // its only page.
        mNowPlayingTab = ViewPagerNowPlayingTab.newInstance(mRadioScheduleModelList, mRadioUpcomingModelList);
        mViewPager = view.findViewById(R.id.viewPager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mNowPlayingTab;
            }

            @Override
            public int getCount() {
                // Exactly one page, the now-playing tab.
                return 1;
            }
        });
        return view;
    }

    public void setSelection(int position) {
        // With a single page, any position ends up on page 0.
        mViewPager.setCurrentItem(position);
    }

    public void setTimer() {
        mNowPlayingTab.setTimer();
    }

    public void updatePlayList(List<RadioUpcomingModel> radioUpcomingModelList) {
        mNowPlayingTab.updatePlayList(radioUpcomingModelList);
    }

    public void volumeChange() {
        mNowPlayingTab.volumeChange();
    }
}
