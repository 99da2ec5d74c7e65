/*
 * Shows one route's stops in a vertical list and opens either a stop's arrivals or the route's
 * timetable. onCreateView reads the route from the "VO" argument, builds the list and calls
 * refresh, which runs a StopLoader on BackgroundTask.EXECUTOR. The loader's doInBackground fetches
 * the stops, and its onPostExecute refills the stops list that StopAdapter reads. StopViewHolder
 * turns a tapped stop row into a new station record and starts StationReal with it.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitra.agplove53.y2014.gangneungbus.R;
import com.bravitra.agplove53.y2014.gangneungbus.RouteTimeTable;
import com.bravitra.agplove53.y2014.gangneungbus.StationReal;

import java.util.ArrayList;

import app.bus.BusRouteLoader;
import common.StringUtils;
import database.StopDatabase;
import model.RouteInfo;
import task.BackgroundTask;

/**
 * Page 0 of RouteRealMain: the route's stops in order, each with the bus that is at it now. A tap
 * on a stop opens its arrivals; the button above the list opens the route's timetable.
 */
public class ArrivalFragment extends Fragment implements View.OnClickListener {
    public RouteInfo routeInfo;
    /**
     * Both StopLoader and StopAdapter use this list, and the adapter reads it directly, so every
     * change must be followed by notifyDataSetChanged, as onPostExecute does.
     */
    public ArrayList<RouteInfo> stops = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextView messageView;
    public ProgressBar progressBar;
    /**
     * Always the latest loader started; refresh and onDestroyView reach it through this field to
     * cancel it.
     */
    public StopLoader stopLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when no arguments were set;
        // RoutePagerAdapter.getItem puts the route under "VO".
        routeInfo = requireArguments().getParcelable("VO");
        View view = inflater.inflate(R.layout.fragment_arrival, container, false);
        recyclerView = view.findViewById(R.id.rvStopList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new StopAdapter());
        messageView = view.findViewById(R.id.tvMessage);
        progressBar = view.findViewById(R.id.pbLoading);
        view.findViewById(R.id.btnTimeTable).setOnClickListener(this);
        // Runs on every view creation, so the stops are fetched again whenever the view is
        // rebuilt.
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader's callbacks write to progressBar, messageView and recyclerView of this view,
        // so it is cancelled as the view goes away; nulling the field leaves a later refresh
        // nothing to cancel.
        if (stopLoader != null) {
            stopLoader.cancel(true);
            stopLoader = null;
        }
    }

    /** Loads the stops and the bus positions again. */
    public void refresh() {
        // The earlier loader is cancelled before the field is replaced, because afterwards it
        // could no longer be reached.
        if (stopLoader != null) {
            stopLoader.cancel(true);
        }
        stopLoader = new StopLoader();
        stopLoader.executeOnExecutor(BackgroundTask.EXECUTOR);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getContext(), RouteTimeTable.class);
        // RouteInfo is both Parcelable and Serializable, so putExtra(String, RouteInfo) would be
        // ambiguous; the cast selects the Parcelable form.
        intent.putExtra("VO", (Parcelable) routeInfo);
        startActivity(intent);
    }

    public class StopLoader extends BackgroundTask<String, String, Object> {
        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(String... params) {
            try {
                // Any exception is returned, not thrown, so onPostExecute can tell a failure from
                // a stop list by its type.
                return BusRouteLoader.loadRouteStops(getContext(), 2, 5, routeInfo.routeId, "");
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPostExecute(Object result) {
            progressBar.setVisibility(View.GONE);
            // The list is cleared on both branches, so a failed load shows an empty list with the
            // error text instead of the previous stops.
            stops.clear();
            if (result instanceof Exception) {
                messageView.setText(StringUtils.formatErrorMessage("2004"));
            } else {
                // Anything that is not an Exception is taken to be the stop list, and the cast is
                // unchecked.
                stops.addAll((ArrayList<RouteInfo>) result);
                // This text is set even on success but shown only when the list is empty: 12 stops
                // hide it, 0 stops show the no-data text.
                messageView.setText(R.string.msg_no_data);
            }
            recyclerView.getAdapter().notifyDataSetChanged();
            messageView.setVisibility(stops.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public class StopAdapter extends RecyclerView.Adapter<StopViewHolder> {
        @Override
        public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_route_stop, parent, false));
        }

        @Override
        public void onBindViewHolder(StopViewHolder holder, int position) {
            RouteInfo stop = stops.get(position);
            holder.stopNameText.setText(stop.stopNameFromRouteinfo);
            holder.busText.setText(stop.busNo);
        }

        @Override
        public int getItemCount() {
            return stops.size();
        }
    }

    public class StopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView stopNameText, busText;

        public StopViewHolder(View itemView) {
            super(itemView);
            stopNameText = itemView.findViewById(R.id.tvStopName);
            busText = itemView.findViewById(R.id.tvBus);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION when the row was removed or the data changed before the
            // next layout, for example after a tap during a reload.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            RouteInfo stop = stops.get(position);
            // StationReal receives a new record rather than the stop row; it holds the station
            // fields plus this route as routeInfo.
            RouteInfo station = new RouteInfo();
            station.stationId = stop.stopId;
            station.stationName = stop.stopNameFromRouteinfo;
            station.sourceType = "040";
            station.routeInfo = routeInfo;
            // the stop rows carry no stop number; the local station record has it
            for (RouteInfo row : StopDatabase.getInstance(getContext()).getStations(stop.stopNameFromRouteinfo)) {
                // If several rows match, the last row's number is kept; if none match,
                // stationNumber stays null.
                if (stop.stopId.equals(row.stationId)) station.stationNumber = row.stationNumber;
            }
            Intent intent = new Intent(getContext(), StationReal.class);
            intent.putExtra("VO", (Parcelable) station);
            startActivity(intent);
        }
    }
}
