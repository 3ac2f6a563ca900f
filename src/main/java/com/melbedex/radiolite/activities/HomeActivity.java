/*
 * Drives the main radio screen. It sets up the toolbar and navigation drawer, hosts the home
 * fragment, and starts, binds and stops two background services: one that streams audio and one
 * that delivers schedule updates. navigate fills static fields with schedule and stream data
 * before launching the activity, and onCreate reads them to build the fragment and choose the show
 * title now on air. Play and pause clicks arrive together with the fragment's views, which are
 * kept so the later start, play and pause calls can update them. A connectivity receiver stops
 * playback and shows a blocking dialog when the network drops, then recreates the activity once a
 * network returns, and weekly show reminders go through the alarm manager.
 */
package com.melbedex.radiolite.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbedex.radiolite.R;
import com.melbedex.radiolite.customviews.PlayPauseButton;
import com.melbedex.radiolite.customviews.ProgressArc;
import com.melbedex.radiolite.customviews.SeekArc;
import com.melbedex.radiolite.fragments.FragmentDrawer;
import com.melbedex.radiolite.fragments.HomeFragment;
import com.melbedex.radiolite.interfaces.AlarmManagerListener;
import com.melbedex.radiolite.interfaces.App_pause;
import com.melbedex.radiolite.interfaces.PlayPauseListener;
import com.melbedex.radiolite.interfaces.ServiceCallBacks;
import com.melbedex.radiolite.interfaces.UpdatePlayListListener;
import com.melbedex.radiolite.model.RadioScheduleEvent;
import com.melbedex.radiolite.model.RadioScheduleModel;
import com.melbedex.radiolite.model.RadioUpcomingModel;
import com.melbedex.radiolite.receivers.ReminderReceiver;
import com.melbedex.radiolite.services.MediaPlayerService;
import com.melbedex.radiolite.services.Timer_Service;
import com.melbedex.radiolite.services.UpdateProgramNamesService;
import com.melbedex.radiolite.utils.BasicUtils;
import com.melbedex.radiolite.utils.Constants;
import com.melbedex.radiolite.utils.LocaleHelper;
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
 * Implements several listener interfaces so the drawer, the home fragment and both services can
 * call back into one place. Play state lives in two flags: isPlay means the user asked to play,
 * and isStarted is set once start() runs; the click handler and the callbacks keep them in step.
 */
@SuppressLint("SimpleDateFormat")
public class HomeActivity extends AppCompatActivity implements ServiceCallBacks, PlayPauseListener, FragmentDrawer.FragmentDrawerListener, UpdatePlayListListener, AlarmManagerListener, FragmentDrawer.OnNavigationDrawerCloseClick, App_pause {

    /**
     * Set in onCreate to the newest Home and returned by getInstance.
     */
    private static HomeActivity instance;

    /**
     * The home fragment, created in onCreate only when a network is present; each use of this
     * field checks it for null first.
     */
    private Fragment fragment;
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    /**
     * Created on the UI thread in playPauseClick just before startProgress, so the progress task
     * can post arc updates back to the UI thread.
     */
    private Handler mHandler;
    private UpdateProgressTask mUpdateProgressTask;
    /**
     * Arc start angle in degrees and arc progress value; the progress task's background thread
     * writes them and the runnables it posts read them.
     */
    private int mStartAngle;
    private int mProgressStatus;
    /**
     * The no-network dialog; it stays non-null until the connectivity receiver or onDestroy clears
     * it.
     */
    private AlertDialog mDialog;

    /**
     * Static so navigate, which runs on another context before this activity exists, can hand the
     * data to the new Home's onCreate; the values also survive recreate().
     */
    private static List<RadioScheduleModel> mRadioScheduleModelListFromAPI;
    private static List<RadioScheduleModel> mRadioScheduleModelListFromLocal;
    private static List<RadioUpcomingModel> mRadioUpcomingModelList;
    /**
     * Stream URL. playPauseClick treats null or empty as no stream and shows a toast instead of
     * playing.
     */
    private static String mRadioUrl;

