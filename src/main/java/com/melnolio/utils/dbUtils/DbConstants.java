/*
 * Defines the shared names for the app's SQLite database: the file name and schema version passed
 * to SQLiteOpenHelper, the table names, and the column names for products, routes, route groups,
 * ads, categories and events. EventDbHelper uses the file name, the version, the event table and
 * column names, and the insert failure code. Column values repeat across tables, such as "name",
 * "descr" and "sortorder". That is fine, because each value is only used against its own table.
 */
package com.melnolio.utils.dbUtils;

/**
 * Holds only constants. The private constructor means no instance is ever created.
 */
public final class DbConstants  {

    private DbConstants(){}

    // Database Version
    static final int DATABASE_VERSION = 3;

    // Database Name
    public static final String DATABASE_NAME = "Hiking.db";

    /**
     * The column key for a stored response, kept next to the cache_response table name below.
     */
    static final String KEY_RESPONSE = "response";

    // Table Names
    static final String TABLE_PRODUCTS = "products";
    /**
     * The table names apply only inside DATABASE_NAME. OldDb opens a separate file that has its
     * own singular table names.
     */
    static final String TABLE_ROUTES = "routes";
    static final String TABLE_ROUTE_GROUPS = "route_groups";
    static final String TABLE_CACHE_RESPONSE = "cache_response";
    static final String TABLE_ADS = "ads";
    static final String TABLE_CATEGORIES = "categories";
    /**
     * EventDbHelper inserts into, reads and clears this table.
     */
    static final String TABLE_EVENTS = "events";

    /**
     * These are the camelCase product columns of this database. OldDb's uppercase product keys
     * belong to the other file and cannot be swapped with these.
     */
    static final String KEY_PRODUCTS_ID = "product_id";
    static final String KEY_PRODUCTS_NAME = "name";
    static final String KEY_PRODUCTS_DESC = "descr";
    static final String KEY_PRODUCTS_GPS_ROUTE_COUNT = "gpsRouteCount";
    static final String KEY_PRODUCTS_LATITUDE = "latitude";
    static final String KEY_PRODUCTS_LONGITUDE = "longitude";
    static final String KEY_PRODUCTS_RADIUS = "radius";
    static final String KEY_PRODUCTS_PROMOCODE_TYPE = "promoCodeType";
    static final String KEY_PRODUCTS_ROUTE_COUNT = "routeCount";
    static final String KEY_PRODUCTS_ROUTE_GROUP_COUNT = "routeGroupCount";
    static final String KEY_PRODUCTS_PRICE = "price";
    static final String KEY_PRODUCTS_PURCHASE = "purchased";
    static final String KEY_PRODUCTS_PRESENTATION_ORDER = "presentationOrder";
    static final String KEY_PRODUCTS_TOTAL_LENGTH_IN_KM = "totalLengthInKM";

    static final String KEY_ROUTE_GROUPS_ROUTE_GRUPE_CODE = "routeGroupCode";
    static final String KEY_ROUTE_GROUPS_NAME = "name";
    /**
     * This is the route description column. It shares the value "descr" with the route group key
     * below, but the two apply to different tables.
     */
    static final String KEY_ROUTES_DESC = "descr";
    static final String KEY_ROUTE_GROUPS_GPS_STATUS = "gpsStatus";
    static final String KEY_ROUTE_GROUPS_LAT = "latitude";
    static final String KEY_ROUTE_GROUPS_LONG = "longitude";
    static final String KEY_ROUTE_GROUPS_AREA_OR_PROVINCE = "areaOrProvince";
    static final String KEY_ROUTE_GROUPS_AREA_SIZE_IN_HA = "areaSizeInHA";
    static final String KEY_ROUTE_GROUPS_EVENT_START_DATE = "eventStartDate";
    static final String KEY_ROUTE_GROUPS_EVENT_FINISH_DATE = "eventFinishDate";
    static final String KEY_ROUTE_GROUPS_SCORE = "score";
    static final String KEY_ROUTE_GROUPS_TYPE = "type";
    static final String KEY_ROUTE_GROUPS_DESC = "descr";
    static final String KEY_ROUTES_ROUTE_CODE = "routeCode";
    static final String KEY_ROUTES_OWNER = "owner";
    static final String KEY_ROUTES_NAME = "name";
    static final String KEY_ROUTES_START_LATITUDE = "startLatitude";
    static final String KEY_ROUTES_START_LONGITUDE = "startLongitude";
    static final String KEY_ROUTES_FINISH_LATITUDE = "finishLatitude";
    static final String KEY_ROUTES_FINISH_LONGITUDE = "finishLongitude";
    static final String KEY_ROUTES_START_INFORMATION = "startInformation";
    static final String KEY_ROUTES_LENGTH_IN_KM = "lengthInKM";
    static final String KEY_ROUTES_SCORE = "score";
    static final String KEY_ROUTES_GPS_STATUS = "gpsStatus";
    static final String KEY_ROUTES_DOGS_ALLOWED = "dogsAllowed";
    static final String KEY_ROUTES_FREE_WALKING = "freeWalking";
    static final String KEY_ROUTES_COLOR = "color";
    static final String KEY_ROUTES_COLORHEX = "colorHex";
    static final String KEY_ROUTES_ROUTE_ORDER = "routeOrder";
    /**
     * The route group a route belongs to, stored on the route row.
     */
    static final String KEY_ROUTES_ROUTE_GROUP = "routeGroup";

    static final String KEY_ADS_URL = "url";
    /**
     * Shares the value "sortorder" with the categories column, but each applies to its own table.
     */
    static final String KEY_ADS_SORT_ORDER = "sortorder";
    static final String KEY_ADS_ATTACHMENT_ID = "attachment_id";

    static final String KEY_CATEGORIES_TYPE_CODE = "typeCode";
    static final String KEY_CATEGORIES_NAME = "name";
    static final String KEY_CATEGORIES_DESC = "descr";
    static final String KEY_CATEGORIES_LOGO = "logo";
    static final String KEY_CATEGORIES_SORT_ORDER = "sortorder";
    static final String KEY_CATEGORIES_SPECIALS = "special";

    /**
     * These three keys are public. EventDbHelper uses them as column names when it inserts, and
     * again as the JSON keys of each object returned by getAllEvents.
     */
    public static final String KEY_EVENTS_EXTRA= "extra";
    public static final String KEY_EVENTS_TYPE = "type";
    public static final String KEY_EVENTS_CREATED_DATE = "created_date";

    /**
     * SQLiteDatabase.insert returns -1 when a row cannot be inserted. EventDbHelper compares the
     * insert result against this value to decide success.
     */
    static final int    INSERT_ERROR_VALUE = -1;



}
