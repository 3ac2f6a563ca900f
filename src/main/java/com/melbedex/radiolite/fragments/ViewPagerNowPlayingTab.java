/*
 * Shows the radio's current and next program, a volume arc tied to the device music stream, a
 * play/pause control, a web page and a sleep-timer countdown in one pager tab. The program labels
 * come from the upcoming list given to newInstance or updatePlayList when it has entries.
 * Otherwise today's events are matched against the clock, first from the static API schedule and,
 * if that is empty, from a schedule.json asset. A schedule match saves the now-playing title
 * through SharedPrefsUtils, and a matched day with no current event saves an empty one. Play/pause
 * clicks go to the host activity, which must implement PlayPauseListener, and Timer_Service
 * broadcasts drive the countdown label.
 */
package com.melbedex.radiolite.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melbedex.radiolite.AppController;
import com.melbedex.radiolite.R;
import com.melbedex.radiolite.customviews.PlayPauseButton;
import com.melbedex.radiolite.customviews.ProgressArc;
import com.melbedex.radiolite.customviews.SeekArc;
import com.melbedex.radiolite.interfaces.App_pause;
import com.melbedex.radiolite.interfaces.PlayPauseListener;
import com.melbedex.radiolite.interfaces.UpdatePlayListListener;
import com.melbedex.radiolite.interfaces.VolumeControllerListener;
import com.melbedex.radiolite.model.RadioScheduleEvent;
import com.melbedex.radiolite.model.RadioScheduleModel;
import com.melbedex.radiolite.model.RadioUpcomingModel;
import com.melbedex.radiolite.services.Timer_Service;
import com.melbedex.radiolite.utils.SharedPrefsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View pager Now Playing fragment.
 */
