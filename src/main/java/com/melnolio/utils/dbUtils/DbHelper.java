/*
 * Keeps the app's hiking data in a local SQLite file: categories, products, ads, route groups,
 * routes, cached server responses and an events table, all stored as text except route length. One
 * shared helper comes from getInstance, and SQLiteOpenHelper runs onCreate or onUpgrade the first
 * time a method opens the database, so callers never create tables themselves. Read methods run a
 * query and copy each cursor row, column by column, into a bean object. The two filtered searches
 * build their WHERE clauses from filter settings read through PrefHandler at call time. Bulk
 * writes loop inside one transaction, and the response cache is trimmed after each insert.
 */
package com.melnolio.utils.dbUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melnolio.bean.AdsBean;
import com.melnolio.bean.Categories;
import com.melnolio.bean.Products;
import com.melnolio.bean.RouteGroupsBean;
import com.melnolio.bean.RoutesBean;
import com.melnolio.utils.BMACUtils;
import com.melnolio.utils.Constants;
import com.melnolio.utils.LoggerHelper;
import com.melnolio.utils.PrefHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * All public methods open the database themselves through getWritableDatabase. When opening fails
 * with SQLiteException, they log the stack trace and return an empty value (empty list, new bean,
 * 0, false or "") instead of throwing. Callers therefore cannot tell a failed open from an empty
 * table.
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file and calls
     * onUpgrade when the stored one is lower. Raising it requires a matching step in onUpgrade and
     * the same change in the CreateTable statements, so fresh installs and upgraded ones end up
     * with the same schema.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * SQLiteOpenHelper opens or creates the file by this name. Renaming it would start a new,
     * empty database instead of migrating the existing file.
     */
    private static final String DATABASE_NAME = "Hiking.db";
    /**
     * Set lazily by getInstance and kept for the life of the process, so every caller shares one
     * helper and one underlying connection.
     */
    private static DbHelper sInstance;
    /**
     * Here it is used only to log the DDL in CreateTable.Events.
     */
    private static LoggerHelper mLogger = new LoggerHelper(DbHelper.class);
    /**
     * Read at query time by the filter methods, so a filter change takes effect on the next call
     * without rebuilding the helper.
     */
    PrefHandler pref;
    /**
     * Holds the application context, because getInstance is the only caller of the private
     * constructor and passes getApplicationContext().
     */
    Context context;

    /**
     * synchronized keeps two threads from both seeing null and building two helpers over the same
     * file. Passing the application context keeps the singleton from holding on to an Activity.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DbHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * A null cursor factory tells SQLiteOpenHelper to use its default cursors. Nothing touches the
     * file here; it is opened on the first getWritableDatabase call.
     */
    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        pref = new PrefHandler(context);
        this.context = context;
    }

    /**
     * Runs only when the database file does not exist yet, and it builds the version-3 schema
     * directly. onUpgrade is not called for a fresh install, so these statements must already
     * contain every column the upgrade steps add.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTable(db);
    }

    /**
     * Holds the DDL for each table. Columns are TEXT apart from routes.lengthInKM. The UNIQUE
     * constraints on routeGroupCode and routeCode are what let insertRoutes and insertRouteGroups
     * overwrite rows instead of adding duplicates.
     */
    private static class CreateTable {

        public static void Category(SQLiteDatabase db) {
            // There is no key or unique constraint, so inserting the same list twice doubles the
            // rows. getCategories and getSpecials split the rows on whether special is the empty
            // string.
            db.execSQL("CREATE TABLE categories(special TEXT,sortorder TEXT, typeCode TEXT, name TEXT,descr TEXT,logo TEXT)");
        }

        public static void Product(SQLiteDatabase db) {
            // product_id is not unique, so insertProducts adds a second row for a repeated id. The
            // update methods then change every row carrying that id.
            db.execSQL("CREATE TABLE products(product_id TEXT,name TEXT,descr TEXT,promoCodeType TEXT,routeGroupCount TEXT,routeCount TEXT,gpsRouteCount TEXT,totalLengthInKM TEXT,latitude TEXT,longitude TEXT,radius TEXT,presentationOrder TEXT,price TEXT,purchased TEXT)");
        }

        public static void Ads(SQLiteDatabase db) {
            // sortorder is TEXT, so getAds orders by characters, not numbers. For example "10"
            // sorts before "2".
            db.execSQL("CREATE TABLE ads(attachment_id TEXT,url TEXT, sortorder TEXT)");
        }

        public static void cacheResponse(SQLiteDatabase db) {
            // Rows are appended by insertCacheResponse and capped at ten by
            // deleteIfSizeExceedLimits. getCachedResponse reads the response column by position 1,
            // so this column order must stay as it is.
            db.execSQL("CREATE TABLE cache_response(routeGroupCode TEXT,response TEXT)");
        }

        public static void Events(SQLiteDatabase db) {
            // The format produces "CREATE TABLE events (type TEXT, extra TEXT, created_date
            // TEXT)".
            String sql = String.format("CREATE TABLE %s (%s TEXT, %s TEXT, %s TEXT)",
                    "events", "type", "extra", "created_date");
            mLogger.log("create events dbase: " + sql);

            db.execSQL(sql);
        }

        public static void RouteGroups(SQLiteDatabase db) {
            // UNIQUE on routeGroupCode makes the replace in insertRouteGroups delete the old row
            // with the same code before inserting, so each group code has one row. score defaults
            // to 0 when an insert leaves it out.
            db.execSQL("CREATE TABLE route_groups(routeGroupCode TEXT UNIQUE,type TEXT,name TEXT,descr TEXT,areaOrProvince TEXT,latitude TEXT,longitude TEXT,areaSizeInHA TEXT,eventStartDate TEXT,gpsStatus TEXT,score TEXT DEFAULT 0,eventFinishDate TEXT)");
        }

        public static void Routes(SQLiteDatabase db) {
            // lengthInKM has INTEGER affinity, so numeric strings from the bean are stored as
            // numbers. The distance filters' BETWEEN, >= and = 0 then compare numerically: 5
            // counts as less than 20, where text comparison would put "20" before "5". UNIQUE
            // routeCode supports replace in insertRoutes.
            db.execSQL("CREATE TABLE routes(startLongitude TEXT,finishLatitude TEXT,freeWalking TEXT,gpsStatus TEXT,startLatitude TEXT,lengthInKM INTEGER,routeOrder TEXT,dogsAllowed TEXT,routeCode TEXT UNIQUE,routeGroup TEXT,color TEXT,score TEXT DEFAULT 0,startInformation TEXT,name TEXT,owner TEXT,finishLongitude TEXT,descr TEXT,colorHex TEXT)");
        }
    }

    /**
     * Looks up one route by routeCode. With no match, or when the database can't be opened, it
     * returns a RoutesBean with untouched default fields. The loop overwrites the same bean on
     * each row, but routeCode is unique, so at most one row is read.
     */
    public RoutesBean getTrackBean(String id) {
        RoutesBean bean = new RoutesBean();
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return bean;
        }

        String selectQuery = "SELECT  * FROM routes where routeCode = ?;";
        // String.valueOf turns a null id into the text "null", which is then matched as an
        // ordinary routeCode instead of raising an error from the binding.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});

        // The finally block closes the cursor even if a getColumnIndex or getString call throws
        // partway through.
        try {
            // The moveToFirst result is not used; the getCount check below is what keeps an empty
            // result from being read.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                do {
                    bean.color = cursor.getString(cursor.getColumnIndex("color"));
                    bean.colorHex = cursor.getString(cursor.getColumnIndex("colorHex"));
                    bean.descr = cursor.getString(cursor.getColumnIndex("descr"));
                    bean.dogsAllowed = cursor.getString(cursor.getColumnIndex("dogsAllowed"));
                    bean.finishLatitude = cursor.getString(cursor.getColumnIndex("finishLatitude"));
                    bean.finishLongitude = cursor.getString(cursor.getColumnIndex("finishLongitude"));
                    bean.freeWalking = cursor.getString(cursor.getColumnIndex("freeWalking"));
                    bean.gpsStatus = cursor.getString(cursor.getColumnIndex("gpsStatus"));
                    bean.lengthInKM = cursor.getString(cursor.getColumnIndex("lengthInKM"));
                    bean.name = cursor.getString(cursor.getColumnIndex("name"));
                    bean.owner = cursor.getString(cursor.getColumnIndex("owner"));
                    bean.routeCode = cursor.getString(cursor.getColumnIndex("routeCode"));
                    bean.routeGroup = cursor.getString(cursor.getColumnIndex("routeGroup"));
                    bean.routeOrder = cursor.getString(cursor.getColumnIndex("routeOrder"));
                    bean.startInformation = cursor.getString(cursor.getColumnIndex("startInformation"));
                    bean.startLatitude = cursor.getString(cursor.getColumnIndex("startLatitude"));
                    bean.startLongitude = cursor.getString(cursor.getColumnIndex("startLongitude"));
                    bean.score = cursor.getString(cursor.getColumnIndex("score"));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        db.close();
        return bean;
    }

    /**
     * None of these tables references another, so the order of creation has no dependency; all
     * seven run inside the transaction SQLiteOpenHelper opens for onCreate.
     */
    private void createAllTable(SQLiteDatabase db) {
        CreateTable.Category(db);
        CreateTable.Product(db);
        CreateTable.Ads(db);
        CreateTable.RouteGroups(db);
        CreateTable.Routes(db);
        CreateTable.cacheResponse(db);
        CreateTable.Events(db);
    }

    /**
     * The two blocks are independent ifs, not else-if, so upgrades are cumulative. A version-1
     * file going to 3 is de-duplicated, indexed and then given score columns. A version-2 file
     * only gets the score columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            // Keeps the earliest row (lowest rowid) for each routeGroupCode and deletes the rest.
            // For example, rows with rowids 4, 9 and 12 sharing code "A" leave only rowid 4. This
            // has to run first, because CREATE UNIQUE INDEX below fails while duplicates exist.
            sqLiteDatabase.execSQL("DELETE FROM route_groups WHERE rowid NOT IN(SELECT MIN(rowid) FROM route_groups GROUP BY routeGroupCode)");
            sqLiteDatabase.execSQL("DELETE FROM routes WHERE rowid NOT IN(SELECT MIN(rowid) FROM routes GROUP BY routeCode)");
            // After these indexes exist, version-1 files enforce the same uniqueness that the
            // UNIQUE columns give new installs, which the replace calls in insertRoutes and
            // insertRouteGroups rely on.
            sqLiteDatabase.execSQL("CREATE UNIQUE INDEX unique_route_group_code ON route_groups(routeGroupCode)");
            sqLiteDatabase.execSQL("CREATE UNIQUE INDEX unique_route_code ON routes(routeCode)");
        }

        // True for upgrades from 1 or 2 to 3. Existing rows read the default 0 for the new score
        // column, matching what a fresh install gets from CreateTable.
        if (oldVersion < 3 && newVersion > 2) {
            sqLiteDatabase.execSQL("ALTER TABLE route_groups ADD COLUMN score TEXT DEFAULT 0");
            sqLiteDatabase.execSQL("ALTER TABLE routes ADD COLUMN score TEXT DEFAULT 0");
        }
    }

    /**
     * Counts route groups by fetching every row and taking the cursor's row count. It returns 0
     * both for an empty table and when the database can't be opened.
     */
    public int getRouteGroupeSize() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return 0;
        }
        String selectQuery = "SELECT  * FROM route_groups";

        Cursor cursor = db.rawQuery(selectQuery, null);
        int size = cursor.getCount();
        cursor.close();

        return size;
    }

    /**
     * Same counting approach as getRouteGroupeSize, applied to the routes table.
     */
    public int getRoutesSize() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return 0;
        }
        String selectQuery = "SELECT  * FROM routes";

        Cursor cursor = db.rawQuery(selectQuery, null);
        int size = cursor.getCount();
        cursor.close();

        return size;
    }

    /**
     * Finds route groups whose stored latitude and longitude text equal the arguments exactly. The
     * columns are TEXT, so "52.1" does not match a stored "52.10". When several groups share a
     * point, getIndexOfRoteGroupsBeanFromBd chooses one. With no match it returns an empty
     * RouteGroupsBean.
     */
    public RouteGroupsBean getInfoWindow(String latitude, String longetude) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return new RouteGroupsBean();
        }

        Cursor cursor = db.rawQuery(
                "SELECT  * FROM route_groups where latitude=? and longitude=?",
                new String[]{latitude, longetude});
        cursor.moveToFirst();

        ArrayList<RouteGroupsBean> routes = new ArrayList<RouteGroupsBean>();
        if (cursor.getCount() > 0) {
            do {
                RouteGroupsBean bean = new RouteGroupsBean();
                bean.ROUTE_GROUPS_CODE = cursor.getString(cursor.getColumnIndex("routeGroupCode"));
                bean.NAME = cursor.getString(cursor.getColumnIndex("name"));
                bean.DESC = cursor.getString(cursor.getColumnIndex("descr"));
                bean.TYPE = cursor.getString(cursor.getColumnIndex("type"));
                bean.AREA_OR_PROVINCE = cursor.getString(cursor.getColumnIndex("areaOrProvince"));
                bean.AREA_SIZE_IN_HA = cursor.getString(cursor.getColumnIndex("areaSizeInHA"));
                bean.LAT = cursor.getString(cursor.getColumnIndex("latitude"));
                bean.LONG = cursor.getString(cursor.getColumnIndex("longitude"));
                bean.EVENT_START_DATE = cursor.getString(cursor.getColumnIndex("eventStartDate"));
                bean.GPS_STATUS = cursor.getString(cursor.getColumnIndex("gpsStatus"));
                bean.EVENT_FINISH_DATE = cursor.getString(cursor.getColumnIndex("eventFinishDate"));
                bean.SCORE = cursor.getString(cursor.getColumnIndex("score"));
                routes.add(bean);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // This guard is needed because the index helper falls back to 0, and get(0) on an empty
        // list would throw.
        if (routes.isEmpty()) {
            return new RouteGroupsBean();
        }
        return routes.get(getIndexOfRoteGroupsBeanFromBd(routes));
    }

    /**
     * Returns the position of the first database row whose code also appears in the static
     * BMACUtils.routeGroups list. Database order wins over list order. For rows [X, Y] with only Y
     * in the list, the result is 1; if neither is listed, the fallback is 0, the first row. Work
     * grows as rows times list size.
     */
    private int getIndexOfRoteGroupsBeanFromBd(ArrayList<RouteGroupsBean> routeGroupsBeans) {

        for (int i = 0; i < routeGroupsBeans.size(); i++) {

            RouteGroupsBean bdBean = routeGroupsBeans.get(i);

            for (RouteGroupsBean routeGroupsBean : BMACUtils.routeGroups) {
                if (bdBean.ROUTE_GROUPS_CODE.equals(routeGroupsBean.ROUTE_GROUPS_CODE)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the routes of group id, optionally limited to owner, with the user's distance, dogs
     * and GPS filters applied. Four branches cover distance filter on or off and dogs filter
     * active or not. Each branch appends its placeholders and args in the same order, because
     * binding is positional.
     */
    public ArrayList<RoutesBean> getRoutesFiltered(String id, String owner) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return new ArrayList<RoutesBean>();
        }

        String filterDogsAllowed = pref.getFilterDogsAllowed();

        // Only "1" or "2" switch the dogs condition on; any other stored value leaves dogsAllowed
        // out of the query.
        boolean isDogsAllowedExist = filterDogsAllowed.equalsIgnoreCase("1")
                || filterDogsAllowed.equalsIgnoreCase("2");

        StringBuilder q = new StringBuilder();
        ArrayList<String> args = new ArrayList<String>();
        Cursor cursor;

        // The distance branches keep lengths in the range [from, to] inclusive. When unknown
        // distances are included, routes with lengthInKM 0 are also kept.
        if (pref.isDistanceFilter()) {
            if (isDogsAllowedExist) {

                q.append("SELECT  * FROM routes where ");
                q.append("routeGroup=? and ");
                args.add(id);
                // A null or empty owner drops the owner condition, so routes of every owner in the
                // group come back.
                if (owner != null && !owner.equals("")) {
                    q.append("owner=? and ");
                    args.add(owner);
                }
                // The appended GPS clause ends in "and " and adds no placeholder, so the next
                // condition must follow it directly, and the args order is unaffected.
                addGpsStatusQueryCondition(q);
                // With unknown distances included the tail reads "dogsAllowed=? and ((lengthInKM
                // BETWEEN ? AND ? ) OR lengthInKM = 0)". The extra parenthesis pair keeps the OR
                // from escaping the AND chain.
                q.append("dogsAllowed=? and ((");
                if (pref.isUnknownDistanceIncluded()) {
                    q.append("lengthInKM BETWEEN ? AND ? ) OR lengthInKM = 0)");
                } else {
                    q.append("lengthInKM BETWEEN ? AND ? ))");
                }
                // The arguments must follow placeholder order: routeGroup, owner if present,
                // dogsAllowed, from, to. For group "G1", no owner, dogs "1" and a range of 5 to
                // 20, the args are [G1, 1, 5, 20]. A route of length 0 then appears only when
                // unknown distances are included.
                args.add(pref.getFilterDogsAllowed());
                args.add(pref.getFilterFrom() + "");
                args.add(pref.getFilterTo() + "");

                cursor = db.rawQuery(q.toString(), args.toArray(new String[0]));
            } else {
                q.append("SELECT  * FROM routes where ");
                q.append("routeGroup=? and ");
                args.add(id);
                if (owner != null && !owner.equals("")) {
                    q.append("owner=? and ");
                    args.add(owner);
                }
                addGpsStatusQueryCondition(q);
                // Same as the branch above without the dogsAllowed condition, so the args are
                // routeGroup, owner if present, from, to.
                q.append("((");
                if (pref.isUnknownDistanceIncluded()) {
                    q.append("lengthInKM BETWEEN ? AND ? ) OR lengthInKM = 0)");
                } else {
                    q.append("lengthInKM BETWEEN ? AND ? ))");
                }
                args.add(pref.getFilterFrom() + "");
                args.add(pref.getFilterTo() + "");

                cursor = db.rawQuery(q.toString(), args.toArray(new String[0]));
            }
        } else {
            // Here the GPS clause comes before owner. Because it carries no placeholder, owner's
            // arg still lines up with its "?".
            if (isDogsAllowedExist) {
                q.append("SELECT  * FROM routes where ");
                q.append("routeGroup=? and ");
                args.add(id);
                addGpsStatusQueryCondition(q);
                if (owner != null && !owner.equals("")) {
                    q.append("owner=? and ");
                    args.add(owner);
                }
                // The dogsAllowed condition closes the query, so no trailing "and" is left
                // dangling.
                q.append("dogsAllowed=?");
                args.add(pref.getFilterDogsAllowed());
                cursor = db.rawQuery(q.toString(), args.toArray(new String[0]));
            } else {
                // With both filters off, the optional GPS and owner clauses each end in "and ",
                // and routeGroup=? closes the query. With neither clause present the query is
                // "SELECT  * FROM routes where routeGroup=?". The args list owner first, then id,
                // matching the placeholder order.
                q.append("SELECT  * FROM routes where ");

                addGpsStatusQueryCondition(q);
                if (owner != null && !owner.equals("")) {

                    q.append("owner=? and ");
                    args.add(owner);
                }

                q.append("routeGroup=?");
                args.add(id);
                cursor = db.rawQuery(q.toString(), args.toArray(new String[0]));
            }
        }

        cursor.moveToFirst();

        // Each row is copied into a fresh bean. The result is empty when no route matches.
        ArrayList<RoutesBean> routes = new ArrayList<RoutesBean>();

        if (cursor.getCount() > 0) {
            do {

                RoutesBean bean = new RoutesBean();
                bean.color = cursor.getString(cursor.getColumnIndex("color"));
                bean.colorHex = cursor.getString(cursor.getColumnIndex("colorHex"));
                bean.descr = cursor.getString(cursor.getColumnIndex("descr"));

                bean.dogsAllowed = cursor.getString(cursor.getColumnIndex("dogsAllowed"));

                bean.finishLatitude = cursor.getString(cursor
                        .getColumnIndex("finishLatitude"));
                bean.finishLongitude = cursor.getString(cursor
                        .getColumnIndex("finishLongitude"));
                bean.freeWalking = cursor.getString(cursor
                        .getColumnIndex("freeWalking"));
                bean.gpsStatus = cursor.getString(cursor
                        .getColumnIndex("gpsStatus"));
                bean.lengthInKM = cursor.getString(cursor
                        .getColumnIndex("lengthInKM"));
                bean.name = cursor.getString(cursor.getColumnIndex("name"));
                bean.owner = cursor.getString(cursor.getColumnIndex("owner"));

                bean.routeCode = cursor.getString(cursor
                        .getColumnIndex("routeCode"));
                bean.routeGroup = cursor.getString(cursor
                        .getColumnIndex("routeGroup"));
                bean.routeOrder = cursor.getString(cursor
                        .getColumnIndex("routeOrder"));
                bean.startInformation = cursor.getString(cursor
                        .getColumnIndex("startInformation"));
                bean.startLatitude = cursor.getString(cursor
                        .getColumnIndex("startLatitude"));
                bean.startLongitude = cursor.getString(cursor
                        .getColumnIndex("startLongitude"));
                bean.score = cursor.getString(cursor
                        .getColumnIndex("score"));

                try {
                    routes.add(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return routes;
    }

    /**
     * Appends "gpsStatus=2 and " for the with-GPS setting and "gpsStatus!=2 and " for the
     * without-GPS setting; any other setting appends nothing. Rows whose gpsStatus is NULL satisfy
     * neither comparison in SQL, so both GPS filters exclude them.
     */
    private void addGpsStatusQueryCondition(StringBuilder q) {
        switch (pref.getGpsRoutesFilter()) {
            case Constants.GPS_ROUTES_FILTER_WITH_GPS:
                q.append("gpsStatus=2 and ");
                break;
            case Constants.GPS_ROUTES_FILTER_WITHOUT_GPS:
                q.append("gpsStatus!=2 and ");
                break;
        }
    }

    /**
     * Lists the route groups of the selected category type that have at least one route passing
     * the distance, GPS and dogs filters. The route count is attached to each group. Date filters
     * run partly in SQL (weekend) and partly per row in Java (coming week, specific day). Rows
     * whose dates can't be parsed in those modes are skipped.
     */
    public ArrayList<RouteGroupsBean> getRouteGroupsFilteredAll(String owner)
            throws Exception {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return new ArrayList<RouteGroupsBean>();
        }
        Cursor cursor;

        // This one pattern formats the SQL date bounds and parses stored event dates. The
        // coming-week and specific-day modes therefore only accept stored dates written exactly as
        // yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String filterInQuery = pref.getFilterType();
        // date_start is now, second-precise. The round trip through sdf drops milliseconds before
        // seven days are added, so a call at 14:30:05 gives a date_end of the same time of day one
        // week later.
        final String date_start = sdf.format(new Date());
        Calendar c = Calendar.getInstance();
        c.setTime(sdf.parse(date_start));
        c.add(Calendar.DATE, 7);
        String date_end = sdf.format(c.getTime());
        StringBuilder builder = new StringBuilder();
        ArrayList<String> queryArgs = new ArrayList<String>();
        try {
            boolean isDistanceFilter = pref.isDistanceFilter();
            int distanceStart = pref.getFilterFrom();
            int distanceEnd = pref.getFilterTo();

            String dogsAllowedFilter = pref.getFilterDogsAllowed();
            String filterCategoryCode = pref.getFilterCategoryTypeCode();
            boolean isDogsAllowedExist = dogsAllowedFilter.equalsIgnoreCase("1")
                    || dogsAllowedFilter.equalsIgnoreCase("2");

            String dogsAllowed = pref.getFilterDogsAllowed();

            // The INNER JOIN with route conditions in WHERE means a group survives only if at
            // least one of its routes passes every route filter. COUNT(r.routeCode) counts just
            // those passing routes, not all routes of the group.
            builder.append("SELECT " +
                            "rg.routeGroupCode, rg.name, rg.score, rg.descr, rg.type, rg.areaOrProvince, rg.areaSizeInHA, " +
                            "rg.latitude, rg.longitude, rg.eventStartDate, rg.gpsStatus, rg.eventFinishDate, COUNT(r.routeCode) AS totalNumberOfRoutes" +
                            " FROM " +
                            "route_groups AS rg" +
                            " INNER JOIN " +
                            "routes AS r ON rg.routeGroupCode = r.routeGroup" +
                            " WHERE " +
                            "rg.type = ? "
            );
            // The category type is always the first placeholder. The distance and GPS conditions
            // are inlined, so the dogs value is the only other possible bound argument.
            queryArgs.add(filterCategoryCode);

            if (isDistanceFilter) {
                if (pref.isUnknownDistanceIncluded()) {
                    // The bounds are ints from preferences, inserted as literals. With from 5, to
                    // 20 and unknown distances included, the text is " AND ((r.lengthInKM >= 5 AND
                    // r.lengthInKM <= 20) OR r.lengthInKM=0) ".
                    builder.append(" AND ((r.lengthInKM >= " + distanceStart + " " +
                            "AND r.lengthInKM <= " + distanceEnd + ") OR r.lengthInKM=0) ");
                } else {
                    builder.append(" AND r.lengthInKM >= " + distanceStart + " " +
                            "AND r.lengthInKM <= " + distanceEnd + " ");
                }
            }

            // Same rule as addGpsStatusQueryCondition, but written with a leading AND because
            // these clauses follow the rg.type condition instead of preceding another one.
            switch (pref.getGpsRoutesFilter()) {
                case Constants.GPS_ROUTES_FILTER_WITH_GPS:
                    builder.append(" AND r.gpsStatus =2 ");
                    break;
                case Constants.GPS_ROUTES_FILTER_WITHOUT_GPS:
                    builder.append(" AND r.gpsStatus !=2 ");
                    break;
            }


            // Only the weekend filter is applied in SQL; the coming-week and specific-day filters
            // are checked per row after the query.
            if (filterInQuery.equals(PrefHandler.FILTER_WEEK_END)) {
                //Saturday and Sunday
                Calendar cal1 = Calendar.getInstance();
                // Setting DAY_OF_WEEK moves within the calendar's current week, whose first day
                // depends on the default locale. The start is that week's Saturday at
                // 00:00:00.000. The end is that week's Sunday moved forward seven days, at
                // 23:59:59.999.
                cal1.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                cal1.set(Calendar.HOUR_OF_DAY, 0);
                cal1.set(Calendar.MINUTE, 0);
                cal1.set(Calendar.SECOND, 0);
                cal1.set(Calendar.MILLISECOND, 0);
                Date start = new Date(cal1.getTimeInMillis());
                String startDate = sdf.format(start);
                cal1.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                cal1.add(Calendar.DAY_OF_MONTH, 7);
                cal1.set(Calendar.HOUR_OF_DAY, 23);
                cal1.set(Calendar.MINUTE, 59);
                cal1.set(Calendar.SECOND, 59);
                cal1.set(Calendar.MILLISECOND, 999);
                Date end = new Date(cal1.getTimeInMillis());

                // Keeps groups whose event overlaps the window: it starts before the window ends
                // and finishes at or after the window starts. datetime() yields NULL for text it
                // can't read, such as "null", so those groups drop out. The yyyy-MM-dd HH:mm:ss
                // strings sort in time order, so a text comparison works.
                builder.append(" AND datetime(rg.eventStartDate) < '" + sdf.format(end) + "'" +
                        " AND datetime(rg.eventFinishDate) >= '" + startDate + "'");
            }

            if (isDogsAllowedExist) {
                builder.append(" AND r.dogsAllowed = ? ");
                queryArgs.add(dogsAllowed);
            }

            // The grouping covers every selected rg column, which gives one row per route group
            // alongside its route count, sorted by name.
            builder.append(" GROUP BY rg.routeGroupCode, rg.name, rg.score, " +
                    "rg.descr, rg.type, rg.areaOrProvince, rg.areaSizeInHA, " +
                    "rg.latitude, rg.longitude, rg.eventStartDate, rg.gpsStatus, " +
                    "rg.eventFinishDate ORDER BY rg.name ASC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db.isOpen()) {
            db = this.getWritableDatabase();
        }
        // At most two values are bound: the category type, then the dogs value when that filter is
        // active.
        cursor = db.rawQuery(builder.toString(), queryArgs.toArray(new String[0]));
        ArrayList<RouteGroupsBean> routes = new ArrayList<RouteGroupsBean>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String comingWeekStart = date_start;
            do {
                // Only groups with at least one counted route are turned into beans.
                if (cursor.getInt(cursor.getColumnIndex("totalNumberOfRoutes")) > 0) {

                    RouteGroupsBean bean = new RouteGroupsBean();
                    bean.ROUTE_GROUPS_CODE = cursor.getString(cursor.getColumnIndex("routeGroupCode"));
                    bean.NAME = cursor.getString(cursor.getColumnIndex("name"));
                    bean.DESC = cursor.getString(cursor.getColumnIndex("descr"));
                    bean.TYPE = cursor.getString(cursor.getColumnIndex("type"));
                    bean.AREA_OR_PROVINCE = cursor.getString(cursor.getColumnIndex("areaOrProvince"));
                    bean.AREA_SIZE_IN_HA = cursor.getString(cursor.getColumnIndex("areaSizeInHA"));
                    bean.LAT = cursor.getString(cursor.getColumnIndex("latitude"));
                    bean.LONG = cursor.getString(cursor.getColumnIndex("longitude"));
                    bean.EVENT_START_DATE = cursor.getString(cursor.getColumnIndex("eventStartDate"));
                    bean.GPS_STATUS = cursor.getString(cursor.getColumnIndex("gpsStatus"));
                    bean.EVENT_FINISH_DATE = cursor.getString(cursor.getColumnIndex("eventFinishDate"));
                    bean.SCORE = cursor.getString(cursor.getColumnIndex("score"));

                    try {

                        // The none and weekend modes add the bean directly; weekend has already
                        // been filtered in SQL. Any unrecognised mode also adds it.
                        switch (filterInQuery) {
                            case PrefHandler.FILTER_NONE:
                                routes.add(bean);
                                break;

                            case PrefHandler.FILTER_COMING_WEEK:
                                // These replacements only change anything when the method ran at
                                // exactly 00:00:00, pushing the bound to the end of that day.
                                // Repeating them on later rows changes nothing further.
                                comingWeekStart = comingWeekStart.replace("00:00:00", "23:59:59");
                                date_end = date_end.replace("00:00:00", "23:59:59");

                                try {
                                    Date date_Start, date_End;

                                    Calendar currentDate = Calendar.getInstance();
                                    currentDate.set(Calendar.HOUR_OF_DAY, 0);
                                    currentDate.set(Calendar.MINUTE, 0);
                                    currentDate.set(Calendar.SECOND, 0);

                                    // A date stored as the text "null" counts as missing, and a
                                    // group missing either date is left out in this mode. A real
                                    // SQL NULL makes the equals call throw instead; the catch
                                    // below then skips that group as well.
                                    if (!bean.EVENT_START_DATE.equals("null")) {
                                        date_Start = sdf.parse(bean.EVENT_START_DATE);
                                    } else {
                                        date_Start = null;
                                    }

                                    if (!bean.EVENT_FINISH_DATE.equals("null")) {
                                        date_End = sdf.parse(bean.EVENT_FINISH_DATE);
                                    } else {
                                        date_End = null;
                                    }
                                    // Keep events overlapping the coming week
                                    if (date_Start != null && date_End != null
                                            && (date_Start.compareTo(sdf.parse(date_end)) <= 0) && date_End.compareTo(sdf.parse(date_start)) >= 0) {
                                        // The window runs from date_start to date_end. For a call
                                        // at 10:00, an event starting eight days later fails the
                                        // first test, and one that finished yesterday fails the
                                        // second.
                                        routes.add(bean);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case PrefHandler.FILTER_WEEK_END:
                                routes.add(bean);
                                break;
                            case PrefHandler.FILTER_SPECIFIC:

                                // The saved date must begin with a yyyy-MM-dd date; its time is
                                // not read. Otherwise this throws for every group, and nothing is
                                // returned in this mode. The window is that day, from midnight to
                                // midnight.
                                Date specificDateFrom = new SimpleDateFormat("yyyy-MM-dd").parse(pref.getFilterSpecific());

                                // The window runs from midnight of the chosen day to midnight of
                                // the next. Both comparisons are inclusive, so an event starting
                                // exactly at the next midnight still counts.
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(specificDateFrom);

                                cal.add(Calendar.DATE, 1);

                                Date specificDateEnd = cal.getTime();

                                // An unparsable or "null" date throws here, and the outer catch
                                // then skips just this group. For example, a group running from
                                // two days before the chosen day until 08:00 on that day is kept,
                                // while one finishing at 23:59:59 the day before is dropped.
                                Date date_course_start = sdf.parse(bean.EVENT_START_DATE);
                                Date date_course_end = sdf.parse(bean.EVENT_FINISH_DATE);

                                if (date_course_start != null
                                        && date_course_end != null
                                        && (date_course_start.compareTo(specificDateEnd) <= 0
                                        && date_course_end.compareTo(specificDateFrom) >= 0)) {

                                    routes.add(bean);

                                }
                                break;
                            default:
                                routes.add(bean);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return routes;
    }

    /**
     * Lists the route groups that have at least one route owned by owner, each with a count of
     * that owner's routes, sorted by name. No filter preferences are applied. A null owner becomes
     * the text "null" through String.valueOf and matches only routes whose owner is that text.
     */
    public ArrayList<RouteGroupsBean> getRouteGroupsForOwner(String owner) throws Exception{
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return new ArrayList<RouteGroupsBean>();
        }
        Cursor cursor;

        // Grouping by routeGroupCode alone is enough here because that column is unique, so each
        // group's other columns have one value. rg.* brings in the score column read below.
        String q = "SELECT rg.*, COUNT(r.routeCode) AS totalNumberOfRoutes " +
                "FROM route_groups AS rg " +
                "INNER JOIN routes AS r ON rg.routeGroupCode = r.routeGroup " +
                "WHERE r.owner = ? " +
                "GROUP BY rg.routeGroupCode " +
                "ORDER BY rg.name ASC";
        // Logs the SQL text only; the owner value is bound separately and does not appear in the
        // message.
        Log.e("paras", " if paras select query::: " + q);
        cursor = db.rawQuery(q, new String[]{String.valueOf(owner)});

        cursor.moveToFirst();

        ArrayList<RouteGroupsBean> routes = new ArrayList<RouteGroupsBean>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                RouteGroupsBean bean = new RouteGroupsBean();
                bean.ROUTE_GROUPS_CODE = cursor.getString(cursor
                        .getColumnIndex("routeGroupCode"));
                bean.NAME = cursor.getString(cursor.getColumnIndex("name"));
                bean.DESC = cursor.getString(cursor.getColumnIndex("descr"));
                bean.TYPE = cursor.getString(cursor.getColumnIndex("type"));
                bean.AREA_OR_PROVINCE = cursor.getString(cursor
                        .getColumnIndex("areaOrProvince"));
                bean.AREA_SIZE_IN_HA = cursor.getString(cursor
                        .getColumnIndex("areaSizeInHA"));
                bean.LAT = cursor.getString(cursor.getColumnIndex("latitude"));
                bean.LONG = cursor.getString(cursor.getColumnIndex("longitude"));
                bean.EVENT_START_DATE = cursor.getString(cursor
                        .getColumnIndex("eventStartDate"));
                bean.GPS_STATUS = cursor.getString(cursor.getColumnIndex("gpsStatus"));
                bean.EVENT_FINISH_DATE = cursor.getString(cursor
                        .getColumnIndex("eventFinishDate"));
                bean.SCORE = cursor.getString(cursor
                        .getColumnIndex("score"));
                routes.add(bean);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return routes;
    }

    /**
     * Returns true when at least one row was removed. Routes whose routeGroup equals this code
     * stay in the routes table; they are removed separately by routeCode through deleteRoute.
     */
    public boolean deleteGroup(String groupCode) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        boolean isGroupDeleted = false;
        if (db.delete("route_groups", "routeGroupCode" + "=?", new String[]{groupCode}) > 0) {
            isGroupDeleted = true;
        }
        return isGroupDeleted;
    }

    /**
     * Returns true when a row was removed. With routeCode unique, at most one row matches.
     */
    public boolean deleteRoute(String routeCode) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        boolean isRouteDeleted = false;
        if (db.delete("routes", "routeCode" + "=?", new String[]{routeCode}) > 0) {
            isRouteDeleted = true;
        }
        return isRouteDeleted;
    }

    /**
     * Returns the ads ordered by sortorder as text, or an empty list when there are none or the
     * database can't be opened.
     */
    public ArrayList<AdsBean> getAds() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return new ArrayList<AdsBean>();
        }
        String selectQuery = "SELECT  * FROM ads ORDER BY sortorder ASC ;";

        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        ArrayList<AdsBean> ads = new ArrayList<AdsBean>();
        if (cursor.getCount() > 0) {
            do {

                AdsBean bean = new AdsBean();
                bean.ATTACHMENT_ID = cursor.getString(cursor.getColumnIndex("attachment_id"));
                bean.URL = cursor.getString(cursor.getColumnIndex("url"));
                bean.SORT_ORDER = cursor.getString(cursor.getColumnIndex("sortorder"));
                ads.add(bean);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ads;
    }

    /**
     * Returns every category row. There is no ORDER BY, so the order is whatever SQLite returns,
     * not sortorder.
     */
    public ArrayList<Categories> getAllCategories() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return new ArrayList<Categories>();
        }
        String selectQuery = "SELECT  * FROM categories";

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<Categories> list = new ArrayList<Categories>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Categories detailBean = new Categories();

                detailBean.DESC = cursor.getString(cursor.getColumnIndex("descr"));
                detailBean.LOGO = cursor.getString(cursor.getColumnIndex("logo"));
                detailBean.NAME = cursor.getString(cursor.getColumnIndex("name"));
                detailBean.SORT_ORDER = cursor.getString(cursor.getColumnIndex("sortorder"));
                detailBean.SPECIAL = cursor.getString(cursor.getColumnIndex("special"));
                detailBean.TYPE_CODE = cursor.getString(cursor.getColumnIndex("typeCode"));

                list.add(detailBean);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Reads all categories with the given typeCode and returns the first. When none match, the
     * list is empty and get(0) throws IndexOutOfBoundsException, which leaves through the declared
     * throws. A failed open instead returns an empty Categories.
     */
    public Categories getCategoriesByType(String typeCode) throws Exception {

        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return new Categories();
        }

        String selectQuery = "SELECT  * FROM categories where typeCode=?;";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{typeCode});

        ArrayList<Categories> list = new ArrayList<Categories>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Categories detailBean = new Categories();

                detailBean.DESC = cursor.getString(cursor
                        .getColumnIndex("descr"));
                detailBean.LOGO = cursor.getString(cursor
                        .getColumnIndex("logo"));
                detailBean.NAME = cursor.getString(cursor
                        .getColumnIndex("name"));
                detailBean.SORT_ORDER = cursor.getString(cursor
                        .getColumnIndex("sortorder"));
                detailBean.SPECIAL = cursor.getString(cursor
                        .getColumnIndex("special"));
                detailBean.TYPE_CODE = cursor.getString(cursor
                        .getColumnIndex("typeCode"));

                list.add(detailBean);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list.get(0);
    }

    /**
     * Returns categories whose special is exactly the empty string. Rows with a NULL special match
     * neither this query nor getSpecials, because comparing NULL yields NULL in SQL.
     */
    public ArrayList<Categories> getCategories() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return new ArrayList<Categories>();
        }
        String selectQuery = "SELECT  * FROM categories where special = '';";

        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        ArrayList<Categories> list = new ArrayList<Categories>();
        if (cursor.getCount() > 0) {
            do {
                Categories detailBean = new Categories();

                detailBean.DESC = cursor.getString(cursor
                        .getColumnIndex("descr"));
                detailBean.LOGO = cursor.getString(cursor
                        .getColumnIndex("logo"));
                detailBean.NAME = cursor.getString(cursor
                        .getColumnIndex("name"));
                detailBean.SORT_ORDER = cursor.getString(cursor
                        .getColumnIndex("sortorder"));
                detailBean.SPECIAL = cursor.getString(cursor
                        .getColumnIndex("special"));
                detailBean.TYPE_CODE = cursor.getString(cursor
                        .getColumnIndex("typeCode"));

                list.add(detailBean);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns categories with a non-empty special value. NULL specials are excluded here as well.
     */
    public ArrayList<Categories> getSpecials() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return new ArrayList<Categories>();
        }
        String selectQuery = "SELECT  * FROM categories where special!= '';";

        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        ArrayList<Categories> list = new ArrayList<Categories>();
        if (cursor.getCount() > 0) {
            do {
                Categories detailBean = new Categories();

                detailBean.DESC = cursor.getString(cursor
                        .getColumnIndex("descr"));
                detailBean.LOGO = cursor.getString(cursor
                        .getColumnIndex("logo"));
                detailBean.NAME = cursor.getString(cursor
                        .getColumnIndex("name"));
                detailBean.SORT_ORDER = cursor.getString(cursor
                        .getColumnIndex("sortorder"));
                detailBean.SPECIAL = cursor.getString(cursor
                        .getColumnIndex("special"));
                detailBean.TYPE_CODE = cursor.getString(cursor
                        .getColumnIndex("typeCode"));

                list.add(detailBean);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns every product row in storage order. Duplicate product_id rows appear once each.
     */
    public ArrayList<Products> getProducts() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return new ArrayList<Products>();
        }
        String selectQuery = "SELECT  * FROM products ;";

        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        ArrayList<Products> list = new ArrayList<Products>();
        if (cursor.getCount() > 0) {
            do {
                Products detailBean = new Products();

                detailBean.DESC = cursor.getString(cursor
                        .getColumnIndex("descr"));
                detailBean.GPS_ROUTE_COUNT = cursor.getString(cursor
                        .getColumnIndex("gpsRouteCount"));
                detailBean.LAT = cursor.getString(cursor
                        .getColumnIndex("latitude"));
                detailBean.LONG = cursor.getString(cursor
                        .getColumnIndex("longitude"));
                detailBean.NAME = cursor.getString(cursor
                        .getColumnIndex("name"));
                detailBean.PRESENTATION_ORDER = cursor.getString(cursor
                        .getColumnIndex("presentationOrder"));
                detailBean.PRICE = cursor.getString(cursor
                        .getColumnIndex("price"));
                detailBean.PRODUCT_ID = cursor.getString(cursor
                        .getColumnIndex("product_id"));
                detailBean.PROMO_CODE_TYPE = cursor.getString(cursor
                        .getColumnIndex("promoCodeType"));
                detailBean.PURCHASED = cursor.getString(cursor
                        .getColumnIndex("purchased"));
                detailBean.RADIUS = cursor.getString(cursor
                        .getColumnIndex("radius"));
                detailBean.ROUTE_COUNT = cursor.getString(cursor
                        .getColumnIndex("routeCount"));
                detailBean.TOTAL_LENGTH_IN_KM = cursor.getString(cursor
                        .getColumnIndex("totalLengthInKM"));
                detailBean.ROUTE_GROUPE_COUNT = cursor.getString(cursor
                        .getColumnIndex("routeGroupCount"));

                list.add(detailBean);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns null when no product has this id, but a new empty Products when the database can't
     * be opened, so callers must handle both. If several rows share the id, the bean from the last
     * row is returned.
     */
    public Products getSingleProducts(String productId) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return new Products();
        }
        String selectQuery = "SELECT  * FROM products WHERE product_id = ? ;";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(productId)});
        cursor.moveToFirst();

        Products detailBean = null;

        if (cursor.getCount() > 0) {
            do {
                detailBean = new Products();

                detailBean.DESC = cursor.getString(cursor
                        .getColumnIndex("descr"));
                detailBean.GPS_ROUTE_COUNT = cursor.getString(cursor
                        .getColumnIndex("gpsRouteCount"));
                detailBean.LAT = cursor.getString(cursor
                        .getColumnIndex("latitude"));
                detailBean.LONG = cursor.getString(cursor
                        .getColumnIndex("longitude"));
                detailBean.NAME = cursor.getString(cursor
                        .getColumnIndex("name"));
                detailBean.PRESENTATION_ORDER = cursor.getString(cursor
                        .getColumnIndex("presentationOrder"));
                detailBean.PRICE = cursor.getString(cursor
                        .getColumnIndex("price"));
                detailBean.PRODUCT_ID = cursor.getString(cursor
                        .getColumnIndex("product_id"));
                detailBean.PROMO_CODE_TYPE = cursor.getString(cursor
                        .getColumnIndex("promoCodeType"));
                detailBean.PURCHASED = cursor.getString(cursor
                        .getColumnIndex("purchased"));
                detailBean.RADIUS = cursor.getString(cursor
                        .getColumnIndex("radius"));
                detailBean.ROUTE_COUNT = cursor.getString(cursor
                        .getColumnIndex("routeCount"));
                detailBean.TOTAL_LENGTH_IN_KM = cursor.getString(cursor
                        .getColumnIndex("totalLengthInKM"));
                detailBean.ROUTE_GROUPE_COUNT = cursor.getString(cursor
                        .getColumnIndex("routeGroupCount"));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return detailBean;
    }

    /**
     * Appends the list inside one transaction, which is much faster than a commit per row. insert
     * reports a failed row by returning -1 instead of throwing, so that row is skipped and the
     * rest still commit. Nothing removes earlier rows first.
     */
    public void insertCategories(ArrayList<Categories> c) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }
        db.beginTransaction();
        for (int i = 0; i < c.size(); i++) {
            ContentValues values = new ContentValues();
            Categories detailBean = c.get(i);
            values.put("special", detailBean.SPECIAL);
            values.put("sortorder", detailBean.SORT_ORDER);
            values.put("typeCode", detailBean.TYPE_CODE);
            values.put("name", detailBean.NAME);
            values.put("descr", detailBean.DESC);
            values.put("logo", detailBean.LOGO);

            db.insert("categories", null, values);
        }
        // Marking the transaction successful before endTransaction is what commits it; without
        // this call endTransaction rolls every insert back.
        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();
    }

    /**
     * replace runs INSERT OR REPLACE. Because routeCode is unique, a route with an existing code
     * has its old row deleted and the new one inserted, so every column comes from the bean. A
     * null field in the bean is stored as NULL, not the column default; a null score, for example,
     * stays NULL instead of 0.
     */
    public void insertRoutes(ArrayList<RoutesBean> c) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }

        db.beginTransaction();
        for (int i = 0; i < c.size(); i++) {
            ContentValues values = new ContentValues();
            RoutesBean detailBean = c.get(i);

            values.put("color", detailBean.color);
            values.put("colorHex", detailBean.colorHex);
            values.put("descr", detailBean.descr);
            values.put("dogsAllowed", detailBean.dogsAllowed);
            values.put("finishLatitude", detailBean.finishLatitude);
            values.put("finishLongitude", detailBean.finishLongitude);
            values.put("freeWalking", detailBean.freeWalking);
            values.put("gpsStatus", detailBean.gpsStatus);
            values.put("lengthInKM", detailBean.lengthInKM);
            values.put("name", detailBean.name);
            values.put("owner", detailBean.owner);
            values.put("routeCode", detailBean.routeCode);
            values.put("routeGroup", detailBean.routeGroup);
            values.put("routeOrder", detailBean.routeOrder);
            values.put("startInformation", detailBean.startInformation);
            values.put("startLatitude", detailBean.startLatitude);
            values.put("startLongitude", detailBean.startLongitude);
            values.put("score", detailBean.score);
            db.replace("routes", null, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Same replace behaviour keyed on the unique routeGroupCode. A group sent again overwrites its
     * row, and null bean fields become NULL.
     */
    public void insertRouteGroups(ArrayList<RouteGroupsBean> c) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }
        db.beginTransaction();
        for (int i = 0; i < c.size(); i++) {
            ContentValues values = new ContentValues();
            RouteGroupsBean detailBean = c.get(i);
            values.put("routeGroupCode", detailBean.ROUTE_GROUPS_CODE);
            values.put("name", detailBean.NAME);
            values.put("type", detailBean.TYPE);
            values.put("descr", detailBean.DESC);
            values.put("latitude", detailBean.LAT);
            values.put("longitude", detailBean.LONG);
            values.put("gpsStatus", detailBean.GPS_STATUS);
            values.put("areaSizeInHA", detailBean.AREA_SIZE_IN_HA);
            values.put("areaOrProvince", detailBean.AREA_OR_PROVINCE);
            values.put("eventFinishDate", detailBean.EVENT_FINISH_DATE);
            values.put("eventStartDate", detailBean.EVENT_START_DATE);
            values.put("score", detailBean.SCORE);

            db.replace("route_groups", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Plain insert with no unique key, so calling this twice with the same products leaves two
     * rows per product_id unless deleteProducts runs first.
     */
    public void insertProducts(ArrayList<Products> c) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }
        db.beginTransaction();
        for (int i = 0; i < c.size(); i++) {
            ContentValues values = new ContentValues();
            Products detailBean = c.get(i);

            values.put("product_id", detailBean.PRODUCT_ID);
            values.put("name", detailBean.NAME);
            values.put("descr", detailBean.DESC);
            values.put("promoCodeType", detailBean.PROMO_CODE_TYPE);
            values.put("routeGroupCount", detailBean.ROUTE_GROUPE_COUNT);
            values.put("routeCount", detailBean.ROUTE_COUNT);
            values.put("gpsRouteCount", detailBean.GPS_ROUTE_COUNT);
            values.put("latitude", detailBean.LAT);
            values.put("longitude", detailBean.LONG);
            values.put("radius", detailBean.RADIUS);
            values.put("presentationOrder", detailBean.PRESENTATION_ORDER);
            values.put("totalLengthInKM", detailBean.TOTAL_LENGTH_IN_KM);
            values.put("price", detailBean.PRICE);
            values.put("purchased", detailBean.PURCHASED);

            db.insert("products", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Sets price on every row with this product_id. If none match, update changes nothing and
     * raises no error.
     */
    public void updateProducts(String pcode, String price) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("price", price);
            db.update("products", values, "product_id=?", new String[]{pcode});
            db.close();
        }

    }

    /**
     * Sets purchased on every row with this product_id; with no match nothing changes.
     */
    public void updateProductsPurchased(String pcode, String purchased) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }
        ContentValues values = new ContentValues();
        values.put("purchased", purchased);
        db.update("products", values, "product_id=?", new String[]{pcode});
        db.close();

    }

    /**
     * Appends ads in one transaction. Ads with the same attachment_id are not merged.
     */
    public void insertAds(ArrayList<AdsBean> a) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }
        db.beginTransaction();
        for (int i = 0; i < a.size(); i++) {
            ContentValues values = new ContentValues();
            AdsBean detailBean = a.get(i);
            values.put("attachment_id", detailBean.ATTACHMENT_ID);
            values.put("url", detailBean.URL);
            values.put("sortorder", detailBean.SORT_ORDER);
            db.insert("ads", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * When the cache holds more than ten rows, one deleteFirstRow call trims it. Inserting an 11th
     * row with a new code gives 11 > 10, one code's rows are removed, and the count is back to 10.
     */
    public void deleteIfSizeExceedLimits() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }

        try {
            Cursor c = db.rawQuery("select * from cache_response", null);
            if (c.getCount() > 10) {
                // deleteFirstRow opens the database through this same helper and closes it itself
                // when it finishes.
                deleteFirstRow();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Appends a response stored under the given code. The same code can be stored more than once.
     * The cap check runs after this method's own close, because deleteIfSizeExceedLimits opens the
     * database itself.
     */
    public void insertCacheResponse(String routeCode, String response) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }

        ContentValues values = new ContentValues();
        values.put("routeGroupCode", routeCode);
        values.put("response", response);

        // Inserting Row
        db.insert("cache_response", null, values);
        db.close();
        deleteIfSizeExceedLimits();
    }

    /**
     * Returns the response from the last row the query yields for this code. It returns null when
     * nothing is cached and "" when the database can't be opened, three different outcomes callers
     * must tell apart.
     */
    public String getCachedResponse(String routeCode) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return "";
        }
        String cacheResp = null;
        Cursor cursor;

	/* Execute Query */
        try {
            cursor = db.rawQuery("select * from cache_response where routeGroupCode = ? ", new String[]{routeCode});

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // Index 1 is the response column because cache_response was created as
                        // (routeGroupCode, response); reordering the columns in CreateTable would
                        // change what this reads.
                        cacheResp = cursor.getString(1);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheResp;
    }

    /**
     * Takes whichever row the unordered query returns first. It then deletes by that row's code,
     * so every cached row sharing the code is removed, not just one.
     */
    public void deleteFirstRow() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }
        Cursor c = db.query("cache_response", null, null, null, null, null,
                null);
        if (c.moveToFirst()) {
            db.delete("cache_response", "routeGroupCode=?", new String[]{
                    c.getString(c.getColumnIndex("routeGroupCode"))});
        }
        c.close();
        db.close();
    }

    /**
     * Empties the categories table but keeps the table, so insertCategories can refill it without
     * duplicating old rows.
     */
    public void deleteCategories() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }
        String selectQuery = "DELETE FROM categories ;";
        db.execSQL(selectQuery);
        db.close();
    }

    /**
     * Empties the products table; product_id has no unique key, so insertProducts relies on this
     * to avoid adding duplicates.
     */
    public void deleteProducts() {

        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }
        String selectQuery = "DELETE FROM products ;";
        db.execSQL(selectQuery);
        db.close();
    }

    /**
     * Empties the ads table, since insertAds only appends.
     */
    public void deleteAds() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }
        String selectQuery = "DELETE FROM ads ;";
        db.execSQL(selectQuery);
        db.close();
    }

    /**
     * Empties route_groups only; rows in routes that point at these groups are kept.
     */
    public void deleteRouteGroups() {

        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }
        String selectQuery = "DELETE FROM route_groups ;";
        db.execSQL(selectQuery);
        db.close();
    }
}
