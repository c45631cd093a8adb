/*
 * Keeps map, filter, recording and walking state in one private SharedPreferences file, opened
 * once in the constructor and exposed through typed getter and setter pairs. Every setter writes
 * through the single shared editor and ends with commit(), so the value is on disk when the call
 * returns. Every getter reads straight from the preferences and supplies its own default for a
 * missing key. The filter counter methods notify a FilterValueChangeListener, and several filter
 * setters also raise the static BMACUtils.reloadMap flag. Coordinates are stored as decimal
 * strings and parsed back to doubles on read.
 */
package com.melnolio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.melnolio.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements FilterValueChangeListener so it can act as its own fallback listener when the Context
 * does not implement the interface.
 */
public class PrefHandler implements FilterValueChangeListener{

    // Shared Preferences
    SharedPreferences pref;
    /**
     * Created once in the constructor and reused by every setter; each setter ends with commit(),
     * so no edit is left pending after it returns.
     */
    SharedPreferences.Editor editor;
    Context _context;
    private static final String TAG = "hiklog.prefhandler";

    // Shared pref file name
    private static final String PREF_NAME = "hiking_pref";

    /**
     * Called by addFilter, deleteFilter and setTotalFilter after they commit the counter; it stays
     * null if the constructor's try block fails before assigning it.
     */
    FilterValueChangeListener listener;

    /**
     * Preference key strings; changing any of these values leaves data saved under the old key
     * unreachable through this class.
     */
    private String DATE = "date";
    private String MAP_TYPE = "mapType";
    private final String DEVICE_ID = "deviceid";
    private String BOOL_FILTER_CATEGORY = "boole_category";
    private String BOOL_FILTER_DATE = "boole_date";
    private String BOOL_FILTER_LOCATION = "boole_location";
    private String BOOL_FILTER_DISTANCE = "bool_distance";
    private String BOOL_FILTER_INCLUDE_UNKNOWN_DISTANCE = "bool_include_unknown_distance";

    private String FILTER_DOGS_ALLOWED = "dogsallowed";

    private String FILTER_GPS_ROUTES = "gps_routes";
    private String FILTER_CATEGORY_TYPE_CODE = "typecode";
    private String FILTER_LOCATION = "location";
    private String FILTER_RADIUS = "radius";
    private String FILTER_FROM = "from";
    private String FILTER_TO = "to";
    /**
     * These key fields are public so other code can use them; isListScreenAtLast is a key string
     * that has the same name as the isListScreenAtLast() method.
     */
    public String WAS_APP_CRASHED = "wasAppCrashed";
    public String IS_RECORDING_OR_WALKING = "record_or_walking";
    public String IS_RECORDING = "is_recording";
    public String IS_WALKING = "is_walking";
    public String INT_REC_WALK = "recOrWalk";
    public String isListScreenAtLast = "isListAtLast";
    public String SALES_KEY_ARRAY = "salesKeyArray";
    private String IS_META_DATA_FIRST_LOAD = "is_meta_data_first_load";
    private String WALKING_LAST_LATITUDE = "walking_last_latitude";
    private String WALKING_LAST_LONGITUDE = "walking_last_longitude";
    private String LAST_LATITUDE = "last_latitude";
    private String LAST_LONGITUDE = "last_longitude";
    private String LOCATION_FILTER_LAT = "filter_lat";
    private String EMAIL = "email";
    private String LOCATION_FILTER_LNG = "filter_lng";
    private String PEON = "peon";
    private String PARTENER = "partener";


    public static final String FILTER_NONE = "Kies";

    /**
     * These public values double as preference keys, because setFilterWeekend, setFilterComingWeek
     * and setFilterSpecific store their dates under them.
     */
    public static final String FILTER_WEEK_END = "weekend";
    public static final String FILTER_COMING_WEEK = "coming week";
    public static final String FILTER_SPECIFIC = "specific date";
    public static final String FILTER_SELECT_DATE = "Select date";

    /**
     * Default that the date getters return when no date has been stored.
     */
    private static final String DEFAULT_DATE_VALUE = "";

