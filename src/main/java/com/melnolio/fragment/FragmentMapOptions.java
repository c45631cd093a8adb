/*
 * Runs the map home screen. onCreateView binds the activity's panels and starts the MapView;
 * onMapReady builds the cluster manager, fills it from the database and, on the first map of the
 * process, starts the API loads. Every request's reply comes back through completeTask, which
 * picks the next step by request code: stored metadata triggers the route request, stored route
 * data rebuilds the markers, and a fetched track is cached and drawn. Walking and recording state
 * is shared with LocationUpdateService and other screens through BMACUtils statics and the
 * preferences, so restoreRecordOrWalking can rebuild it after a restart. Positions arrive by
 * broadcast between onResume and onPause and extend the walked line.
 */
package com.melnolio.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.ClusterManager;
import com.melnolio.MainActivity;
import com.melnolio.R;
import com.melnolio.adapter.RoutesAdapter;
import com.melnolio.bean.AdsBean;
import com.melnolio.bean.Categories;
import com.melnolio.bean.GetTrackBean;
import com.melnolio.bean.MyItem;
import com.melnolio.bean.Products;
import com.melnolio.bean.RouteGroupsBean;
import com.melnolio.bean.RoutesBean;
import com.melnolio.eventbus.model.OnLocationPermissionGrantedEvent;
import com.melnolio.eventbus.model.OnRequestLocationPermissionEvent;
import com.melnolio.eventbus.model.OnStoragePermissionGrantedEvent;
import com.melnolio.gps.LocationTracker;
import com.melnolio.listener.OnRouteGroupItemClickListener;
import com.melnolio.location.LocationUpdateService;
import com.melnolio.networkhandler.AsyncHttpsMetaDataRequest;
import com.melnolio.networkhandler.AsyncHttpsRequest;
import com.melnolio.networkhandler.AsyncHttpsRoutesRequest;
import com.melnolio.networkhandler.CompleteTaskListner;
import com.melnolio.networkhandler.MetaDataApiErrorHandling;
import com.melnolio.networkhandler.RoteApiErrorHandling;
import com.melnolio.networkhandler.WebClientDevWrapper;
import com.melnolio.utils.BMACUtils;
import com.melnolio.utils.CustomRenderer;
import com.melnolio.utils.DeviceLocationChange;
import com.melnolio.utils.MapTypeListener;
import com.melnolio.utils.PrefHandler;
import com.melnolio.utils.PrefUtil;
import com.melnolio.utils.RecordOrWalking;
import com.melnolio.utils.dbUtils.DbHelper;
import com.melnolio.utils.dbUtils.EventDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: the map with a marker per route group that passes the filter, the group and
 * route panels of MainActivity, and walking or recording a route. On the first screen of each app
 * start it loads the data from the API: everything on the first start, only the changes since
 * lastupdate later. Server replies arrive in completeTask keyed by request code.
 */
