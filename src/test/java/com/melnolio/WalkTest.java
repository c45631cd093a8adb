/*
 * Robolectric tests of walking and recording a route. startOnRoute taps the G1 marker, opens route
 * R1, waits for its track and picks walk or record in the start dialog. It then builds and starts
 * LocationUpdateService by hand from the intent the app asked to start, because Robolectric only
 * records started services and does not run them. walkTo moves the looper clock 5 s and feeds one
 * GPS fix through the shadow LocationManager, where the fused-location listener is registered. The
 * tests check the drawn walk, the events and recording that the fake server received, that unsent
 * events persist, that a restart resumes a walk, the location permission and the drawer's ad
 * pictures.
 */
package com.melnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.melnolio.fragment.FragmentMapOptions;
import com.melnolio.location.LocationUpdateService;
import com.melnolio.utils.BMACUtils;
import com.melnolio.utils.PrefHandler;
import com.melnolio.utils.RecordOrWalking;
import com.melnolio.utils.dbUtils.EventDbHelper;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WalkTest extends AppTestBase {

    /**
     * Runs before every test, so location and storage are allowed unless a test denies them again,
     * as the position test does.
     */
    @Before
    public void allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens route R1 of group G1 and starts walking (item 0) or recording (item 1) it. */
    private MainActivity startOnRoute(int choice) {
        MainActivity activity = startAppWithData();
        GoogleMap map = MapTest.map(activity);
        map.clickMarker(MapTest.markerAt(map, 52.0062));
        MapTest.routeRow(activity, 0).performClick();
        // The route's track is the first polyline, so the start button is only used once the route
        // has loaded.
        waitFor(() -> map.getPolylines().size() == 1);
        click(activity, R.id.tvStartRoute);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        Intent service = shadowOf(app).getNextStartedService();
        // Item 0 must start the service as a walk and item 1 as a recording; the flag travels in
        // the service intent.
        assertEquals(choice == 0, service.getBooleanExtra("is_walking", false));
        // Flags 0 and start id 1, as the system would pass for a first start.
        Robolectric.buildService(LocationUpdateService.class, service).create().startCommand(0, 1);
        // Lets the service's posted work run before the first fix is sent.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void walkTo(double latitude) {
        walkTo(latitude, 5.4683);
    }

    private void walkTo(double latitude, double longitude) {
        // the location updates come at most every 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation reaches listeners registered with the platform LocationManager for GPS,
        // which is where the fused-location stub registers the service.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // That listener was registered on the main looper, so the fix is only handled after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void routeButtonDialog(MainActivity activity, int button) {
        click(activity, R.id.btnRoute);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void walkingARouteDrawsTheWalkAndPostsBothMelnolioEvents() throws Exception {
        MainActivity activity = startOnRoute(0);
        assertEquals(RecordOrWalking.WALKING, FragmentMapOptions.record);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.popup_melnolio_button_description).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRoute).getVisibility());
        walkTo(52.0062);
        walkTo(52.0072);
        GoogleMap map = MapTest.map(activity);
        // Index 0 is R1's track, drawn before the walk began; index 1 is the walked line, with one
        // point per fix.
        assertEquals(2, map.getPolylines().get(1).getPoints().size());
        // The recording kept in the preferences also holds one entry per fix.
        assertEquals(2, new PrefHandler(app).getRecording().length());
        // while walking the drawer is refused
        click(activity, R.id.btnMenu);
        assertEquals(BMACUtils.disableMsgWandeling, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // While walking, a tap on btnRoute ends the walk at once, without the dialog that a
        // recording gets through routeButtonDialog.
        click(activity, R.id.btnRoute);
        // Events leave the local store only after they are posted, so an empty store means the
        // post went through.
        waitFor(() -> EventDbHelper.getInstance(app).getAllEvents().length() == 0);
        // The first postEvents request carries both events in one JSON array, the start first and
        // then the stop.
        JSONArray events = new JSONArray(server.received("apiEvents.postEvents").get(0).get("events"));
        assertEquals("melnolioStart", events.getJSONObject(0).getString("type"));
        assertEquals("melnolioStop", events.getJSONObject(1).getString("type"));
        JSONObject stop = new JSONObject(events.getJSONObject(1).getString("extra"));
        assertEquals("R1", stop.getString("id"));
        // the walk ended 111 m from the track's nearest point, its start
        assertEquals(BMACUtils.calculateDistanceInMeters(52.0072, 5.4683, 52.0062, 5.4683), stop.getDouble("distanceFromRoute"), 1);
        // Ending the walk hides btnRoute and clears the walking flag kept in the preferences.
        assertEquals(View.GONE, activity.findViewById(R.id.btnRoute).getVisibility());
        assertTrue(!new PrefHandler(app).getIsRecordingOrWalking());
    }

    @Test
    public void aRecordingLeavesOutItsPauseAndIsPosted() throws Exception {
        MainActivity activity = startOnRoute(1);
        // The recording's first fix.
        walkTo(52.0000);
        // The neutral button pauses the recording, as the next assertion shows.
        routeButtonDialog(activity, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(BMACUtils.isRecordingPaused);
        // A move of 0.001° north, about 111 m, made while paused, which must not count.
        walkTo(52.0010);
        // The same button resumes the recording.
        routeButtonDialog(activity, AlertDialog.BUTTON_NEUTRAL);
        // 0.01° east at this latitude, about 685 m, walked while recording.
        walkTo(52.0010, 5.4783);
        // The positive button ends the recording and sends it.
        routeButtonDialog(activity, AlertDialog.BUTTON_POSITIVE);

        waitFor(() -> !server.received("apiFeedback.recording").isEmpty());
        Map<String, String> posted = server.received("apiFeedback.recording").get(0);
        float walkedWhileRecording = BMACUtils.calculateDistanceInMeters(52.0010, 5.4683, 52.0010, 5.4783);
        // Only the east leg is expected, within 1 m, so the move made during the pause is left out
        // of the distance.
        assertEquals(walkedWhileRecording, Float.parseFloat(posted.get("distance")), 1);
        assertEquals("R1", posted.get("routecode"));
        // the first point, the pause's start and end, the point after it
        assertEquals(4, new JSONArray(posted.get("coordinates")).length());
        waitFor(() -> !server.received("apiEvents.postEvents").isEmpty());
        // The events posted after the recording include its stop.
        assertTrue(server.received("apiEvents.postEvents").get(0).get("events").contains("recordingStop"));
    }

    @Test
    public void eventsStayUntilTheServerTakesThem() throws Exception {
        MainActivity activity = startOnRoute(0);
        // With an empty device id the server's answer leaves both events (the walk's start and
        // stop) stored, as the count of 2 below shows.
        new PrefHandler(app).setDeviceId("");
        click(activity, R.id.btnRoute);
        waitFor(() -> !server.received("apiEvents.postEvents").isEmpty());
        waitFor(() -> true);
        assertEquals(2, EventDbHelper.getInstance(app).getAllEvents().length());

        // With the id back, starting a fresh process posts the stored events again; that second
        // postEvents request empties the store.
        new PrefHandler(app).setDeviceId(DEVICE_ID);
        setUpNewProcess();
        startApp();
        waitFor(() -> EventDbHelper.getInstance(app).getAllEvents().length() == 0);
        assertEquals(2, server.received("apiEvents.postEvents").size());
    }

    @Test
    public void aRestartDuringAWalkComesBackWalking() throws Exception {
        startOnRoute(0);
        walkTo(52.0062);
        walkTo(52.0072);
        setUpNewProcess();
        MainActivity activity = startApp();
        // The restart must restore the static walking mode and the BMACUtils.record_or_walking
        // flag.
        assertEquals(RecordOrWalking.WALKING, FragmentMapOptions.record);
        assertTrue(BMACUtils.record_or_walking);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRoute).getVisibility());
        // the walked line and the route's track
        assertEquals(2, MapTest.map(activity).getPolylines().size());
    }

    @Test
    public void theUsersPositionShowsOnceLocationIsAllowed() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = startApp();
        // Waits until the activity has asked for location, then checks that it used its own
        // request code.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(MainActivity.MY_PERMISSIONS_REQUEST_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The callback is called directly because Robolectric does not answer permission requests
        // by itself.
        activity.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        walkTo(52.1);
        // The newest marker must be the user's position from the 52.1 fix.
        Marker here = MapTest.map(activity).getMarkers().get(MapTest.map(activity).getMarkers().size() - 1);
        assertEquals("Mijn locatie", here.getTitle());
        assertEquals(52.1, here.getPosition().latitude, 0);
    }

    @Test
    public void theOpenDrawerShowsTheNextAdPictureUntilItCloses() {
        MainActivity activity = startAppWithData();
        // Waits until two ad images are stored in the app's images folder.
        waitFor(() -> BMACUtils.getAdsFromSdCard(new java.io.File(BMACUtils.getImagesFilePath())).size() == 2);
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        click(activity, R.id.btnMenu);
        // Robolectric draws no frames, so the drawer's opening slide is driven by hand: 16 ms of
        // looper time, then computeScroll, until the drawer reports open.
        while (!drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer))) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        ImageView ad = activity.findViewById(R.id.ivAd);
        // Robolectric's shadow Bitmap records the file the bitmap was decoded from, which tells
        // which ad is shown.
        String first = shadowOf(((android.graphics.drawable.BitmapDrawable) ad.getDrawable()).getBitmap()).getCreatedFromPath();
        assertTrue(first.endsWith("A1.jpg"));
        // After 4 s the next ad, A2, must be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        String second = shadowOf(((android.graphics.drawable.BitmapDrawable) ad.getDrawable()).getBitmap()).getCreatedFromPath();
        assertTrue(second.endsWith("A2.jpg"));
        // Closing is driven the same way; afterwards the picture must stay A2 for 8 s, so the
        // switching stops once the drawer is closed.
        drawer.closeDrawers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(second, shadowOf(((android.graphics.drawable.BitmapDrawable) ad.getDrawable()).getBitmap()).getCreatedFromPath());
    }
}
