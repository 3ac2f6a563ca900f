/*
 * Declares the Retrofit calls for the streaming URL list, a schedule file and the upcoming list;
 * each path is resolved against the base URL of the client that APIClient builds for it.
 */
package com.melbedex.radiolite.webservices;

import com.melbedex.radiolite.AppController;
import com.melbedex.radiolite.model.RadioScheduleBaseModel;
import com.melbedex.radiolite.model.RadioURLModel;
import com.melbedex.radiolite.model.RadioUpcomingModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface APIInterface {

    @GET(AppController.GET_STREAMING_URL_SERVICE_ENDPOINT)
    Call<List<RadioURLModel>> getURL();

    /**
     * Fetches a schedule file under the base URL, e.g. "schedule5_30.json".
     */
    @GET("{fileName}")
    Call<RadioScheduleBaseModel> getSchedule(@Path("fileName") String fileName);

    @GET(AppController.GET_UPCOMING_PROGRAMS_SERVICE_ENDPOINT)
    Call<List<RadioUpcomingModel>> getUpcoming();
}
