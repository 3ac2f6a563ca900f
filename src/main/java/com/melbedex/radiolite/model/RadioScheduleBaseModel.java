package com.melbedex.radiolite.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The schedule service's answer: {"schedule":[...]}, one entry a day.
 */
public class RadioScheduleBaseModel {

    @SerializedName("schedule")
    private List<RadioScheduleModel> schedule;

    public List<RadioScheduleModel> getSchedule() {
        return schedule;
    }
}
