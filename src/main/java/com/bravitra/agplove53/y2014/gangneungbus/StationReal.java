/*
 * Station arrival screen. It takes the station record from the intent, uses its name and number as
 * the title, and hands the record to StationRouteList, which loads and reloads the live list with
 * the activity's lifecycle. The alarm button forwards the same record to the route chooser.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;
import model.RouteInfo;
import util.AppUtils;
import util.LocaleWrapper;

/**
 * Live arrivals of every route at one station. The "VO" extra is the station record (from a
 * widget or a stop of the route screen); the route it may hold is highlighted. A row tap opens
 * StationRealOnlyMain, a long press RouteRealMain, and the alarm button the route choice for an
 * arrival alarm.
 */
public class StationReal extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the record's route when there is one, and null otherwise.
     */
    public String selectedRouteId;
    /**
     * Starts empty so the screen works without a VO extra.
     */
    public RouteInfo stationInfo = new RouteInfo();
    public StationRouteList routeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_real);

        if (getIntent().hasExtra("VO")) {
            stationInfo = getIntent().getParcelableExtra("VO");
        }
        if (stationInfo.routeInfo != null) {
            selectedRouteId = stationInfo.routeInfo.routeId;
        }

        TextView titleView = findViewById(R.id.actvTitle);
        // A missing name or number shows as empty text, so a record without a number gives
        // "Name[]".
        titleView.setText((TextUtils.isEmpty(stationInfo.stationName) ? "" : stationInfo.stationName)
                + "[" + (TextUtils.isEmpty(stationInfo.stationNumber) ? "" : stationInfo.stationNumber) + "]");
        findViewById(R.id.btnAlarm).setOnClickListener(this);

        // A null routeId lists every route of the station. Mode 1 is used here, unlike the
        // chooser's 2 or 3.
        routeList = new StationRouteList(this, stationInfo, null, 1);
    }

    @Override
    public void attachBaseContext(Context context) {
        // Resources follow the saved language, as on the other station screens.
        super.attachBaseContext(LocaleWrapper.wrap(context, AppUtils.getSavedLanguage(context)));
    }

    /** The alarm button: choose one of this station's routes for an arrival alarm. */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, ListStationRoute.class);
        intent.putExtra("VO", (Parcelable) stationInfo);
        // With mode 3, the chosen route goes to the arrival alarm dialog instead of being
        // returned.
        intent.putExtra("I_SCREEN_MODE", 3);
        startActivity(intent);
    }
}
