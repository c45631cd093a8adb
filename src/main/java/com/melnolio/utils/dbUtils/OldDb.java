/*
 * Reads product rows out of a separate SQLite file at a fixed app data path, always opened
 * read-only. All methods are static and share one database handle, checkDB, one cursor, c, and the
 * last query string. databaseExist only probes the file: it opens and then closes it. Callers must
 * call openOldDb before getAllTables or getAllProducts, and call close afterwards. Otherwise
 * checkDB is null or already closed when those methods use it.
 */
package com.melnolio.utils.dbUtils;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.melnolio.bean.Products;

import java.util.ArrayList;

public class OldDb {

    private static String DB_NAME="melnolio-db";
    /**
     * The lint warning about a hard-coded data path is suppressed here. The full file location is
     * DB_PATH + DB_NAME.
     */
    @SuppressLint("SdCardPath")
    private static String DB_PATH = "/data/data/com.melnolio/databases/";


    /**
     * getAllProducts writes this table name literally in its query. Changing this constant alone
     * will not change what gets read.
     */
    public static final String TABLE_PRODUCTS = "product";
    private static final String TABLE_ROUTE_GROUPS = "route_group";

    /**
     * These are the product table's uppercase column names in the old file. getAllProducts looks
     * each one up by name, so column order in that file does not matter. A missing name makes
     * getColumnIndex return -1.
     */
    private static final String KEY_PRODUCTS_ID = "PRODUCT_ID";
    private static final String KEY_PRODUCTS_NAME = "NAME";
    private static final String KEY_PRODUCTS_DESC = "DESCR";
    private static final String KEY_PRODUCTS_GPS_ROUTE_COUNT = "GPS_ROUTE_COUNT";
    private static final String KEY_PRODUCTS_LATITUDE = "LATITUDE";
    private static final String KEY_PRODUCTS_LONGITUDE = "LONGITUDE";
    private static final String KEY_PRODUCTS_RADIUS = "RADIUS";
    private static final String KEY_PRODUCTS_PROMOCODE_TYPE = "PROMO_CODE_TYPE";
    private static final String KEY_PRODUCTS_ROUTE_COUNT = "ROUTE_COUNT";
    private static final String KEY_PRODUCTS_ROUTE_GROUP_COUNT = "ROUTE_GROUP_COUNT";


    private static final String KEY_ROUTE_GROUPS_ROUTE_GRUPE_CODE = "ROUTE_GROUP_CODE";
    private static final String KEY_ROUTE_GROUPS_NAME = "NAME";
    private static final String KEY_ROUTE_GROUPS_DESC = "DESCR";
    private static final String KEY_ROUTE_GROUPS_GPS_STATUS = "MAP_AVAILABLE";
    private static final String KEY_ROUTE_GROUPS_LAT = "LATITUDE";
    private static final String KEY_ROUTE_GROUPS_LONG = "LONGITUDE";
    private static final String KEY_ROUTE_GROUPS_AREA_SIZE_IN_HA = "AREA_SIZEIN_HA";
    private static final String KEY_ROUTE_GROUPS_EVENT_START_DATE = "EVENT_START_DATE";
    private static final String KEY_ROUTE_GROUPS_EVENT_FINISH_DATE = "EVENT_FINISH_DATE";
    private static final String KEY_ROUTE_GROUPS_TYPE = "TYPE";

    /**
     * This state is shared by every static method. Each query overwrites c and query.
     */
    static SQLiteDatabase checkDB;
    static Cursor c;
    static String query ="";
    /**
     * Any SQLiteException, such as a missing or unreadable file, gives false. On success the
     * handle is closed again, so openOldDb is still needed before reading.
     */
    public static boolean databaseExist(){
        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                    SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
            return true;
        }catch (SQLiteException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * openDatabase throws SQLiteException if the file cannot be opened. This method does not catch
     * it.
     */
    public static void openOldDb(){
         checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Throws NullPointerException if openOldDb was never called.
     */
    public static void close(){
       checkDB.close();
    }

    /**
     * Returns nothing. It leaves c on the first row of the table-name result, for package code to
     * read from the shared field.
     */
    public static void getAllTables(){
        query = "SELECT name FROM sqlite_master WHERE type='table'";
        c = checkDB.rawQuery(query, null);
        c.moveToFirst();
    }

    /**
     * Maps each row to a Products object whose fields are all read as strings.
     */
    public static ArrayList<Products> getAllProducts(){
        ArrayList<Products> productsList = new ArrayList<Products>();
        query = "SELECT * FROM product";
        c =checkDB.rawQuery(query, null);
        // an empty product table yields an empty list
        if (!c.moveToFirst()) {
            c.close();
            return productsList;
        }
        do{
            Products product = new Products();
            product.DESC = c.getString(c.getColumnIndex(KEY_PRODUCTS_DESC));
            product.GPS_ROUTE_COUNT = c.getString(c.getColumnIndex(KEY_PRODUCTS_GPS_ROUTE_COUNT));
            product.PRODUCT_ID  = c.getString(c.getColumnIndex(KEY_PRODUCTS_ID));
            product.LAT = c.getString(c.getColumnIndex(KEY_PRODUCTS_LATITUDE));
            product.LONG = c.getString(c.getColumnIndex(KEY_PRODUCTS_LONGITUDE));
            product.NAME = c.getString(c.getColumnIndex(KEY_PRODUCTS_NAME));
            product.PROMO_CODE_TYPE = c.getString(c.getColumnIndex(KEY_PRODUCTS_PROMOCODE_TYPE));
            product.RADIUS = c.getString(c.getColumnIndex(KEY_PRODUCTS_RADIUS));
            product.ROUTE_COUNT = c.getString(c.getColumnIndex(KEY_PRODUCTS_ROUTE_COUNT));
            product.ROUTE_GROUPE_COUNT = c.getString(c.getColumnIndex(KEY_PRODUCTS_ROUTE_GROUP_COUNT));
            productsList.add(product);
        }while (c.moveToNext());
        // The cursor is closed only after all rows are copied. The database handle stays open
        // until close is called.
        c.close();

        return productsList;
    }
}
