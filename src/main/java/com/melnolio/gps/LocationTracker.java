/*
 * A process-wide singleton that wraps a Google Play services location client, keeps the latest fix
 * and passes each new fix to one registered listener. init must be given a context before
 * getInstance is called, and the first getInstance call builds the client, starts connecting and
 * sets up a high-accuracy request every 5 seconds. Connecting is asynchronous, so
 * startLocationUpdates records the wish in a flag. When the client connects, onConnected either
 * posts a permission-request event on the default EventBus or calls getLocation, which reads the
 * last known fix and subscribes if the flag is still set. stopLocationUpdates clears the flag and
 * unsubscribes when connected.
 */
package com.melnolio.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.melnolio.eventbus.model.OnRequestLocationPermissionEvent;
import com.melnolio.utils.DeviceLocationChange;

import org.greenrobot.eventbus.EventBus;

/**
 * Passes itself to the client both as the fix receiver and as the connection callback target, so
 * all results come back through the overrides below.
 */
public class LocationTracker implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    private static String TAG = "hiklog.locationtracker";

    /**
     * Shared by every instance; set by init and used by the getInstance guard, the client builder
     * and each permission check.
     */
    private static Context mContext = null;
    /**
     * Latest fix, from getLastLocation or onLocationChanged; stays null until one arrives.
     */
    private Location location;
    /**
     * Cached copies, so the getters return 0.0 before the first fix and afterwards the last value
     * seen.
     */
    private double latitude; // latitude
    private double longitude; // longitude

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    private static final long MIN_TIME_BW_UPDATES = 5000;

    // The minimum time between updates in milliseconds
    private static final long TIME_BW_UPDATES = 5000 ; // 5 seconds

    /**
     * Created lazily by getInstance, and only after init has supplied a context.
     */
    private static LocationTracker ourInstance;

    private DeviceLocationChange mListener;

    /**
     * Pending start: set by startLocationUpdates and cleared once the subscription is issued or by
     * stopLocationUpdates; getLocation checks it after connecting.
     */
    private boolean needToStartLocationUpdate = false;


    private LocationTracker() {
        buildGoogleApiClient();
        createLocationRequest();
    }

    /**
     * Throws IllegalStateException until init has run; otherwise returns the one shared instance,
     * creating it on the first call.
     */
    public static LocationTracker getInstance() {
        if(mContext == null){
            Log.e(LocationTracker.class.getSimpleName(), "Location tracker must be initialized in application " +
                    "class by LocationTracker.init(this)");
            throw new IllegalStateException("Location tracker must be initialized in application " +
                    "class by LocationTracker.init(this)");
        }else{
            if (ourInstance == null) ourInstance = new LocationTracker();
            return ourInstance;
        }

    }

    /**
     * Need to be initialized in application class
     * @param context
     */
    public static void init(@NonNull Context context){
        mContext = context;
    }

    /**
     * The flag is set before the connection check so that a call made while still connecting is
     * replayed from getLocation once onConnected fires.
     */
    public void startLocationUpdates(){
        needToStartLocationUpdate = true;
        Log.d(TAG, "Starting location updating");
        if (mGoogleApiClient.isConnected()) {
            // Bails out only when both fine and coarse are denied, leaving the flag set; either
            // permission alone is enough to subscribe.
            if ((ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) &&
                    (ActivityCompat.checkSelfPermission(mContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED)) {

                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            // Cleared only after the request has been issued, so an early return above keeps the
            // start pending.
            needToStartLocationUpdate = false;
        }


    }

    public void startLocationUpdates(DeviceLocationChange listener){
        // The listener is set before subscribing, so the first fix already reaches it.
        setLocationListener(listener);
        startLocationUpdates();
    }


    /**
     * Cancels a start still waiting for the connection; removes the updates when connected.
     */
    public void stopLocationUpdates(){
        Log.d(TAG, "Stopping location updating");
        // Clearing the flag first stops a connection that is still pending from subscribing later.
        needToStartLocationUpdate = false;
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }

    }

    /**
     * Replaces the single listener; null stops the forwarding in onLocationChanged.
     */
    public void setLocationListener(DeviceLocationChange listener){
        mListener = listener;
    }


    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // connect returns at once; the outcome arrives through onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Interval and fastest interval are both 5000 ms, so fixes are neither throttled below nor
        // requested faster than 5 seconds.
        mLocationRequest.setInterval(TIME_BW_UPDATES);
        mLocationRequest.setFastestInterval(TIME_BW_UPDATES);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before forwarding, so the listener can read the same fix back through the
        // getters.
        this.location = location;
        Log.d(TAG, "Location changed" + location.toString());
        if(mListener != null){
            mListener.deviceLocationChanged(location);
        }
    }

    /**
     * Function to get latitude
     * */
    public double getLatitude(){
        // Refreshes the cache from the latest fix when there is one, otherwise returns the cached
        // value.
        if(location != null){
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     * */
    public double getLongitude(){
        if(location != null){
            longitude = location.getLongitude();
        }
        // return longitude
        return longitude;
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "onConnectionSuspended");
        // With neither permission granted, the subscription is left to whatever handles the posted
        // event; otherwise getLocation continues the start-up.
        if ((ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) ) {

            // ask for the location permission
            OnRequestLocationPermissionEvent event = new OnRequestLocationPermissionEvent();
            EventBus.getDefault().post(event);
        }else{
            getLocation();
        }
    }

    /**
     * Public, so it can also be called after permission is granted to read the last known fix and
     * resume a pending start.
     */
    public void getLocation() {
        if ((ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)) {

            return;
        }
        // The fused provider can return null here when no fix is known, which leaves location
        // null.
        location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if(needToStartLocationUpdate) startLocationUpdates();
    }

    /**
     * Only logs; the pending flag and any subscription are left as they are.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs the result; no reconnect is attempted.
        Log.d(TAG, "onConnectionFailed");
        Log.d(TAG, connectionResult.toString());
    }
}
