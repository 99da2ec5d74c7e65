/*
 * Owns route.db through one writable SQLiteDatabase opened in the constructor and shared by a
 * per-application instance. Favourites are stored as a RouteInfo blob made by PrefStore and come
 * back with their saved name as description; history rows keep every ROUTE_COLUMNS field as text
 * and are read back by reflection into RouteInfo fields of the same names. insert, delete and
 * isFavorite take the key column's name from the caller and bind only region and key.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Objects;

import model.RouteInfo;
import util.PrefStore;

/**
 * The user's own data: favourites (the route record stored whole under its key) and the search
 * history, one row per route (RouteAdapter writes it with "insert or replace").
 */
public class RouteDatabase extends SQLiteOpenHelper {
    public String historyTable = "history";
    public String favoriteTable = "favorite";
    /**
     * Opened in the constructor, so the first getInstance creates the file and runs onCreate.
     */
    public SQLiteDatabase database;
    public Context context;

    public static RouteDatabase instance;

    /** The route master columns, in RouteAdapter's insert order. */
    public static final String[] ROUTE_COLUMNS = {"region", "routeType", "routeId", "routeIdSub", "routeNumber",
            "routeNumberSub", "routeClass", "routeDirection", "routeArea", "distance", "drivingCount", "weekInterval",
            "saturInterval", "holiInterval", "startStationId", "startStation", "lastStationId", "lastStation",
            "turnStationId", "turnStation", "weekStartTime", "weekLastTime", "saturStartTime", "saturLastTime",
            "holiStartTime", "holiLastTime", "company", "tel", "fax", "routeTemp"};

    public RouteDatabase(Context context) {
        super(context, "route.db", null, 1);
        this.context = context;
        database = getWritableDatabase();
    }

    /** One helper per application. */
    public static synchronized RouteDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new helper replaces the cached one when the application context differs.
        if (instance == null || instance.context != app) {
            instance = new RouteDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // String.join puts " text, " between names and the final " text" closes the list: region,
        // routeType gives "region text, routeType text". The unique key lets an insert or replace
        // for the same region, routeId and routeIdSub overwrite the old row.
        db.execSQL("create table " + historyTable + " (id integer primary key autoincrement, "
                + String.join(" text, ", ROUTE_COLUMNS) + " text, regdate text, unique (region, routeId, routeIdSub))");
        // regdate defaults to local time at insertion; unique (region, routeId) allows one
        // favourite per route.
        db.execSQL("create table " + favoriteTable + " (id integer primary key autoincrement, region text, routeId text, "
                + "name text, info blob, regdate text default (datetime('now', 'localtime')), unique (region, routeId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores info (region, parent = the route) as a favourite named name under key. */
    public void insert(String column, String key, String name, RouteInfo info, boolean update) {
        // column must be a favorite table column; with routeId, the unique key decides the
        // conflict handled below.
        ContentValues values = new ContentValues();
        values.put("region", info.region);
        values.put(column, key);
        values.put("name", name);
        values.put("info", PrefStore.toBytes(info));
        // With update, CONFLICT_REPLACE deletes the old row and inserts a new one, which gets a
        // new id and so moves to the end of getFavorites; otherwise an existing favourite keeps
        // its name and blob.
        database.insertWithOnConflict(favoriteTable, null, values,
                update ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
    }

    public boolean delete(String region, String column, String key) {
        // column is spliced into the SQL text, so it must be a column name; region and key are
        // bound. Returns true when at least one row was removed.
        return database.delete(favoriteTable, "region = ? and " + column + " = ?", new String[]{region, key}) > 0;
    }

    public boolean isFavorite(String region, String column, String key) {
        try (Cursor cursor = database.rawQuery("select 1 from " + favoriteTable + " where region = ? and " + column + " = ?",
                new String[]{region, key})) {
            // A single matching row is enough.
            return cursor.moveToFirst();
        }
    }

    /** The favourites in the order they were added, each with description = its name. */
    public ArrayList<RouteInfo> getFavorites() {
        ArrayList<RouteInfo> list = new ArrayList<>();
        // Ordered by id, which is insertion order.
        try (Cursor cursor = database.rawQuery("select name, info from " + favoriteTable + " order by id", null)) {
            while (cursor.moveToNext()) {
                RouteInfo info = (RouteInfo) PrefStore.fromBytes(cursor.getBlob(1));
                // Rows whose blob yields null are skipped.
                if (info != null) {
                    info.description = cursor.getString(0);
                    list.add(info);
                }
            }
        }
        return list;
    }

    /** History rows whose route number contains search, newest first. */
    public ArrayList<RouteInfo> getHistory(String search) {
        ArrayList<RouteInfo> list = new ArrayList<>();
        // like wraps search in %, so "" matches every row, ifnull lets a null routeNumber match
        // it, and a % or _ typed by the user acts as a wildcard. For a regdate written as date,
        // space, time, historyDate is its first ten characters and historyTime the five after the
        // space.
        try (Cursor cursor = database.rawQuery("select *, substr(regdate, 1, 10) as historyDate, substr(regdate, 12, 5) as historyTime from "
                + historyTable + " where ifnull(routeNumber, '') like ? order by regdate desc, id desc", new String[]{"%" + search + "%"})) {
            while (cursor.moveToNext()) {
                RouteInfo vo = new RouteInfo();
                for (String column : ROUTE_COLUMNS) {
                    try {
                        // Each name in ROUTE_COLUMNS must be a public RouteInfo field; a null
                        // column becomes "" here, unlike StopDatabase.query, which keeps null.
                        RouteInfo.class.getField(column).set(vo, Objects.toString(cursor.getString(cursor.getColumnIndexOrThrow(column)), ""));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
                // id, regdate and the two derived strings are set by hand because they are outside
                // ROUTE_COLUMNS.
                vo.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                vo.regdate = cursor.getString(cursor.getColumnIndexOrThrow("regdate"));
                vo.historyDate = cursor.getString(cursor.getColumnIndexOrThrow("historyDate"));
                vo.historyTime = cursor.getString(cursor.getColumnIndexOrThrow("historyTime"));
                list.add(vo);
            }
        }
        return list;
    }
}
