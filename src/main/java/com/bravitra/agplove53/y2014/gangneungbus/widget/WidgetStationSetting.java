/*
 * Runs the configuration flow of a newly added station widget. It finds from the widget id which
 * provider asked, lists stations from StopDatabase filtered live by the search box, and on a pick
 * either stores the station at once or first asks ListStationRoute for a route. save then stores
 * the record, opens the color screen, broadcasts an update to that provider and returns RESULT_OK
 * with the widget id.
 */
package com.bravitra.agplove53.y2014.gangneungbus.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.bravitra.agplove53.y2014.gangneungbus.ListStationRoute;
import com.bravitra.agplove53.y2014.gangneungbus.R;

import base.BaseActivity;

import database.StopDatabase;

import util.AppUtils;
import util.PrefStore;

import model.RouteInfo;

import java.util.ArrayList;

/**
 * Configuration screen of the station widgets. The user picks a station, and for widgets One and
 * Two then one of its routes in ListStationRoute (mode 2). The station record is stored under
 * "widget_pref_" + id, the color screen opens and the widget is drawn.
 */
public class WidgetStationSetting extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher {

    public static final int REQUEST_ROUTE = 1;

    /**
     * Read from the launching intent; stays INVALID_APPWIDGET_ID if the host sent none.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * The provider that asked for configuration: its class name picks the flow and it receives the
     * update broadcast.
     */
    public ComponentName provider;
    /**
     * Index-aligned with the adapter's rows, so a clicked position picks the matching record.
     */
    public ArrayList<RouteInfo> stations = new ArrayList<RouteInfo>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Applied before super.onCreate and setContentView so the views inflate with the theme.
        AppUtils.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_station_setting);

        this.widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.provider = AppWidgetManager.getInstance(this).getAppWidgetInfo(this.widgetId).provider;

        // Leaving before a station is stored cancels the new widget.
        setResult(RESULT_CANCELED, resultIntent());

        this.adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.lvStation);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);

        ((EditText) findViewById(R.id.etSearch)).addTextChangedListener(this);

        // The first load uses an empty search, which getStations' instr test lets through for
        // every non-null name.
        loadStations("");
    }

    public void loadStations(String search) {
        this.stations = StopDatabase.getInstance(this).getStations(search);

        // Clearing and refilling in list order keeps rows aligned with stations; each row reads
        // name then bracketed number, e.g. name X and number 12 give "X [12]".
        this.adapter.clear();
        for (RouteInfo station : this.stations) {
            this.adapter.add(station.stationName + " [" + station.stationNumber + "]");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RouteInfo station = this.stations.get(position);

        String providerName = this.provider.getClassName();
        // One and Two show a single route, so it is picked next. The other station widgets list
        // every route of the station.
        if (providerName.equals(WidgetStationOne.class.getName()) || providerName.equals(WidgetStationTwo.class.getName())) {
            Intent intent = new Intent(this, ListStationRoute.class);
            intent.putExtra("I_SCREEN_MODE", 2);
            intent.putExtra("VO", (Parcelable) station);
            startActivityForResult(intent, REQUEST_ROUTE);
        }
        else {
            // The other station widgets store the station record itself, with no route chosen.
            save(station);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is the station holding the chosen route in routeInfo.
        if (requestCode == REQUEST_ROUTE && resultCode == RESULT_OK) {
            // A cancelled route pick stores nothing and leaves the user on this list to choose
            // again.
            save((RouteInfo) data.getParcelableExtra("VO"));
        }
    }

    /**
     * Order matters: the record is written before the update broadcast so the provider finds it
     * when it draws.
     */
    public void save(RouteInfo station) {
        PrefStore.save(this, station, "widget_pref_" + this.widgetId);

        Intent colorIntent = new Intent(this, WidgetStationSettingColor.class);
        colorIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
        startActivity(colorIntent);

        // The provider draws the widget from the stored record.
        Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // An explicit component, so only this widget's provider class handles the update, and only
        // for this one id.
        updateIntent.setComponent(this.provider);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{this.widgetId});
        sendBroadcast(updateIntent);

        // RESULT_OK with the id confirms the new widget to the host, replacing the cancel result
        // set in onCreate.
        setResult(RESULT_OK, resultIntent());
        finish();
    }

    public Intent resultIntent() {
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
        return intent;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit reruns the station query with the full current text.
        loadStations(s.toString());
    }
}
