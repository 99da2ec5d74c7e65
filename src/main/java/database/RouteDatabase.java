package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.RouteInfo;

public class RouteDatabase {
    public String historyTable = "history";
    public SQLiteDatabase database;

    public static RouteDatabase getInstance(Context context) {
        return new RouteDatabase();
    }

    public boolean delete(String region, String column, String key) {
        return false;
    }

    public void insert(String column, String key, String name, RouteInfo info, boolean update) {
    }

    public boolean isFavorite(String region, String column, String key) {
        return false;
    }

    public ArrayList<RouteInfo> getFavorites() {
        return new ArrayList<>();
    }
}
