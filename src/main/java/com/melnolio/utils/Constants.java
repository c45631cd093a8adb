/*
 * Groups fixed strings and numbers in one class that cannot be instantiated: a log tag, event
 * names, route info keys and three GPS route filter choices.
 */
package com.melnolio.utils;

public final class Constants {

    public static final String LOG_TAG = "HIKINGG";

    public static final String EVENTS_MELNOLIO_START = "melnolioStart";
    public static final String EVENTS_MELNOLIO_STOP = "melnolioStop";
    public static final String EVENTS_START_RECORDING = "recordingStart";
    public static final String EVENTS_STOP_RECORDING = "recordingStop";

    public static final String ROUTE_INFO = "route";
    public static final String ROUTE_INFO_ID = "id";
    public static final String ROUTE_INFO_DISTANCE = "distance";
    public static final String ROUTE_INFO_DURATION = "duration";
    public static final String ROUTE_INFO_ROUTE_DISTANCE =
            "distanceFromRoute";
    /**
     * Filter choices 0, 1 and 2: all routes, only routes with GPS, only routes without.
     */
    public static final int GPS_ROUTES_FILTER_ALL = 0;
    public static final int GPS_ROUTES_FILTER_WITH_GPS = 1;
    public static final int GPS_ROUTES_FILTER_WITHOUT_GPS = 2;

    // private constructor
    private Constants() {
    }
}
