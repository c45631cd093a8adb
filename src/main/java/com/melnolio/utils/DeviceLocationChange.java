package com.melnolio.utils;

import android.location.Location;

/**
 * Interface implemented by components which need
 * to perform actions when the location changes
 */
public interface DeviceLocationChange {

    /**
     * gets called when location changes
     * @param location current location
     */
    void deviceLocationChanged(Location location);
}
