/*
 * Records usage events as rows of the events table in the shared app database, and reads them back
 * as JSON. Each public save method packs its arguments into a small JSON object and hands its
 * string to addEvent. addEvent stores that string with the event type and a local timestamp.
 * getAllEvents returns every stored row as a JSONArray, and clearEvents deletes all rows. One
 * instance is shared through getInstance. This helper creates no table itself, so failed inserts
 * show up only as a false return.
 */
package com.melnolio.utils.dbUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnolio.utils.Constants;
import com.melnolio.utils.LoggerHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDbHelper extends SQLiteOpenHelper{

    /**
     * The single shared helper. It is created lazily by getInstance.
     */
    private static EventDbHelper sInstance;
    private Context mContext;
    LoggerHelper mLogger = new LoggerHelper(EventDbHelper.class);




    /**
     * This method is synchronized so that two threads calling it for the first time still create
     * only one helper. It keeps the application context, so the singleton holds no reference to a
     * short-lived Activity context.
     */
    public static synchronized EventDbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventDbHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Opens the same DATABASE_NAME file at DATABASE_VERSION as the rest of the app's database
     * code.
     */
    private EventDbHelper(Context context) {
        super(context, DbConstants.DATABASE_NAME, null, DbConstants.DATABASE_VERSION);
    }

    /**
     * Returns false when the database cannot be opened, or when insert reports -1. Otherwise it
     * returns true.
     */
    private boolean addEvent(String eventType, String extra){
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        }catch (SQLiteException e){
            e.printStackTrace();
            return false;
        }

        // The pattern gives zero-padded 24-hour local time at second precision. Because of that,
        // stored timestamps sort chronologically as plain text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String currentTime = format.format(new Date());

        ContentValues values = new ContentValues();
        values.put(DbConstants.KEY_EVENTS_TYPE, eventType);
        values.put(DbConstants.KEY_EVENTS_EXTRA, extra);
        values.put(DbConstants.KEY_EVENTS_CREATED_DATE, currentTime);
        long status = db.insert(DbConstants.TABLE_EVENTS, null, values);

        if (status == DbConstants.INSERT_ERROR_VALUE)
            mLogger.log("record wasn't saved");

        return status != DbConstants.INSERT_ERROR_VALUE;
    }

    /**
     * The extra field holds only the id, as {"id": id}. It returns false without writing anything
     * if the JSON cannot be built.
     */
    public boolean saveStartMelnolioEvent(String id){
        JSONObject extra = new JSONObject();
        try {
            extra.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return addEvent(Constants.EVENTS_MELNOLIO_START,extra.toString());
    }

    public boolean saveStartRecordingEvent(String id){
        JSONObject extra = new JSONObject();
        try {
            extra.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return addEvent(Constants.EVENTS_START_RECORDING,extra.toString());
    }


    public boolean saveStopMelnolioEvent(String id, long timeInMilliSeconds, float distanceFromRoute){
        JSONObject extra = new JSONObject();
        try {
            extra.put("id", id);
            // Integer division turns milliseconds into whole seconds and drops the remainder. For
            // example, 90500 ms is stored as 90.
            extra.put("duration", timeInMilliSeconds / 1000);
            // The float is widened to a double. JSONObject.put throws JSONException for NaN or
            // infinite doubles, so a non-finite distance makes this method return false and
            // nothing is saved.
            extra.put("distanceFromRoute", distanceFromRoute);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return addEvent(Constants.EVENTS_MELNOLIO_STOP,extra.toString());
    }

    /**
     * Same as the stop event above, plus the recorded distance. A NaN or infinite distance also
     * causes false to be returned.
     */
    public boolean saveStopRecordingEvent(String id, long timeInMilliSeconds, float distance, float distanceFromRoute){
        JSONObject extra = new JSONObject();
        try {
            extra.put("id", id);
            extra.put("duration", timeInMilliSeconds / 1000);
            extra.put("distance", distance);
            extra.put("distanceFromRoute", distanceFromRoute);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return addEvent(Constants.EVENTS_STOP_RECORDING,extra.toString());
    }

    /**
     * These are positional indexes into a query that selects all columns. The events table's
     * columns must therefore be in the order type, extra, created_date for the values to land
     * under the right keys.
     */
    private static final int CV_TYPE = 0;
    private static final int CV_EXTRA = 1;
    private static final int CV_CREATED_DATE = 2;



    /**
     * Rows whose JSON cannot be built are skipped. If the query itself throws, for example because
     * the table is missing, the exception is only logged and the array collected so far is
     * returned, usually empty.
     */
    public JSONArray getAllEvents(){

        JSONObject event;
        Cursor c;
        SQLiteDatabase db = getReadableDatabase();
        JSONArray events= new JSONArray();

        try {
            c = db.query(DbConstants.TABLE_EVENTS, null, null, null, null, null, null);
            // An empty table makes moveToFirst return false, so an empty array is returned.
            if (c.moveToFirst()) {
                do {
                    event = new JSONObject();
                    try {
                        event.put(DbConstants.KEY_EVENTS_TYPE ,c.getString(CV_TYPE));
                        event.put(DbConstants.KEY_EVENTS_EXTRA ,c.getString(CV_EXTRA));
                        event.put(DbConstants.KEY_EVENTS_CREATED_DATE,c.getString(CV_CREATED_DATE));
                        events.put(event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (c.moveToNext());
            }
            c.close();
        }catch (Exception e){
            mLogger.log("Database doesn't created");
        }
        return events;
    }

    /**
     * Deletes every event row. If the database cannot be opened, it returns without changing
     * anything.
     */
    public void clearEvents(){
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        }catch (SQLiteException e){
            e.printStackTrace();
            return;
        }
        db.delete(DbConstants.TABLE_EVENTS, null, null);
    }

    /**
     * Creates no tables, so a new database file gets no events table from this helper.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Does nothing, so raising DATABASE_VERSION changes no schema through this helper.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