    //service
    private MediaPlayerService mediaPlayerService;
    private UpdateProgramNamesService updateProgramNamesService;
    /**
     * Each flag is true from its service's onServiceConnected until it is unbound or disconnected;
     * the flags guard each unbind, and serviceBound decides whether a click starts a new media
     * service or resumes the bound one.
     */
    private boolean serviceBound = false, backgroundServiceBound = false;

    /**
     * Set by start() and cleared when the network drops; play and pause requests reach the media
     * service only while this is true.
     */
    private boolean isStarted = false;
    private ProgressArc mProgressArc;
    private SeekArc mSeekArc;
    private PlayPauseButton mPlayPauseButton;
    private TextView mPlayPauseText;
    private boolean isPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        try {
            // Resets the play and binding flags before anything reads them.
            initialize();
            instance = this;
            //remove title bar
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            // navigation bar
            mToolbar = findViewById(R.id.toolbar_home_main_custom);
            setSupportActionBar(mToolbar);
            ImageView mLogoImg = mToolbar.findViewById(R.id.toolBarLogo);
            mLogoImg.setImageResource(R.drawable.logo);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mDrawerLayout = findViewById(R.id.drawer_layout);
            FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            drawerFragment.setUp(HomeActivity.this, R.id.fragment_navigation_drawer, mDrawerLayout, mToolbar);
            drawerFragment.setDrawerListener(HomeActivity.this);
            // Posted to the toolbar's queue, so the icon is set after this setup code has finished
            // rather than in the middle of it.
            mToolbar.post(new Runnable() {
                @Override
                public void run() {
                    Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_nav_bar_open, null);
                    mToolbar.setNavigationIcon(d);
                }
            });
            // fragment is still null at this point, so case 0 selects nothing on this first call.
            displayView(0);

