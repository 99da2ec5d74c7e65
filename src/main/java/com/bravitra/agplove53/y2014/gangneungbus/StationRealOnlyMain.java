/*
 * Single-route arrival screen. The station record must carry routeInfo: its number titles the
 * screen and its id narrows StationRouteList to that route.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import base.BaseActivity;
import model.RouteInfo;
import util.AppUtils;
import util.LocaleWrapper;

/**
 * Live arrival of one route at one station. The "VO" extra is the station record with the route
 * in routeInfo (a row tapped in StationReal).
 */
public class StationRealOnlyMain extends BaseActivity {
    /**
     * Starts empty and is replaced by the VO extra when there is one.
     */
    public RouteInfo stationInfo = new RouteInfo();
    public StationRouteList routeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_real_only_main);

        if (getIntent().hasExtra("VO")) {
            stationInfo = getIntent().getParcelableExtra("VO");
        }

        TextView titleView = findViewById(R.id.actvTitle);
        // Requires a VO extra whose routeInfo is set, since both the title and the list read it.
        titleView.setText("[ " + stationInfo.routeInfo.routeNumber + " ] "
                + (TextUtils.isEmpty(stationInfo.stationName) ? "" : stationInfo.stationName));

        // Passing the route id makes the list fetch only that route's arrival. Mode 1 is used, as
        // in StationReal.
        routeList = new StationRouteList(this, stationInfo, stationInfo.routeInfo.routeId, 1);
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleWrapper.wrap(context, AppUtils.getSavedLanguage(context)));
    }
}
