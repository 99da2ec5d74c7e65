/*
 * Binds a list of RouteInfo records to timetable rows. Each row is inflated from one layout and
 * filled through a holder that caches its two text views. The adapter keeps the caller's list
 * itself rather than a copy, so changes the caller makes to it show once the adapter is notified.
 * No notify call is made here.
 */
package app.route.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravitra.agplove53.y2014.gangneungbus.R;

import java.util.ArrayList;

import model.RouteInfo;

/**
 * Timetable rows: the down and the up departure of each row side by side. The first and last
 * entries are blank placeholders; the first shows the two column titles when the header is on.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.TimeViewHolder> {

    public Context context;
    public ArrayList<RouteInfo> items;
    /**
     * This is false until setShowHeader is called. A change only appears when rows are bound
     * again, because the setter does not notify the adapter.
     */
    public boolean showHeader;

    public ItemAdapter(Context context, ArrayList<RouteInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_time_table, parent, false);
        return new TimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimeViewHolder holder, int position) {
        RouteInfo item = items.get(position);
        // Only position 0 can become the header. With showHeader false, that row shows its own
        // down and up values, which are blank for the placeholder.
        if (position == 0 && showHeader) {
            holder.downText.setText(R.string.timetable_down);
            holder.upText.setText(R.string.timetable_up);
        } else {
            holder.downText.setText(item.down);
            holder.upText.setText(item.up);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes both placeholders, so a timetable of n rows reports n + 2.
        return items.size();
    }

    /**
     * Looks up the two text views once per inflated row, so rebinding does not search the view
     * tree again.
     */
    public static class TimeViewHolder extends RecyclerView.ViewHolder {
        public TextView downText;
        public TextView upText;

        public TimeViewHolder(View view) {
            super(view);
            downText = view.findViewById(R.id.tvDown);
            upText = view.findViewById(R.id.tvUp);
        }
    }
}
