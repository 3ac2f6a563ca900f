package com.melbedex.radiolite.webservices;

import android.os.Handler;
import android.os.Looper;

import com.melbedex.radiolite.AppController;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients for the station's three services. The system property "radiolite.api.url",
 * when set, replaces every base URL, so that a run or a test can point the app at a server on
 * this machine.
 */
public class APIClient {

    public static final String BASE_URL_PROPERTY = "radiolite.api.url";

    /**
     * Callbacks are posted to the main thread, as the activities that enqueue the calls expect.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static Retrofit getRadioUrl() {
        return getClient(AppController.GET_STREAMING_URL_SERVICE_BASE_URL);
    }

    public static Retrofit getRadioSchedule() {
        return getClient(AppController.GET_SCHEDULE_SERVICE_BASE_URL);
    }

    public static Retrofit getRadioUpcomingPrograms() {
        return getClient(AppController.GET_UPCOMING_PROGRAMS_SERVICE_BASE_URL);
    }

    private static Retrofit getClient(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
    }
}
