/*
 * Starts the app. It resets a few stored preferences, works out a zone label from the device's UTC
 * offset and, when online, starts up to three asynchronous requests: the stream url, the schedule
 * and the upcoming programs. Each request's callbacks store a result in a field and set that
 * request's completion flag, and the callback that finds all three flags set passes the collected
 * values to HomeActivity.navigate. A service with no base url or endpoint is marked complete at
 * once with a fallback value. While offline, a connectivity receiver shows a blocking dialog, and
 * it recreates the activity once the network returns.
 */
package com.melbedex.radiolite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melbedex.radiolite.AppController;
import com.melbedex.radiolite.R;
import com.melbedex.radiolite.model.RadioScheduleBaseModel;
import com.melbedex.radiolite.model.RadioScheduleModel;
import com.melbedex.radiolite.model.RadioURLModel;
import com.melbedex.radiolite.model.RadioUpcomingModel;
import com.melbedex.radiolite.utils.LocaleHelper;
import com.melbedex.radiolite.utils.SharedPrefsUtils;
import com.melbedex.radiolite.webservices.APIClient;
import com.melbedex.radiolite.webservices.APIInterface;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Results passed on to HomeActivity. Each list stays null if its call fails, is skipped or
     * returns no body, and navigate receives it as it is.
     */
    private List<RadioScheduleModel> mRadioScheduleModelList;
    private List<RadioUpcomingModel> mRadioUpcomingModelList;
    private List<RadioURLModel> mRadioURLModelList;
    /**
     * mTimeZone ends up as the label in the schedule file name, and the other zone strings are
     * scratch values for getTimeZone. mRadioUrl is the stream url given to HomeActivity, and it is
     * empty when none is found.
     */
    private String mTimeZone, mTimeZoneFlag, mTimeZoneSymbol, mTimeZoneID, mZoneEndPoint, mRadioUrl;
    /**
     * There is one completion flag per request, and navigation happens only when all three are
     * true. Every path of a request (success, failure or skip) must set its flag, or the splash
     * screen never moves on.
     */
    private boolean getScheduleCallCompleted = false, getUpcomingCallCompleted = false, getRadioUrlCompleted = false;

    private AlertDialog mDialog;

    /**
     * Offline, it shows or replaces the no-internet dialog. Online, if that dialog is on screen,
     * it dismisses it and recreates the activity, which runs onCreate and its requests again. The
     * reference is then cleared, so a later online broadcast with no dialog does nothing.
     */
    private final BroadcastReceiver mConnectivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
     * Puts all three completion flags back to false before any request starts.
     */
    private void initialize() {
        getScheduleCallCompleted = false;
        getUpcomingCallCompleted = false;
        getRadioUrlCompleted = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        initialize();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Each launch resets these stored values to false and empty strings.
        SharedPrefsUtils.setBooleanPreference(getApplicationContext(), "finish", false);
        SharedPrefsUtils.setStringPreference(getApplicationContext(), "data", "");
        SharedPrefsUtils.setStringPreference(getApplicationContext(), "hours", "");
        SharedPrefsUtils.setStringPreference(getApplicationContext(), "min", "");
        RelativeLayout splashScreenLayout = findViewById(R.id.splashScreenLayout);
        splashScreenLayout.setBackgroundResource(R.drawable.splash_screen);
        // Registered before the network check: when offline, the receiver's dialog and its later
        // recreate are the only way forward. It is unregistered in onDestroy.
        registerReceiver(mConnectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Must run before the schedule request, whose file name is built from mTimeZone.
        getTimeZone();

        // With no network nothing is requested here, and the connectivity receiver takes over.
        if (isNetworkAvailable()) { //Check for internet

            // Because && binds tighter than ||, this is true when any one service has both a base
            // url and an endpoint set. With the values in AppController, the schedule pair makes
            // it true.
            if (!AppController.GET_STREAMING_URL_SERVICE_ENDPOINT.equals("") &&
                    !AppController.GET_STREAMING_URL_SERVICE_BASE_URL.equals("") ||
                    !AppController.GET_UPCOMING_PROGRAMS_SERVICE_ENDPOINT.equals("") &&
                            !AppController.GET_UPCOMING_PROGRAMS_SERVICE_BASE_URL.equals("") ||
                    !AppController.GET_SCHEDULE_SERVICE_ENDPOINT.equals("") &&
                            !AppController.GET_SCHEDULE_SERVICE_BASE_URL.equals("")) { //Check for empty strings of service calls

                // The stream url is requested only when both its endpoint and base url are set.
                // Otherwise STREAMING_URL, or an empty string, is used at once.
                if (!AppController.GET_STREAMING_URL_SERVICE_ENDPOINT.equals("")) { //Call GetRadioStreamingUrl service if endpoint's not empty
                    if (!AppController.GET_STREAMING_URL_SERVICE_BASE_URL.equals("")) { //Check BaseUrl is not empty

                        //Call GetRadioStreamingUrl webservice to get the streaming url dynamically
                        APIClient.getRadioUrl().create(APIInterface.class).getURL().enqueue(new Callback<List<RadioURLModel>>() {

                            @Override
                            public void onResponse(Call<List<RadioURLModel>> call, Response<List<RadioURLModel>> response) {

                                if (response.code() == 200) { //Check server response ('200' for success)

                                    mRadioURLModelList = response.body();

                                    if (mRadioURLModelList != null) {
                                        if (mRadioURLModelList.size() > 0) {
                                            // Only the first entry's url is used. An empty list or
                                            // a missing body gives an empty url, not the fixed
                                            // fallback.
                                            mRadioUrl = mRadioURLModelList.get(0).getUrl();
                                        } else {
                                            mRadioUrl = "";
                                        }
                                    } else {
                                        mRadioUrl = "";
                                    }

                                    getRadioUrlCompleted = true;

                                    // This check is repeated in every callback because the replies
                                    // can arrive in any order. Only the last one to finish sees
                                    // all flags set and navigates.
                                    if (getUpcomingCallCompleted && getScheduleCallCompleted && getRadioUrlCompleted) {
                                        HomeActivity homeActivity = new HomeActivity();
                                        homeActivity.navigate(SplashScreenActivity.this, mRadioScheduleModelList, mRadioUpcomingModelList, mRadioUrl);
                                    }

                                } else {
                                    // Any other answer goes on as a failed call does.
                                    onFailure(call, null);
                                }

                            }

                            @Override
                            public void onFailure(Call<List<RadioURLModel>> call, Throwable t) {
                                call.cancel();
                                // A failure or a non-200 reply still counts as complete, with
                                // STREAMING_URL as the url when it is set.
                                getRadioUrlCompleted = true;

                                if (!AppController.STREAMING_URL.equals("")) { //Fall back to the fixed streaming url if defined
                                    mRadioUrl = AppController.STREAMING_URL;
                                } else {
                                    mRadioUrl = "";
                                }

                                if (getUpcomingCallCompleted && getScheduleCallCompleted && getRadioUrlCompleted) {
                                    HomeActivity homeActivity = new HomeActivity();
                                    homeActivity.navigate(SplashScreenActivity.this, mRadioScheduleModelList, mRadioUpcomingModelList, mRadioUrl);
                                }
                            }
                        });
                    } else { //If baseUrl is empty
                        // Same fallback as a failed request, applied without any network call.
                        getRadioUrlCompleted = true;
                        if (!AppController.STREAMING_URL.equals("")) { //Fall back to the fixed streaming url if defined
                            mRadioUrl = AppController.STREAMING_URL;
                        } else {
                            mRadioUrl = "";
                        }

                        if (getUpcomingCallCompleted && getScheduleCallCompleted && getRadioUrlCompleted) {
                            HomeActivity homeActivity = new HomeActivity();
                            homeActivity.navigate(SplashScreenActivity.this, mRadioScheduleModelList, mRadioUpcomingModelList, mRadioUrl);
                        }
                    }
                } else { //If endpoint is empty
                    getRadioUrlCompleted = true;
                    if (!AppController.STREAMING_URL.equals("")) { //Fall back to the fixed streaming url if defined
                        mRadioUrl = AppController.STREAMING_URL;
                    } else {
                        mRadioUrl = "";
                    }

                    if (getUpcomingCallCompleted && getScheduleCallCompleted && getRadioUrlCompleted) {
                        HomeActivity homeActivity = new HomeActivity();
                        homeActivity.navigate(SplashScreenActivity.this, mRadioScheduleModelList, mRadioUpcomingModelList, mRadioUrl);
                    }
                }

                //Call GetSchedule webservice to get the schedule dynamically
                APIClient.getRadioSchedule().create(APIInterface.class).getSchedule("schedule" + mTimeZone + ".json").enqueue(new Callback<RadioScheduleBaseModel>() {

                    // This branch always requests the schedule, with the file name "schedule" +
                    // mTimeZone + ".json" rather than GET_SCHEDULE_SERVICE_ENDPOINT. For a +05:30
                    // device that is schedule5_30.json.
                    @Override
                    public void onResponse(Call<RadioScheduleBaseModel> call, Response<RadioScheduleBaseModel> response) {

                        if (response.code() == 200) { //Check server response ('200' for success)
                            RadioScheduleBaseModel radioScheduleBaseModel = response.body();

                            // A 200 reply with no body leaves the list null but still marks the
                            // call complete.
                            if (radioScheduleBaseModel != null) {
                                mRadioScheduleModelList = radioScheduleBaseModel.getSchedule();
                            }
                            getScheduleCallCompleted = true;

                            if (getUpcomingCallCompleted && getScheduleCallCompleted && getRadioUrlCompleted) {
                                HomeActivity homeActivity = new HomeActivity();
                                homeActivity.navigate(SplashScreenActivity.this, mRadioScheduleModelList, mRadioUpcomingModelList, mRadioUrl);
                            }
                        } else {
                            // A non-200 reply retries once through getDefaultSchedule with the
                            // label "-5", which requests schedule-5.json. The flag is set only by
                            // the retry's callbacks, so navigation waits for the retry.
                            mTimeZone = "-5";
                            getDefaultSchedule();
                        }

                    }

                    @Override
                    public void onFailure(Call<RadioScheduleBaseModel> call, Throwable t) {
                        call.cancel();
                        // A network failure does not retry, and the schedule list stays as it was,
                        // null on a fresh start.
                        getScheduleCallCompleted = true;
                        if (getUpcomingCallCompleted && getScheduleCallCompleted && getRadioUrlCompleted) {
                            HomeActivity homeActivity = new HomeActivity();
                            homeActivity.navigate(SplashScreenActivity.this, mRadioScheduleModelList, mRadioUpcomingModelList, mRadioUrl);
                        }
                    }
                });

                // Upcoming programs use the same skip rule as the stream url but have no fixed
                // fallback. When skipped, the list is set to null.
                if (!AppController.GET_UPCOMING_PROGRAMS_SERVICE_ENDPOINT.equals("")) {
                    if (!AppController.GET_UPCOMING_PROGRAMS_SERVICE_BASE_URL.equals("")) { //Check BaseUrl is not empty

                        //Call GetUpcomingPrograms webservice to get the schedule of upcoming programs dynamically
                        APIClient.getRadioUpcomingPrograms().create(APIInterface.class).getUpcoming().enqueue(new Callback<List<RadioUpcomingModel>>() {

                            @Override
                            public void onResponse(Call<List<RadioUpcomingModel>> call, Response<List<RadioUpcomingModel>> response) {

                                if (response.code() == 200) { //Check server response ('200' for success)

                                    // The body is stored even when it is null.
                                    mRadioUpcomingModelList = response.body();
                                    getUpcomingCallCompleted = true;

                                    if (getUpcomingCallCompleted && getScheduleCallCompleted && getRadioUrlCompleted) {
                                        HomeActivity homeActivity = new HomeActivity();
                                        homeActivity.navigate(SplashScreenActivity.this, mRadioScheduleModelList, mRadioUpcomingModelList, mRadioUrl);
                                    }
                                } else {
                                    // Any other answer goes on as a failed call does.
                                    onFailure(call, null);
                                }

                            }

                            @Override
                            public void onFailure(Call<List<RadioUpcomingModel>> call, Throwable t) {
                                call.cancel();
                                // A failure or non-200 reply leaves the upcoming list as it was
                                // and still marks the call complete.
                                getUpcomingCallCompleted = true;
                                if (getUpcomingCallCompleted && getScheduleCallCompleted && getRadioUrlCompleted) {
                                    HomeActivity homeActivity = new HomeActivity();
                                    homeActivity.navigate(SplashScreenActivity.this, mRadioScheduleModelList, mRadioUpcomingModelList, mRadioUrl);
                                }
                            }
                        });
                    } else { //If baseUrl is empty
                        getUpcomingCallCompleted = true;
                        mRadioUpcomingModelList = null;
                        if (getUpcomingCallCompleted && getScheduleCallCompleted && getRadioUrlCompleted) {
                            HomeActivity homeActivity = new HomeActivity();
                            homeActivity.navigate(SplashScreenActivity.this, mRadioScheduleModelList, mRadioUpcomingModelList, mRadioUrl);
                        }
                    }
                } else { //If endpoint is empty
                    getUpcomingCallCompleted = true;
                    mRadioUpcomingModelList = null;
                    if (getUpcomingCallCompleted && getScheduleCallCompleted && getRadioUrlCompleted) {
                        HomeActivity homeActivity = new HomeActivity();
                        homeActivity.navigate(SplashScreenActivity.this, mRadioScheduleModelList, mRadioUpcomingModelList, mRadioUrl);
                    }
                }

            } else { //Endpoint and baseurl are not defined at all

                // No service is configured, so after 3000 ms the app moves on with null lists and
                // only the fixed stream url.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        //No service calls defined, only use the fixed streaming url
                        if (!AppController.STREAMING_URL.equals("")) { //Fall back to the fixed streaming url if defined
                            mRadioUrl = AppController.STREAMING_URL;
                        } else {
                            mRadioUrl = "";
                        }

                        HomeActivity homeActivity = new HomeActivity();
                        homeActivity.navigate(SplashScreenActivity.this, mRadioScheduleModelList, mRadioUpcomingModelList, mRadioUrl);
                    }
                }, 3000);

            }
        }
    }

    /**
     * Second and last schedule attempt, using whatever mTimeZone holds (the caller sets it to
     * "-5"). Every outcome, including another non-200 reply, marks the schedule complete, so there
     * is no further retry.
     */
    private void getDefaultSchedule() {
        APIClient.getRadioSchedule().create(APIInterface.class).getSchedule("schedule" + mTimeZone + ".json").enqueue(new Callback<RadioScheduleBaseModel>() {

            @Override
            public void onResponse(Call<RadioScheduleBaseModel> call, Response<RadioScheduleBaseModel> response) {

                if (response.code() == 200) { //Check server response ('200' for success)
                    RadioScheduleBaseModel radioScheduleBaseModel = response.body();
                    if (radioScheduleBaseModel != null) {
                        mRadioScheduleModelList = radioScheduleBaseModel.getSchedule();
                    }
                    getScheduleCallCompleted = true;

                    if (getUpcomingCallCompleted && getScheduleCallCompleted && getRadioUrlCompleted) {
                        HomeActivity homeActivity = new HomeActivity();
                        homeActivity.navigate(SplashScreenActivity.this, mRadioScheduleModelList, mRadioUpcomingModelList, mRadioUrl);
                    }
                } else {

                    getScheduleCallCompleted = true;
                    if (getUpcomingCallCompleted && getScheduleCallCompleted && getRadioUrlCompleted) {
                        HomeActivity homeActivity = new HomeActivity();
                        homeActivity.navigate(SplashScreenActivity.this, mRadioScheduleModelList, mRadioUpcomingModelList, mRadioUrl);
                    }
                }

            }

            @Override
            public void onFailure(Call<RadioScheduleBaseModel> call, Throwable t) {
                call.cancel();
                getScheduleCallCompleted = true;
                if (getUpcomingCallCompleted && getScheduleCallCompleted && getRadioUrlCompleted) {
                    HomeActivity homeActivity = new HomeActivity();
                    homeActivity.navigate(SplashScreenActivity.this, mRadioScheduleModelList, mRadioUpcomingModelList, mRadioUrl);
                }
            }
        });
    }

    /**
     * Builds the schedule zone label from the device's current UTC offset. The Calendar's GMT zone
     * does not change the text, because a Date holds only an instant and the formatter prints the
     * offset of its own default zone. Trace for +05:30: the plus sign is dropped, "05:30" remains,
     * minutes "30" give "_30", the leading 0 goes, and the result is "5_30". For -04:00 the result
     * is "-4".
     */
    private void getTimeZone() {
        Calendar mCalender = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = mCalender.getTime();
        DateFormat date = new SimpleDateFormat("ZZZZZ", Locale.getDefault());
        mTimeZone = date.format(currentLocalTime);
        // Strips a GMT prefix if the formatter adds one.
        mTimeZone = mTimeZone.replaceAll("GMT", "").trim();
        // The JDK writes "ZZZZZ" without the colon ("+0530"), Android with it ("+05:30").
        mTimeZone = mTimeZone.replaceFirst("^([+-]\\d\\d)(\\d\\d)$", "$1:$2");
        // Only a minus is kept as the sign, and a plus becomes empty.
        mTimeZoneSymbol = String.valueOf(mTimeZone.charAt(0));
        if (mTimeZoneSymbol.equals("+")) {
            mTimeZoneSymbol = "";
        }
        mTimeZone = mTimeZone.replaceAll("[+-]", "").trim();
        mTimeZoneFlag = String.valueOf(mTimeZone.charAt(0));
        // With the sign removed the text is HH:MM, so characters 3 and 4 are the minutes.
        mZoneEndPoint = String.valueOf(mTimeZone.charAt(3)) + String.valueOf(mTimeZone.charAt(4));
        if (mZoneEndPoint.equals("00")) {
            mZoneEndPoint = "";
        } else {
            mZoneEndPoint = "_" + mZoneEndPoint;
        }

        // A leading zero in the hours is dropped: 05 gives 5, while 10 stays 10.
        if (mTimeZoneFlag.equals("0")) {
            mTimeZone = mTimeZoneSymbol + String.valueOf(mTimeZone.charAt(1)) + mZoneEndPoint;
        } else {
            mTimeZone = mTimeZoneSymbol + String.valueOf(mTimeZone.charAt(0)) + String.valueOf(mTimeZone.charAt(1)) + mZoneEndPoint;
        }

    }

    /**
     * True only when there is an active network that reports itself connected. It says nothing
     * about whether the servers answer.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The dialog cannot be cancelled, so it stays until the receiver sees the network come back or
     * the activity is destroyed.
     */
    private void showNetworkCheckingDialog() {
        // A dialog that an earlier broadcast showed is closed before the new one replaces it.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.lost_internet));
        builder.setMessage(getString(R.string.no_internet));
        builder.setCancelable(false);
        mDialog = builder.create();
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing before the window goes away, then unregisters the
        // receiver registered in onCreate.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        if (mConnectivityChangeReceiver != null) {
            unregisterReceiver(mConnectivityChangeReceiver);
        }
    }

    /**
     * Runs before onCreate. The base context comes from LocaleHelper.onAttach, and the language
     * comes from AppController.LANGUAGE.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
        //Language Initialization
        LocaleHelper.setLocale(this, AppController.LANGUAGE);
    }
}
