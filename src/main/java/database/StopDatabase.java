package database;

import android.content.Context;

import java.util.ArrayList;

import model.RouteInfo;

public class StopDatabase {

    public static StopDatabase getInstance(Context context) {
        return new StopDatabase();
    }

    public RouteInfo findRoute(String region, String routeId, String routeIdSub) {
        return new RouteInfo();
    }

    public RouteInfo getStopInfo(int kind, String sourceType, String stopId, String stopNo) {
        return new RouteInfo();
    }

    public RouteInfo getRouteInfo(String sourceType, String routeId, String detailStopId) {
        return new RouteInfo();
    }

    /** Route master rows whose number contains search ("" for all). */
    public ArrayList<RouteInfo> getRoutes(String search) {
        return new ArrayList<>();
    }

    /** Station records (stationId, stationNumber, stationName, sourceType "040") matching search. */
    public ArrayList<RouteInfo> getStations(String search) {
        return new ArrayList<>();
    }
}
