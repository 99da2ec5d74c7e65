/*
 * Builds stop.db on first open by running every statement in assets/stop.sql, then answers
 * read-only queries through query, which maps each result column by name onto a public RouteInfo
 * field through reflection. Lookups alias columns to the field names their callers read, such as
 * stationName as stopNameFromArrivalInfo.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import model.RouteInfo;

/**
 * Local route and stop data, created from assets/stop.sql: route master rows (the history columns
 * plus description) and station records. Every lookup returns a record, empty when nothing matches.
 */
public class StopDatabase extends SQLiteOpenHelper {

    private static StopDatabase instance;

    private final Context context;

    /**
     * Private: instances come only from getInstance, which keeps one per application context.
     */
    private StopDatabase(Context context) {
        super(context, "stop.db", null, 1);
        this.context = context;
    }

    public static synchronized StopDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new StopDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The whole asset is read into memory before parsing; writing only n bytes handles a short
        // final read.
        try (InputStream in = context.getAssets().open("stop.sql")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Lines starting with -- are blanked, then the text splits at a ; that ends a line,
            // spaces allowed between: "a;\nb;\n" gives a, b and an empty tail. A statement
            // therefore must not have a ; at the end of an inner line.
            for (String sql : out.toString("UTF-8").replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
                // Blank pieces, such as the tail after the last ;, are skipped.
                if (!sql.trim().isEmpty()) {
                    db.execSQL(sql);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable asset aborts creation, so opening the database throws.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The route master row, or an empty record (routeId null) when there is none. */
    public RouteInfo findRoute(String region, String routeId, String routeIdSub) {
        ArrayList<RouteInfo> rows = query("select * from route where region = ? and routeId = ? and routeIdSub = ?",
                region, routeId, routeIdSub);
        // Only the first row is used when several match.
        return rows.isEmpty() ? new RouteInfo() : rows.get(0);
    }

    /** Local details of a stop: its name and remark. */
    public RouteInfo getStopInfo(int kind, String sourceType, String stopId, String stopNo) {
        ArrayList<RouteInfo> rows = query("select stationName as stopNameFromArrivalInfo, stopRemark from station"
                + " where sourceType = ? and stationId = ?", sourceType, stopId);
        return rows.isEmpty() ? new RouteInfo() : rows.get(0);
    }

    /** Local details of a route for arrival rows: turnaround, headway, description, route type. */
    public RouteInfo getRouteInfo(String sourceType, String routeId, String detailStopId) {
        // sourceType is matched against the route's region column.
        ArrayList<RouteInfo> rows = query("select turnStation as turnstile, weekInterval as interval, description,"
                + " routeType from route where region = ? and routeId = ?", sourceType, routeId);
        return rows.isEmpty() ? new RouteInfo() : rows.get(0);
    }

    /** Route master rows whose number contains search ("" for all). */
    public ArrayList<RouteInfo> getRoutes(String search) {
        return query("select * from route where instr(routeNumber, ?) > 0 order by region desc, routeType, routeNumber",
                search);
    }

    /** Station records (stationId, stationNumber, stationName, sourceType "040") matching search. */
    public ArrayList<RouteInfo> getStations(String search) {
        // search is bound once per placeholder, so a station matches on either its name or its
        // number.
        return query("select sourceType, stationId, stationNumber, stationName from station"
                + " where instr(stationName, ?) > 0 or instr(stationNumber, ?) > 0 order by stationId", search, search);
    }

    /** Runs a query and copies each column into the RouteInfo field of the same name. */
    private ArrayList<RouteInfo> query(String sql, String... args) {
        ArrayList<RouteInfo> rows = new ArrayList<>();
        // The first getReadableDatabase call creates the database through onCreate.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                RouteInfo row = new RouteInfo();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Column names, aliases included, must be public RouteInfo fields that accept
                    // a String; values come from getString, so SQL NULL stays null.
                    RouteInfo.class.getField(cursor.getColumnName(i)).set(row, cursor.getString(i));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