            // Registered here and unregistered in onDestroy; the receiver drives the
            // lost-connection dialog and the recreate after reconnecting.
            registerReceiver(mConnectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // Stores a now-playing title in preferences before any playback starts.
            setShowNameFromSchedule(mRadioUpcomingModelList);
            // Without a network, neither the home fragment nor the schedule service is created
            // here.
            if (isNetworkAvailable()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The fragment receives the schedule and upcoming lists that navigate stored in
                // the static fields.
                fragment = HomeFragment.newInstance(mRadioScheduleModelListFromAPI, mRadioUpcomingModelList);
                if (fragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
                }

                String scheduleAPI = "";
                if (!"".equals(scheduleAPI)) {
                    if (!backgroundServiceBound) {
                        Intent playIntent = new Intent(HomeActivity.this, UpdateProgramNamesService.class);
                        startService(playIntent);
                        bindService(playIntent, backgroundServiceConnection, Context.BIND_AUTO_CREATE);
                    }
                } else {
                    try {
                        // only start the schedule service when the local schedule asset exists
                        AssetManager mAssetManager = getAssets();
                        // Opened and closed only to test that the asset exists. When it is
                        // missing, the IOException skips starting the schedule service.
                        mAssetManager.open("schedule.json").close();
                        Intent playIntent = new Intent(HomeActivity.this, UpdateProgramNamesService.class);
                        startService(playIntent);
                        bindService(playIntent, backgroundServiceConnection, Context.BIND_AUTO_CREATE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during setup is only logged, which can leave the screen partly built.
            e.printStackTrace();
        }
    }

    private void initialize() {
        serviceBound = false;
        backgroundServiceBound = false;
        isPlay = false;
        isStarted = false;
    }

    /**
     * Returns the Home that last ran onCreate, or null before any has.
     */
    public static HomeActivity getInstance() {
        return instance;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Neither bound flag is kept: onDestroy has unbound and stopped both services, and a
        // recreated Home binds the schedule service anew only when it has a network.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Connection for the media service. On connect it keeps the service and registers this
     * activity for its callbacks, which lets the click handler call pauseMedia and playMedia on it
     * directly.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            mediaPlayerService = binder.getService();
            serviceBound = true;
            mediaPlayerService.setCallbacks(HomeActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The framework calls this when the service's process is lost, not on unbindService,
            // so the flag is cleared here only in that case.
            serviceBound = false;
        }
    };

    /**
     * Same pattern for the schedule service, whose listener is this activity's updatePlayList.
     */
    private ServiceConnection backgroundServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            UpdateProgramNamesService.LocalBinder binder = (UpdateProgramNamesService.LocalBinder) service;
            updateProgramNamesService = binder.getService();
            backgroundServiceBound = true;
            updateProgramNamesService.setUpdatePlayListListener(HomeActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            backgroundServiceBound = false;
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes what onCreate and playback set up: the timer service, the dialog, the
        // connectivity receiver, both services and the spinner task.
        super.onDestroy();

        Intent intent = new Intent(this, Timer_Service.class);
        stopService(intent);

        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }

        unregisterReceiver(mConnectivityChangeReceiver);
        if (serviceBound) {
            // Callbacks and the listener are cleared so neither service keeps calling into this
            // destroyed activity.
            if (mediaPlayerService != null) {
                mediaPlayerService.stopSelf();
                mediaPlayerService.setCallbacks(null);
            }
            unbindService(serviceConnection);
            stopService(new Intent(HomeActivity.this, MediaPlayerService.class));
        }

        if (backgroundServiceBound) {
            if (updateProgramNamesService != null) {
                updateProgramNamesService.cancelCallService();
                updateProgramNamesService.stopSelf();
                updateProgramNamesService.setUpdatePlayListListener(null);
            }
            unbindService(backgroundServiceConnection);
            stopService(new Intent(HomeActivity.this, UpdateProgramNamesService.class));
        }

        // A spinner that is still running is cancelled; cancel(true) also interrupts its sleep.
        if (mUpdateProgressTask != null && mUpdateProgressTask.getStatus() != AsyncTask.Status.FINISHED) {
            mUpdateProgressTask.cancel(true);
        }
    }

    /**
     * Instance method used as a launcher. It stores the data in the static fields, starts a new
     * Home and finishes the calling splash screen. FLAG_ACTIVITY_NEW_TASK lets the start work from
     * a context that is not an activity.
     */
    public void navigate(Context context, List<RadioScheduleModel> radioScheduleModelList, List<RadioUpcomingModel> radioUpcomingModelList, String radioUrl) {
        mRadioScheduleModelListFromAPI = radioScheduleModelList;
        mRadioUpcomingModelList = radioUpcomingModelList;
        mRadioUrl = radioUrl;
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        try {
            if (context instanceof SplashScreenActivity) {
                SplashScreenActivity splashScreenActivity = (SplashScreenActivity) context;
                splashScreenActivity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the media service with the stream URL in "media" and the current title in "show",
     * then binds to it. startService keeps the service running past the binding until stopService.
     * Does nothing while a binding exists, shows only a toast for an empty URL, and expects media
     * to be non-null.
     */
    private void playAudio(String media) {
        if (!media.equals("")) {
            if (!serviceBound) {
                Intent playerIntent = new Intent(this, MediaPlayerService.class);
                playerIntent.putExtra("media", media);
                if (mRadioUpcomingModelList != null && mRadioUpcomingModelList.size() > 0) {
                    // Refreshes the stored title from the first upcoming show when there is one,
                    // so the "show" extra is current; with no upcoming show the stored title is
                    // sent as it is.
                    SharedPrefsUtils.setNowPlayingTitle(getApplicationContext(), getString(R.string.label_now_playing_on_radio) + mRadioUpcomingModelList.get(0).getShowTitle());
                }
                playerIntent.putExtra("show", SharedPrefsUtils.getNowPlayingTitle(getApplicationContext()));
                startService(playerIntent);
                bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_url_for_radio), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches the controls to paused. The controls are the views passed to the last
     * playPauseClick, so a click must have come first.
     */
    @Override
    public void pause() {
        mPlayPauseButton.setIsPlaying(false);
        mPlayPauseText.setText(getString(R.string.label_play));
        isPlay = false;
    }

    /**
     * Switches the controls to playing and makes sure the button is visible.
     */
    @Override
    public void play() {
        mPlayPauseButton.setIsPlaying(true);
        mPlayPauseButton.setVisibility(View.VISIBLE);
        mPlayPauseText.setText(getString(R.string.label_pause));
        isPlay = true;
    }

    /**
     * Marks playback as begun: the seek arc replaces the spinner arc and the spinner task stops.
     * After this, clicks pause and resume through the service.
     */
    @Override
    public void start() {
        isStarted = true;
        mPlayPauseButton.setIsPlaying(true);
        mPlayPauseText.setText(getString(R.string.label_pause));
        mProgressArc.setVisibility(View.GONE);
        mSeekArc.setVisibility(View.VISIBLE);
        mPlayPauseButton.setVisibility(View.VISIBLE);
        if (mUpdateProgressTask != null && mUpdateProgressTask.getStatus() != AsyncTask.Status.FINISHED) {
            mUpdateProgressTask.cancel(true);
        }
    }

    /**
     * Finishes the activity; onDestroy then stops both services.
     */
    @Override
    public void close() {
        finish();
    }

    /**
     * Handles the result of Timer_Activity, which displayView starts with request code 1. Only an
     * OK result whose "MyData" extra is missing or empty reaches the fragment's setTimer; a
     * non-empty value does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("MyData");
                if (result != null  && !result.equals("")) {

                } else {
                    if (fragment!=null) {
                        ((HomeFragment) fragment).setTimer();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise it brings up the home screen instead of
        // finishing, so the activity and its services keep running.
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            minimizeApp();
        }
    }

    /**
     * Keeps the fragment's controls for the callbacks, then acts on the state. Playing and
     * started: pause. Playing but not yet started: the click is ignored while the stream connects.
     * Stopped with no service: check the URL, show the spinner and start the service. Stopped with
     * a bound and started service: resume.
     */
    @Override
    public void playPauseClick(PlayPauseButton imageView, ProgressArc progressArc, SeekArc seekArc, TextView textView) {
        mPlayPauseButton = imageView;
        mProgressArc = progressArc;
        mSeekArc = seekArc;
        mPlayPauseText = textView;
        if (isPlay) {
            if (isStarted) {
                mediaPlayerService.pauseMedia();
                isPlay = false;
            }
        } else {
            if (!serviceBound) {
                if (mRadioUrl != null) {
                    if (!mRadioUrl.equals("")) {
                        mSeekArc.setVisibility(View.GONE);
                        mProgressArc.setVisibility(View.VISIBLE);
                        // The handler has to exist before startProgress, because the task posts to
                        // it.
                        mHandler = new Handler();
                        startProgress();
                        playAudio(mRadioUrl);
                        // isPlay is set at once, while isStarted stays false until start() runs,
                        // so further clicks do nothing in the meantime.
                        isPlay = true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_url_for_radio), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_url_for_radio), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (isStarted) {
                    mediaPlayerService.playMedia();
                    isPlay = true;
                }
            }
        }
    }

    /**
     * Resets the spinner to a progress of 10 at angle 0 and runs the task on the thread pool
     * executor, so it does not wait behind other AsyncTasks on the serial executor.
     */
    public void startProgress() {
        mProgressStatus = 10;
        mStartAngle = 0;
        mProgressArc.setStartAngle(mStartAngle);
        mProgressArc.setProgress(mProgressStatus);
        mUpdateProgressTask = new UpdateProgressTask();
        mUpdateProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onNavigationCloseClick() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Pauses a started, playing stream when the given text is exactly "0:0:0" (case ignored); a
     * zero-padded form such as "00:00:00" does not match.
     */
    @Override
    public void pause_method(String text) {
        if (text.equalsIgnoreCase("0:0:0")) {
            if (isPlay) {
                if (isStarted) {
                    mediaPlayerService.pauseMedia();
                    isPlay = false;
                }
            }
        }

    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Drawer positions: 0 selects the fragment's first item, 1 opens the store listing, 2 opens
     * the website screen, and 3 opens the timer screen for a result with request code 1.
     */
    private void displayView(int position) {
        switch (position) {
            case 0:
                if (fragment!=null) {
                    ((HomeFragment) fragment).setSelection(0);
                }
                break;
            case 1:
                openPlayStore();
                break;
            case 2:
                String url = "http://www.radio-station.example";
                if (!url.equals("")) {
                    startActivity(new Intent(HomeActivity.this, VisitWebsiteActivity.class));
                } else {
                    startActivityForResult(new Intent(HomeActivity.this, Timer_Activity.class), 1);
                }
                break;
            case 3:
                String url1 = "http://www.radio-station.example";
                if (!url1.equals("")) {
                    startActivityForResult(new Intent(HomeActivity.this, Timer_Activity.class), 1);
                }
                break;
        }
    }

    /**
     * Tries the market URI first. When no app handles it, startActivity throws
     * ActivityNotFoundException and the https page for the same package opens instead.
     */
    private void openPlayStore() {
        String applicationPackageName = Constants.GET_PACKAGE_NAME(getApplicationContext());
        try {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationPackageName)));
        } catch (ActivityNotFoundException anfe) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationPackageName)));
        }
    }

    /**
     * Receives a fresh upcoming list. The fragment in the container gets it on every call, and
     * when the media service reference is set, the title is recomputed and passed to the service
     * so it follows the schedule.
     */
    @Override
    public void updatePlayList(List<RadioUpcomingModel> radioUpcomingModelList) {
        ((HomeFragment) getSupportFragmentManager().findFragmentById(R.id.container)).updatePlayList(radioUpcomingModelList);
        if (mediaPlayerService != null) {
            setShowNameFromSchedule(radioUpcomingModelList);
            mediaPlayerService.setShowName(SharedPrefsUtils.getNowPlayingTitle(getApplicationContext()));
        }
    }

    /**
     * Back mirrors onBackPressed. Every other key that is not a volume key returns true and so
     * counts as handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false lets the system still change the volume. The fragment only refreshes
        // its display.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            volumeChange();
            return false;
        }
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            volumeChange();
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                minimizeApp();
            }
            return true;
        }
        return true;
    }

    /**
     * Mirrors onKeyDown for the volume keys so the display also refreshes on release; all other
     * keys return true.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            volumeChange();
            return false;
        }
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            volumeChange();
            return false;
        }
        return true;
    }

    /**
     * Has the home fragment refresh its volume display, where the container holds one (none
     * after a launch without network).
     */
    private void volumeChange() {
        Fragment homeFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (homeFragment != null) {
            ((HomeFragment) homeFragment).volumeChange();
        }
    }

    /**
     * Spinner animation. Every 75 ms the arc's start angle moves 5 degrees, so a full turn takes
     * 72 steps, about 5.4 s. Each value is posted to the UI thread through mHandler.
     */
    private class UpdateProgressTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            // mStartAngle never goes above 360, so this condition stays true and the loop ends
            // only through the isCancelled check below.
            while (mStartAngle < 365) {
                try {
                    Thread.sleep(75);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // At 360 the angle wraps to 0 instead of growing: 355, 360, 0, 5.
                if (mStartAngle < 360) {
                    mStartAngle += 5;
                } else {
                    mProgressStatus = 10;
                    mStartAngle = 0;
                }

                // The runnable reads the fields when it runs, not when it is posted, so it can
                // show an angle from a later step.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressArc.setStartAngle(mStartAngle);
                        mProgressArc.setProgress(mProgressStatus);
                    }
                });
                // Checked after the post, so one more update may appear after cancel(true); the
                // interrupted sleep above is caught and logged, and the loop goes on to this
                // check.
                if (isCancelled()) {
                    break;
                }
            }
            return null;
        }
    }

    /**
     * Schedules a weekly broadcast to ReminderReceiver that carries the show name. startTime is
     * split on ":" into hours and minutes, and BasicUtils.getDay turns day into a Calendar
     * weekday. The first trigger is that weekday and time within the current week, moved one week
     * on when it has already passed.
     */
    @Override
    public void setAlarm(int id, String startTime, String day, String showName) {
        Intent myIntent = new Intent(HomeActivity.this, ReminderReceiver.class);
        myIntent.putExtra("showName", showName);
        String[] time = startTime.split(":");
        String hour = time[0];
        String minute = time[1];
        int hours = Integer.parseInt(hour);
        int minutes = Integer.parseInt(minute);
        int dayOfWeek = BasicUtils.getDay(day);

        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Setting DAY_OF_WEEK stays within the current week, so the date can fall before today.
        // Example: on Wednesday at 20:00, Monday "18:30" lands two days back, and the check below
        // moves it to the next Monday at 18:30.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= calendar1.getTimeInMillis()) {
            // A time that is already past, or exactly now, moves to the same weekday and time next
            // week.
            calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7);
        }

        // The request code id tells reminders apart. A later call with the same id updates the
        // extras through FLAG_UPDATE_CURRENT and replaces the alarm, and cancelAlarm finds it by
        // the same id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(HomeActivity.this, id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY * 7,
                pendingIntent);
    }

    /**
     * Builds a PendingIntent with the same target class and request code as setAlarm. Extras play
     * no part in PendingIntent matching, so it finds the alarm without the show name.
     */
    @Override
    public void cancelAlarm(int alarmId) {
        Intent intent = new Intent(getBaseContext(), ReminderReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(HomeActivity.this, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * On losing the network, it stops a started stream, unbinds and stops the media service and
     * clears the flags, so a click after reconnecting starts a fresh service. It then shows a
     * dialog that cannot be cancelled.
     */
    private void showNetworkCheckingDialog() {
        if (isPlay) {
            if (isStarted) {
                if (mediaPlayerService != null) {
                    mediaPlayerService.stopMedia();
                }
                isPlay = false;
                isStarted = false;
            }
        }
        if (serviceBound) {
            if (mediaPlayerService != null) {
                mediaPlayerService.stopSelf();
                mediaPlayerService.setCallbacks(null);
            }
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
            stopService(new Intent(HomeActivity.this, MediaPlayerService.class));
            serviceBound = false;
        }
        // A dialog that an earlier broadcast showed is closed before the new one replaces it.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.no_internet);
        builder.setTitle(getString(R.string.lost_internet));
        builder.setMessage(message);
        builder.setCancelable(false);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * A broadcast with no network shows the dialog. A connected one dismisses a showing dialog and
     * calls recreate(), which runs onDestroy and onCreate again to rebuild the fragment and the
     * schedule service. When no dialog is showing, a connected broadcast changes nothing.
     */
    private final BroadcastReceiver mConnectivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (!isNetworkAvailable()) {
                showNetworkCheckingDialog();
            } else {
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                        recreate();
                    }
                    mDialog = null;
                }
            }
        }
    };

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper, then sets English on this activity.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
        LocaleHelper.setLocale(this, "en");
    }

    /**
     * Brings the launcher's home screen to the front without finishing this activity.
     */
    public void minimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Reads schedule.json in one go: the buffer is sized from available(), filled with a single
     * read and decoded as UTF-8. Returns null on any IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("schedule.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * Fills the local schedule from the asset only when the API schedule is null or empty, as the
     * fallback source for setShowNameFromSchedule. Expected shape: an object whose "schedule"
     * array holds days, each with a "day" string and an "events" array of show_id, show_time,
     * show_time_end and show_title strings.
     */
    public void setRadioScheduleModelListFromLocal() {
        {
            if (mRadioScheduleModelListFromAPI == null || mRadioScheduleModelListFromAPI.size() < 1) {
                try {
                    // A missing key makes getString or getJSONArray throw JSONException; that
                    // exception and NullPointerException are both caught and logged below.
                    JSONObject obj = new JSONObject(loadJSONFromAsset());
                    JSONArray array = obj.getJSONArray("schedule");

                    // The list is replaced before parsing, so an error part-way through leaves
                    // only the days read so far, and an error before this line keeps the previous
                    // list.
                    mRadioScheduleModelListFromLocal = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Log.d("day-->", object.getString("day"));
                        String day = object.getString("day");
                        JSONArray events = object.getJSONArray("events");

                        RadioScheduleModel mRadioScheduleModel = new RadioScheduleModel();
                        mRadioScheduleModel.setDay(day);
                        List<RadioScheduleEvent> eventList = new ArrayList<>();
                        for (int j = 0; j < events.length(); j++) {
                            JSONObject eventsData = events.getJSONObject(j);
                            String show_id = eventsData.getString("show_id");
                            String show_time = eventsData.getString("show_time");
                            String show_time_end = eventsData.getString("show_time_end");
                            String show_title = eventsData.getString("show_title");

                            RadioScheduleEvent mRadioScheduleEvent = new RadioScheduleEvent();
                            mRadioScheduleEvent.setShowId(show_id);
                            mRadioScheduleEvent.setShowTime(show_time);
                            mRadioScheduleEvent.setShowTimeEnd(show_time_end);
                            mRadioScheduleEvent.setShowTitle(show_title);

                            eventList.add(mRadioScheduleEvent);
                        }
                        mRadioScheduleModel.setEvents(eventList);
                        mRadioScheduleModelListFromLocal.add(mRadioScheduleModel);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the now-playing title in preferences from the best source at hand: the first upcoming
     * show, else the API schedule, else the local asset schedule. The schedule sources match
     * today's weekday name, ignoring case, and the current HH:mm against each event's start and
     * end, both ends included.
     */
    private void setShowNameFromSchedule(List<RadioUpcomingModel> radioUpcomingModelList) {
        if (radioUpcomingModelList != null && radioUpcomingModelList.size() > 0) {
            SharedPrefsUtils.setNowPlayingTitle(getApplicationContext(), getString(R.string.label_now_playing_on_radio) + radioUpcomingModelList.get(0).getShowTitle());
        } else if (mRadioScheduleModelListFromAPI != null && mRadioScheduleModelListFromAPI.size() >= 1) {
            if (mRadioScheduleModelListFromAPI != null && mRadioScheduleModelListFromAPI.size() > 0) {
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_WEEK);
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

                // Every time is parsed with the same HH:mm pattern onto the same base date, so the
                // millisecond differences compare times of day. Example: at 14:05, an event from
                // 14:00 to 15:00 gives startDiff of 5 min and stopDiff of 55 min, both at least 0,
                // so it matches.
                String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());
                for (RadioScheduleModel mRadioScheduleModel : mRadioScheduleModelListFromAPI) {
                    if (mRadioScheduleModel.getDay().equalsIgnoreCase(dayName)) {
                        for (RadioScheduleEvent mRadioScheduleEvent : mRadioScheduleModel.getEvents()) {
                            String showTime = mRadioScheduleEvent.getShowTime();
                            String showEndTime = mRadioScheduleEvent.getShowTimeEnd();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

                            try {
                                Date startDate = simpleDateFormat.parse(showTime);
                                Date endDate = simpleDateFormat.parse(showEndTime);
                                Date currentDate = simpleDateFormat.parse(time);
                                long startDiff = currentDate.getTime() - startDate.getTime();
                                // An event whose end comes before its start, such as 23:00 to
                                // 01:00, gives a negative stopDiff at every time and so never
                                // matches.
                                long stopDiff = endDate.getTime() - currentDate.getTime();
                                // Each matching event writes the title, so among overlapping
                                // events the last match in the list wins; with no match, the
                                // stored title stays unchanged.
                                if (startDiff >= 0 && stopDiff >= 0) {
                                    SharedPrefsUtils.setNowPlayingTitle(getApplicationContext(), getString(R.string.label_now_playing_on_radio) + mRadioScheduleEvent.getShowTitle());
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
        } else {
            // Falls back to the asset schedule. On this branch the API list is null or empty, so
            // the call always parses the asset again.
            setRadioScheduleModelListFromLocal();
            if (mRadioScheduleModelListFromLocal != null && mRadioScheduleModelListFromLocal.size() > 0) {
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_WEEK);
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

                // Same matching as the API branch, applied to the asset schedule.
                String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());
                for (RadioScheduleModel mRadioScheduleModel : mRadioScheduleModelListFromLocal) {
                    if (mRadioScheduleModel.getDay().equalsIgnoreCase(dayName)) {
                        for (RadioScheduleEvent mRadioScheduleEvent : mRadioScheduleModel.getEvents()) {
                            String showTime = mRadioScheduleEvent.getShowTime();
                            String showEndTime = mRadioScheduleEvent.getShowTimeEnd();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

                            try {
                                Date startDate = simpleDateFormat.parse(showTime);
                                Date endDate = simpleDateFormat.parse(showEndTime);
                                Date currentDate = simpleDateFormat.parse(time);
                                long startDiff = currentDate.getTime() - startDate.getTime();
                                long stopDiff = endDate.getTime() - currentDate.getTime();
                                if (startDiff >= 0 && stopDiff >= 0) {
                                    SharedPrefsUtils.setNowPlayingTitle(getApplicationContext(), getString(R.string.label_now_playing_on_radio) + mRadioScheduleEvent.getShowTitle());
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
        }
    }

}
