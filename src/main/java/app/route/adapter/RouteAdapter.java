/*
 * Displays bus routes in a RecyclerView with a blank header row at position 0, a blank footer row
 * at the last position and route rows between them, plus sticky section headers keyed by route
 * type or by search history. setRoutes pads the list and swaps it in on the UI thread, and
 * getItemViewType then picks each row's holder and binding. Tapping a route row opens the metro or
 * regular real-time screen and records the route in the history table. Long-pressing a history row
 * offers to delete it from that table and from the list. The context is cast to BaseActivity for
 * navigation, keyboard hiding and UI-thread posting.
 */
package app.route.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import com.bravitra.agplove53.y2014.gangneungbus.MetroRouteReal;
import com.bravitra.agplove53.y2014.gangneungbus.R;
import com.bravitra.agplove53.y2014.gangneungbus.RouteRealMain;

import database.RouteDatabase;
import model.RouteInfo;
import sticky.StickyHeaderAdapter;
import util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Must be a BaseActivity, because it is cast to one for the slide transition, for keyboard
     * hiding and for runOnUiThread.
     */
    public Context context;
    /**
     * Backing list read by getItemViewType and by every holder. Index 0 and the last index are
     * treated as header and footer, so once setRoutes has padded it, three routes become five
     * entries with the routes at 1 to 3.
     */
    public ArrayList<RouteInfo> routes;
    /**
     * One-shot flag: the first touch on a route row hides the keyboard and clears it, and
     * setRoutes sets it back to true.
     */
    public boolean hideKeyboardOnTouch = true;
    public static final int VIEW_TYPE_HEADER = 0;

    public RouteAdapter(Context context, ArrayList<RouteInfo> routes) {
        this.context = context;
        this.routes = routes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The three types come from getItemViewType (0 header, 1 route row, 2 footer), which
        // returns no other value, so that method never leads to the null branch.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_default_header, parent, false);
                return new RouteAdapter.TopHeaderViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_route, parent, false);
                return new RouteAdapter.RouteViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_default_footer, parent, false);
                return new RouteAdapter.FooterViewHolder(view);
            default:
                return null;
        }
    }

    /**
     * Holder for a route row. Only bodyLayout gets click, long-click and touch listeners, and each
     * handler looks the route up by the holder's current adapter position, not by the position it
     * was bound at.
     */
    public class RouteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

        public LinearLayout bodyLayout, subLayout;
        public TextView routeNumberText, regionText, routeTypeText, stationText, infoText, timeText, dateText;

        public RouteViewHolder(View itemView) {
            super(itemView);
            bodyLayout = itemView.findViewById(R.id.LLBody);
            subLayout = itemView.findViewById(R.id.LLSub);
            routeNumberText = itemView.findViewById(R.id.tvRouteNumber);
            regionText = itemView.findViewById(R.id.tvRegion);
            routeTypeText = itemView.findViewById(R.id.tvRouteType);
            stationText = itemView.findViewById(R.id.tvStation);
            infoText = itemView.findViewById(R.id.tvInfo);
            timeText = itemView.findViewById(R.id.tvTime);
            dateText = itemView.findViewById(R.id.tvDate);
            bodyLayout.setOnClickListener(this);
            bodyLayout.setOnLongClickListener(this);
            bodyLayout.setOnTouchListener(this);
        }

        @Override
        public void onClick(View v) {
            int layoutId = v.getId();
            String layoutName = context.getResources().getResourceName(layoutId);

            // NO_POSITION means the holder is no longer tied to an item, for example while it is
            // being removed, so the tap is ignored instead of indexing routes with -1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            RouteInfo vo = routes.get(position);

            int viewId = v.getId();
            if (viewId == R.id.LLBody) {
                // if LLBody
                String region = "";
                if (!TextUtils.isEmpty(vo.region))
                    region = vo.region;
                // A route with no region code neither opens a screen nor is written to history.
                if (TextUtils.isEmpty(region)) {
                    return;
                }
                Intent intent;
                // Region "000" opens MetroRouteReal and any other region opens RouteRealMain. Both
                // get the whole RouteInfo under the "VO" extra, so the Parcelable cast throws
                // ClassCastException if RouteInfo stops implementing it.
                if ("000".equals(region)) {// METRO
                    intent = new Intent(context, MetroRouteReal.class);
                } else {
                    intent = new Intent(context, RouteRealMain.class);
                }
                intent.putExtra("VO", (Parcelable) vo);
                // The history write comes after navigation, and its failures are only logged, so a
                // database error cannot stop the screen from opening.
                context.startActivity(intent);
                ((BaseActivity)context).overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
                // 이력 저장
                RouteDatabase routeDatabase = RouteDatabase.getInstance(context);
                // A null instance fails here with NullPointerException, which is outside the try
                // and therefore not swallowed like the SQL errors below.
                Objects.requireNonNull(routeDatabase);
                try {
                    // Thirty placeholders bind the thirty route columns in the order listed, and
                    // SQLite fills regdate with the local current time. A new column needs an
                    // entry in the column list, a placeholder and an args value at the same index.
                    // "insert or replace" makes SQLite replace a row that breaks a unique
                    // constraint instead of failing.
                    String sql = "insert or replace into " + routeDatabase.historyTable
                            + "( region, routeType, routeId, routeIdSub, routeNumber, routeNumberSub, routeClass,\trouteDirection, routeArea, distance, drivingCount, weekInterval,\tsaturInterval, holiInterval, startStationId,\tstartStation, lastStationId, lastStation,\tturnStationId, turnStation, weekStartTime,\tweekLastTime, saturStartTime, saturLastTime,\tholiStartTime, holiLastTime, company, tel, fax, routeTemp, regdate )  values ("
                            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
                            + ", datetime('now', 'localtime'));";
                    // empty values are stored as '' for the first id columns and as NULL for the rest
                    Object[] args = new Object[]{
                            TextUtils.isEmpty(vo.region) ? "" : vo.region,
                            TextUtils.isEmpty(vo.routeType) ? null : vo.routeType,
                            TextUtils.isEmpty(vo.routeId) ? "" : vo.routeId,
                            TextUtils.isEmpty(vo.routeIdSub) ? "" : vo.routeIdSub,
                            TextUtils.isEmpty(vo.routeNumber) ? null : vo.routeNumber,
                            TextUtils.isEmpty(vo.routeNumberSub) ? null : vo.routeNumberSub,
                            TextUtils.isEmpty(vo.routeClass) ? null : vo.routeClass,
                            TextUtils.isEmpty(vo.routeDirection) ? null : vo.routeDirection,
                            TextUtils.isEmpty(vo.routeArea) ? null : vo.routeArea,
                            TextUtils.isEmpty(vo.distance) ? null : vo.distance,
                            TextUtils.isEmpty(vo.drivingCount) ? null : vo.drivingCount,
                            TextUtils.isEmpty(vo.weekInterval) ? null : vo.weekInterval,
                            TextUtils.isEmpty(vo.saturInterval) ? null : vo.saturInterval,
                            TextUtils.isEmpty(vo.holiInterval) ? null : vo.holiInterval,
                            TextUtils.isEmpty(vo.startStationId) ? null : vo.startStationId,
                            TextUtils.isEmpty(vo.startStation) ? null : vo.startStation,
                            TextUtils.isEmpty(vo.lastStationId) ? null : vo.lastStationId,
                            TextUtils.isEmpty(vo.lastStation) ? null : vo.lastStation,
                            TextUtils.isEmpty(vo.turnStationId) ? null : vo.turnStationId,
                            TextUtils.isEmpty(vo.turnStation) ? null : vo.turnStation,
                            TextUtils.isEmpty(vo.weekStartTime) ? null : vo.weekStartTime,
                            TextUtils.isEmpty(vo.weekLastTime) ? null : vo.weekLastTime,
                            TextUtils.isEmpty(vo.saturStartTime) ? null : vo.saturStartTime,
                            TextUtils.isEmpty(vo.saturLastTime) ? null : vo.saturLastTime,
                            TextUtils.isEmpty(vo.holiStartTime) ? null : vo.holiStartTime,
                            TextUtils.isEmpty(vo.holiLastTime) ? null : vo.holiLastTime,
                            TextUtils.isEmpty(vo.company) ? null : vo.company,
                            TextUtils.isEmpty(vo.tel) ? null : vo.tel,
                            TextUtils.isEmpty(vo.fax) ? null : vo.fax,
                            TextUtils.isEmpty(vo.routeTemp) ? null : vo.routeTemp
                    };
                    routeDatabase.database.execSQL(sql, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int layoutId = v.getId();
            String layoutName = context.getResources().getResourceName(layoutId);

            // Every path returns true, which consumes the long press so the click handler does not
            // also fire for it.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return true;
            }
            RouteInfo vo = routes.get(position);

            int viewId = v.getId();
            if (viewId == R.id.LLBody) {
                // if LLBody
                if (TextUtils.isEmpty(vo.historyDate))
                    return true;
                // Reaching here means the row came from history (non-empty historyDate), so vo.id
                // is its key in the history table. The values are copied into locals for the
                // dialog callbacks.
                int historyId = vo.id;
                String dRouteNumber = vo.routeNumber, dRouteNumberSub = vo.routeNumberSub;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The route number and sub-number are joined, so "100" and "-1" show "[ 100-1 ]"
                // above the confirmation text.
                String delMsg = "\n[ " + dRouteNumber + dRouteNumberSub + " ]\n\n" + context.getString(R.string.msg_del_history);
                builder.setMessage(delMsg);
                // Not cancelable, so the dialog closes only through Yes or No.
                builder.setCancelable(false);
                builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RouteDatabase routeDatabase = RouteDatabase.getInstance(context);
                        Objects.requireNonNull(routeDatabase);
                        try {
                            // Deletes the history row by id. The entry is then removed from routes
                            // at the position captured when the long press happened, even if the
                            // delete threw, since that exception is only logged.
                            String sql = "delete from " + routeDatabase.historyTable + " where id ='" + historyId + "';";
                            routeDatabase.database.execSQL(sql);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        routes.remove(position);

                        // A full refresh makes every later row rebind at its shifted position and
                        // recomputes view types and header ids.
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // The message view exists only after show(), so its text size of 14dp is set here
                // and not on the builder.
                TextView yourMsg = dialog.findViewById(android.R.id.message);
                yourMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so the touch still reaches the click and long-click handlers. The
            // keyboard is hidden at most once until setRoutes resets the flag.
            if (hideKeyboardOnTouch) {
                AppUtils.hideKeyboard((BaseActivity) context);
                hideKeyboardOnTouch = false;
            }
            return false;
        }
    }

    /**
     * Holder for the blank row at position 0, inflated from adapter_default_header.
     */
    public class TopHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout headerLayout;
        public TextView headerText;

        public TopHeaderViewHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.LLHeader);
            headerText = itemView.findViewById(R.id.tv01);
            TextView header02Text = itemView.findViewById(R.id.tv02);
            headerLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int layoutId = v.getId();
            String layoutName = context.getResources().getResourceName(layoutId);
        }
    }

    /**
     * Holder for the blank last row, inflated from adapter_default_footer.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout footerLayout;
        public TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerLayout = itemView.findViewById(R.id.LLFooter);
            footerText = itemView.findViewById(R.id.tv01);
            TextView footer02Text = itemView.findViewById(R.id.tv02);
            footerLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int layoutId = v.getId();
            String layoutName = context.getResources().getResourceName(layoutId);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from position the same way as when the holder was created, so the
        // cast in each case matches the holder class.
        int viewType = getItemViewType(position);
        switch (viewType){
            case VIEW_TYPE_HEADER:// TOP Header
                RouteAdapter.TopHeaderViewHolder HHolder = (RouteAdapter.TopHeaderViewHolder)holder;
                HHolder.headerText.setText("");
                // Header text is cleared and hidden on every bind, so the header row shows no
                // label.
                HHolder.headerText.setVisibility(View.GONE);
                break;
            case 1:// Body
                RouteAdapter.RouteViewHolder BHolder = (RouteAdapter.RouteViewHolder)holder;
                RouteInfo vo = routes.get(position);

                // 노선 정보
                String region = vo.region;
                // Each optional field is turned into "" so later concatenations never print
                // "null". For example, a null routeNumberSub with routeNumber "7" displays "7".
                region = TextUtils.isEmpty(vo.region) ? "" : vo.region;
                // routeType drives the type label and the number color.
                String routeType = vo.routeType;
                String dRouteNumber = vo.routeNumber;
                String dRouteNumberSub = vo.routeNumberSub;
                String regionCode = vo.routeArea;
                String distance = vo.distance;
                String drivingCount = vo.drivingCount;
                String weekInterval = vo.weekInterval;
                String startStation = vo.startStation;
                String lastStation = vo.lastStation;
                String weekStartTime = vo.weekStartTime;
                String weekLastTime = vo.weekLastTime;
                String saturStartTime = vo.saturStartTime;
                String saturLastTime = vo.saturLastTime;
                // routeTemp carries the company name. It is wrapped below as " [ name ]" and
                // appended to the station line, giving "A ↔ B [ name ]".
                String routeTemp = vo.company;
                if (TextUtils.isEmpty(vo.routeType)) routeType = "";
                if (TextUtils.isEmpty(vo.routeNumber)) dRouteNumber = "";
                if (TextUtils.isEmpty(vo.routeNumberSub)) dRouteNumberSub = "";
                if (TextUtils.isEmpty(vo.routeArea)) regionCode = "";
                if (TextUtils.isEmpty(vo.distance)) distance = "";
                if (TextUtils.isEmpty(vo.drivingCount)) drivingCount = "";
                if (TextUtils.isEmpty(vo.weekInterval)) weekInterval = "";
                if (TextUtils.isEmpty(vo.startStation)) startStation = "";
                if (TextUtils.isEmpty(vo.lastStation)) lastStation = "";
                if (TextUtils.isEmpty(vo.weekStartTime)) weekStartTime = "";
                if (TextUtils.isEmpty(vo.weekLastTime)) weekLastTime = "";
                if (TextUtils.isEmpty(vo.saturStartTime)) saturStartTime = "";
                if (TextUtils.isEmpty(vo.saturLastTime)) saturLastTime = "";
                if (TextUtils.isEmpty(vo.company))
                    routeTemp = "";
                else
                    routeTemp = " [ " + routeTemp + " ]";

                // first bus: weekday , saturday / last bus: weekday , saturday
                String firstBusText = TextUtils.isEmpty(weekStartTime) && TextUtils.isEmpty(saturStartTime) ? "첫차 : " + context.getString(R.string.msg_no_information) : "첫차 : " + weekStartTime + " , " + saturStartTime;
                // Each line shows the weekday time, then the Saturday time. The no-information
                // text appears only when both are empty, so a weekday last bus "22:40" with no
                // Saturday time gives "22:40 , " after the label.
                String lastBusText = TextUtils.isEmpty(weekLastTime) && TextUtils.isEmpty(saturLastTime) ? "막차 : " + context.getString(R.string.msg_no_information) : "막차 : " + weekLastTime + " , " + saturLastTime;

                // interval and distance texts are built but not shown
                String noIntervalText = context.getResources().getString(R.string.msg_no_route_interval);
                String intervalText = "";
                if (!TextUtils.isEmpty(weekInterval) && !"0".equals(weekInterval))
                    intervalText = context.getResources().getString(R.string.msg_route_interval) + context.getResources().getString(R.string.msg_minute);
                String distanceText = "";
                if (!TextUtils.isEmpty(distance) && !"0".equals(distance))
                    distanceText = context.getResources().getString(R.string.msg_service_distance);
                // The region name comes from AppUtils.getRegionName. Metro rows overwrite it with
                // "" below.
                BHolder.regionText.setText(TextUtils.isEmpty(region) ? "" : AppUtils.getRegionName(region));

                String typeText = TextUtils.isEmpty(routeType) ? "" : "[ " + AppUtils.getRouteTypeName(routeType) + " ]";// 노선 유형설명

                BHolder.routeTypeText.setText(typeText);
                // The number color follows the route type, including an empty type. Metro rows
                // replace it below.
                BHolder.routeNumberText.setTextColor(Color.parseColor(AppUtils.getRouteTypeColor(routeType)));
                BHolder.routeNumberText.setText(dRouteNumber + dRouteNumberSub);
                BHolder.stationText.setText(startStation + " ↔ " + lastStation + routeTemp);
                BHolder.infoText.setText(firstBusText);
                BHolder.timeText.setText(lastBusText);

                // service
                if ("000".equals(region)) {// METRO
                    // Metro rows keep a hex color in the distance field. A valid "ff8800" yields
                    // "#ff8800", while an empty or invalid value falls back to opaque black
                    // "#ff000000".
                    String metroColor = !TextUtils.isEmpty(vo.distance) && AppUtils.isValidColor("#" + vo.distance) ? "#" + vo.distance : "#ff000000";
                    BHolder.routeNumberText.setTextColor(Color.parseColor(metroColor));
                    BHolder.routeNumberText.setText(dRouteNumber);
                    BHolder.routeNumberText.setTypeface(null, Typeface.NORMAL);
                    // Metro rows blank every secondary text and hide subLayout, leaving only the
                    // colored number.
                    BHolder.regionText.setText("");
                    BHolder.routeTypeText.setText("");
                    BHolder.stationText.setText("");
                    BHolder.infoText.setText("");
                    BHolder.timeText.setText("");
                    BHolder.subLayout.setVisibility(View.GONE);
                } else {
                    // A recycled holder may last have shown a metro row, so visibility and bold
                    // weight are restored explicitly here.
                    BHolder.subLayout.setVisibility(View.VISIBLE);
                    BHolder.routeNumberText.setTypeface(null, Typeface.BOLD);
                }

                // 날짜
                String viewDate = vo.historyDate; // 날짜 표시
                if (TextUtils.isEmpty(vo.historyDate)) {
                    // A non-history row clears the date so that recycled text from a history row
                    // does not remain.
                    BHolder.dateText.setText("");
                } else {
                    try {
                        viewDate = vo.historyDate;
                        // The day count uses regdate, not historyDate. Both dates are cut to
                        // yyyyMMdd so the time of day does not change the count.
                        String compareDate = vo.regdate;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.KOREA);
                        SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
                        Date bd = sdf.parse(compareDate);
                        String cDate = dFormat.format(bd);
                        String tDate = dFormat.format(new Date());
                        // days between the stored date and today
                        long dayDiff = AppUtils.getDayDiff(cDate, tDate);
                        // A difference of 0 or 1 shows today or yesterday. A difference of 2 or 3
                        // puts the number before the days-ago text, for example 3 + msg_day_ago.
                        // Any other difference keeps historyDate.
                        switch ((int)dayDiff) {
                            case 0:
                                viewDate = context.getResources().getString(R.string.msg_today);
                                break;
                            case 1:
                                viewDate = context.getResources().getString(R.string.msg_yesterday);
                                break;
                            case 2:
                                viewDate = 2 + context.getResources().getString(R.string.msg_day_ago);
                                break;
                            case 3:
                                viewDate = 3 + context.getResources().getString(R.string.msg_day_ago);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        // keep the stored date text
                    }
                    // historyTime is always added on a second line, whichever date text was
                    // chosen.
                    BHolder.dateText.setText(viewDate + "\n" + vo.historyTime);
                }
                break;
            case 2:// Footer
                RouteAdapter.FooterViewHolder FHolder = (RouteAdapter.FooterViewHolder)holder;
                // The footer text is cleared on every bind, so the footer row shows no label.
                FHolder.footerText.setText("");
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position alone decides the type. In a one-entry list, position 0 becomes the header
        // because that test comes first.
        if (position == 0) {
            return VIEW_TYPE_HEADER; // 고정 헤더
        } else if (position == routes.size() - 1) {
            return 2;// 고정 푸터
        } else {
            return 1; // 일반 아이템
        }
    }

    /**
     * The count includes the padded header and footer entries, so three routes give a count of
     * five.
     */
    @Override
    public int getItemCount() {
        return routes.size();
    }

    @Override
    public long getHeaderId(int position) {
        try {
            // Header and footer rows get -1.
            if (position == 0 || position == (routes.size() - 1)) return -1;

            // A non-history row with an all-digit routeType uses that number, so "13" gives 13. A
            // non-numeric type such as "A1" gives 0, and so does every history row, which puts all
            // history rows under one id.
            String id = "0";
            try {
                if (TextUtils.isEmpty(routes.get(position).historyDate)) {
                    if (!TextUtils.isEmpty(routes.get(position).routeType)
                            && TextUtils.isDigitsOnly(routes.get(position).routeType)) {
                        id = routes.get(position).routeType;
                    } else {
                        id = "0";
                    }
                } else {
                    id = "0";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A digit string too big for an int makes parseInt throw. The outer catch then returns
            // NO_ID, which is also -1.
            return Integer.parseInt(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public long getItemId(int position) {
        // Ids depend only on position, for example position 12 gives "12".hashCode() = 49*31+50 =
        // 1569. A row keeps its id when its content changes but gets a new one when it shifts.
        return String.valueOf(position).hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The view is inflated from adapter_stick_header, separately from row views, and bound per
        // group by onBindHeaderViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_stick_header, parent, false);
        return new StickyHeaderViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickyHeaderViewHolder viewHolder = (StickyHeaderViewHolder) holder;
        RouteInfo vo = routes.get(position);

        // History rows are labelled with the search-history text and other rows with their route
        // type name, in line with the grouping in getHeaderId.
        viewHolder.headerText.setText(TextUtils.isEmpty(vo.historyDate) ? AppUtils.getRouteTypeName(vo.routeType) : context.getResources().getString(R.string.msg_search_history));
        viewHolder.headerText.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        viewHolder.favoriteBorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    public class StickyHeaderViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView headerText;
        public AppCompatImageButton favoriteBorderButton;

        /**
         * favoriteBorderButton is kept for onBindHeaderViewHolder, and headerText shows the group
         * label.
         */
        public StickyHeaderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headerText = itemView.findViewById(R.id.tvHeader);
            AppCompatImageButton favoriteButton = itemView.findViewById(R.id.btnFavorite);
            favoriteBorderButton = itemView.findViewById(R.id.btnFavoriteBorder);
        }
    }

    /**
     * Pads a non-empty list in place with a blank RouteInfo at the start for the header and one at
     * the end for the footer. An empty list stays empty, so no header or footer rows appear.
     * Resetting hideKeyboardOnTouch lets the next touch on a row hide the keyboard again.
     */
    public void setRoutes(ArrayList<RouteInfo> newRoutes) {
        hideKeyboardOnTouch = true;
        if (newRoutes.size() > 0) {
            newRoutes.add(0, new RouteInfo());
            newRoutes.add(new RouteInfo());
        }

        ((BaseActivity) context).runOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run() {
                        // The clear, copy and notify run together on the UI thread, so
                        // RecyclerView sees routes change only with its notification. The routes
                        // reference itself never changes, so holders keep reading the same list.
                        routes.clear();
                        routes.addAll(newRoutes);

                        notifyDataSetChanged();
                    }
                }
        );
    }
}
