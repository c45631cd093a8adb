/*
 * A foreground service that records a route by subscribing to high-accuracy fused location updates
 * every 5 seconds. A new point is added to a JSON array kept through PrefHandler only when it lies
 * far enough from the previously recorded point. onCreate clears any stored recording, builds the
 * client and connects, and onConnected subscribes if a location permission is granted. For each
 * fix, the service saves the last coordinates, reads the stored route back, possibly extends it,
 * writes it again and broadcasts the new point. onStartCommand shows the foreground notification,
 * whose text depends on walking versus recording mode, and onDestroy unsubscribes and disconnects.
 */
package com.melnolio.location;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.melnolio.R;
import com.melnolio.utils.PrefHandler;
import com.melnolio.utils.PrefUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUpdateService extends Service implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Broadcast action and extra keys that receivers must use to read each newly recorded point.
     */
    public static final String ACTION = "LOCATION_UPDATE";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    /**
     * A new fix must be more than this many meters from the last recorded point to be added.
     */
    private static final int ACCURACY_OFFSET_METERS = 15;
    private static final int ACCURACY_OFFSET_METERS_TEST = 0;
    private static final long FASTEST_INTERVAL = 5000;
    /**
     * Interval equals the fastest interval, so updates are requested every 5000 ms.
     */
    private static final long INTERVAL = FASTEST_INTERVAL;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private PrefHandler pref;
    private static final String BUNDLE_IS_WALKING = "is_walking";

    /**
     * Builds an explicit intent carrying the mode flag; the caller still has to start the service
     * with it.
     */
    public static Intent getLaunchIntent(Context context, boolean isWalking){
        Intent intent = new Intent(context, LocationUpdateService.class);
        intent.putExtra(BUNDLE_IS_WALKING, isWalking);
        return intent;

    }

    public File logFile;
    @Override
    public void onCreate() {
        Log.d("HIKINGG", "LocationUpdateService onCreate");
        pref = new PrefHandler(this);
        // onCreate runs once per service instance, so each new instance starts with an empty
        // route, while repeated start commands to a running service keep it.
        pref.clearRecordRoutes();
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mGoogleApiClient.connect();
    }


    /**
     * On any parse error the points read so far are returned: if element 3 lacks "longitude",
     * elements 0 to 2 give a list of 3 points.
     */
    private ArrayList<LatLng> getRecordRoutes(){
        ArrayList<LatLng> recordRoutes = new ArrayList<>();
        try {
            JSONArray recordArray = pref.getRecording();
            for (int i = 0; i < recordArray.length();i++) {
                JSONObject pointObj = recordArray.getJSONObject(i);
                recordRoutes.add(new LatLng(pointObj.getDouble("latitude"),
                        pointObj.getDouble("longitude")));
            }
        } catch (Exception exception){
            exception.printStackTrace();
        }
        return recordRoutes;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra defaults to walking mode.
        boolean isWalking = true;
        if(intent != null) {
            isWalking = intent.getBooleanExtra(BUNDLE_IS_WALKING, true);
            Log.d("HIKINGG", "LocationUpdateService onStartCommand isWalking:" + isWalking);
        }else{
            // A null intent means the system restarted the sticky service, so the mode is taken
            // from the last saved action instead.
            isWalking = PrefUtil.isLastLocationActionWalking(this);
            Log.d("HIKINGG", "LocationUpdateService onStartCommand intent==NULL isWalking:" + isWalking);
        }
        setForegroundNotification(isWalking);
        // START_STICKY asks the system to recreate the service after it is killed, which is how
        // the null intent above arises.
        return START_STICKY;
    }

    private void setForegroundNotification(boolean isWalking) {
        // On API 26 and later a notification needs an existing channel, so the channel is created
        // before the notification is built.
        if (Build.VERSION.SDK_INT >= 26)  {
            createNotificationChannel();
        }
        // A fixed id, so each start command replaces the same foreground notification instead of
        // adding another.
        int notificationId = 2337;
        Notification notification =
                new NotificationCompat.Builder(this, getString(R.string.service_notification_chanel_id))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.service_notification_title))
                        .setContentText(getString(isWalking?R.string.service_notification_text_walking:R.string.service_notification_text_recording))
                        .build();
        startForeground(notificationId, notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String id = getString(R.string.service_notification_chanel_id);
        // The user-visible name of the channel.
        CharSequence name = getString(R.string.service_notification_chanel_name);

        int importance = NotificationManager.IMPORTANCE_LOW;

        // Creating a channel whose id already exists does not duplicate it, so calling this on
        // every start command is harmless.
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);

        mChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        mChannel.setLightColor(Color.RED);

        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("HIKINGG", "LocationUpdateService onDestroy");
        // Updates are removed only when the client is connected; a client still connecting is
        // disconnected too.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // true also removes the notification.
        stopForeground(true);
    }

    /**
     * Rewrites the whole array on each call, so the cost grows with the route length; on a
     * JSONException nothing is saved.
     */
    private void saveRoutes(ArrayList<LatLng> routes){
        try {
            JSONArray recordArray = new JSONArray();
            for (int i = 0; i < routes.size();i++) {
                JSONObject pointObj = new JSONObject();
                pointObj.put("latitude", routes.get(i).latitude);
                pointObj.put("longitude", routes.get(i).longitude);
                recordArray.put(pointObj);
            }
            pref.saveRecording(recordArray);
        } catch (JSONException exception){
            exception.printStackTrace();
        }
    }

    /**
     * If neither permission is granted, it returns silently and this connection delivers no fixes.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d("HIKINGG", "LocationUpdateService onConnected");
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)) {

            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("HIKINGG", "LocationUpdateService onConnectionSuspended");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The first fix of an empty route is always added. After that, with the last point 20 m away
     * and accuracy 12 m, the fix is added; at 10 m it is skipped, and at 40 m with accuracy 35 m
     * it is skipped too.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("HIKINGG", "LocationUpdateService onLocationChanged lat:" + location.getLatitude()
                + " long:" + location.getLongitude());
        Log.d("LOCATION_ACCURACY","accuracy: " + location.getAccuracy() + " speed: " + location.getSpeed());

        // Saved for every fix, even those the distance and accuracy filter skips.
        pref.setLastCoordinates(location);
        ArrayList<LatLng> recordRoutes = getRecordRoutes();
        boolean canBeAdded = recordRoutes.isEmpty();
        if(!canBeAdded) {
            // Measured against the last recorded point rather than the last fix, so small moves
            // add up until they pass 15 m.
            float meters = location.distanceTo(convertLatLngToLocation(recordRoutes.get(recordRoutes.size() - 1)));
            canBeAdded = (meters > ACCURACY_OFFSET_METERS && location.getAccuracy() < 30);

        }
        if(canBeAdded) {
            recordRoutes.add(new LatLng(location.getLatitude(), location.getLongitude()));
            saveRoutes(recordRoutes);

            // The broadcast is sent only for points that were actually added.
            Intent intent = new Intent();

            intent.setAction(ACTION);

            intent.putExtra(LATITUDE, location.getLatitude());
            intent.putExtra(LONGITUDE, location.getLongitude());

            sendBroadcast(intent);
        }
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("HIKINGG", "LocationUpdateService onConnectionFailed");
    }


    /**
     * Only latitude and longitude are set, which is all distanceTo needs.
     */
    private Location convertLatLngToLocation(LatLng latLng){
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }
}
