/*
 * Holds app-wide shared state and helpers as static members: field names, endpoint URLs, Dutch
 * texts, screen and map flags, and the start, end and pause points of a walk recording. Helpers
 * build storage folder paths, collect .jpg files under a folder, read device facts (ANDROID_ID,
 * name, SDK level, app version, UTC offset), check emails and show a one-button dialog. Distances
 * come from one haversine routine, distFrom, used by calculateMeter, calculateDistanceInMeters and
 * calculateSplitMeter. Recording fields are filled by callers, read by calculateSplitMeter and
 * reset together by clearRecording. Being static, they are shared by every caller in the process.
 */
package com.melnolio.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.PopupWindow;

import com.google.android.gms.maps.model.LatLng;
import com.melnolio.bean.RouteGroupsBean;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;

public class BMACUtils {

    /**
     * Lowercase field names kept in one place; any code that sends or reads these fields through
     * the constants depends on their exact spelling.
     */
    public static final String CONST_ROUTE_CODE = "routecode";
    public static final String CONST_LASTUPDATE = "lastupdate";
    public static final String CONST_DOGS_ALLOWED = "dogsallowed";
    public static final String CONST_RATING = "rating";
    public static final String CONST_COMMENTS = "comments";
    public static final String CONST_DURATION = "duration";
    public static final String CONST_DISTANCE = "distance";
    public static final String CONST_EVENTS = "events";
    public static final String CONST_CODE = "code";
    public static final String CONST_ROUTE_GROUPE = "routegroup";
    public static final String CONST_MESSAGE = "message";
    public static final String CONST_EMAIL = "email";
    public static final String CONST_PLAT_FORM = "platform";
    public static final String CONST_OS_VERSION = "osversion";
    public static final String CONST_DEVICE_ID = "deviceid";
    public static final String CONST_PHONE_NAME = "phonename";
    public static final String CONST_APP_VERSION = "appversion";
    public static final String CONST_GPSOK = "gpsok";
    public static final String CONST_COORDINATES = "coordinates";
    public static final String CONST_RECEIPT = "receipt";
    public static final String CONST_ID = "id";
    public static final String CONST_APP_SECRET = "appsecret";
    public static final String CONST_TIME_ZONE = "timezone";
    public static final String CONST_PRODUCT_ID = "productid";
    public static final String CONST_PROMOCODE = "promocode";
    public static final String CONST_PURCHASE_DATA = "purchasedata";
    public static final String CONST_SALESKEYS = "saleskeys";
    public static final String CONST_SIGNATURE = "signature";
    /**
     * Every endpoint lies on the same host and differs by PHP script and act parameter;
     * apiPurchase.php serves three acts: purchase, promocheck and promo.
     */
    public static final String URL_API_FEEDBACK_RATING = "https://app.trailapp.example/apiFeedback.php?act=rating";
    public static final String URL_API_FEEDBACK_RECORDING = "https://app.trailapp.example/apiFeedback.php?act=recording";
    public static final String URL_API_EVENTS = "https://app.trailapp.example/apiEvents.php?act=postEvents";
    public static final String URL_API_META = "https://app.trailapp.example/apiMeta.php?act=get";
    public static final String URL_API_GET_TRACKS = "https://app.trailapp.example/apiGetTracks.php?act=get";
    public static final String URL_API_ROUTE_DATA = "https://app.trailapp.example/apiRoutedata.php?act=get";
    public static final String URL_API_PURCHASE = "https://app.trailapp.example/apiPurchase.php?act=purchase";
    public static final String URL_API_SEND_CODE = "https://app.trailapp.example/apiLink.php?act=link";
    public static final String URL_API_REGISTER = "https://app.trailapp.example/apiRegister.php?act=register";
    public static final String URL_API_DOWNLOAD = "https://app.trailapp.example/apiDownload.php?act=download";
    public static final String URL_API_CONTACT = "https://app.trailapp.example/apiContact.php?act=contactsupport";
    public static final String URL_API_CHECK_PROMOCODE = "https://app.trailapp.example/apiPurchase.php?act=promocheck";
    public static final String URL_API_PROMOCODE = "https://app.trailapp.example/apiPurchase.php?act=promo";
    /**
     * Suffix that getAdsFromSdCard matches case-sensitively, so a file named photo.JPG is not
     * collected.
     */
    public static final String CONST_FILE_TYPE = ".jpg";
    /**
     * Mutable statics shared across the process; each value stays until some code overwrites it.
     */
    public static boolean subjecMsg = false;
    public static String SUBJECT = "";
    public static String routeNameNDMSG;
    public static String VAL_APP_SECRET = "YOUR_APP_SECRET";
    public static String VAL_EMAIL2 = "tester@mail.example";
    public static String VAL_DEVICE_ID = "YOUR_DEVICE_ID";
    public static String VAL_LASTUPDATE = "";
    /**
     * Dutch texts kept as mutable statics, so a change here or at run time applies wherever they
     * are read.
     */
    public static String MSG_PURCHASE = "Aankopen...";
    public static String MSG_SEND_FEEDBACK = "Versturen...";
    public static String MSG_GET_TRACKS = "Routes ophalen...";
    public static String MSG_CONTACT = "Een moment aub...";
    public static String MSG_META_DATA = "Wandeldata laden...";
    public static String MSG_DOWNLOADING_IMAGES = "Menu laden...";
    public static String MSG_PROMOCODE = "Promocode";
    public static String MSG_ROUTE_DATA = "Wandelroutes laden...";
    public static String MSG_ADDING_ROUTES = "Wandelroutes verwerken...";
    /**
     * Start tracking permission
     */
    public static boolean record_or_walking = false;
    /**
     * True if we have enabled filters
     */
    public static boolean isNeedToDisableFilter = false;
    /**
     * Numbered screen states; FRAGMENT_STATE starts at 0, which matches none of the five, until
     * code sets one.
     */
    public static int STATE_PURCHASE = 1;
    public static int STATE_FILTER = 2;
    public static int STATE_MAP_OPTIONS = 3;
    public static int STATE_MAP_LIST = 4;
    public static int STATE_INFO = 5;
    public static int FRAGMENT_STATE = 0;
    /**
     * Wether we are tracking location or not
     */
    public static boolean isRecordingEnabled = true;
    /**
     * Used for make the toast message when
     * filtered item in list after recording
     */
    public static String disableMsgWandeling = "Deze functie is niet beschikbaar tijdens het opnemen van een wandeling";
    /**
     * These variables are used to show filter pop up
     */
    public static boolean cameFromMap = false;
    public static boolean isGroupRoutesPopupMustBeVisible = false;
    public static boolean isRoutePopupMustBeVisible = false;
    public static boolean isMelnolioButtonMustBeVisible = false;
    /**
     * Static list shared by all callers; it lives as long as the process, so entries stay until
     * removed.
     */
    public static ArrayList<RouteGroupsBean> routeGroups = new ArrayList<>();

