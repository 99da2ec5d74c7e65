/*
 * Supplies the rows of a home-screen widget that lists bus arrivals for one saved stop. When the
 * host calls onDataSetChanged, a LoadRoutesTask reads the widget's saved RouteInfo from PrefStore
 * and fetches arrivals on BackgroundTask.EXECUTOR. Its progress codes change the shared widget
 * frame held in remoteViews. onPostExecute stores routes, sets dataReady, wires the adapter and
 * click intents, and calls notifyAppWidgetViewDataChanged. That call makes the host invoke
 * onDataSetChanged again, which only clears dataReady, so no second load starts. getCount and
 * getViewAt then read routes, and onCreate must run first because every later step uses
 * appWidgetManager and remoteViews.
 */
package app.widget.station;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.bravitra.agplove53.y2014.gangneungbus.R;
import com.bravitra.agplove53.y2014.gangneungbus.widget.WidgetStationStackView;
import com.bravitra.agplove53.y2014.gangneungbus.widget.WidgetStationStackViewService;

import common.StringUtils;

import task.BackgroundTask;

import api.ApiException;

import app.bus.BusRouteLoader;

import util.AppUtils;
import util.PrefStore;

import model.RouteInfo;

import java.util.ArrayList;

public class RouteListViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Set by onPostExecute and cleared by the next onDataSetChanged. It is the one signal that
     * tells that method the refresh came from a finished load. Without it, each completed load
     * would trigger another load.
     */
    public boolean dataReady;
    public static String TAG = RouteListViewsFactory.class.getSimpleName();
    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no widget id extra. The id also forms the
     * PrefStore key and the PendingIntent request codes.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public Context context = null;
    public AppWidgetManager appWidgetManager;
    /**
     * Layout of the widget frame, not of the rows. It is created in onCreate, changed by the task
     * callbacks and the data-saving runnable, and pushed to the host with updateAppWidget.
     */
    public RemoteViews remoteViews;
    /**
     * Null until a load succeeds, and reset to null when a reload starts or a load fails. getCount
     * reports 0 and getViewAt returns null while it is null.
     */
    public ArrayList<RouteInfo> routes;
    public LoadRoutesTask loadTask;
    /**
     * Names longer than 10 characters are cut to this many plus "..". An 11-character name
     * therefore becomes 9 characters plus "..", 11 in total, and a 10-character name is left
     * whole.
     */
    public int maxNameLength = 9;
    public RouteListViewsFactory(Context context, Intent intent) {
        this.context = context;
        if(intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }

    /**
     * Builds one row from routes.get(position), with two arrival blocks for the first and second
     * bus. An out-of-range position or a null list yields null instead of throwing.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        if(routes == null || position < 0 || position >= routes.size()) return null;

        RouteInfo routeVO = routes.get(position);

        int layoutId = R.layout.adapter_widget_station_stackview_other;

        RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
        // 노선번호
        rv.setTextViewText(R.id.tvRouteNumber, routeVO.routeNumber);
        rv.setInt(R.id.tvRouteNumber, "setTextColor", Color.parseColor(AppUtils.getRouteTypeColor(routeVO.routeType)));
        // 부 노선번호
        rv.setTextViewText(R.id.tvRouteNumberSub, routeVO.routeNumberSub);

        /************************************
         * 경우의 수를 따져 문자열 공백처리 */

        String currentStatus1 = TextUtils.isEmpty(routeVO.status1) ? "" : routeVO.status1;
        // Statuses are normalised to "" so the later equals calls, such as currentStatus1.equals
        // at the layout switch, never run on null.
        String currentStatus2 = TextUtils.isEmpty(routeVO.status2) ? "" : routeVO.status2;

        // 첫번째 도착 정보
        String arrivalTime1 = "";
        String currentPosition1 = "";
        String currentStatusText1 = "";
        String message1 = "";
        // EMPTY or missing shows the no-info text. START and TURN show an optional bracketed stop
        // name plus a waiting text, and END shows the end text. Any other status is treated as a
        // running bus. Only that last branch fills arrivalTime1, and the seat and congestion
        // labels depend on that.
        if(TextUtils.isEmpty(currentStatus1) || "EMPTY".equals(currentStatus1)) {
            currentStatusText1 = context.getResources().getString(R.string.msg_arrive_no_info);
        }
        else if("START".equals(currentStatus1)) {
            String stopName = TextUtils.isEmpty(routeVO.currentStationName1) ? "" : "[ " + routeVO.currentStationName1 + " ] ";
            currentStatusText1 = stopName + context.getString(R.string.msg_route_start_stand_by);
            message1 = TextUtils.isEmpty(routeVO.message1) ? "" : "[ " + routeVO.message1 + " ]";
        }
        else if("TURN".equals(currentStatus1)) {
            String stopName = TextUtils.isEmpty(routeVO.currentStationName1) ? "" : "[ " + routeVO.currentStationName1 + " ] ";
            currentStatusText1 = stopName + context.getString(R.string.msg_route_turn_waiting);
            message1 = TextUtils.isEmpty(routeVO.message1) ? "" : "[ " + routeVO.message1 + " ]";
        }
        else if("END".equals(currentStatus1)) {
            currentStatusText1 = context.getResources().getString(R.string.msg_route_end);
            message1 = TextUtils.isEmpty(routeVO.message1) ? "" : "[ " + routeVO.message1 + " ]";
        }
        else {
            String stopName1 = routeVO.currentStationName1;
            if(!TextUtils.isEmpty(stopName1)){
                if(stopName1.length() > 10){
                    // Example: a 14-character stop name becomes its first 9 characters followed by
                    // "..".
                    stopName1 = stopName1.substring(0, maxNameLength)+"..";
                }
            }
            currentPosition1 =	stopName1;
            currentPosition1 = (TextUtils.isEmpty(currentPosition1))?"":currentPosition1;
            // Example: stop "Central" with count "3" gives "Central | 3" plus the msg_place_before
            // suffix. With no stop name it gives "3" plus the suffix, and with no count only the
            // name remains.
            currentPosition1 = (TextUtils.isEmpty(routeVO.remainStationCount1))? currentPosition1 : currentPosition1 + (currentPosition1.isEmpty() ? "" : " | ") + routeVO.remainStationCount1 + context.getString(R.string.msg_place_before);
            String separator = " ";
            // The formatting follows sourceType. "001" and unknown types go through
            // AppUtils.formatArrivalTime, "003" uses the raw value, and "002" uses the raw value
            // plus the minute suffix. A null sourceType throws NullPointerException in this String
            // switch.
            switch (routeVO.sourceType) {
                case "001":
                    arrivalTime1 = separator + AppUtils.formatArrivalTime(routeVO.arrivalTime1);
                    break;
                case "003":
                    arrivalTime1 = separator + routeVO.arrivalTime1;
                    break;
                case "002":
                    arrivalTime1 = separator + routeVO.arrivalTime1 + context.getString(R.string.msg_minute);
                    break;
                default:
                    arrivalTime1 = separator + AppUtils.formatArrivalTime(routeVO.arrivalTime1);
                    break;
            }
        }

        // 두번째 도착 정보
        String arrivalTime2 = "";
        String currentPosition2 = "";
        String currentStatusText2 = "";
        String message2 = "";
        if(TextUtils.isEmpty(currentStatus2) || "EMPTY".equals(currentStatus2)){
            currentStatusText2 = context.getResources().getString(R.string.msg_arrive_no_info);
        }
        else if("START".equals(currentStatus2)) {
            String stopName = TextUtils.isEmpty(routeVO.currentStationName2) ? "" : "[ " + routeVO.currentStationName2 + " ] ";
            currentStatusText2 = stopName + context.getString(R.string.msg_route_start_stand_by);
            message2 = TextUtils.isEmpty(routeVO.message2) ? "" : "[ " + routeVO.message2 + " ]";
        }
        else if("TURN".equals(currentStatus2)) {
            String stopName = TextUtils.isEmpty(routeVO.currentStationName2) ? "" : "[ " + routeVO.currentStationName2 + " ] ";
            currentStatusText2 = stopName + context.getString(R.string.msg_route_turn_waiting);
            message2 = TextUtils.isEmpty(routeVO.message2) ? "" : "[ " + routeVO.message2 + " ]";
        }
        else if("END".equals(currentStatus2)) {
            currentStatusText2 = context.getResources().getString(R.string.msg_route_end);
            message2 = TextUtils.isEmpty(routeVO.message2) ? "" : "[ " + routeVO.message2 + " ]";
        }
        else {
            // Same rules as the first bus, applied to the second bus's fields.
            String stopName2 = routeVO.currentStationName2;
            if(!TextUtils.isEmpty(stopName2)){
                if(stopName2.length() > 10){
                    stopName2 = stopName2.substring(0, maxNameLength)+"..";
                }
            }
            currentPosition2 =	stopName2;
            currentPosition2 = (TextUtils.isEmpty(currentPosition2))?"":currentPosition2;
            currentPosition2 = (TextUtils.isEmpty(routeVO.remainStationCount2))? currentPosition2 : currentPosition2 + (currentPosition2.isEmpty() ? "" : " | ") + routeVO.remainStationCount2 + context.getString(R.string.msg_place_before);

            // Same sourceType formatting as the first bus. The value always starts with a space,
            // so it is never empty in this branch.
            switch (routeVO.sourceType) {
                case "001":
                    arrivalTime2 = " "+AppUtils.formatArrivalTime(routeVO.arrivalTime2);
                    break;
                case "003":
                    arrivalTime2 = " "+routeVO.arrivalTime2;
                    break;
                case "002":
                    arrivalTime2 = " "+routeVO.arrivalTime2+context.getResources().getString(R.string.msg_minute);
                    break;
                default:
                    arrivalTime2 = " "+AppUtils.formatArrivalTime(routeVO.arrivalTime2);
                    break;
            }
        }

        // 막차 여부
        String is_last_text1 = "";
        // Only the exact string "1" marks the last run of the day; any other value leaves the
        // label empty.
        if("1".equals(routeVO.isLast1)) {
            is_last_text1 = "[ " + context.getString(R.string.msg_last_route) + " ] ";
        }

        String is_last_text2 = "";
        if("1".equals(routeVO.isLast2)) {
            is_last_text2 = "[ " + context.getString(R.string.msg_last_route) + " ] ";
        }

        String routeCategory1 = "";
        // Vehicle type "1" gets the low-floor label and "4" gets a fixed double-deck label. Every
        // other value gets no label.
        if("1".equals(routeVO.vehicleType1))          routeCategory1 = "[ " + context.getString(R.string.msg_low_floor) + " ] ";
        else if("4".equals(routeVO.vehicleType1))     routeCategory1 = "[ 2층 ] ";

        String routeCategory2 = "";
        if("1".equals(routeVO.vehicleType2))          routeCategory2 = "[ " + context.getString(R.string.msg_low_floor) + " ] ";
        else if("4".equals(routeVO.vehicleType2))     routeCategory2 = "[ 2층 ] ";

        // 빈자리 수 (좌석)
        String remainSeat1 = "";
        // The seat count is shown only when it is present, is not "-1", and arrivalTime1 is
        // non-empty. That last condition is true only in the running-bus branch.
        if(!TextUtils.isEmpty(routeVO.remainSeat1) && !routeVO.remainSeat1.equals("-1") && !TextUtils.isEmpty(arrivalTime1)) remainSeat1 = "[" + routeVO.remainSeat1 + "] ";
        String remainSeat2 = "";
        if(!TextUtils.isEmpty(routeVO.remainSeat2) && !routeVO.remainSeat2.equals("-1") && !TextUtils.isEmpty(arrivalTime2)) remainSeat2 = "[" + routeVO.remainSeat2 + "] ";

        // 혼잡도
        String congestion1 = "";
        // Congestion values "0" and "-1" are skipped. The text comes from
        // AppUtils.getCongestionText for this sourceType and is dropped if that text is empty.
        // Like seats, it needs a running bus.
        if (!TextUtils.isEmpty(routeVO.congestion1) && !routeVO.congestion1.equals("0") && !routeVO.congestion1.equals("-1") && !TextUtils.isEmpty(arrivalTime1)) {
            String congestionStr = AppUtils.getCongestionText(routeVO.sourceType, routeVO.congestion1);
            if (!TextUtils.isEmpty(congestionStr)) congestion1 = "[ " + congestionStr + " ] ";
        }
        String congestion2 = "";
        if (!TextUtils.isEmpty(routeVO.congestion2) && !routeVO.congestion2.equals("0") && !routeVO.congestion2.equals("-1") && !TextUtils.isEmpty(arrivalTime2)) {
            String congestionStr = AppUtils.getCongestionText(routeVO.sourceType, routeVO.congestion2);
            if (!TextUtils.isEmpty(congestionStr)) congestion2 = "[ " + congestionStr + " ] ";
        }

        rv.setTextViewText(R.id.tvCurrentArrivalTime1, arrivalTime1);
        rv.setTextViewText(R.id.tvCurrentPosition1, currentPosition1);

        rv.setTextViewText(R.id.tvRemainSeat1, remainSeat1);
        rv.setTextViewText(R.id.tvCongestion1, congestion1);

        rv.setTextViewText(R.id.tvRouteCategory1, routeCategory1);
        rv.setTextViewText(R.id.tvIsLast1, is_last_text1);
        rv.setTextViewText(R.id.tvCurrentStatus1, currentStatusText1);
        rv.setTextViewText(R.id.tvMessage1, message1);

        rv.setTextViewText(R.id.tvCurrentArrivalTime2, arrivalTime2);
        rv.setTextViewText(R.id.tvCurrentPosition2, currentPosition2);

        rv.setTextViewText(R.id.tvRemainSeat2, remainSeat2);
        rv.setTextViewText(R.id.tvCongestion2, congestion2);

        rv.setTextViewText(R.id.tvRouteCategory2, routeCategory2);
        rv.setTextViewText(R.id.tvIsLast2, is_last_text2);
        rv.setTextViewText(R.id.tvCurrentStatus2, currentStatusText2);
        rv.setTextViewText(R.id.tvMessage2, message2);

        // 행선지
        String desc = TextUtils.isEmpty(routeVO.destName) ? "" : routeVO.destName;
        // The destination gets the same 10/9 truncation as stop names. The view is hidden with
        // GONE when the destination is empty, so it takes no space.
        if(!TextUtils.isEmpty(desc)) {
            if(desc.length() > 10) {
                desc = desc.substring(0, maxNameLength)+"..";
            }
        }
        rv.setTextViewText(R.id.tvRouteDestName, desc);
        if(TextUtils.isEmpty(desc)) rv.setViewVisibility(R.id.tvRouteDestName, View.GONE);
        else rv.setViewVisibility(R.id.tvRouteDestName, View.VISIBLE);

        // 다음정류장, 기점-종점, 배차 간격, 운행시간 숨김
        rv.setViewVisibility(R.id.tvNextStationName, View.GONE);
        // These four views are always hidden in this row layout, whatever the route data holds.
        rv.setViewVisibility(R.id.tvStartLastStationName, View.GONE);
        rv.setViewVisibility(R.id.tvInterval, View.GONE);
        rv.setViewVisibility(R.id.tvDrivingTime, View.GONE);

        // 글자색 변경
        int textColor1 = "OK".equals(currentStatus1)? ContextCompat.getColor(context, R.color.black) : ContextCompat.getColor(context, R.color.textGray);
        // Status text is black only for "OK" and gray for every other status, including "".
        rv.setInt(R.id.tvCurrentStatus1, "setTextColor", textColor1);
        int textColor2 = "OK".equals(currentStatus2)? ContextCompat.getColor(context, R.color.black) : ContextCompat.getColor(context, R.color.textGray);
        rv.setInt(R.id.tvCurrentStatus2, "setTextColor", textColor2);

        // 노선 종류에 따라 레이아웃 컨트롤
        switch (routeVO.sourceType) {
            // For "001", the second block is hidden when the first status is not OK and equals the
            // second, for example both "EMPTY". For "002", it is hidden only when both statuses
            // are empty. Every other type always hides it.
            case "001":
                if(!"OK".equals(currentStatus1) && currentStatus1.equals(currentStatus2)) rv.setViewVisibility(R.id.LLInfo02, View.GONE);
                else rv.setViewVisibility(R.id.LLInfo02, View.VISIBLE);
                break;
            case "002":
                if(TextUtils.isEmpty(currentStatus1) && TextUtils.isEmpty(currentStatus2)) rv.setViewVisibility(R.id.LLInfo02, View.GONE);
                else rv.setViewVisibility(R.id.LLInfo02, View.VISIBLE);
                break;
            default:
                rv.setViewVisibility(R.id.LLInfo02, View.GONE);
                break;
        }

        // The fill-in intent carries the widget id and the parcelable route under "VO", inside a
        // bundle named "bundle". The host merges it into the ACTION_LIST4 template set in
        // onPostExecute when the row body is tapped.
        Bundle extras = new Bundle();
        extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        extras.putParcelable("VO", routeVO);
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("bundle", extras);
        rv.setOnClickFillInIntent(R.id.RLBody, fillInIntent);
        return rv;
    }

    /**
     * Either consumes dataReady after a finished load, or clears routes and starts a new load. In
     * data-saving mode it opens the background-data settings instead of loading.
     */
    @Override
    public void onDataSetChanged() {

        // 데이터 로드 완료 후의 갱신 호출이면 다시 불러오지 않음
        if(dataReady) {
            dataReady = false;
        }
        else {
            // Cleared first so the list reports 0 items while the new load runs.
            routes = null;

            if (AppUtils.isDataSavingMode(context)) {
                // While background data is restricted, the message is shown 10 ms later and the
                // settings screen for this package opens once. routes stays null meanwhile, so the
                // list is empty until the next reload.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main looper and writes into the frame created in onCreate,
                        // so onCreate must already have run.
                        remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.tvMessage, context.getString(R.string.msg_data_saving_mode));
                        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    }
                }, 10);

                Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                // Needed because context is not an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else {

                // Any earlier task is asked to cancel and dropped, so loadTask always refers to
                // the newest load.
                if(loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }

                loadTask = new LoadRoutesTask();
                // No arguments are passed; the task reads everything it needs from appWidgetId and
                // PrefStore.
                loadTask.executeOnExecutor(BackgroundTask.EXECUTOR, new String[0]);
            }
        }
    }

    /**
     * Creates the manager and the frame layout that the task callbacks and getViewAt depend on. It
     * resets routes so a new factory starts with an empty list.
     */
    @Override
    public void onCreate() {
        routes = null;
        appWidgetManager = AppWidgetManager.getInstance(context);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_stackview);
    }

    @Override
    public void onDestroy() {
        // Cancels a load still running when the host releases the factory.
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public int getCount() {
        return routes == null ? 0 : routes.size();
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so with hasStableIds true an id stays the same only as long as
        // the order of routes does.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Loads arrivals for the widget's saved stop. It reports progress with codes: "1" means
     * loading, "2" means data arrived, "3" shows the message in the second element, and "4" means
     * no arrivals.
     */
    public class LoadRoutesTask extends BackgroundTask {
        /**
         * Set only in the catch block. onPostExecute uses it to leave routes null after a failure.
         */
        public Exception exception;

        public LoadRoutesTask() {
            exception = null;
        }

        @Override
        public void onPreExecute() {
            // Code "3" with an empty message hides the spinner and shows a blank message before
            // the load starts.
            publishProgress(new String[]{"3", ""});
        }

        @Override
        public Object doInBackground(Object[] objects) {
            publishProgress(new String[]{"1"});

            String msg;
            ArrayList<RouteInfo> result;
            try {
                // The saved configuration is keyed by widget id, so each widget instance loads its
                // own stop and route.
                RouteInfo stationRouteVO = (RouteInfo) PrefStore.load(context, "widget_pref_"+appWidgetId);
                // A widget with no saved settings is reported as an ApiException, so its code is
                // turned into a message by StringUtils.formatErrorMessage.
                if(stationRouteVO == null) throw new ApiException("1100");

                // 기본 유형 외에는 빈 목록
                switch (stationRouteVO.sourceType) {
                    // Types "001", "003" and "002" produce an empty list without any fetch, so
                    // they always end with code "4". Only other types call BusRouteLoader.
                    case "001":
                        result = new ArrayList<>();
                        break;
                    case "003":
                        result = new ArrayList<>();
                        break;
                    case "002":
                        result = new ArrayList<>();
                        break;
                    default:
                        result = BusRouteLoader.fetchArrivalInfos(context, stationRouteVO.stationId, stationRouteVO.routeId, stationRouteVO.stationNumber);
                        break;
                }

                // An empty result shows the no-arrival message, and a non-empty one hides the
                // message and spinner.
                if(result.size() == 0) {
                    publishProgress(new String[]{"4"});
                } else {
                    publishProgress(new String[]{"2"});
                }
            }
            catch (final Exception e) {
                // Any exception yields an empty list. The message is the generic retry text,
                // unless it is an ApiException, whose message is formatted by
                // StringUtils.formatErrorMessage.
                exception = e;
                exception.printStackTrace();
                result = new ArrayList<>();

                msg = context.getString(R.string.msg_data_try_again_later);
                if(e instanceof ApiException) {
                    msg = StringUtils.formatErrorMessage(e.getMessage());
                }

                publishProgress(new String[]{"3", msg});
            }

            return result;
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            // Each code changes only the spinner and the message view. The whole frame is then
            // pushed with updateAppWidget.
            String[] progress = (String[]) values;
            switch (progress[0]) {
                case "1":
                    remoteViews.setViewVisibility(R.id.pbLoading, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.tvMessage, context.getString(R.string.msg_dataing));
                    break;
                case "2":
                    remoteViews.setViewVisibility(R.id.pbLoading, View.GONE);
                    remoteViews.setViewVisibility(R.id.tvMessage, View.GONE);
                    remoteViews.setTextViewText(R.id.tvMessage, "");
                    break;
                case "3":
                    remoteViews.setViewVisibility(R.id.pbLoading, View.GONE);
                    remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.tvMessage, progress[1]);
                    break;
                case "4":
                    remoteViews.setViewVisibility(R.id.pbLoading, View.GONE);
                    remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.tvMessage, context.getString(R.string.msg_station_route_no_arrval));
                    break;
                default:
                    break;
            }

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

        @Override
        public void onPostExecute(Object result) {
            // Marks data as ready before notifying, so the onDataSetChanged call caused below is
            // skipped rather than starting another load.
            ArrayList<RouteInfo> items = (ArrayList<RouteInfo>) result;
            dataReady = true;
            // After a failure routes stays null, even though the task returned an empty list.
            routes = (exception != null)? null : items;

            // Intent that starts this widget's list-view service
            Intent viewsIntent = new Intent(context, WidgetStationStackViewService.class);
            viewsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Putting the intent's own URI into its data keeps intents for different widget ids
            // unequal. As a result, each widget gets its own factory instead of sharing one.
            viewsIntent.setData(Uri.parse(viewsIntent.toUri(Intent.URI_INTENT_SCHEME)));

            // Set up the RemoteViews object to use a RemoteViews adapter. This adapter connects
            // to a RemoteViewsService through the specified intent.
            // This is how you populate the data.
            remoteViews.setEmptyView(R.id.list, R.id.tvMessage);
            // tvMessage doubles as the list's empty view, so the message shows whenever getCount
            // is 0.
            remoteViews.setRemoteAdapter(R.id.list, viewsIntent);

            // Set the widgets list-view to respond to the Intent broadcast
            // template for all clicks.
            Intent itemClickIntent = new Intent(context, WidgetStationStackView.class);
            itemClickIntent.setAction("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_LIST4");
            itemClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // The widget id is the request code, and each action differs, so the list, reload and
            // start PendingIntents stay separate per widget. FLAG_MUTABLE lets row fill-in intents
            // be merged into this template.
            PendingIntent pending = PendingIntent.getBroadcast(context, appWidgetId, itemClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setPendingIntentTemplate(R.id.list, pending);

            // Reload
            Intent reloadIntent = new Intent(context, WidgetStationStackView.class);
            reloadIntent.setAction("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_RELOAD4");
            reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent reloadPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            // The reload button broadcasts ACTION_RELOAD4 for this widget id.
            remoteViews.setOnClickPendingIntent(R.id.ibReRoad, reloadPendingIntent);

            // Start
            Intent startIntent = new Intent(context, WidgetStationStackView.class);
            startIntent.setAction("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_START4");
            startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            // Tapping the title broadcasts ACTION_START4 for this widget id.
            remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, startPendingIntent);

            // The configuration is read again to style the frame. When it is missing, the frame
            // shows the widget error text instead.
            RouteInfo stationRouteVO = (RouteInfo) PrefStore.load(context, "widget_pref_"+appWidgetId);
            if(stationRouteVO != null) {
                // Invalid or missing colours fall back to "#00ffffff", whose zero alpha makes the
                // background fully transparent.
                int bgColor = AppUtils.isValidColor(stationRouteVO.titleColor)? Color.parseColor(stationRouteVO.titleColor) : Color.parseColor("#00ffffff");
                int listBgColor = AppUtils.isValidColor(stationRouteVO.contentColor)? Color.parseColor(stationRouteVO.contentColor) : Color.parseColor("#00ffffff");

                remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", bgColor);
                remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor", bgColor);
                remoteViews.setInt(R.id.list, "setBackgroundColor", listBgColor);

                String customTitle = TextUtils.isEmpty(stationRouteVO.stationName)? "" : stationRouteVO.stationName;
                String serviceName = AppUtils.getServiceName(stationRouteVO.sourceType);
                String stationNumber = TextUtils.isEmpty(stationRouteVO.stationNumber)? "" : stationRouteVO.stationNumber;
                // Example: a stop named "City Hall" with service name S and number "123" gets the
                // title "City Hall[S123]". Empty parts are dropped, leaving the brackets.
                remoteViews.setTextViewText(R.id.tvStationTitle, customTitle+"["+serviceName+stationNumber+"]");
            }
            else {
                remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tvMessage, context.getString(R.string.widget_error));
            }

            // With an invalid widget id, nothing is pushed and no data-change notice is sent.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }

        /**
         * Does nothing, so a cancelled task neither sets dataReady nor changes routes here.
         */
        @Override
        public void onCancelled() {}
    }
}
