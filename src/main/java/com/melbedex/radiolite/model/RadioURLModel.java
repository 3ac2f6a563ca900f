package com.melbedex.radiolite.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the streaming-URL service.
 */
public class RadioURLModel {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