    /**
     * Function used to Generate FilePath
     */
    public static String getFilePath() {
        Log.d("*** TAG **** ", "getFilePath");
        File myDir;
        // Builds the dot-prefixed .Hiking folder directly under the external storage root; mkdirs
        // creates any missing parents, and the absolute path is returned either way.
        myDir = new File(Environment
                .getExternalStorageDirectory().toString()
                + File.separator + ".Hiking");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        return myDir.getAbsolutePath();

    }

    /**
     * Returns the images folder on external storage, creating it if needed
     */
    public static String getImagesFilePath() {
        File myDir;
        // Same steps as getFilePath, but for the .Hiking_Images folder.
        myDir = new File(Environment
                .getExternalStorageDirectory().toString()
                + File.separator + ".Hiking_Images");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        return myDir.getAbsolutePath();
    }

    /**
     * Used to generate deviceId
     *
     * @return return device_Id
     */
    public static String getDeviceID(Context mContext) {
        // Reads the ANDROID_ID value from the secure settings through the context's content
        // resolver.
        return Settings.Secure
                .getString(mContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

    }

    /**
     * Validate the email use by patterns class
     *
     * @param target target
     * @return return true if email is valid
     */
    public static final boolean isValidEmail(final CharSequence target) {
        // Null gives false before Patterns is reached.
        if (target == null) {
            return false;
        }

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Function used to generate Device Name
     *
     * @return return device name
     */
    public static String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;

        // Case-sensitive check: manufacturer "Google" with model "Google Pixel" gives "Google
        // Pixel", while "samsung" with "SM-G900F" falls to the last branch and becomes "Samsung
        // SM-G900F".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else if (manufacturer.equalsIgnoreCase("HTC")) {
            return "HTC " + model; // Separate HTC devices are HTC Amaze 4G,
            // HTC Sensation, etc.
        } else {
            return capitalize(manufacturer) + " " + model;
        }

    }

