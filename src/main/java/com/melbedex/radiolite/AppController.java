/*
 * Holds fixed settings read at startup: base url and endpoint pairs for three services, a fallback
 * stream url, page urls and a language code.
 */
package com.melbedex.radiolite;

public class AppController {
    public static final String GET_SCHEDULE_SERVICE_BASE_URL = "http://www.station-alpha.example/br/json/";
    /**
     * An empty base url or endpoint makes the splash screen skip that service.
     */
    public static final String GET_STREAMING_URL_SERVICE_BASE_URL = "";
    public static final String GET_UPCOMING_PROGRAMS_SERVICE_BASE_URL = "";

    public static final String GET_SCHEDULE_SERVICE_ENDPOINT = "schedule5.json";
    public static final String GET_STREAMING_URL_SERVICE_ENDPOINT = "";
    public static final String GET_UPCOMING_PROGRAMS_SERVICE_ENDPOINT = "";

    public static final String WEBSITE_URL = "http://www.station-beta.example";
    public static final String STREAMING_URL = "http://203.0.113.15:12024/stream;.mp3";

    public static String WEBVIEW_URL = "http://www.station-alpha.example/br/Mobile.html";

    public static final String LANGUAGE = "en";
}
