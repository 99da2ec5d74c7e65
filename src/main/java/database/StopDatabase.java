package database;

import android.content.Context;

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
}