@SuppressLint("SimpleDateFormat")
public class ViewPagerNowPlayingTab extends Fragment implements UpdatePlayListListener,
        VolumeControllerListener {

    /**
     * Volume arc whose range is the music stream's volume steps; dragging it sets the device
     * volume directly.
     */
    private SeekArc seekArc;
    /**
     * Only handed, with the button, the volume arc and the label, to the host's playPauseClick;
     * nothing else here touches it.
     */
    private ProgressArc progressArc;
    private PlayPauseButton mPlayPauseButton;
    private TextView mNextProgramTextView;
    private TextView mProgramNameTextView;
    /**
     * Shows "start   -   end" for the current show, written only when both times are non-null.
     */
    private TextView mProgramTimeTextView;
    /**
     * Sleep-timer countdown label, filled by broadcastReceiver.
     */
    private TextView running_time;
    /**
     * The "now playing" heading, made visible only while a current show is known.
     */
    private TextView mTextNowPlaying;
    private TextView mPlayPauseText;
    /**
     * Volume percentage, visible only while the arc is being dragged.
     */
    private TextView volView;
    private WebView mTimeZoneWebView;
    /**
     * Every branch that fills the program labels sets this to GONE, and nothing here makes it
     * visible again.
     */
    private View mInvisibleLayout;
    /**
     * Set before the view is built; when it has entries, index 0 is taken as the current show and
     * index 1 as the next one.
     */
    private List<RadioUpcomingModel> mRadioUpcomingModelList;
    private AudioManager mAudioManager;
    /**
     * Host activity, set in onAttach and null after onDetach.
     */
    private PlayPauseListener playPauseListener;

    /**
     * Static, so a schedule set through any instance is seen by every instance and outlives the
     * fragment.
     */
    private static List<RadioScheduleModel> mRadioScheduleModelListFromAPI;
    /**
     * Static schedule parsed from the schedule.json asset, filled only while the API schedule is
     * null or empty.
     */
    private static List<RadioScheduleModel> mRadioScheduleModelList;

    /**
     * Stores both lists on the new fragment before it is attached; a null or empty schedule leaves
     * the static API schedule as it was, so an earlier one keeps being used.
     */
    public static ViewPagerNowPlayingTab newInstance(List<RadioScheduleModel> radioScheduleModelList,
                                                     List<RadioUpcomingModel> radioUpcomingModelList) {
        ViewPagerNowPlayingTab fragment = new ViewPagerNowPlayingTab();
        fragment.setRadioUpcomingModelList(radioUpcomingModelList);
        if (radioScheduleModelList != null && radioScheduleModelList.size() > 0) {
            fragment.setRadioScheduleModelListFromAPI(radioScheduleModelList);
        }
        return fragment;
    }

    public void setRadioUpcomingModelList(List<RadioUpcomingModel> radioUpcomingModelList) {
        this.mRadioUpcomingModelList = radioUpcomingModelList;
    }

    /**
     * Writes the static field for all instances; null or empty input is ignored rather than
     * clearing it.
     */
    public void setRadioScheduleModelListFromAPI(List<RadioScheduleModel> radioScheduleModelList) {
        if (radioScheduleModelList != null && radioScheduleModelList.size() > 0)
            ViewPagerNowPlayingTab.mRadioScheduleModelListFromAPI = radioScheduleModelList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity here and unregistered in onDestroy, so countdown broadcasts
        // arrive between those two calls.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(
                Timer_Service.str_receiver));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_pager_now_playing_tab, container, false);
        seekArc = view.findViewById(R.id.seekArc);
        progressArc = view.findViewById(R.id.progressArc);
        mPlayPauseButton = view.findViewById(R.id.play_pause_view);
        mPlayPauseText = view.findViewById(R.id.playPauseText);
        volView = view.findViewById(R.id.volView);
        mNextProgramTextView = view.findViewById(R.id.nextProgramTextView);
        mTextNowPlaying = view.findViewById(R.id.labelNowPlaying);
        mProgramNameTextView = view.findViewById(R.id.programNameTextView);
        mProgramTimeTextView = view.findViewById(R.id.programTimeTextView);
        running_time = view.findViewById(R.id.running_time);
        mInvisibleLayout = view.findViewById(R.id.invisibleLayout);

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // The arc's range equals the stream's volume steps one to one, so its progress can be
        // passed straight to setStreamVolume.
        seekArc.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekArc.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Bold, applied on top of the Roboto Regular asset.
        mTextNowPlaying.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.BOLD);
        mNextProgramTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.BOLD);

        mTimeZoneWebView = view.findViewById(R.id.webView_timeZone);
        // Enable Javascript
        WebSettings webSettings = mTimeZoneWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mTimeZoneWebView.setHorizontalScrollBarEnabled(false);
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        mTimeZoneWebView.setWebViewClient(new WebViewClient());
        mTimeZoneWebView.loadUrl(AppController.WEBVIEW_URL);

        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // Flags of 0 change the volume without showing the system volume panel or playing
                // a sound.
                mAudioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC, // Stream type
                        progress, // Index
                        0 // Flags
                );
                // The percentage divides the progress by the stream's maximum, the arc's own. For
                // example, with a maximum of 15, progress 9 shows 60% and progress 15 shows 100%.
                volView.setText(getString(R.string.label_vol) + " " + (int) (progress / (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100) + "%");
            }

            // Shows the percentage label only for the length of a drag.
            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
                volView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                volView.setVisibility(View.GONE);
            }
        });

        // Only forwards the views; what play and pause do, and how these views change, is up to
        // the host activity.
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPauseListener.playPauseClick(mPlayPauseButton, progressArc, seekArc, mPlayPauseText);
            }
        });


        // The upcoming list wins over any schedule: when it has entries, no schedule is consulted.
        if (mRadioUpcomingModelList != null && mRadioUpcomingModelList.size() > 0) {
            // The next label is written only when a second entry with a title exists; otherwise it
            // is left unchanged.
            if (mRadioUpcomingModelList.size() > 1) {
                if (mRadioUpcomingModelList.get(1).getShowTitle() != null) {
                    String nextTxt = getString(R.string.label_next) + mRadioUpcomingModelList.get(1).getShowTitle();
                    mNextProgramTextView.setText(nextTxt);
                }
            }
            if (mRadioUpcomingModelList.get(0).getShowTitle() != null) {
                mInvisibleLayout.setVisibility(View.GONE);
                mTextNowPlaying.setVisibility(View.VISIBLE);
                mProgramNameTextView.setText(mRadioUpcomingModelList.get(0).getShowTitle());
                if (mRadioUpcomingModelList.get(0).getShowTime() != null && mRadioUpcomingModelList.get(0).getShowTimeEnd() != null) {
                    mInvisibleLayout.setVisibility(View.GONE);
                    mProgramTimeTextView.setText(mRadioUpcomingModelList.get(0).getShowTime() + "   -   " + mRadioUpcomingModelList.get(0).getShowTimeEnd());
                }
                // Saves the title behind the now-playing prefix string, the same way the schedule
                // branches do.
                SharedPrefsUtils.setNowPlayingTitle(getActivity(), getString(R.string.label_now_playing_on_radio) + mRadioUpcomingModelList.get(0).getShowTitle());
            } else {
                // A first entry without a title hides the heading and leaves the name and time
                // text untouched.
                mInvisibleLayout.setVisibility(View.GONE);
                mTextNowPlaying.setVisibility(View.GONE);
            }
        } else {
            // Falls back to the static API schedule, matching today's day name and the clock time
            // against each event.
            if (mRadioScheduleModelListFromAPI != null && mRadioScheduleModelListFromAPI.size() > 0) {
                // Uses the device's default time zone, so schedule times are read as local time.
                Calendar c = getCalendar();
                int day = c.get(Calendar.DAY_OF_WEEK);
                String dayName = calculateDay(day);
                List<RadioScheduleEvent> radioScheduleEventList;
                // Formatting the clock as "HH:mm" and parsing it again drops seconds and the date,
                // so at 14:37:52 the value is "14:37", compared on the same base day as the event
                // times.
                String timeParm = new SimpleDateFormat("HH:mm").format(c.getTime());
                boolean isNowPlaying = false;
                for (RadioScheduleModel radioScheduleModel : mRadioScheduleModelListFromAPI) {
                    // Day names are compared ignoring case, so "monday" in the data matches
                    // "Monday" from calculateDay.
                    if (radioScheduleModel.getDay().equalsIgnoreCase(dayName)) {
                        radioScheduleEventList = radioScheduleModel.getEvents();
                        boolean isRunning = false;
                        // Later matches overwrite earlier ones, so when events overlap, the last
                        // match in list order is the one shown.
                        for (RadioScheduleEvent radioScheduleEvent : radioScheduleEventList) {
                            String start_time = radioScheduleEvent.getShowTime();
                            String end_time = radioScheduleEvent.getShowTimeEnd();
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                            try {
                                // A ParseException on any of the three times skips only this
                                // event; if it follows a match, isRunning stays set and the next
                                // event that parses becomes the "next" label.
                                Date startDate = format.parse(start_time);
                                Date endDate = format.parse(end_time);
                                Date currentDate = format.parse(timeParm);
                                // Both differences are in milliseconds; with start "22:00", end
                                // "23:30" and now "23:45", stopDiff is -900,000, so the event
                                // counts as over.
                                long startDiff = currentDate.getTime() - startDate.getTime();
                                long stopDiff = endDate.getTime() - currentDate.getTime();
                                // The event that follows a matching one in list order becomes the
                                // "next" label. A match that is the last event of the day
                                // leaves the next label empty.
                                if (isRunning) {
                                    isRunning = false;
                                    String nextTxt = getString(R.string.label_next) + radioScheduleEvent.getShowTitle();
                                    mNextProgramTextView.setText(nextTxt);
                                }
                                // Both bounds are inclusive, and all three times are parsed from
                                // "HH:mm" onto the same base day, so this compares times of day
                                // only. With start "09:00", end "10:00" and now "10:00",
                                // startDiff is 3,600,000 ms and stopDiff is 0, so the event still
                                // counts as playing. An event whose end is earlier than its start
                                // never matches.
                                if (startDiff >= 0 && stopDiff >= 0) {
                                    isNowPlaying = true;
                                    isRunning = true;
                                    // Cleared on each match; the following event in the list, if
                                    // any, fills it again on the next pass.
                                    mNextProgramTextView.setText("");
                                    mInvisibleLayout.setVisibility(View.GONE);
                                    mTextNowPlaying.setVisibility(View.VISIBLE);
                                    mProgramNameTextView.setText(radioScheduleEvent.getShowTitle());
                                    // Written on each match, so the saved title ends as the last
                                    // matching event's.
                                    SharedPrefsUtils.setNowPlayingTitle(getActivity(), getString(R.string.label_now_playing_on_radio) + radioScheduleEvent.getShowTitle());
                                    if (radioScheduleEvent.getShowTime() != null && radioScheduleEvent.getShowTimeEnd() != null) {
                                        mInvisibleLayout.setVisibility(View.GONE);
                                        mProgramTimeTextView.setText(radioScheduleEvent.getShowTime() + "   -   " + radioScheduleEvent.getShowTimeEnd());
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // Decided per matching day: no match there saves an empty title, while a
                        // match keeps the one written above.
                        if (isNowPlaying) {
                            mInvisibleLayout.setVisibility(View.GONE);
                            mTextNowPlaying.setVisibility(View.VISIBLE);
                        } else {
                            mInvisibleLayout.setVisibility(View.GONE);
                            mTextNowPlaying.setVisibility(View.GONE);
                            SharedPrefsUtils.setNowPlayingTitle(getActivity(), "");
                        }
                    }
                    // This runs for every schedule model. isNowPlaying is kept across the models,
                    // so the visibility left after the loop is the one set for today's day.
                    if (isNowPlaying) {
                        mInvisibleLayout.setVisibility(View.GONE);
                        mTextNowPlaying.setVisibility(View.VISIBLE);
                    } else {
                        mInvisibleLayout.setVisibility(View.GONE);
                        mTextNowPlaying.setVisibility(View.GONE);
                    }
                }
            } else if (mRadioScheduleModelListFromAPI != null && mRadioScheduleModelListFromAPI.size() >= 1) {
                mInvisibleLayout.setVisibility(View.GONE);
                mTextNowPlaying.setVisibility(View.GONE);
                SharedPrefsUtils.setNowPlayingTitle(getActivity(), "");
            } else {
                // Parses schedule.json into the static local list; that method only works while no
                // API schedule is set, which holds whenever this branch runs.
                setRadioScheduleModelListFromLocal();
                // Same matching as the API branch, with the same inclusive bounds and next-label
                // rule, applied to the asset schedule.
                if(mRadioScheduleModelList!=null && mRadioScheduleModelList.size()>0) {
                    Calendar c = getCalendar();
                    int day = c.get(Calendar.DAY_OF_WEEK);
                    String dayName = calculateDay(day);
                    List<RadioScheduleEvent> radioScheduleEventList;
                    String timeParm = new SimpleDateFormat("HH:mm").format(c.getTime());
                    boolean isNowPlaying = false;
                    for (RadioScheduleModel radioScheduleModel : mRadioScheduleModelList) {
                        if (radioScheduleModel.getDay().equalsIgnoreCase(dayName)) {
                            radioScheduleEventList = radioScheduleModel.getEvents();
                            boolean isRunning = false;
                            for (RadioScheduleEvent radioScheduleEvent : radioScheduleEventList) {
                                String start_time = radioScheduleEvent.getShowTime();
                                String end_time = radioScheduleEvent.getShowTimeEnd();
                                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                                try {
                                    Date startDate = format.parse(start_time);
                                    Date endDate = format.parse(end_time);
                                    Date currentDate = format.parse(timeParm);
                                    long startDiff = currentDate.getTime() - startDate.getTime();
                                    long stopDiff = endDate.getTime() - currentDate.getTime();
                                    if (isRunning) {
                                        isRunning = false;
                                        String nextTxt = getString(R.string.label_next) + radioScheduleEvent.getShowTitle();
                                        mNextProgramTextView.setText(nextTxt);
                                    }
                                    if (startDiff >= 0 && stopDiff >= 0) {
                                        isNowPlaying = true;
                                        isRunning = true;
                                        mNextProgramTextView.setText("");
                                        mInvisibleLayout.setVisibility(View.GONE);
                                        mTextNowPlaying.setVisibility(View.VISIBLE);
                                        mProgramNameTextView.setText(radioScheduleEvent.getShowTitle());
                                        SharedPrefsUtils.setNowPlayingTitle(getActivity(), getString(R.string.label_now_playing_on_radio) + radioScheduleEvent.getShowTitle());
                                        if (radioScheduleEvent.getShowTime() != null && radioScheduleEvent.getShowTimeEnd() != null) {
                                            mInvisibleLayout.setVisibility(View.GONE);
                                            mProgramTimeTextView.setText(radioScheduleEvent.getShowTime() + "   -   " + radioScheduleEvent.getShowTimeEnd());
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (isNowPlaying) {
                                mInvisibleLayout.setVisibility(View.GONE);
                                mTextNowPlaying.setVisibility(View.VISIBLE);
                            } else {
                                mInvisibleLayout.setVisibility(View.GONE);
                                mTextNowPlaying.setVisibility(View.GONE);
                                SharedPrefsUtils.setNowPlayingTitle(getActivity(), "");
                            }
                        }
                        if (isNowPlaying) {
                            mInvisibleLayout.setVisibility(View.GONE);
                            mTextNowPlaying.setVisibility(View.VISIBLE);
                        } else {
                            mInvisibleLayout.setVisibility(View.GONE);
                            mTextNowPlaying.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // No schedule from either source: the heading is hidden and the saved title is
                    // set to an empty string.
                    mInvisibleLayout.setVisibility(View.GONE);
                    mTextNowPlaying.setVisibility(View.GONE);
                    SharedPrefsUtils.setNowPlayingTitle(getActivity(), "");
                }
            }
        }
        return view;
    }

    /**
     * Returning true from shouldOverrideUrlLoading tells the WebView the host handled the
     * navigation, so the WebView does not load the link itself.
     */
    public class MyChromeClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return true;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so the click handler can call playPauseListener without a type
        // check.
        if (context instanceof PlayPauseListener) {
            playPauseListener = (PlayPauseListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement PlayPauseListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        playPauseListener = null;
    }

    @Override
    public void updatePlayList(List<RadioUpcomingModel> radioUpcomingModelList) {
        if (radioUpcomingModelList != null && radioUpcomingModelList.size() > 0) {
            if (radioUpcomingModelList.size() > 1) {
                if (radioUpcomingModelList.get(1).getShowTitle() != null) {
                    String nextTxt = getString(R.string.label_next) + radioUpcomingModelList.get(1).getShowTitle();
                    mNextProgramTextView.setText(nextTxt);
                }
            }
            // Unlike onCreateView, this upcoming branch neither hides mInvisibleLayout nor saves
            // the now-playing title.
            if (radioUpcomingModelList.get(0).getShowTitle() != null) {
                mTextNowPlaying.setVisibility(View.VISIBLE);
                mProgramNameTextView.setText(radioUpcomingModelList.get(0).getShowTitle());
                if (radioUpcomingModelList.get(0).getShowTime() != null && radioUpcomingModelList.get(0).getShowTimeEnd() != null) {
                    mProgramTimeTextView.setText(radioUpcomingModelList.get(0).getShowTime() + "   -   " + radioUpcomingModelList.get(0).getShowTimeEnd());
                }
            } else {
                mTextNowPlaying.setVisibility(View.GONE);
            }
        } else {
            // The schedule fallbacks below repeat onCreateView's matching step for step, including
            // the saved-title updates.
            if (mRadioScheduleModelListFromAPI != null && mRadioScheduleModelListFromAPI.size() > 0) {
                Calendar c = getCalendar();
                int day = c.get(Calendar.DAY_OF_WEEK);
                String dayName = calculateDay(day);
                List<RadioScheduleEvent> radioScheduleEventList;
                String timeParm = new SimpleDateFormat("HH:mm").format(c.getTime());
                boolean isNowPlaying = false;
                for (RadioScheduleModel radioScheduleModel : mRadioScheduleModelListFromAPI) {
                    if (radioScheduleModel.getDay().equalsIgnoreCase(dayName)) {
                        radioScheduleEventList = radioScheduleModel.getEvents();
                        boolean isRunning = false;
                        for (RadioScheduleEvent radioScheduleEvent : radioScheduleEventList) {
                            String start_time = radioScheduleEvent.getShowTime();
                            String end_time = radioScheduleEvent.getShowTimeEnd();
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                            try {
                                Date startDate = format.parse(start_time);
                                Date endDate = format.parse(end_time);
                                Date currentDate = format.parse(timeParm);
                                long startDiff = currentDate.getTime() - startDate.getTime();
                                long stopDiff = endDate.getTime() - currentDate.getTime();
                                if (isRunning) {
                                    isRunning = false;
                                    String nextTxt = getString(R.string.label_next) + radioScheduleEvent.getShowTitle();
                                    mNextProgramTextView.setText(nextTxt);
                                }
                                if (startDiff >= 0 && stopDiff >= 0) {
                                    isNowPlaying = true;
                                    isRunning = true;
                                    mNextProgramTextView.setText("");
                                    mInvisibleLayout.setVisibility(View.GONE);
                                    mTextNowPlaying.setVisibility(View.VISIBLE);
                                    mProgramNameTextView.setText(radioScheduleEvent.getShowTitle());
                                    SharedPrefsUtils.setNowPlayingTitle(getActivity(), getString(R.string.label_now_playing_on_radio) + radioScheduleEvent.getShowTitle());
                                    if (radioScheduleEvent.getShowTime() != null && radioScheduleEvent.getShowTimeEnd() != null) {
                                        mInvisibleLayout.setVisibility(View.GONE);
                                        mProgramTimeTextView.setText(radioScheduleEvent.getShowTime() + "   -   " + radioScheduleEvent.getShowTimeEnd());
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        if (isNowPlaying) {
                            mInvisibleLayout.setVisibility(View.GONE);
                            mTextNowPlaying.setVisibility(View.VISIBLE);
                        } else {
                            mInvisibleLayout.setVisibility(View.GONE);
                            mTextNowPlaying.setVisibility(View.GONE);
                            SharedPrefsUtils.setNowPlayingTitle(getActivity(), "");
                        }
                    }
                    if (isNowPlaying) {
                        mInvisibleLayout.setVisibility(View.GONE);
                        mTextNowPlaying.setVisibility(View.VISIBLE);
                    } else {
                        mInvisibleLayout.setVisibility(View.GONE);
                        mTextNowPlaying.setVisibility(View.GONE);
                    }
                }
            } else if (mRadioScheduleModelListFromAPI != null && mRadioScheduleModelListFromAPI.size() >= 1) {
                mInvisibleLayout.setVisibility(View.GONE);
                mTextNowPlaying.setVisibility(View.GONE);
                SharedPrefsUtils.setNowPlayingTitle(getActivity(), "");
            } else {
                setRadioScheduleModelListFromLocal();
                if(mRadioScheduleModelList!=null && mRadioScheduleModelList.size()>0) {
                    Calendar c = getCalendar();
                    int day = c.get(Calendar.DAY_OF_WEEK);
                    String dayName = calculateDay(day);
                    List<RadioScheduleEvent> radioScheduleEventList;
                    String timeParm = new SimpleDateFormat("HH:mm").format(c.getTime());
                    boolean isNowPlaying = false;
                    for (RadioScheduleModel radioScheduleModel : mRadioScheduleModelList) {
                        if (radioScheduleModel.getDay().equalsIgnoreCase(dayName)) {
                            radioScheduleEventList = radioScheduleModel.getEvents();
                            boolean isRunning = false;
                            for (RadioScheduleEvent radioScheduleEvent : radioScheduleEventList) {
                                String start_time = radioScheduleEvent.getShowTime();
                                String end_time = radioScheduleEvent.getShowTimeEnd();
                                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                                try {
                                    Date startDate = format.parse(start_time);
                                    Date endDate = format.parse(end_time);
                                    Date currentDate = format.parse(timeParm);
                                    long startDiff = currentDate.getTime() - startDate.getTime();
                                    long stopDiff = endDate.getTime() - currentDate.getTime();
                                    if (isRunning) {
                                        isRunning = false;
                                        String nextTxt = getString(R.string.label_next) + radioScheduleEvent.getShowTitle();
                                        mNextProgramTextView.setText(nextTxt);
                                    }
                                    if (startDiff >= 0 && stopDiff >= 0) {
                                        isNowPlaying = true;
                                        isRunning = true;
                                        mNextProgramTextView.setText("");
                                        mInvisibleLayout.setVisibility(View.GONE);
                                        mTextNowPlaying.setVisibility(View.VISIBLE);
                                        mProgramNameTextView.setText(radioScheduleEvent.getShowTitle());
                                        SharedPrefsUtils.setNowPlayingTitle(getActivity(), getString(R.string.label_now_playing_on_radio) + radioScheduleEvent.getShowTitle());
                                        if (radioScheduleEvent.getShowTime() != null && radioScheduleEvent.getShowTimeEnd() != null) {
                                            mInvisibleLayout.setVisibility(View.GONE);
                                            mProgramTimeTextView.setText(radioScheduleEvent.getShowTime() + "   -   " + radioScheduleEvent.getShowTimeEnd());
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (isNowPlaying) {
                                mInvisibleLayout.setVisibility(View.GONE);
                                mTextNowPlaying.setVisibility(View.VISIBLE);
                            } else {
                                mInvisibleLayout.setVisibility(View.GONE);
                                mTextNowPlaying.setVisibility(View.GONE);
                                SharedPrefsUtils.setNowPlayingTitle(getActivity(), "");
                            }
                        }
                        if (isNowPlaying) {
                            mInvisibleLayout.setVisibility(View.GONE);
                            mTextNowPlaying.setVisibility(View.VISIBLE);
                        } else {
                            mInvisibleLayout.setVisibility(View.GONE);
                            mTextNowPlaying.setVisibility(View.GONE);
                        }
                    }
                }else {
                    mInvisibleLayout.setVisibility(View.GONE);
                    mTextNowPlaying.setVisibility(View.GONE);
                    SharedPrefsUtils.setNowPlayingTitle(getActivity(), "");
                }
            }
        }
    }


    @Override
    public void volumeChange() {
        // Reads the stream volume again so the arc shows the current level after the change the
        // caller reports.
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // seekArc is null until onCreateView runs, so this check lets the call arrive before the
        // view exists.
        if (seekArc != null)
            seekArc.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver field is assigned once at construction, so this unregisters the same object
        // onCreate registered.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries the time text in the "time" extra, shown right after the
            // timer label.
            String updatedTime = intent.getStringExtra("time");
            running_time.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder = new StringBuilder(getString(R.string.label_timer_running));
            stringBuilder.append(updatedTime);
            running_time.setText(stringBuilder.toString());

            // On the "00:00:01" tick the activity gets pause_method("0:0:0") and the label is
            // hidden; the cast requires the activity to implement App_pause.
            if (updatedTime.equalsIgnoreCase("00:00:01")) {
                ((App_pause) getActivity()).pause_method("0:0:0");
                running_time.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Hides the countdown label but keeps its space, unlike the GONE set when the countdown
     * reaches its final tick.
     */
    public void setTimer() {
        running_time.setVisibility(View.INVISIBLE);
    }


    /**
     * The only clock source for the schedule matching; Calendar.getInstance uses the default time
     * zone and locale.
     */
    private Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Maps Calendar's DAY_OF_WEEK constants, 1 for Sunday through 7 for Saturday, to the English
     * names compared with the schedule's day field; any other value returns an empty string.
     */
    private String calculateDay(int day) {
        String dayName = "";
        switch (day) {
            case Calendar.SUNDAY:
                dayName = "Sunday";
                break;
            case Calendar.MONDAY:
                dayName = "Monday";
                break;
            case Calendar.TUESDAY:
                dayName = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                dayName = "Wednesday";
                break;
            case Calendar.THURSDAY:
                dayName = "Thursday";
                break;
            case Calendar.FRIDAY:
                dayName = "Friday";
                break;
            case Calendar.SATURDAY:
                dayName = "Saturday";
                break;
        }
        return dayName;
    }

    /**
     * Reads the whole schedule.json asset as UTF-8 text, or returns null when opening or reading
     * throws an IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("schedule.json");
            // The buffer is sized by available() and filled with a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Builds mRadioScheduleModelList from the asset only while no API schedule is set; the asset
     * is an object with a "schedule" array of day objects, each with a "day" string and an
     * "events" array of show_id, show_time, show_time_end and show_title strings.
     */
    public void setRadioScheduleModelListFromLocal() {
        if (mRadioScheduleModelListFromAPI == null || mRadioScheduleModelListFromAPI.size() < 1) {
            try {
                // Malformed JSON throws here, before the list is replaced, so any earlier static
                // list stays in place.
                JSONObject obj = new JSONObject(loadJSONFromAsset());
                JSONArray array = obj.getJSONArray("schedule");
                // Replaced, not appended to, on each call, so repeated calls do not duplicate
                // days.
                mRadioScheduleModelList = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Log.d("day-->", object.getString("day"));
                    String day = object.getString("day");

                    JSONArray events = object.getJSONArray("events");

                    RadioScheduleModel radioScheduleModel = new RadioScheduleModel();
                    radioScheduleModel.setDay(day);

                    List<RadioScheduleEvent> radioScheduleEventList = new ArrayList<>();
                    for (int j = 0; j < events.length(); j++) {
                        JSONObject eventsData = events.getJSONObject(j);
                        // getString throws when a key is missing, which ends the whole parse and
                        // leaves the list with only the days finished before this one.
                        String show_id = eventsData.getString("show_id");
                        String show_time = eventsData.getString("show_time");
                        String show_time_end = eventsData.getString("show_time_end");
                        String show_title = eventsData.getString("show_title");

                        RadioScheduleEvent radioScheduleEvent = new RadioScheduleEvent();
                        radioScheduleEvent.setShowId(show_id);
                        radioScheduleEvent.setShowTime(show_time);
                        radioScheduleEvent.setShowTimeEnd(show_time_end);
                        radioScheduleEvent.setShowTitle(show_title);
                        radioScheduleEventList.add(radioScheduleEvent);
                    }
                    radioScheduleModel.setEvents(radioScheduleEventList);
                    mRadioScheduleModelList.add(radioScheduleModel);
                }
            } catch (JSONException | NullPointerException e) {
                // Errors are only printed; callers see a failure only as a null, unchanged or
                // shorter list.
                e.printStackTrace();
            }
        }
    }

}