    private String FILTER_DATE_TYPE = "filter_type";
    /**
     * Key of the integer counter kept by addFilter, deleteFilter and setTotalFilter.
     */
    private String FILTER_COUNTER = "add_filter";


    /**
     * Any exception is printed and swallowed, so the object is still returned, holding only the
     * fields that were set before the failure.
     */
    public PrefHandler(@NonNull Context context) {
        try {
            this._context = context;

            pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            editor = pref.edit();
            editor.apply();

            //Checked if activity is implemented FilterValueChangeListener
            if(context instanceof FilterValueChangeListener){
                listener = (FilterValueChangeListener) context;
            }
            else {
                // Fallback listener: this object's onFilterValueChange only writes a debug log
                // line, so counter changes are not reported anywhere else.
                listener = this;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getSalesKeyArray() {
        return pref.getString(SALES_KEY_ARRAY, "");
    }

    public void setSalesKeyArray(String sKeys) {
        editor.putString(SALES_KEY_ARRAY, sKeys);
        editor.commit();
    }

    public void setListScreenAtLast(boolean isTrue) {
        editor.putBoolean(isListScreenAtLast, isTrue);
        editor.commit();
    }

    public boolean isListScreenAtLast() {
        return pref.getBoolean(isListScreenAtLast, false);
    }

    public boolean isDistanceFilter() {
        return pref.getBoolean(BOOL_FILTER_DISTANCE, false);
    }

    public void setDistanceFilter(boolean isTrue){
        editor.putBoolean(BOOL_FILTER_DISTANCE, isTrue);
        editor.commit();
    }

    /**
     * Unlike the other filter flags, this one defaults to true, so unknown distances are included
     * until the flag is explicitly set to false.
     */
    public boolean isUnknownDistanceIncluded() {
        return pref.getBoolean(BOOL_FILTER_INCLUDE_UNKNOWN_DISTANCE, true);
    }

    public void setUnknownDistanceIncluded(boolean isTrue){
        editor.putBoolean(BOOL_FILTER_INCLUDE_UNKNOWN_DISTANCE, isTrue);
        editor.commit();
    }

    /**
     * Defaults to Constants.GPS_ROUTES_FILTER_ALL when no filter index was stored.
     */
    public int getGpsRoutesFilter() {
        return pref.getInt(FILTER_GPS_ROUTES, Constants.GPS_ROUTES_FILTER_ALL);
    }

    public void setGpsRoutesFilter(int index){
        editor.putInt(FILTER_GPS_ROUTES, index);
        editor.commit();
    }

    /**
     * After the commit it sets the static BMACUtils.reloadMap flag, as setFilterFrom, setRadius,
     * addFilter and deleteFilter do; because the getter defaults to 0, a stored 0 cannot be told
     * apart from a value that was never set.
     */
    public void setFilterTo(int value){
        editor.putInt(FILTER_TO, value);
        editor.commit();
        BMACUtils.reloadMap=true;
    }

    public int getFilterTo() {
        return pref.getInt(FILTER_TO, 0);
    }

    public void setFilterFrom(int value){
        editor.putInt(FILTER_FROM, value);
        editor.commit();
        BMACUtils.reloadMap=true;
    }

    public int getFilterFrom() {
        return pref.getInt(FILTER_FROM, 0);
    }

    public void setRadius(int value){
        editor.putInt(FILTER_RADIUS, value);
        editor.commit();
        BMACUtils.reloadMap=true;
    }

    public int getRadius() {
        return pref.getInt(FILTER_RADIUS, 0);
    }

    public void setLocationFilter(boolean isTrue){
        editor.putBoolean(BOOL_FILTER_LOCATION, isTrue);
        editor.commit();
    }

    /**
     * Reads the same key as isLocationFilter, so the two methods always return the same value.
     */
    public boolean getLocationFilter() {
        return pref.getBoolean(BOOL_FILTER_LOCATION, false);
    }

    /**
     * Uses the literal key "wasSent", which has no field of its own.
     */
    public boolean getWasSalesKeysSent() {
        return pref.getBoolean("wasSent", false);
    }

    public void setWasSalesKeysSent(boolean isTrue){
        editor.putBoolean("wasSent", isTrue);
        editor.commit();
    }

    public boolean getWasAppCrashed() {
        return pref.getBoolean(WAS_APP_CRASHED, false);
    }

    public void setWasAppCrashed(boolean isTrue){
        editor.putBoolean(WAS_APP_CRASHED, isTrue);
        editor.commit();
    }

    /**
     * Builds a Location with an empty provider name from two stored strings. If nothing is stored,
     * both coordinates parse from "0", giving 0,0. A stored "52.1" becomes the latitude 52.1, and
     * a string that is not a number makes Double.valueOf throw NumberFormatException.
     */
    public Location getLastWalkingCoordinates() {
        Location location = new Location("");
        location.setLatitude(Double.valueOf(pref.getString(WALKING_LAST_LATITUDE, "0")));
        location.setLongitude(Double.valueOf(pref.getString(WALKING_LAST_LONGITUDE, "0")));
        return location;
    }

    /**
     * Writes the same two keys as setLastWalkingZoom, but commits latitude and longitude
     * separately.
     */
    public void setLastWalkingCoordinates(Location  location){
        editor.putString(WALKING_LAST_LATITUDE, String.valueOf(location.getLatitude()));
        editor.commit();
        editor.putString(WALKING_LAST_LONGITUDE, String.valueOf(location.getLongitude()));
        editor.commit();
    }

    public Location getLastCoordinates() {
        Location location = new Location("");
        location.setLatitude(Double.valueOf(pref.getString(LAST_LATITUDE, "0")));
        location.setLongitude(Double.valueOf(pref.getString(LAST_LONGITUDE, "0")));
        return location;
    }

    /**
     * Parses the same key that getLastCoordinates uses for latitude, with the same "0" default and
     * the same NumberFormatException on text that is not a number.
     */
    public double getLastLatitude() {
        return Double.valueOf(pref.getString(LAST_LATITUDE, "0"));
    }

    public double getLastLongitude() {
        return Double.valueOf(pref.getString(LAST_LONGITUDE, "0"));
    }

    public void setLastCoordinates(Location  location){
        editor.putString(LAST_LATITUDE, String.valueOf(location.getLatitude()));
        editor.commit();
        editor.putString(LAST_LONGITUDE, String.valueOf(location.getLongitude()));
        editor.commit();
    }

    /**
     * Reads the same walking latitude and longitude keys as getLastWalkingCoordinates, so both
     * getters return the same point, and either setter overwrites what the other saved.
     */
    public Location getLastWalkingZoom() {
        Location location = new Location("");
        location.setLatitude(Double.valueOf(pref.getString(WALKING_LAST_LATITUDE, "0")));
        location.setLongitude(Double.valueOf(pref.getString(WALKING_LAST_LONGITUDE, "0")));
        return location;
    }

    /**
     * Puts both coordinates and then commits them together in one commit.
     */
    public void setLastWalkingZoom(Location  location){
        editor.putString(WALKING_LAST_LATITUDE, String.valueOf(location.getLatitude()));
        editor.putString(WALKING_LAST_LONGITUDE, String.valueOf(location.getLongitude()));
        editor.commit();
    }

    public boolean getIsRecordingOrWalking() {
        return pref.getBoolean(IS_RECORDING_OR_WALKING, false);
    }

    public void setIsRecordingOrWalking(boolean isTrue){
        editor.putBoolean(IS_RECORDING_OR_WALKING, isTrue);
        editor.commit();
    }

    public boolean isRecording() {
        return pref.getBoolean(IS_RECORDING, false);
    }

    public void setIsRecording(boolean isTrue){
        editor.putBoolean(IS_RECORDING, isTrue);
        editor.commit();
    }

    public boolean isWalking() {
        return pref.getBoolean(IS_WALKING, false);
    }

    public void setIsWalking(boolean isTrue){
        editor.putBoolean(IS_WALKING, isTrue);
        editor.commit();
    }

    /**
     * Defaults to 1 when no value was stored.
     */
    public int getRecOrWalk() {
        return pref.getInt(INT_REC_WALK, 1);
    }

    public void setRecOrWalk(int recWalk){
        editor.putInt(INT_REC_WALK, recWalk);
        editor.commit();
    }

    /**
     * Removes the saved route data, after which getRecording throws until saveRecording is called
     * again.
     */
    public void clearRecordRoutes(){
        editor.remove("savedData");
        editor.commit();
    }

    /**
     * Replaces any previous recording with the array's JSON text, which getRecording parses back.
     */
    public void saveRecording(JSONArray routes){
        editor.putString("savedData", routes.toString());
        editor.commit();
    }

    public void setCurrentZoomLevel(float zoomLevel) {
        editor.putFloat("zoomLevel", zoomLevel);
        editor.commit();
    }

    public float getCurrentZoomLevel() {
        // Defaults to 21.0f when no zoom level was stored.
        return pref.getFloat("zoomLevel", 21.0f);
    }

    /**
     * Throws JSONException if nothing is stored or the stored text is not a JSON array.
     */
    public JSONArray getRecording() throws JSONException {
        // Uses null as the default, so a missing key can be told apart from stored text; a stored
        // "[]" parses to an empty array instead of throwing.
        String routes = pref.getString("savedData", null);
        if (routes == null) {
            throw new JSONException("no recording saved");
        }
        return new JSONArray(routes);
    }

    public void setRouteGroupCode(String code){
        editor.putString("routeGroupCode", code);
        editor.commit();
    }

    /**
     * Returns null when unset, as getRouteCode and getColorCode do, so callers must check for null
     * before using the code.
     */
    public String getRouteGroupCode() {
        return pref.getString("routeGroupCode", null);
    }

    public void setRouteCode(String code){
        editor.putString("routeCode", code);
        editor.commit();
    }

    public String getRouteCode() {
        return pref.getString("routeCode", null);
    }

    public void setColorCode(String code){
        editor.putString("colorCode", code);
        editor.commit();
    }

    public String getColorCode() {
        return pref.getString("colorCode", null);
    }

    public void setRECORDING_START_TIME(String value) {
        editor.putString("RECORDING_START_TIME", value);
        editor.commit();
    }

    /**
     * The recording getters use different defaults: the start and pause times return an empty
     * string, the pause coordinates return null, and the start coordinates return "0".
     */
    public String getRECORDING_START_TIME() {
        return pref.getString("RECORDING_START_TIME", "");
    }

    public void setPAUSERECORDING_START_TIME(String value) {
        editor.putString("PAUSE_RECORDING_START_TIME", value);
        editor.commit();
    }

    public String getPAUSERECORDING_START_TIME() {
        return pref.getString("PAUSE_RECORDING_START_TIME", "");
    }

    public void setPAUSE_RECORDING_START_LATITUDE(String value) {
        editor.putString("PAUSE_RECORDING_START_LATITUDE", value);
        editor.commit();
    }

    public String getPAUSE_RECORDING_START_LATITUDE() {
        return pref.getString("PAUSE_RECORDING_START_LATITUDE", null);
    }

    public void setPAUSE_RECORDING_START_LONGITUDE(String value) {
        editor.putString("PAUSE_RECORDING_START_LONGITUDE", value);
        editor.commit();
    }

    public String getPAUSE_RECORDING_START_LONGITUDE() {
        return pref.getString("PAUSE_RECORDING_START_LONGITUDE", null);
    }

    public void setRECORDING_START_LATITUDE(String value) {
        editor.putString("RECORDING_START_LATITUDE", value);
        editor.commit();
    }

    public String getRECORDING_START_LATITUDE() {
        return pref.getString("RECORDING_START_LATITUDE", "0");
    }

    public void setRECORDING_START_LONGITUDE(String value) {
        editor.putString("RECORDING_START_LONGITUDE", value);
        editor.commit();
    }

    public String getRECORDING_START_LONGITUDE() {
        return pref.getString("RECORDING_START_LONGITUDE", "0");
    }

    /**
     * Filter coordinates are kept as raw strings with an empty default; nothing here parses or
     * checks them.
     */
    public String getLocationFilterLat() {
        return pref.getString(LOCATION_FILTER_LAT, "");
    }

    public void setEmail(String email) {
        editor.putString(EMAIL, email);
        editor.commit();
    }

    public String getEmail() {
        return pref.getString(EMAIL, "");
    }

    public void setLocationFilterLat(String locationFilterLat) {
        editor.putString(LOCATION_FILTER_LAT, locationFilterLat);
        editor.commit();
    }

    public String getLocationFilterLng() {
        return pref.getString(LOCATION_FILTER_LNG, "");
    }

    public void setLocationFilterLng(String locationFilterLng) {
        editor.putString(LOCATION_FILTER_LNG, locationFilterLng);
        editor.commit();
    }

    public boolean isLocationFilter(){
        return pref.getBoolean(BOOL_FILTER_LOCATION, false);
    }

    public void setDateFilter(boolean isTrue){
        editor.putBoolean(BOOL_FILTER_DATE, isTrue);
        editor.commit();
    }

    public boolean isDateFilter(){
        return pref.getBoolean(BOOL_FILTER_DATE, false);
    }

    public void setCategoryFilter(boolean isTrue){
        editor.putBoolean(BOOL_FILTER_CATEGORY, isTrue);
        editor.commit();
    }

    public boolean isCategoryFilter(){
        return pref.getBoolean(BOOL_FILTER_CATEGORY, false);
    }

    /**
     * Returns null until setDeviceId has stored an id.
     */
    public String getDeviceId() {
        return pref.getString(DEVICE_ID, null);
    }

    public void setDeviceId(String androidId) {
        editor.putString(DEVICE_ID, androidId);
        editor.commit();
    }

    public void setDate(String date){
        editor.putString(DATE, date);
        editor.commit();
    }

    public String getDate(){
        return pref.getString(DATE, DEFAULT_DATE_VALUE);
    }

    public void setIsMetaDataFirstLoad(boolean isTrue){
        editor.putBoolean(IS_META_DATA_FIRST_LOAD, isTrue);
        editor.commit();
    }

    /**
     * Defaults to true, so the first load counts as first until it is set to false.
     */
    public boolean isMetaDataFirstLoad(){
        return pref.getBoolean(IS_META_DATA_FIRST_LOAD, true);
    }

    public void setMapType(int mapType) {
        editor.putInt(MAP_TYPE, mapType);
        editor.commit();
    }

    public int getMapType(){
        // Defaults to the normal map when never set.
        return pref.getInt(MAP_TYPE, BMACUtils.MAP_TYPE_NORMAL);
    }

    public void setFilterWeekend(String date){
        editor.putString(FILTER_WEEK_END, date);
        editor.commit();
    }

    public String getFilterWeekend(){
        return pref.getString(FILTER_WEEK_END, DEFAULT_DATE_VALUE);
    }

    public void setFilterComingWeek(String date){
        editor.putString(FILTER_COMING_WEEK, date);
        editor.commit();
    }

    public String getFilterComingWeek(){
        return pref.getString(FILTER_COMING_WEEK, DEFAULT_DATE_VALUE);
    }

    public void setFilterSpecific(String date){
        editor.putString(FILTER_SPECIFIC, date);
        editor.commit();
    }

    public String getFilterLocation(){
        return pref.getString(FILTER_LOCATION, "");
    }

    public void setFilterLocation(String location){
        editor.putString(FILTER_LOCATION, location);
        editor.commit();
    }

    public String getFilterSpecific(){
        return pref.getString(FILTER_SPECIFIC, DEFAULT_DATE_VALUE);
    }

    public void setFilterDogsAllowed(String value){
        editor.putString(FILTER_DOGS_ALLOWED, value);
        editor.commit();
    }

    public String getPeon() {
        return pref.getString(PEON, "");
    }

    public void setPeon(String peon) {
        editor.putString(PEON, peon);
        editor.commit();
    }

    public String getPartener() {
        return pref.getString(PARTENER, "");
    }

    public void setPartener(String partener) {
        editor.putString(PARTENER, partener);
        editor.commit();
    }

    /**
     * Defaults to "0" when no value was stored.
     */
    public String getFilterDogsAllowed(){
        return pref.getString(FILTER_DOGS_ALLOWED, "0");
    }

    public void setFilterCategoryTypeCode(String value){
        editor.putString(FILTER_CATEGORY_TYPE_CODE, value);
        editor.commit();
    }

    /**
     * Defaults to "1" when no value was stored.
     */
    public String getFilterCategoryTypeCode(){
        return pref.getString(FILTER_CATEGORY_TYPE_CODE, "1");
    }

    public void setFilterType(String filterType){
        editor.putString(FILTER_DATE_TYPE, filterType);
        editor.commit();
    }

    public String getFilterType(){
        // The default is looked up from the R.string.select_date resource through the stored
        // context on each call, not taken from FILTER_SELECT_DATE.
        return pref.getString(FILTER_DATE_TYPE, _context.getString(R.string.select_date));
    }

    /**
     * Reads, increments and commits the counter before it notifies the listener, so a listener
     * calling getTotalFilter sees the new count; for example, 2 becomes 3, and there is no upper
     * bound.
     */
    public void addFilter(){
        int counter = pref.getInt(FILTER_COUNTER, 0);
        counter++;
        editor.putInt(FILTER_COUNTER, counter);
        editor.commit();
        listener.onFilterValueChange();
        BMACUtils.reloadMap=true;
    }

    /**
     * Floors the counter at zero: 3 becomes 2, while 0 stays 0 but is still committed, and the
     * listener is still notified.
     */
    public void deleteFilter(){
        int counter = pref.getInt(FILTER_COUNTER, 0);
        if (counter > 0)
            counter--;
        editor.putInt(FILTER_COUNTER, counter);
        editor.commit();
        listener.onFilterValueChange();
        BMACUtils.reloadMap=true;
    }

    public int getTotalFilter(){
        return pref.getInt(FILTER_COUNTER, 0);
    }

    /**
     * Overwrites the counter with any value without a range check and notifies the listener, but
     * unlike addFilter and deleteFilter it does not set BMACUtils.reloadMap.
     */
    public void setTotalFilter(int filterValue){
        editor.putInt(FILTER_COUNTER, filterValue);
        editor.commit();
        listener.onFilterValueChange();
    }

    /**
     * Joins the elements with a fixed separator string. For example, ["a","b"] is stored as a,
     * then the separator, then b. An element that contains the separator comes back from getList
     * split into several elements.
     */
    public void putList(String key, ArrayList<String> stringList) {
        String[] myStringList = stringList.toArray(new String[stringList.size()]);
        editor.putString(key, TextUtils.join("‚‗‚", myStringList));
        editor.commit();
    }

    /**
     * A key that was never set gives an empty list. A stored single empty element also comes back
     * as an empty list, because splitting empty text returns no elements.
     */
    public ArrayList<String> getList(String key) {
        String[] myList = TextUtils.split(pref.getString(key, ""), "‚‗‚");
        return new ArrayList<String>(Arrays.asList(myList));
    }

    /**
     * Generic access to any key in the same preference file, so a key chosen here can overwrite a
     * value kept by a typed setter.
     */
    public void putString(String key, String string){
        editor.putString(key, string);
        editor.commit();
    }

    public String getString(String key){
        return pref.getString(key, "");
    }

    /**
     * Returns the fixed FILTER_SELECT_DATE constant, which is not the resource-based default that
     * getFilterType uses.
     */
    public String getSelectDate(){
        return FILTER_SELECT_DATE;
    }

    @Override
    public void onFilterValueChange() {
        Log.d(TAG, "Please, implement FilterValueChangeListener listener");
    }
}
