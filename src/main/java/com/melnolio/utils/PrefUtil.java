/*
 * Keeps three values for route recording and walking: a popup flag, the chosen route and whether
 * walking or recording was loaded last. Each static method takes a Context and looks up the
 * preference file by name on every call, so no instance state is shared. The route is turned into
 * JSON with Gson when saved and rebuilt when read. Both boolean flags default to true when unset.
 */
package com.melnolio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melnolio.bean.RoutesBean;

/**
 * Uses its own "Melnolio" preference file, separate from PrefHandler's "hiking_pref". Writes use
 * apply(), which returns before the disk write finishes.
 */
public class PrefUtil {

    private static final String PREFERENCES_NAME = "Melnolio";
    private static final String RECORD_OR_WALK_ROUTE = "record_or_walk_route"; // To save the current selected route for walking/recording
    private static final String IS_MELNOLIO_BUTTON_POPUP_ENABLED = "is_melnolio_button_popup_enabled";
    private static final String LAST_LOCATION_ACTION = "last_location_action"; // If walking is loaded or recording is loaded
    public static void setMelnolioButtonPopupEnabled(Context context, boolean isEnabled) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_MELNOLIO_BUTTON_POPUP_ENABLED, isEnabled);
        editor.apply();
    }

    public static boolean isMelnolioButtonPopupEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_MELNOLIO_BUTTON_POPUP_ENABLED, true);
    }

    /**
     * Gson turns the bean's fields into JSON text, which replaces any route stored before.
     */
    public static void setRecordOrWalkRoute(Context context, RoutesBean routesBean) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(RECORD_OR_WALK_ROUTE, new Gson().toJson(routesBean));
        editor.apply();
    }

    public static RoutesBean getRecordOrWalkRoute(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // When nothing is stored, fromJson on the empty default returns null, so a new empty
        // RoutesBean is returned instead; stored text that is not valid JSON for the bean makes
        // Gson throw.
        RoutesBean routesBean = new Gson().fromJson(sharedPreferences.getString(RECORD_OR_WALK_ROUTE, ""), RoutesBean.class);
        return routesBean != null ? routesBean : new RoutesBean();
    }

    /**
     * Passing true records walking and false records recording; isLastLocationActionWalking reads
     * this back and assumes walking when nothing is set.
     */
    public static void setLastLocationAction(Context context, boolean isWalking) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(LAST_LOCATION_ACTION, isWalking);
        editor.apply();
    }

    public static boolean isLastLocationActionWalking(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(LAST_LOCATION_ACTION, true);
    }
}
