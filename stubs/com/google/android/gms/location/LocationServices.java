// Stand-in for Google Play services' fused location (see GoogleApiAvailability): hands on to the
// platform's android.location.LocationManager (GPS provider), which a host such as Robolectric feeds.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            removeLocationUpdates(client, listener);
            listeners.put(listener, platformListener);
            // Uses only the GPS provider and the request's interval; the fastest interval and
            // priority have no effect, and updates arrive on the main looper whichever thread
            // asked.
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                    platformListener, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platformListener = listeners.remove(listener);
            if (platformListener != null) {
                manager(client).removeUpdates(platformListener);
            }
        }

        public Location getLastLocation(GoogleApiClient client) {
            return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }
}
