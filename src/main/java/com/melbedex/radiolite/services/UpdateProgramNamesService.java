/*
 * Polls on a main-thread Handler. onCreate schedules the first run one PERIOD later, and each run
 * calls the service and reschedules itself PERIOD after that, until cancelCallService or onDestroy
 * removes it. Results reach the listener registered through the LocalBinder, and a failed call or
 * a null body also arrives there as null.
 */
package com.melbedex.radiolite.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.melbedex.radiolite.AppController;
import com.melbedex.radiolite.interfaces.UpdatePlayListListener;
import com.melbedex.radiolite.model.RadioUpcomingModel;
import com.melbedex.radiolite.webservices.APIClient;
import com.melbedex.radiolite.webservices.APIInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Once a period it hands the listener the upcoming programs, so that the now-playing labels
 * follow the clock. With the upcoming-programs service off (an empty base URL or endpoint in
 * AppController) it hands on null, and the listener reads the schedule.
 */
public class UpdateProgramNamesService extends Service {

    /**
     * One minute in milliseconds: 60 * 1000 = 60000.
     */
    public static final long PERIOD = 60 * 1000;

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler();
    private UpdatePlayListListener mUpdatePlayListListener;

    private final Runnable mCallService = new Runnable() {
        @Override
        public void run() {
            callService();
            // The next run is scheduled once the request is sent, not when it answers, so a slow
            // answer can overlap the next run.
            mHandler.postDelayed(this, PERIOD);
        }
    };

    public class LocalBinder extends Binder {
        public UpdateProgramNamesService getService() {
            return UpdateProgramNamesService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // There is no immediate first fetch; the first update comes one full PERIOD after
        // creation.
        mHandler.postDelayed(mCallService, PERIOD);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setUpdatePlayListListener(UpdatePlayListListener listener) {
        mUpdatePlayListListener = listener;
    }

    public void cancelCallService() {
        // Removes only the pending run; a request already in flight still delivers its answer to
        // the listener.
        mHandler.removeCallbacks(mCallService);
    }

    private void callService() {
        if (AppController.GET_UPCOMING_PROGRAMS_SERVICE_ENDPOINT.equals("") || AppController.GET_UPCOMING_PROGRAMS_SERVICE_BASE_URL.equals("")) {
            updatePlayList(null);
            return;
        }
        APIClient.getRadioUpcomingPrograms().create(APIInterface.class).getUpcoming().enqueue(new Callback<List<RadioUpcomingModel>>() {
            @Override
            public void onResponse(Call<List<RadioUpcomingModel>> call, Response<List<RadioUpcomingModel>> response) {
                // Retrofit's body() is null for non-2xx answers, so those also reach the listener
                // as null.
                updatePlayList(response.body());
            }

            @Override
            public void onFailure(Call<List<RadioUpcomingModel>> call, Throwable t) {
                updatePlayList(null);
            }
        });
    }

    private void updatePlayList(List<RadioUpcomingModel> radioUpcomingModelList) {
        // With no listener registered, results are dropped.
        if (mUpdatePlayListListener != null) {
            mUpdatePlayListListener.updatePlayList(radioUpcomingModelList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelCallService();
    }
}