    /**
     * Capitalized the text
     *
     * @param str text of device name
     * @return return device name
     */
    private static String capitalize(String str) {
        // Empty or null text comes back unchanged.
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        final char[] arr = str.toCharArray();
        // True at the start and after each whitespace, so the first letter of each word is raised;
        // non-letters keep the flag set, so "1plus one" becomes "1Plus One".
        boolean capitalizeNext = true;

        String phrase = "";
        for (final char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                // continue skips the plain append below so the raised letter is not added twice.
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }

    /**
     * Get the application version name i.e. 1.0
     *
     * @param mContext context
     */
    public static String getAppVersion(Context mContext) {
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;

    }

    /**
     * Get the Android SDK version
     *
     * @return SDK int
     */
    public static int getOsVersion() {

        // An API level integer, such as 29 on Android 10.
        return Build.VERSION.SDK_INT;
    }

    /**
     * Get the Time zone of device
     */
    public static String getTimeZone() {
        // The GMT calendar only supplies the current instant; the offset is decided by the
        // formatter.
        Date date = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
                Locale.getDefault()).getTime();

        // Pattern "Z" prints the RFC 822 offset of the formatter's zone, the device default, so a
        // device at UTC+2 gets "+0200".
        DateFormat df = new SimpleDateFormat("Z");
        return df.format(date);
    }

