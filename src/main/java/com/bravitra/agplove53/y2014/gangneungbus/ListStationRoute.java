/*
 * Lists the routes that serve one station so the user can pick one. StationRouteList builds and
 * loads the list from the station record taken from the intent. selectRoute handles a choice, and
 * does nothing here when alarm is false.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.TextView;

import base.BaseActivity;
import model.RouteInfo;
import util.AppUtils;
import util.LocaleWrapper;

/**
 * The routes of the station in the "VO" extra, to choose one. The int extra "I_SCREEN_MODE" is
 * RouteStationAdapter's mode: 2 returns the station with the chosen route as the "VO" result,
 * 3 opens the arrival alarm dialog for it.
 */
public class ListStationRoute extends BaseActivity {
    /**
     * Starts as an empty record so the screen works without a VO extra. The title then holds only
     * the prompt.
     */
    public RouteInfo resultInfo = new RouteInfo();
    public StationRouteList routeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_station_route);

        if (getIntent().hasExtra("VO")) {
            resultInfo = getIntent().getParcelableExtra("VO");
        }

        TextView titleView = findViewById(R.id.actvTitle);
        // A missing station name becomes empty text, so the word null never appears in the title.
        titleView.setText((TextUtils.isEmpty(resultInfo.stationName) ? "" : resultInfo.stationName)
                + " " + getString(R.string.msg_select_route));

        // A null routeId lists every route of the station. Without I_SCREEN_MODE the mode is 2.
        routeList = new StationRouteList(this, resultInfo, null, getIntent().getIntExtra("I_SCREEN_MODE", 2));
    }

    @Override
    public void attachBaseContext(Context context) {
        // Wraps the base context in the saved language before the activity uses it, so its
        // resources come in that language.
        super.attachBaseContext(LocaleWrapper.wrap(context, AppUtils.getSavedLanguage(context)));
    }

    /** With alarm set, opens the arrival alarm dialog for this station and route, as the widgets do. */
    public void selectRoute(RouteInfo route, boolean alarm) {
        if (alarm) {
            // The record is cloned so that setting routeInfo leaves resultInfo unchanged, since
            // the route list holds that same object.
            RouteInfo station = (RouteInfo) resultInfo.clone();
            station.routeInfo = route;
            Intent intent = new Intent(this, StationRealDialog.class);
            // "ACTIVITY" puts the dialog in start mode. "ONE" is the call type its button passes
            // on, and the schedule value N leaves its box unchecked.
            intent.putExtra("S_ALARM_CALL_CLASS", "ACTIVITY");
            intent.putExtra("S_ALARM_CALL_TYPE", "ONE");
            intent.putExtra("S_SCHEDULE_YN", "N");
            intent.putExtra("S_ARRIVAL_YN", "N");
            intent.putExtra("VO", (Parcelable) station);
            startActivity(intent);
        }
    }
}