public class FragmentMapOptions extends Fragment implements CompleteTaskListner, MapTypeListener,
        MetaDataApiErrorHandling, RoteApiErrorHandling, OnRouteGroupItemClickListener, DeviceLocationChange,
        OnMapReadyCallback {

    /**
     * What the current walk or recording is; only meaningful while BMACUtils.record_or_walking.
     */
    public static RecordOrWalking record;
    /**
     * The data is requested once per app start, by the first map screen.
     */
    private static boolean isDataRequested = false;

    /**
     * Each request passes its own code to its async task, and completeTask uses that code to tell
     * the replies apart.
     */
    private static final int META_DATA_RESPONSE_CODE = 1;
    private static final int ROUTE_DATA_RESPONSE_CODE = 2;
    private static final int TRACK_RESPONSE_CODE = 3;
    private static final int EVENTS_RESPONSE_CODE = 4;
    private static final int RECORDING_RESPONSE_CODE = 5;
    /**
     * Milliseconds between two drawer pictures.
     */
    private static final long AD_PICTURE_INTERVAL = 4000;
    /**
     * The zoom level the camera moves to when a group is opened.
     */
    private static final float GROUP_ZOOM = 12;

    private MapView mapView;
    private GoogleMap map;
    private ClusterManager<MyItem> clusterManager;
    private PrefHandler pref;
    private DbHelper helper;
    private LinearLayout topDown;
    private RelativeLayout topDownDetail;
    private View popupMelnolioButton;
    private ImageView btnRoute, ivAd;
    /**
     * The owner id from an "owner:<id>" special category, or null. reloadMarkers sets it, and
     * showGroupPopup passes it on so the route list is filtered the same way as the markers.
     */
    private String ownerFilter;
    /**
     * The routes of the group in the group panel; onRouteGroupItemClick uses the adapter's click
     * position as an index into this list.
     */
    private ArrayList<RoutesBean> routes = new ArrayList<RoutesBean>();
    /**
     * The route of the route panel. Starting a walk or a recording uses it, and
     * restoreRecordOrWalking sets it again from the preferences.
     */
    private RoutesBean selectedRoute;
    /**
     * trackLine is the selected route's track and is removed before another is drawn. walkedLine
     * is created once and then updated in place with setPoints.
     */
    private Polyline trackLine, walkedLine;
    private Marker myLocationMarker;
    /**
     * Bound to the looper of the thread that creates the fragment, so adPictureUpdater runs there
     * and can set the image view.
     */
    private final Handler handler = new Handler();
    private ArrayList<String> adPictures = new ArrayList<String>();
    private int adPictureIndex;

    /**
     * Gets each position broadcast under LocationUpdateService.ACTION while the screen is resumed;
     * a missing extra reads as 0.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LatLng point = new LatLng(intent.getDoubleExtra(LocationUpdateService.LATITUDE, 0),
                    intent.getDoubleExtra(LocationUpdateService.LONGITUDE, 0));
            // During a recording each point is also stored in arrayRecording as a pair of strings;
            // stopRecording sends that array as the coordinates.
            if (record == RecordOrWalking.RECORD) {
                // A paused recording keeps no points; the distance walked meanwhile is the split.
                if (BMACUtils.isRecordingPaused) {
                    return;
                }
                JSONArray pair = new JSONArray();
                pair.put("" + point.latitude);
                pair.put("" + point.longitude);
                BMACUtils.arrayRecording.put(pair);
            }
            // Walking and recording both extend listLatLng, and the walked line is redrawn from
            // the whole list.
            BMACUtils.listLatLng.add(point);
            drawWalkedLine();
        }
    };

    private final Runnable adPictureUpdater = new Runnable() {
        @Override
        public void run() {
            // With no saved pictures the runnable does not post itself again, so the cycle ends
            // until startUpdateAdPicture runs.
            if (adPictures.isEmpty()) {
                return;
            }
            // The modulo wraps the index: with 3 pictures, runs 0, 1, 2 and 3 show pictures 0, 1,
            // 2 and 0.
            ivAd.setImageBitmap(BitmapFactory.decodeFile(adPictures.get(adPictureIndex % adPictures.size())));
            adPictureIndex++;
            // Posts itself again; stopUpdateAdPicture removes the pending post and so ends the
            // loop.
            handler.postDelayed(this, AD_PICTURE_INTERVAL);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The panels and buttons live in the activity's layout, not the fragment's, so they are
        // looked up through getActivity().
        View rootView = inflater.inflate(R.layout.fragment_map_options, container, false);
        pref = new PrefHandler(getActivity());
        helper = DbHelper.getInstance(getActivity());
        topDown = (LinearLayout) getActivity().findViewById(R.id.topDown);
        topDownDetail = (RelativeLayout) getActivity().findViewById(R.id.topDownDetail);
        popupMelnolioButton = getActivity().findViewById(R.id.popup_melnolio_button_description);
        btnRoute = (ImageView) getActivity().findViewById(R.id.btnRoute);
        ivAd = (ImageView) getActivity().findViewById(R.id.ivAd);

        mapView = (MapView) rootView.findViewById(R.id.mapView);
        // MapView needs the lifecycle passed on to it: onCreate here, then onResume, onPause and
        // onDestroy in the callbacks below.
        mapView.onCreate(savedInstanceState);
        // map stays null until onMapReady, which is why mapTypeChange,
        // setupScreenWhenAsyncNotComplete and deviceLocationChanged check it.
        mapView.getMapAsync(this);
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        mapTypeChange();
        // The cluster manager gets camera idle and marker clicks, so it reclusters after a zoom
        // and sends taps to the item and cluster listeners set next.
        clusterManager = new ClusterManager<MyItem>(getActivity(), map);
        clusterManager.setRenderer(new CustomRenderer(getActivity(), map, clusterManager));
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterItemClickListener(item -> {
            // Returning true consumes the tap, so the map shows no default info window and does
            // not move the camera on its own.
            showGroupPopup(findGroup(item));
            return true;
        });
        clusterManager.setOnClusterClickListener(cluster -> {
            // A cluster tap zooms two levels in on the cluster's centre, e.g. from 10 to 12, so it
            // splits into smaller clusters or single markers.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),
                    map.getCameraPosition().zoom + 2));
            return true;
        });
        // reloadMarkers fills clusterManager, so it can only run once the manager exists.
        reloadMarkers();
        restoreRecordOrWalking();

        // A group chosen on the list screen arrives as the "routeGroup" argument. The flag is
        // cleared so the popup opens only once.
        if (BMACUtils.cameFromList && getArguments() != null) {
            BMACUtils.cameFromList = false;
            showGroupPopup((RouteGroupsBean) getArguments().getSerializable("routeGroup"));
        }
        // isDataRequested is static, so a later map fragment in the same process skips the loads.
        // Events saved earlier are posted at the same time.
        if (!isDataRequested) {
            isDataRequested = true;
            loadMetaData();
            sendEvents();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so the permission events reach only a started
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_MAP_OPTIONS;
        pref.setListScreenAtLast(false);
        IntentFilter filter = new IntentFilter(LocationUpdateService.ACTION);
        // The flag overload exists from API 33; RECEIVER_NOT_EXPORTED limits the receiver to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(locationReceiver, filter);
        }
        // While the screen is resumed the tracker reports to deviceLocationChanged; onPause stops
        // it.
        LocationTracker.getInstance().startLocationUpdates(this);

        // The resumed map screen answers the activity's route button and panel buttons.
        btnRoute.setOnClickListener(v -> onRouteButtonClick());
        getActivity().findViewById(R.id.tvStartRoute).setOnClickListener(v -> chooseWalkingOrRecording());
        getActivity().findViewById(R.id.tvMelnolioPopupClose).setOnClickListener(v -> popupMelnolioButton.setVisibility(View.GONE));
        ((CheckBox) getActivity().findViewById(R.id.cbMelnolioPopupOff)).setOnCheckedChangeListener(
                (button, isChecked) -> PrefUtil.setMelnolioButtonPopupEnabled(getActivity(), !isChecked));
    }

    @Override
    public void onPause() {
        // Undoes what onResume set up. unregisterReceiver throws for a receiver that is not
        // registered, so onPause and onResume must stay paired.
        stopUpdateAdPicture();
        LocationTracker.getInstance().stopLocationUpdates();
        getActivity().unregisterReceiver(locationReceiver);
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Paired with the register call in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Called by MainActivity when back returns to this map: takes the stored map type, reloads the
     * markers when a filter changed and shows again the panels that the other screen hid.
     */
    public void myOnResume() {
        BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_MAP_OPTIONS;
        pref.setListScreenAtLast(false);
        mapTypeChange();
        // reloadMap is set when a filter changes; reloadMarkers clears it, so the markers are
        // rebuilt only after a change.
        if (BMACUtils.reloadMap) {
            reloadMarkers();
        }
        if (BMACUtils.isGroupRoutesPopupMustBeVisible) {
            topDown.setVisibility(View.VISIBLE);
        }
        if (BMACUtils.isRoutePopupMustBeVisible) {
            topDownDetail.setVisibility(View.VISIBLE);
        }
        if (BMACUtils.isMelnolioButtonMustBeVisible) {
            popupMelnolioButton.setVisibility(View.VISIBLE);
        }
        // The route button shows again only if a walk or recording is still running.
        showRouteButton();
    }

    // ================= data load =================

    private List<NameValuePair> deviceParams() {
        // Every request starts with the app secret and device id pairs, and each caller appends
        // its own pairs to the new list it gets back.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(BMACUtils.CONST_APP_SECRET, BMACUtils.VAL_APP_SECRET));
        params.add(new BasicNameValuePair(BMACUtils.CONST_DEVICE_ID, pref.getDeviceId()));
        return params;
    }

    private void loadMetaData() {
        // this is passed both as the listener that receives completeTask and as the error handler
        // for the metadata load.
        new AsyncHttpsMetaDataRequest(BMACUtils.MSG_META_DATA, getActivity(), deviceParams(), this,
                META_DATA_RESPONSE_CODE, this, pref.isMetaDataFirstLoad()).execute(BMACUtils.URL_API_META);
    }

    private void loadRouteData() {
        List<NameValuePair> params = deviceParams();
        // After the first load only the changes since the stored lastupdate are asked for. The
        // first load sends no lastupdate and gets everything.
        if (!pref.isMetaDataFirstLoad()) {
            params.add(new BasicNameValuePair(BMACUtils.CONST_LASTUPDATE, pref.getString(BMACUtils.CONST_LASTUPDATE)));
        }
        new AsyncHttpsRoutesRequest(BMACUtils.MSG_ROUTE_DATA, getActivity(), params, this,
                ROUTE_DATA_RESPONSE_CODE, this, pref.isMetaDataFirstLoad()).execute(BMACUtils.URL_API_ROUTE_DATA);
    }

    /**
     * All three arrays are parsed before the database is touched, so a missing array or a
     * malformed entry throws JSONException and leaves the old tables in place.
     */
    private void storeMetaData(JSONObject data) throws JSONException {
        ArrayList<Categories> categories = new ArrayList<Categories>();
        JSONArray array = data.getJSONArray("categories");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Categories c = new Categories();
            // optString gives "" for a missing key, so an entry with absent fields is still
            // stored.
            c.TYPE_CODE = o.optString("typeCode");
            c.NAME = o.optString("name");
            c.DESC = o.optString("descr");
            c.LOGO = o.optString("logo");
            c.SORT_ORDER = o.optString("sortorder");
            c.SPECIAL = o.optString("special");
            categories.add(c);
        }
        ArrayList<Products> products = new ArrayList<Products>();
        array = data.getJSONArray("products");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Products p = new Products();
            p.PRODUCT_ID = o.optString("product_id");
            p.NAME = o.optString("name");
            p.DESC = o.optString("descr");
            p.PROMO_CODE_TYPE = o.optString("promoCodeType");
            p.ROUTE_GROUPE_COUNT = o.optString("routeGroupCount");
            p.ROUTE_COUNT = o.optString("routeCount");
            p.GPS_ROUTE_COUNT = o.optString("gpsRouteCount");
            p.TOTAL_LENGTH_IN_KM = o.optString("totalLengthInKM");
            p.LAT = o.optString("latitude");
            p.LONG = o.optString("longitude");
            p.RADIUS = o.optString("radius");
            p.PRESENTATION_ORDER = o.optString("presentationOrder");
            p.PRICE = o.optString("price");
            p.PURCHASED = o.optString("purchased");
            products.add(p);
        }
        ArrayList<AdsBean> ads = new ArrayList<AdsBean>();
        array = data.getJSONArray("ads");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            AdsBean a = new AdsBean();
            a.ATTACHMENT_ID = o.optString("attachment_id");
            a.URL = o.optString("url");
            a.SORT_ORDER = o.optString("sortorder");
            ads.add(a);
        }
        // Each table is emptied and refilled, so afterwards it holds exactly the lists of this
        // reply.
        helper.deleteCategories();
        helper.insertCategories(categories);
        helper.deleteProducts();
        helper.insertProducts(products);
        helper.deleteAds();
        helper.insertAds(ads);
    }

    /**
     * Unlike the metadata, groups and routes are inserted on top of the stored ones, and removals
     * come as separate lists of codes, because after the first load the reply carries only
     * changes.
     */
    private void storeRouteData(JSONObject data) throws JSONException {
        ArrayList<RouteGroupsBean> groups = new ArrayList<RouteGroupsBean>();
        JSONArray array = data.getJSONArray("routegroups");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            RouteGroupsBean g = new RouteGroupsBean();
            g.ROUTE_GROUPS_CODE = o.optString("routeGroupCode");
            g.TYPE = o.optString("type");
            g.NAME = o.optString("name");
            g.DESC = o.optString("descr");
            g.AREA_OR_PROVINCE = o.optString("areaOrProvince");
            g.LAT = o.optString("latitude");
            g.LONG = o.optString("longitude");
            g.AREA_SIZE_IN_HA = o.optString("areaSizeInHA");
            // optString turns a JSON null into "null", the text the date filters read as no date.
            g.EVENT_START_DATE = o.optString("eventStartDate");
            g.EVENT_FINISH_DATE = o.optString("eventFinishDate");
            g.GPS_STATUS = o.optString("gpsStatus");
            g.SCORE = o.optString("score");
            groups.add(g);
        }
        // RoutesBean's fields carry the API's names.
        ArrayList<RoutesBean> newRoutes = new Gson().fromJson(data.getJSONArray("routes").toString(),
                new TypeToken<ArrayList<RoutesBean>>() {
                }.getType());
        // The inserts run before the removals, so a code that appears in both lists ends up
        // deleted.
        helper.insertRouteGroups(groups);
        helper.insertRoutes(newRoutes);
        JSONArray deleted = data.getJSONArray("deletedgroups");
        for (int i = 0; i < deleted.length(); i++) {
            helper.deleteGroup(deleted.getString(i));
        }
        deleted = data.getJSONArray("deletedroutes");
        for (int i = 0; i < deleted.length(); i++) {
            helper.deleteRoute(deleted.getString(i));
        }
        // lastupdate and the first-load flag are written only after every step above succeeded. A
        // JSONException earlier leaves them as they were, so the next request asks for the same
        // changes again.
        pref.putString(BMACUtils.CONST_LASTUPDATE, data.getString(BMACUtils.CONST_LASTUPDATE));
        // From now on loadRouteData sends lastupdate, and a failed load no longer shows the retry
        // dialog.
        pref.setIsMetaDataFirstLoad(false);
    }

    @Override
    public void completeTask(String result, int requestCode) {
        // A reply can arrive after the fragment has left its activity; getActivity() would then be
        // null, so the reply is dropped.
        if (!isAdded()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // Only "ok" in the response field counts as success; a missing field gives "" and is
            // handled as an error.
            boolean ok = json.optString("response").equals("ok");
            switch (requestCode) {
                case META_DATA_RESPONSE_CODE:
                    if (ok) {
                        storeMetaData(json.getJSONObject("data"));
                        // The route data is requested only after the metadata is stored, so the
                        // two loads always run in that order. The ad pictures download once the
                        // ads are in the database.
                        loadRouteData();
                        downloadAdPicturesWhenAllowed();
                    } else {
                        catchMetaDataApiError(pref.isMetaDataFirstLoad());
                    }
                    break;
                case ROUTE_DATA_RESPONSE_CODE:
                    if (ok) {
                        storeRouteData(json.getJSONObject("data"));
                        reloadMarkers();
                    } else {
                        catchRoteApiError(pref.isMetaDataFirstLoad());
                    }
                    break;
                case TRACK_RESPONSE_CODE:
                    if (ok) {
                        // The whole reply is cached under its route code, so showRoutePopup,
                        // restoreRecordOrWalking and distanceFromRoute later parse it without
                        // another request.
                        helper.insertCacheResponse(json.getJSONObject("data").getString("routecode"), result);
                        drawTrack(result);
                    } else {
                        Toast.makeText(getActivity(), json.optString("error"), Toast.LENGTH_LONG).show();
                    }
                    break;
                case EVENTS_RESPONSE_CODE:
                    // Kept for the next try unless the server took them.
                    if (ok) {
                        EventDbHelper.getInstance(getActivity()).clearEvents();
                    }
                    break;
                case RECORDING_RESPONSE_CODE:
                    Toast.makeText(getActivity(), ok ? "Je wandeling is verstuurd. Bedankt!" : json.optString("error"),
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A reply that is not JSON or lacks an expected key is only logged; nothing is shown
            // or retried.
            e.printStackTrace();
        }
    }

    @Override
    public void completeTaskFile(String result, int requestCode, String fileName) {
    }

    /**
     * The positive button runs the same load again; cancel just closes the dialog.
     */
    private void showRetryDialog(String message, final Runnable retry) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Melnolio")
                .setMessage(message)
                .setPositiveButton("Opnieuw proberen", (dialog, which) -> retry.run())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Only a failed first load needs the user: later the stored data stays in use.
     */
    @Override
    public void catchMetaDataApiError(boolean isFirstLoad) {
        if (isFirstLoad && isAdded()) {
            showRetryDialog("De wandeldata kon niet worden geladen. Controleer je internetverbinding.",
                    this::loadMetaData);
        }
    }

    @Override
    public void catchRoteApiError(boolean isFirstLoad) {
        // Same rule as for the metadata: only a failed first load asks the user to retry.
        if (isFirstLoad && isAdded()) {
            showRetryDialog("De wandelroutes konden niet worden geladen. Controleer je internetverbinding.",
                    this::loadRouteData);
        }
    }

    /**
     * After a failed request: the markers show what the database holds.
     */
    @Override
    public void setupScreenWhenAsyncNotComplete() {
        if (map != null && isAdded()) {
            reloadMarkers();
        }
    }

    // ================= markers =================

    @Override
    public void mapTypeChange() {
        if (map != null) {
            map.setMapType(pref.getMapType());
        }
    }

    /**
     * The groups are chosen as in FragmentMapList: an "owner:<id>" special category lists that
     * owner's groups, any other category is filtered in the database, then the location radius.
     */
    private void reloadMarkers() {
        // Cleared here so that myOnResume reloads again only after another filter change.
        BMACUtils.reloadMap = false;
        ArrayList<RouteGroupsBean> groups = new ArrayList<RouteGroupsBean>();
        ownerFilter = null;
        try {
            // A missing category, e.g. before the first metadata load, makes this throw; the catch
            // below leaves the list empty and the map without markers.
            String special = helper.getCategoriesByType(pref.getFilterCategoryTypeCode()).SPECIAL;
            if (special.startsWith("owner")) {
                // For the special "owner:42", ownerFilter becomes "42" and only that owner's
                // groups are listed.
                ownerFilter = special.split(":")[1];
                groups = helper.getRouteGroupsForOwner(ownerFilter);
            } else {
                groups = helper.getRouteGroupsFilteredAll(pref.getFilterCategoryTypeCode());
            }
        } catch (Exception e) {
            // no categories yet: no markers
        }
        // A new shared list of the shown groups; findGroup searches it when a marker is tapped.
        BMACUtils.routeGroups = new ArrayList<RouteGroupsBean>();
        for (RouteGroupsBean group : groups) {
            if (pref.isLocationFilter()) {
                Location myLocation = new Location("");
                // The filter location comes from the preferences as text and is parsed again for
                // every group.
                myLocation.setLatitude(Double.valueOf(pref.getLocationFilterLat()));
                myLocation.setLongitude(Double.valueOf(pref.getLocationFilterLng()));
                Location groupLocation = new Location("");
                groupLocation.setLatitude(Double.valueOf(group.LAT));
                groupLocation.setLongitude(Double.valueOf(group.LONG));
                // radius in kilometres, distance in metres
                if (myLocation.distanceTo(groupLocation) >= pref.getRadius() * 1000) {
                    continue;
                }
            }
            BMACUtils.routeGroups.add(group);
        }
        // Clearing first means a reload never doubles the markers; cluster() then redraws them.
        clusterManager.clearItems();
        for (RouteGroupsBean group : BMACUtils.routeGroups) {
            clusterManager.addItem(new MyItem(Double.valueOf(group.LAT), Double.valueOf(group.LONG), group.GPS_STATUS));
        }
        clusterManager.cluster();
    }

    /**
     * The group of a tapped marker, read from the database by its stored coordinates.
     */
    private RouteGroupsBean findGroup(MyItem item) {
        for (RouteGroupsBean group : BMACUtils.routeGroups) {
            // The stored strings are compared as parsed doubles, because text such as "52.10"
            // would not match the item's 52.1 as text.
            if (Double.valueOf(group.LAT) == item.getPosition().latitude
                    && Double.valueOf(group.LONG) == item.getPosition().longitude) {
                // The group's own strings go to the database lookup, so it gets the stored text
                // exactly.
                return helper.getInfoWindow(group.LAT, group.LONG);
            }
        }
        // With no match, the item's coordinates are looked up as Java's text form of the doubles.
        return helper.getInfoWindow(String.valueOf(item.getPosition().latitude),
                String.valueOf(item.getPosition().longitude));
    }

    // ================= group and route panels =================

    private void showGroupPopup(RouteGroupsBean group) {
        // The group panel replaces any open route panel.
        topDownDetail.setVisibility(View.GONE);
        topDown.setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(R.id.tvGroupName)).setText(group.NAME);
        // This is the share text; showRoutePopup overwrites it when a route is opened.
        BMACUtils.routeNameNDMSG = group.NAME + "\n" + getString(R.string.link_share);

        // The routes are filtered by the same owner as the markers, and this list becomes the one
        // that click positions index.
        routes = helper.getRoutesFiltered(group.ROUTE_GROUPS_CODE, ownerFilter);
        TextView header = new TextView(getActivity());
        header.setText(group.DESC);
        TextView footer = new TextView(getActivity());
        footer.setText(group.AREA_OR_PROVINCE + " · " + group.AREA_SIZE_IN_HA + " ha");
        RecyclerView rvRoutes = (RecyclerView) getActivity().findViewById(R.id.rvRoutes);
        rvRoutes.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvRoutes.setAdapter(new RoutesAdapter(getActivity(), header, footer, routes, this));
        // The camera centres on the group at GROUP_ZOOM.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(Double.valueOf(group.LAT), Double.valueOf(group.LONG)), GROUP_ZOOM));
    }

    @Override
    public void onRouteGroupItemClick(int position) {
        // position indexes the routes list that showGroupPopup last loaded.
        showRoutePopup(routes.get(position));
    }

    private void showRoutePopup(RoutesBean route) {
        selectedRoute = route;
        topDown.setVisibility(View.GONE);
        topDownDetail.setVisibility(View.VISIBLE);
        // Only "1" and "2" have their own text; any other value shows as unknown.
        String dogs = route.dogsAllowed.equals("1") ? "toegestaan" : route.dogsAllowed.equals("2") ? "verboden" : "onbekend";
        ((TextView) getActivity().findViewById(R.id.tvRouteName)).setText(route.name);
        ((TextView) getActivity().findViewById(R.id.tvRouteInfo)).setText("Lengte: " + route.lengthInKM
                + " km\nHonden: " + dogs + "\nStart: " + route.startInformation);
        ((TextView) getActivity().findViewById(R.id.tvRouteDescription)).setText(route.descr);
        BMACUtils.routeNameNDMSG = route.name + " (" + route.lengthInKM + " km)\n" + getString(R.string.link_share);
        // The route group, route code and colour go to the preferences. drawTrack reads the colour
        // there, so it is set before any draw, including one for a reply that arrives later.
        pref.setRouteGroupCode(route.routeGroup);
        pref.setRouteCode(route.routeCode);
        pref.setColorCode(route.colorHex);

        // A cached track is drawn at once; otherwise it is fetched and drawn in completeTask. An
        // empty string counts as not cached.
        String cached = helper.getCachedResponse(route.routeCode);
        if (cached != null && !cached.equals("")) {
            drawTrack(cached);
        } else {
            List<NameValuePair> params = deviceParams();
            params.add(new BasicNameValuePair(BMACUtils.CONST_ROUTE_CODE, route.routeCode));
            new AsyncHttpsRequest(BMACUtils.MSG_GET_TRACKS, getActivity(), params, this, TRACK_RESPONSE_CODE)
                    .execute(BMACUtils.URL_API_GET_TRACKS);
        }
    }

    private GetTrackBean parseTrack(String response) throws JSONException {
        // The track reply is expected to hold data.routecode and data.coordinates; a missing key
        // throws JSONException to the caller.
        JSONObject data = new JSONObject(response).getJSONObject("data");
        GetTrackBean track = new GetTrackBean();
        track.trackId = data.getString("routecode");
        track.latLongs = new ArrayList<LatLng>();
        JSONArray coordinates = data.getJSONArray("coordinates");
        for (int i = 0; i < coordinates.length(); i++) {
            // Each coordinate is a [latitude, longitude] pair: index 0 is the latitude and index 1
            // the longitude.
            track.latLongs.add(new LatLng(coordinates.getJSONArray(i).getDouble(0), coordinates.getJSONArray(i).getDouble(1)));
        }
        return track;
    }

    /**
     * Draws a track in the colour stored for the selected route.
     */
    private void drawTrack(String response) {
        try {
            GetTrackBean track = parseTrack(response);
            // The old track is removed only after parsing succeeded, so a bad reply keeps the
            // track already shown.
            removeTrack();
            trackLine = map.addPolyline(new PolylineOptions().addAll(track.latLongs)
                    .color(Color.parseColor(pref.getColorCode())).width(8));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void removeTrack() {
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }
    }

    /**
     * Back while a panel shows: the route panel goes back to the group panel, the group panel
     * closes. The track stays while it is walked or recorded.
     */
    public void backButtonPressed() {
        // Leaving a panel drops the track unless a walk or recording is running, since that track
        // stays on the map while the route is followed.
        if (!BMACUtils.record_or_walking) {
            removeTrack();
        }
        if (topDownDetail.getVisibility() == View.VISIBLE) {
            topDownDetail.setVisibility(View.GONE);
            topDown.setVisibility(View.VISIBLE);
        } else {
            topDown.setVisibility(View.GONE);
        }
    }

    // ================= walking and recording =================

    private void chooseWalkingOrRecording() {
        // Only one walk or recording runs at a time; while one runs, a message is shown instead.
        if (BMACUtils.record_or_walking) {
            BMACUtils.displayDialogOk(getActivity(), "Oops", BMACUtils.disableMsgWandeling);
        } else if (BMACUtils.isRecordingEnabled) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(selectedRoute.name)
                    .setItems(new String[]{"Route lopen", "Wandeling opnemen"}, (dialog, which) ->
                            onDialogEarnDismissed(selectedRoute.routeCode,
                                    which == 0 ? RecordOrWalking.WALKING : RecordOrWalking.RECORD))
                    .show();
        } else {
            onDialogEarnDismissed(selectedRoute.routeCode, RecordOrWalking.WALKING);
        }
    }

    /**
     * Starts walking or recording the selected route.
     */
    @Override
    public void onDialogEarnDismissed(String routeCode, RecordOrWalking recordOrWalking) {
        Context context = getActivity();
        boolean isWalking = recordOrWalking == RecordOrWalking.WALKING;
        // The state goes both to BMACUtils, which the running process reads, and to the
        // preferences, which restoreRecordOrWalking reads after a restart.
        record = recordOrWalking;
        BMACUtils.record_or_walking = true;
        pref.setIsRecordingOrWalking(true);
        pref.setIsWalking(isWalking);
        pref.setIsRecording(!isWalking);
        PrefUtil.setRecordOrWalkRoute(context, selectedRoute);
        PrefUtil.setLastLocationAction(context, isWalking);
        // A recording starts from empty coordinates and an unpaused state; a walk leaves those
        // values as they are.
        if (!isWalking) {
            BMACUtils.clearRecording();
            BMACUtils.arrayRecording = new JSONArray();
            BMACUtils.isRecordingPaused = false;
        }
        // The start time is kept as millisecond text; stopWalking and stopRecording parse it back
        // from the preferences to get the duration.
        BMACUtils.RECORDING_START_TIME = String.valueOf(System.currentTimeMillis());
        pref.setRECORDING_START_TIME(BMACUtils.RECORDING_START_TIME);
        // Both modes start with a new list of walked points.
        BMACUtils.listLatLng = new ArrayList<LatLng>();
        if (isWalking) {
            EventDbHelper.getInstance(context).saveStartMelnolioEvent(routeCode);
        } else {
            EventDbHelper.getInstance(context).saveStartRecordingEvent(routeCode);
        }
        // The service's broadcasts under LocationUpdateService.ACTION are what locationReceiver
        // listens for.
        context.startService(LocationUpdateService.getLaunchIntent(context, isWalking));
        showRouteButton();
        // The explanation popup appears unless the user switched it off with the check box.
        if (PrefUtil.isMelnolioButtonPopupEnabled(context)) {
            popupMelnolioButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After a restart during a walk or a recording, its state comes back from the preferences.
     */
    private void restoreRecordOrWalking() {
        // Nothing was running when the screen was last left, so nothing is restored.
        if (!pref.getIsRecordingOrWalking()) {
            return;
        }
        BMACUtils.record_or_walking = true;
        // Only the two modes are stored, so isWalking false means a recording.
        record = pref.isWalking() ? RecordOrWalking.WALKING : RecordOrWalking.RECORD;
        // A non-empty pause start time means the recording was paused. The place the pause started
        // comes back too, so resuming can still compute its split.
        if (record == RecordOrWalking.RECORD && !pref.getPAUSERECORDING_START_TIME().equals("")) {
            BMACUtils.isRecordingPaused = true;
            BMACUtils.PAUSE_RECORDING_START_TIME = pref.getPAUSERECORDING_START_TIME();
            BMACUtils.PAUSE_RECORDING_START_LATITUDE = Double.valueOf(pref.getPAUSE_RECORDING_START_LATITUDE());
            BMACUtils.PAUSE_RECORDING_START_LONGITUDE = Double.valueOf(pref.getPAUSE_RECORDING_START_LONGITUDE());
        }
        // Points are reloaded from the preferences only when the list in memory is empty;
        // otherwise the list in memory is kept.
        if (BMACUtils.listLatLng.isEmpty()) {
            try {
                // The stored points are objects keyed by LocationUpdateService's LATITUDE and
                // LONGITUDE names.
                JSONArray points = pref.getRecording();
                for (int i = 0; i < points.length(); i++) {
                    BMACUtils.listLatLng.add(new LatLng(points.getJSONObject(i).getDouble(LocationUpdateService.LATITUDE),
                            points.getJSONObject(i).getDouble(LocationUpdateService.LONGITUDE)));
                }
            } catch (Exception e) {
                // nothing recorded yet
                e.printStackTrace();
            }
        }
        drawWalkedLine();
        selectedRoute = PrefUtil.getRecordOrWalkRoute(getActivity());
        // Only a cached track is drawn here; no request is sent.
        String cached = helper.getCachedResponse(selectedRoute.routeCode);
        if (cached != null && !cached.equals("")) {
            drawTrack(cached);
        }
        showRouteButton();
    }

    private void drawWalkedLine() {
        // The first call creates the line and later calls replace its points, so there is only
        // ever one walked line.
        if (walkedLine == null) {
            walkedLine = map.addPolyline(new PolylineOptions().addAll(BMACUtils.listLatLng).color(Color.BLUE).width(10));
        } else {
            walkedLine.setPoints(BMACUtils.listLatLng);
        }
    }

    private void showRouteButton() {
        if (!BMACUtils.record_or_walking) {
            btnRoute.setVisibility(View.GONE);
            return;
        }
        btnRoute.setVisibility(View.VISIBLE);
        // A walk always shows the same icon; a recording shows whether it is paused or running.
        if (record == RecordOrWalking.WALKING) {
            btnRoute.setImageResource(R.drawable.ic_on_route_not_clicked);
        } else {
            btnRoute.setImageResource(BMACUtils.isRecordingPaused ? R.drawable.ic_on_route_clicked : R.drawable.ic_on_route);
        }
    }

    private void onRouteButtonClick() {
        // A walk stops at once. A recording asks whether to stop, pause or resume, or cancel.
        if (record == RecordOrWalking.WALKING) {
            stopWalking();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Opname")
                    .setPositiveButton("Stoppen", (dialog, which) -> stopRecording())
                    .setNeutralButton(BMACUtils.isRecordingPaused ? "Hervatten" : "Pauzeren", (dialog, which) -> pauseOrResumeRecording())
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Metres from the last location to the nearest point of the route's track, or of its start
     * when the track was never loaded.
     */
    private float distanceFromRoute(RoutesBean route) {
        Location here = pref.getLastCoordinates();
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        String cached = helper.getCachedResponse(route.routeCode);
        try {
            // A missing or empty cache makes parsing throw. The catch then uses the route's start
            // point as the only point.
            points = parseTrack(cached).latLongs;
        } catch (Exception e) {
            points.add(new LatLng(Double.valueOf(route.startLatitude), Double.valueOf(route.startLongitude)));
        }
        // If the track has no coordinates, the result stays Float.MAX_VALUE.
        float nearest = Float.MAX_VALUE;
        for (LatLng point : points) {
            // For example, points 120 m, 40 m and 300 m away give 40.
            nearest = Math.min(nearest, BMACUtils.calculateDistanceInMeters(here.getLatitude(), here.getLongitude(),
                    point.latitude, point.longitude));
        }
        return nearest;
    }

    private void stopWalking() {
        RoutesBean route = PrefUtil.getRecordOrWalkRoute(getActivity());
        // The duration in milliseconds is measured from the start time in the preferences, so it
        // survives a process restart.
        long duration = System.currentTimeMillis() - Long.parseLong(pref.getRECORDING_START_TIME());
        EventDbHelper.getInstance(getActivity()).saveStopMelnolioEvent(route.routeCode, duration, distanceFromRoute(route));
        endRecordOrWalking();
    }

    /**
     * A pause keeps where and when it started; its end adds the time to SPLIT_TIME and the distance
     * between both places to SPLIT_METER, which the recording leaves out, and adds the place where it
     * ended to the walked points, so that the walked distance less SPLIT_METER skips only the pause.
     */
    private void pauseOrResumeRecording() {
        long now = System.currentTimeMillis();
        // The last stored coordinates are used, not a fresh fix.
        Location here = pref.getLastCoordinates();
        if (!BMACUtils.isRecordingPaused) {
            BMACUtils.isRecordingPaused = true;
            BMACUtils.PAUSE_RECORDING_START_TIME = String.valueOf(now);
            BMACUtils.PAUSE_RECORDING_START_LATITUDE = here.getLatitude();
            BMACUtils.PAUSE_RECORDING_START_LONGITUDE = here.getLongitude();
            // The pause is also written to the preferences; a non-empty start time there marks a
            // paused recording for restoreRecordOrWalking.
            pref.setPAUSERECORDING_START_TIME(BMACUtils.PAUSE_RECORDING_START_TIME);
            pref.setPAUSE_RECORDING_START_LATITUDE(String.valueOf(here.getLatitude()));
            pref.setPAUSE_RECORDING_START_LONGITUDE(String.valueOf(here.getLongitude()));
        } else {
            BMACUtils.isRecordingPaused = false;
            BMACUtils.PAUSE_RECORDING_END_TIME = String.valueOf(now);
            BMACUtils.PAUSE_RECORDING_END_LATITUDE = here.getLatitude();
            BMACUtils.PAUSE_RECORDING_END_LONGITUDE = here.getLongitude();
            // For example, a pause started at 1,000,000 ms and ended at 1,300,000 ms adds 300,000
            // ms to SPLIT_TIME.
            BMACUtils.SPLIT_TIME += now - Long.parseLong(BMACUtils.PAUSE_RECORDING_START_TIME);
            BMACUtils.calculateSplitMeter(BMACUtils.PAUSE_RECORDING_START_LATITUDE, BMACUtils.PAUSE_RECORDING_START_LONGITUDE,
                    BMACUtils.PAUSE_RECORDING_END_LATITUDE, BMACUtils.PAUSE_RECORDING_END_LONGITUDE);
            // locationReceiver dropped the points during the pause, so the line goes straight from
            // the last point before it to this resume point.
            BMACUtils.listLatLng.add(new LatLng(here.getLatitude(), here.getLongitude()));
            // Clearing the stored start time marks the recording as unpaused if the process
            // restarts.
            pref.setPAUSERECORDING_START_TIME("");
        }
        showRouteButton();
    }

    private void stopRecording() {
        // An open pause is closed first, so its time and distance are counted in the splits.
        if (BMACUtils.isRecordingPaused) {
            pauseOrResumeRecording();
        }
        RoutesBean route = PrefUtil.getRecordOrWalkRoute(getActivity());
        long now = System.currentTimeMillis();
        BMACUtils.RECORDING_END_TIME = String.valueOf(now);
        // For example, a start 3,600,000 ms ago with 600,000 ms of pauses gives 3,000,000 ms.
        long duration = now - Long.parseLong(pref.getRECORDING_START_TIME()) - BMACUtils.SPLIT_TIME;
        float distance = 0;
        // Adds up the lengths of the segments between consecutive walked points; fewer than two
        // points give 0.
        for (int i = 1; i < BMACUtils.listLatLng.size(); i++) {
            LatLng from = BMACUtils.listLatLng.get(i - 1), to = BMACUtils.listLatLng.get(i);
            distance += BMACUtils.calculateDistanceInMeters(from.latitude, from.longitude, to.latitude, to.longitude);
        }
        // The result is never negative: if SPLIT_METER exceeds the summed distance, the distance
        // is 0.
        distance = Math.max(0, distance - (float) BMACUtils.SPLIT_METER);
        EventDbHelper.getInstance(getActivity()).saveStopRecordingEvent(route.routeCode, duration, distance,
                distanceFromRoute(route));

        List<NameValuePair> params = deviceParams();
        params.add(new BasicNameValuePair(BMACUtils.CONST_ROUTE_CODE, route.routeCode));
        params.add(new BasicNameValuePair(BMACUtils.CONST_COORDINATES, BMACUtils.arrayRecording.toString()));
        // The duration is sent in whole seconds, so 3,000,000 ms becomes 3000.
        params.add(new BasicNameValuePair(BMACUtils.CONST_DURATION, String.valueOf(duration / 1000)));
        params.add(new BasicNameValuePair(BMACUtils.CONST_DISTANCE, String.valueOf(distance)));
        new AsyncHttpsRequest(BMACUtils.MSG_SEND_FEEDBACK, getActivity(), params, this, RECORDING_RESPONSE_CODE)
                .execute(BMACUtils.URL_API_FEEDBACK_RECORDING);
        // clearRecording runs only after the coordinates were turned into the request text.
        BMACUtils.clearRecording();
        endRecordOrWalking();
    }

    private void endRecordOrWalking() {
        // Stopping the service ends the position broadcasts. The state is cleared in BMACUtils and
        // in the preferences, so a restart does not restore it.
        getActivity().stopService(new Intent(getActivity(), LocationUpdateService.class));
        BMACUtils.record_or_walking = false;
        pref.setIsRecordingOrWalking(false);
        pref.setIsWalking(false);
        pref.setIsRecording(false);
        popupMelnolioButton.setVisibility(View.GONE);
        if (walkedLine != null) {
            walkedLine.remove();
            walkedLine = null;
        }
        BMACUtils.listLatLng = new ArrayList<LatLng>();
        showRouteButton();
        // The start and stop events just saved are posted at once.
        sendEvents();
    }

    /**
     * Posts the saved events; they are cleared once the server took them.
     */
    private void sendEvents() {
        JSONArray events = EventDbHelper.getInstance(getActivity()).getAllEvents();
        // With no saved events, no request is sent.
        if (events.length() == 0) {
            return;
        }
        List<NameValuePair> params = deviceParams();
        params.add(new BasicNameValuePair(BMACUtils.CONST_EVENTS, events.toString()));
        new AsyncHttpsRequest("", getActivity(), params, this, EVENTS_RESPONSE_CODE).execute(BMACUtils.URL_API_EVENTS);
    }

    // ================= current location =================

    @Override
    public void deviceLocationChanged(Location location) {
        // Positions that arrive before the map is ready are ignored.
        if (map == null) {
            return;
        }
        LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
        // A single marker is moved on each fix instead of adding one per fix.
        if (myLocationMarker == null) {
            myLocationMarker = map.addMarker(new MarkerOptions().position(here).title("Mijn locatie"));
        } else {
            myLocationMarker.setPosition(here);
        }
    }

    @Subscribe
    public void onEvent(OnRequestLocationPermissionEvent event) {
        // The answer goes to MainActivity's permission callback under
        // MY_PERMISSIONS_REQUEST_LOCATION.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                MainActivity.MY_PERMISSIONS_REQUEST_LOCATION);
    }

    @Subscribe
    public void onEvent(OnLocationPermissionGrantedEvent event) {
        // Starts the updates again now that the permission exists.
        LocationTracker.getInstance().startLocationUpdates(this);
    }

    // ================= drawer pictures =================

    private File adPictureFile(AdsBean ad) {
        // Each file is named by the ad's attachment id plus the file type, so the downloader and
        // startUpdateAdPicture work out the same path.
        return new File(BMACUtils.getImagesFilePath(), ad.ATTACHMENT_ID + BMACUtils.CONST_FILE_TYPE);
    }

    private void downloadAdPicturesWhenAllowed() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            downloadAdPictures();
        } else {
            // MainActivity posts OnStoragePermissionGrantedEvent with the answer.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MainActivity.MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
        }
    }

    @Subscribe
    public void onEvent(OnStoragePermissionGrantedEvent event) {
        downloadAdPictures();
    }

    /**
     * Saves every ad picture not yet on the card, on a background thread.
     */
    private void downloadAdPictures() {
        // The ad list is read on the calling thread; only the network and file work run on the new
        // thread.
        final ArrayList<AdsBean> ads = helper.getAds();
        new Thread(() -> {
            for (AdsBean ad : ads) {
                File file = adPictureFile(ad);
                // Existing files are skipped, so a later start downloads only new ads.
                if (file.exists()) {
                    continue;
                }
                try {
                    HttpResponse response = WebClientDevWrapper.getNewHttpClient(true).execute(new HttpGet(ad.URL));
                    // Only a 200 reply is written. Any other status leaves no file, so that ad is
                    // tried again on a later start.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        // Both streams close even when the copy fails.
                        try (InputStream in = response.getEntity().getContent(); OutputStream out = new FileOutputStream(file)) {
                            IOUtils.copy(in, out);
                        }
                    }
                } catch (IOException e) {
                    // A failed download is logged and the loop goes on with the next ad.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * While the drawer is open its picture changes every AD_PICTURE_INTERVAL through the saved ad
     * pictures, in the ads' order.
     */
    public void startUpdateAdPicture() {
        // A second call restarts the cycle instead of running two at once.
        stopUpdateAdPicture();
        ArrayList<String> onCard = BMACUtils.getAdsFromSdCard(new File(BMACUtils.getImagesFilePath()));
        adPictures = new ArrayList<String>();
        for (AdsBean ad : helper.getAds()) {
            String path = adPictureFile(ad).getAbsolutePath();
            // Only ads whose file is found on the card are shown, in the order of helper.getAds().
            if (onCard.contains(path)) {
                adPictures.add(path);
            }
        }
        adPictureIndex = 0;
        // The first picture shows at once, and the next ones follow every AD_PICTURE_INTERVAL.
        handler.post(adPictureUpdater);
    }

    public void stopUpdateAdPicture() {
        handler.removeCallbacks(adPictureUpdater);
    }

    @Override
    public void onDialogInfoDismissed() {
    }
}
