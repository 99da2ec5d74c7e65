/*
 * Shows a metro line read from the intent by filling two text views, with no loading and no
 * refresh.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import base.BaseActivity;
import model.RouteInfo;
import util.AppUtils;

/** A metro line ("VO", region "000"): its number in the line colour and its two end stations. */
public class MetroRouteReal extends BaseActivity {
    public RouteInfo routeInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_route_real);
        routeInfo = getIntent().getParcelableExtra("VO");

        // distance holds the line colour as hex without '#', as in RouteAdapter's metro rows
        String color = !TextUtils.isEmpty(routeInfo.distance) && AppUtils.isValidColor("#" + routeInfo.distance) ? "#" + routeInfo.distance : "#ff000000";
        TextView numberView = findViewById(R.id.tvRouteNumber);
        numberView.setTextColor(Color.parseColor(color));
        numberView.setText(routeInfo.routeNumber);
        TextView stationView = findViewById(R.id.tvStation);
        stationView.setText(routeInfo.startStation + " ↔ " + routeInfo.lastStation);
    }
}
