package com.melnolio.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {

    /**
     * This method checks if gps service is enabled or not
     *
     * @param context
     *            App context
     * @return true if enabled else false
     */
    public static boolean checkGPSEnabled(Context context) {
        boolean isEnabled = false;
        // A null context gives false instead of throwing. Only the GPS provider is checked;
        // network location does not count.
        if (context != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return isEnabled;
    }
}
