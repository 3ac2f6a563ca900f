package com.melbedex.radiolite.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the upcoming-programs service; the first is on air, the second is next.
 */
public class RadioUpcomingModel {

    @SerializedName("show_title")
    private String showTitle;

    @SerializedName("show_time")
    private String showTime;

    @SerializedName("show_time_end")
    private String showTimeEnd;

    public String getShowTitle() {
        return showTitle;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getShowTimeEnd() {
        return showTimeEnd;
    }
}
