/*
 * Checks the map screen: the first load into the database and markers, later loads that ask only
 * for changes, marker reloads after a filter change, the group and route panels with their tracks,
 * the map-type options, and a failed first load. The static helpers map, markerAt and routeRow
 * reach into the map fragment in content_frame and into rvRoutes; FilterListTest uses them too.
 * Every test starts through AppTestBase, so each one sees a fresh server and cleared statics.
 */
package com.melnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.melnolio.fragment.FragmentMapList;
import com.melnolio.fragment.FragmentMapOptions;
import com.melnolio.utils.BMACUtils;
import com.melnolio.utils.PrefHandler;
import com.melnolio.utils.dbUtils.DbHelper;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestBase {

    /** The map of the map screen on top. */
    static GoogleMap map(MainActivity activity) {
        // The map is returned right after getMapAsync, so this relies on the callback having run
        // during that call; if it hasn't, null is returned.
        GoogleMap[] map = new GoogleMap[1];
        View top = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        ((MapView) top.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    static Marker markerAt(GoogleMap map, double lat) {
        // Latitudes are compared with exact double equality, so callers must pass the value
        // exactly as the marker holds it; the first match wins.
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().latitude == lat) {
                return m;
            }
        }
        throw new AssertionError("no marker at " + lat);
    }

    static View routeRow(MainActivity activity, int index) {
        RecyclerView rv = activity.findViewById(R.id.rvRoutes);
        // Nothing lays out the RecyclerView here, so it is measured and laid out at a fixed 1000
        // by 2000 px; only then do view holders exist to be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        // index + 1 skips the header row at adapter position 0, so index 0 gives the first route.
        // A position that isn't laid out gives a null holder and a NullPointerException.
        return rv.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    @Test
    public void firstLoadFillsTheDatabaseAndPlacesAMarkerPerGroup() {
        MainActivity activity = startAppWithData();

        // The database holds every group, while the map below shows markers for only three of
        // them.
        assertEquals(5, DbHelper.getInstance(app).getRouteGroupeSize());
        assertEquals(10, DbHelper.getInstance(app).getRoutesSize());
        assertEquals(3, DbHelper.getInstance(app).getProducts().size());
        // category "1" holds G1, G2 (GPS routes) and G3 (none)
        GoogleMap map = map(activity);
        assertEquals(3, map.getMarkers().size());
        // The icon shows whether a group has GPS routes: gps for one at 52.0062, no_gps for one at
        // 52.9236.
        assertEquals(R.drawable.gps, markerAt(map, 52.0062).getIcon().getResourceId());
        assertEquals(R.drawable.no_gps, markerAt(map, 52.9236).getIcon().getResourceId());
        PrefHandler pref = new PrefHandler(app);
        // The first load stores the server's last-update time and clears the first-load flag; the
        // next test relies on both.
        assertEquals("2025-03-14 10:30:00", pref.getString(BMACUtils.CONST_LASTUPDATE));
        assertTrue(!pref.isMetaDataFirstLoad());
    }

    @Test
    public void laterStartsAskOnlyForChangesSinceTheLastUpdate() throws Exception {
        startAppWithData();
        // Only the statics are cleared; the database and preferences stay, so the second start
        // behaves as a later start of the app.
        setUpNewProcess();
        startApp();
        waitFor(() -> server.received("apiRoutedata.get").size() == 2);
        // The second request carries the stored last-update time, while the first one carried
        // none.
        assertEquals("2025-03-14 10:30:00", server.received("apiRoutedata.get").get(1).get("lastupdate"));
        assertEquals(null, server.received("apiRoutedata.get").get(0).get("lastupdate"));
    }

    @Test
    public void aFilterChangeReloadsTheMarkersWhenBackOnTheMap() {
        MainActivity activity = startAppWithData();
        PrefHandler pref = new PrefHandler(app);
        // Stored directly, not through the panel; leaving for Info and coming back is what makes
        // the map fragment rebuild its markers.
        pref.setGpsRoutesFilter(2);
        pref.setFilterFrom(0);
        click(activity, R.id.btnInfo);
        activity.onBackPressed();
        // A condition that already holds makes waitFor a single idle of the main looper.
        waitFor(() -> true);
        // only G3 has routes without GPS among category "1"... and G2's R4
        assertEquals(2, map(activity).getMarkers().size());
    }

    @Test
    public void markerAndRouteTapsShowThePanelsDrawTheTrackAndBackClosesThem() throws Exception {
        MainActivity activity = startAppWithData();
        GoogleMap map = map(activity);
        map.clickMarker(markerAt(map, 52.0062));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topDown).getVisibility());
        assertEquals("Amerongse Berg", ((TextView) activity.findViewById(R.id.tvGroupName)).getText().toString());
        // Four items: the header, two routes and the footer.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rvRoutes)).getAdapter().getItemCount());

        routeRow(activity, 0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topDownDetail).getVisibility());
        // The track is fetched in the background, so the test waits until it is drawn as one
        // polyline.
        waitFor(() -> map.getPolylines().size() == 1);
        assertEquals(4, map.getPolylines().get(0).getPoints().size());

        // Back from the route detail keeps the group panel open and removes the drawn track.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topDown).getVisibility());
        assertEquals(0, map.getPolylines().size());
        routeRow(activity, 0).performClick();
        assertEquals(1, map.getPolylines().size());
        // The second tap draws the track again at once, and the server saw only one track request,
        // so the track from the first fetch is reused.
        assertEquals(1, server.received("apiGetTracks.get").size());

        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.topDown).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.topDownDetail).getVisibility());
        // the activity listens once to the back stack, however often back was pressed
        Field listeners = FragmentManager.class.getDeclaredField("mBackStackChangeListeners");
        listeners.setAccessible(true);
        List<?> registered = (List<?>) listeners.get(activity.getSupportFragmentManager());
        assertEquals(1, registered.stream().filter(l -> l == activity).count());
    }

    @Test
    public void theMapOptionsChangeTheMapTypeAndOpenTheListWhichStoresItsType() {
        MainActivity activity = startAppWithData();
        click(activity, R.id.btnMapOptions);
        // Satellite is applied to the map that is showing, without replacing the fragment.
        activity.popup.getContentView().findViewById(R.id.tvSateliteMap).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(activity).getMapType());

        click(activity, R.id.btnMapOptions);
        activity.popup.getContentView().findViewById(R.id.tvList).performClick();
        // Opening the list replaces the map fragment through a transaction, so the test waits for
        // FragmentMapList to be on top.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentMapList);
        click(activity, R.id.btnMapOptions);
        activity.popup.getContentView().findViewById(R.id.tvHybridMap).performClick();
        // Choosing hybrid from the list brings a map fragment back; the type is stored in the
        // preferences, and the new map uses it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentMapOptions);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, new PrefHandler(app).getMapType());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(activity).getMapType());
        waitFor(() -> true);
        // After one more idle, exactly one map fragment is registered, so returning from the list
        // doesn't leave an older map behind.
        long maps = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentMapOptions).count();
        assertEquals(1, maps);
    }

    @Test
    public void aFailedFirstLoadOffersToTryAgain() {
        // Stopped before the app starts, so the first data request fails.
        server.stop();
        startApp();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Nothing from the failed load reaches the database.
        assertEquals(0, DbHelper.getInstance(app).getRouteGroupeSize());
    }
}