    /**
     * Show dialog
     */
    public static void displayDialogOk(Context activity, String titleText,
                                       String contentText) {
        AlertDialog.Builder alert_box;
        alert_box = new AlertDialog.Builder(activity);

        alert_box.setTitle(titleText);

        // Not cancelable, so back or a tap outside does not close it; the OK button is the only
        // way out.
        alert_box.setMessage(contentText).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });

        AlertDialog alert = alert_box.create();
        alert.show();

    }

    /**
     * Used to get all ads images and file from Sdcard
     */
    public static ArrayList<String> getAdsFromSdCard(File file) {

        Log.d("*** TAG **** ", "getAdsFromSdCard");

        // A list is returned in every case, empty when listFiles gives null because the path is
        // not a readable folder.
        ArrayList<String> listOfFiles = new ArrayList<>();
        File[] files = file.listFiles();
        if (files != null) {

            for (int i = 0; i < files.length; i++) {
                // Subfolders are walked recursively, so .jpg files at any depth are collected as
                // absolute paths.
                if (files[i].isDirectory()) {
                    listOfFiles.addAll(getAdsFromSdCard(files[i]));

                } else {
                    if (files[i].getName().endsWith(CONST_FILE_TYPE)) {
                        listOfFiles.add(files[i].getAbsolutePath());

                    }

                }
            }
            return listOfFiles;
        } else {

            return listOfFiles;
        }

    }


    /**
     * Start and end of the current recording; empty strings and zero coordinates mean not set, and
     * clearRecording restores exactly these values.
     */
    public static String RECORDING_START_TIME = "", RECORDING_END_TIME = "";
    public static double RECORDING_START_LATITUDE = 0.0,
            RECORDING_START_LONGITUDE = 0.0, RECORDING_END_LATITUDE = 0.0,
            RECORDING_END_LONGITUDE = 0.0;

    /**
     * for pause timer
     */
    public static String PAUSE_RECORDING_START_TIME = "",
            PAUSE_RECORDING_END_TIME = "";
    public static double PAUSE_RECORDING_START_LATITUDE = 0.0,
            PAUSE_RECORDING_START_LONGITUDE = 0.0,
            PAUSE_RECORDING_END_LATITUDE = 0.0,
            PAUSE_RECORDING_END_LONGITUDE = 0.0;

    public static String promoCode;
    public static boolean isGoingToWebView = false;
    public static boolean cameFromList = false;
    /**
     * Running totals of a split; calculateSplitMeter adds to SPLIT_METER.
     */
    public static long SPLIT_TIME = 0;
    public static double SPLIT_METER = 0;

    /**
     * This method is used for Clearing Recording
     */
    public static void clearRecording() {
        // Resets every recording, pause and split field to its declared start value;
        // arrayRecording, listLatLng and isRecordingPaused are left as they are.
        RECORDING_START_TIME = "";
        RECORDING_END_TIME = "";
        RECORDING_START_LATITUDE = 0.0;
        RECORDING_START_LONGITUDE = 0.0;
        RECORDING_END_LATITUDE = 0.0;
        RECORDING_END_LONGITUDE = 0.0;

        PAUSE_RECORDING_START_TIME = "";
        PAUSE_RECORDING_END_TIME = "";
        PAUSE_RECORDING_START_LATITUDE = 0.0;
        PAUSE_RECORDING_START_LONGITUDE = 0.0;
        PAUSE_RECORDING_END_LATITUDE = 0.0;
        PAUSE_RECORDING_END_LONGITUDE = 0.0;

        SPLIT_TIME = 0;
        SPLIT_METER = 0;
    }

    /**
     * One PopupWindow shared by all callers.
     */
    public static PopupWindow popup = new PopupWindow();
    /**
     * Intent Requesting Constant
     */
    public static final int REQUEST_PASSPORT_PURCHASE = 2012;
    /**
     * Same numbers as GoogleMap's MAP_TYPE_NORMAL, MAP_TYPE_SATELLITE and MAP_TYPE_HYBRID, so the
     * values match what setMapType takes.
     */
    public static int MAP_TYPE_NORMAL = 1;
    public static int MAP_TYPE_SATELITE = 2;
    public static int MAP_TYPE_HYBRID = 4;


    public static boolean reloadMap = true;
    public static ArrayList<LatLng> listLatLng = new ArrayList<LatLng>();

    /**
     * Threshold in metres used by calculateMeter; being a mutable static, a change applies to
     * every later call.
     */
    public static float distance = 100;
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static long minutes = 5 * 60 * 1000;

    /**
     * @param lat1 - first latitude
     * @param long1 - first longitude
     * @param lat2 - second latitude
     * @param long2 - second longitude
     * @return true or false
     */
    public static boolean calculateMeter(double lat1, double long1,
                                         double lat2, double long2) {
        // Example: from (0, 0) to (0, 0.001) distFrom gives about 111 m, which is at least 100, so
        // the result is true; a distance exactly equal to the threshold also gives true.
        float convert = distFrom(lat1, long1, lat2, long2);

        if (convert >= distance) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * @param lat1 - first latitude
     * @param long1 - first longitude
     * @param lat2 - second latitude
     * @param long2 - second longitude
     * @return return the distance in meter
     */
    public static float calculateDistanceInMeters(double lat1, double long1, double lat2,
                                        double long2) {

        return distFrom(lat1, long1, lat2, long2);

    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371000 m; inputs are degrees
     * converted to radians, and the result is cast to float metres.
     */
    private static float distFrom(double lat1, double lng1, double lat2,
                                  double lng2) {
        double earthRadius = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // a is the squared half-chord and c the angular distance in radians; atan2 keeps c stable
        // for very close or nearly opposite points.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;
        return (float) dist;
    }

    public static boolean isRecordingPaused = false;
    /**
     * Shared list of [latitude, longitude] string pairs appended by calculateSplitMeter.
     */
    public static JSONArray arrayRecording = new JSONArray();

    /**
     * This method is used for get calculate the split meter
     *
     * @param lat1 - first latitude
     * @param long1 - first longitude
     * @param lat2 - second latitude
     * @param long2 - second longitude
     */

    public static void calculateSplitMeter(double lat1, double long1,
                                           double lat2, double long2) {
        // The full distance is added to SPLIT_METER even when it is too short to add points.
        float convert = distFrom(lat1, long1, lat2, long2);
        SPLIT_METER = SPLIT_METER + convert;
        // Only moves over 5 m add points: two pairs, the pause start and pause end coordinates
        // written as strings such as "52.1", not the four arguments.
        if (convert > 5) {
            JSONArray array = new JSONArray();
            array.put("" + PAUSE_RECORDING_START_LATITUDE);
            array.put("" + PAUSE_RECORDING_START_LONGITUDE);
            arrayRecording.put(array);

            array = new JSONArray();
            array.put("" + PAUSE_RECORDING_END_LATITUDE);
            array.put("" + PAUSE_RECORDING_END_LONGITUDE);
            arrayRecording.put(array);
        }

    }
}
