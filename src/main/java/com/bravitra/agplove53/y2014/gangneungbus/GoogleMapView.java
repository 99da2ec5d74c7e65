/*
 * Shows the stops of one route on a map. The map is requested asynchronously. Only once it is
 * ready does a background task load the stops, so onPostExecute always draws on a map that is set.
 * The task is cancelled and dropped when the activity is destroyed.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import app.bus.BusRouteLoader;
import base.BaseActivity;
import model.RouteInfo;
import task.BackgroundTask;
import util.AppUtils;

/** The route ("VO") on a map: a marker on each stop, joined by a line in stop order. */
public class GoogleMapView extends BaseActivity implements OnMapReadyCallback {
    public RouteInfo routeInfo;
    public GoogleMap googleMap;
    public StopLoader stopLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the first inflation
        // already uses it.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map_view);
        routeInfo = getIntent().getParcelableExtra("VO");
        MapView mapView = findViewById(R.id.mapView);
        // onMapReady is called back later, and that callback is what starts the stop loading.
        mapView.getMapAsync(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stopLoader != null) {
            stopLoader.cancel(true);
            stopLoader = null;
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The map is stored before the loader starts, because onPostExecute draws on this field.
        googleMap = map;
        stopLoader = new StopLoader();
        stopLoader.executeOnExecutor(BackgroundTask.EXECUTOR);
    }

    public class StopLoader extends BackgroundTask<String, String, ArrayList<RouteInfo>> {
        @SuppressWarnings("unchecked")
        @Override
        public ArrayList<RouteInfo> doInBackground(String... params) {
            try {
                // Any exception gives an empty list, so the map then shows no markers and an empty
                // line instead of failing.
                return BusRouteLoader.loadRouteStopsWithDistance(GoogleMapView.this, 2, 5, routeInfo.routeId, "", "");
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        public void onPostExecute(ArrayList<RouteInfo> stops) {
            PolylineOptions line = new PolylineOptions();
            for (RouteInfo stop : stops) {
                // LatLng takes the latitude first, so gpsY is used as the latitude and gpsX as the
                // longitude.
                LatLng position = new LatLng(stop.gpsY, stop.gpsX);
                googleMap.addMarker(new MarkerOptions().position(position).title(stop.stopNameFromRouteinfo));
                // The line follows the list order, so the stops must arrive in route order for the
                // line to trace the route.
                line.add(position);
            }
            googleMap.addPolyline(line);
        }
    }
}
