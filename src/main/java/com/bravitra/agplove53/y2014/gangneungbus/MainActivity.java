/*
 * The home screen lists routes from two databases. It queries them again on every edit of the
 * search field and on every resume. Each query runs in a RouteLoader on the background executor.
 * Starting a new loader cancels the previous one, and the loader is also cancelled when the
 * activity is destroyed.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.route.adapter.RouteAdapter;
import base.BaseActivity;
import database.RouteDatabase;
import database.StopDatabase;
import model.RouteInfo;
import sticky.StickyHeaderDecoration;
import task.BackgroundTask;
import util.AppUtils;

/**
 * The home screen: the search history, then every route grouped by route type. The search field
 * narrows both to the route numbers that contain its text.
 */
public class MainActivity extends BaseActivity {
    public EditText searchText;
    public RecyclerView recyclerView;
    public RouteAdapter adapter;
    /**
     * The loader last started; loadRoutes and onDestroy cancel it.
     */
    public RouteLoader routeLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        recyclerView = findViewById(R.id.rvRouteList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new RouteAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // The sticky header decoration takes its headers from the same adapter that holds the
        // rows.
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));

        searchText = findViewById(R.id.etSearch);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new query, so fast typing cancels the earlier ones.
                loadRoutes();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // reloaded here so a route opened from the list shows up in the history on return
        loadRoutes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (routeLoader != null) {
            routeLoader.cancel(true);
            routeLoader = null;
        }
    }

    public void loadRoutes() {
        // Cancelling first means only one loader is referenced at a time.
        if (routeLoader != null) {
            routeLoader.cancel(true);
        }
        routeLoader = new RouteLoader();
        // The trimmed text is the task's only parameter, so "  12 " searches for "12".
        routeLoader.executeOnExecutor(BackgroundTask.EXECUTOR, searchText.getText().toString().trim());
    }

    public class RouteLoader extends BackgroundTask<String, String, ArrayList<RouteInfo>> {
        @Override
        public ArrayList<RouteInfo> doInBackground(String... params) {
            ArrayList<RouteInfo> list = RouteDatabase.getInstance(MainActivity.this).getHistory(params[0]);
            // The same filter text goes to both queries. History rows come first, then the route
            // rows, and the adapter receives them in that order.
            list.addAll(StopDatabase.getInstance(MainActivity.this).getRoutes(params[0]));
            return list;
        }

        @Override
        public void onPostExecute(ArrayList<RouteInfo> list) {
            adapter.setRoutes(list);
        }
    }
}
