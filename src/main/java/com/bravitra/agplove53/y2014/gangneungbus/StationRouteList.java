/*
 * Owns a live arrival list and its loader for the hosting activity. The constructor wires the
 * views and then registers itself as a lifecycle observer, so loading starts on every resume and
 * is cancelled on every pause without the activity calling anything. load always cancels the
 * current task first, so only one loader is referenced per list. Each load shows the spinner,
 * fetches on the background executor, and on completion hides the spinner, then shows a message or
 * the new items.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import api.ApiException;
import app.bus.BusRouteLoader;
import app.route.adapter.RouteStationAdapter;
import base.BaseActivity;
import common.StringUtils;
import model.RouteInfo;
import sticky.StickyHeaderDecoration;
import task.BackgroundTask;

/**
 * The live route list of the station screens: a station's routes (or, with routeId set, that one
 * route) in a RouteStationAdapter with sticky headers. The screen's layout holds rvBodyList,
 * tvMessage, pbLoading and optionally btnRefresh, which reloads. It loads whenever the screen
 * resumes and stops loading when it pauses.
 */
public class StationRouteList implements View.OnClickListener, DefaultLifecycleObserver {
    public BaseActivity activity;
    public RouteInfo station;
    /**
     * A null value means every route of the station; a route id limits the fetch to that one
     * route.
     */
    public String routeId;
    public RouteStationAdapter adapter;
    public TextView messageView;
    public ProgressBar progressBar;
    /**
     * The loader currently running, or null after cancel.
     */
    public Loader loader;

    public StationRouteList(BaseActivity activity, RouteInfo station, String routeId, int screenMode) {
        this.activity = activity;
        this.station = station;
        this.routeId = routeId;

        RecyclerView recyclerView = activity.findViewById(R.id.rvBodyList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new RouteStationAdapter(activity, new ArrayList<RouteInfo>(), station, screenMode);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));

        messageView = activity.findViewById(R.id.tvMessage);
        progressBar = activity.findViewById(R.id.pbLoading);
        View refreshButton = activity.findViewById(R.id.btnRefresh);
        // The refresh button is optional. Screens without btnRefresh only reload on resume.
        if (refreshButton != null) {
            refreshButton.setOnClickListener(this);
        }
        // Registered last, so every view is ready when the first onResume starts a load.
        activity.getLifecycle().addObserver(this);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        load();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        cancel();
    }

    /** Starts a new load, dropping one still running. */
    public void load() {
        // Cancelling first keeps only one loader referenced, so a refresh tap during a load
        // restarts it.
        cancel();
        loader = new Loader();
        loader.executeOnExecutor(BackgroundTask.EXECUTOR);
    }

    public void cancel() {
        if (loader != null) {
            loader.cancel(true);
            // Cleared so that a second cancel does nothing.
            loader = null;
        }
    }

    @Override
    public void onClick(View view) {
        load();
    }

    public class Loader extends BackgroundTask<String, String, ArrayList<RouteInfo>> {
        /**
         * Set on the worker thread and read in onPostExecute. Each load creates a new Loader, so
         * an old error never carries over.
         */
        public String errorMessage;

        @Override
        public void onPreExecute() {
            // Hides any message from the previous load while this one runs.
            messageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @SuppressWarnings("unchecked")
        @Override
        public ArrayList<RouteInfo> doInBackground(String... params) {
            try {
                // With no routeId, all routes of the station are fetched; otherwise only that
                // route's arrival is fetched.
                if (routeId == null) {
                    return BusRouteLoader.fetchArrivalInfos(activity, station.stationId, station.stationNumber, station.stationId);
                }
                return BusRouteLoader.fetchRouteArrivalInfo(activity, station.stationId, routeId, station.stationNumber);
            } catch (ApiException e) {
                // Only ApiException becomes a message here, and its code is formatted for display.
                // Other exceptions are not caught.
                errorMessage = StringUtils.formatErrorMessage(e.getMessage());
                return new ArrayList<>();
            }
        }

        @Override
        public void onPostExecute(ArrayList<RouteInfo> list) {
            // A finishing screen gets no view updates.
            if (activity.isFinishing()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // An error takes precedence; with no error, an empty list shows the no-arrival text.
            // On success the message stays hidden because onPreExecute hid it.
            if (errorMessage != null || list.isEmpty()) {
                messageView.setText(errorMessage != null ? errorMessage : activity.getString(R.string.msg_station_route_no_arrval));
                messageView.setVisibility(View.VISIBLE);
            }
            // Items are replaced even on error, so a failed reload clears the previous list.
            adapter.updateItems(list);
        }
    }
}
