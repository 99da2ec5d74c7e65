/*
 * Drives a home-screen widget that shows bus arrival for one stored station and route. onReceive
 * caches the context, a fresh RemoteViews and the AppWidgetManager in fields, then handles
 * broadcasts that carry a widget id: reload and alarm start ArrivalLoadTask through refresh, start
 * opens the route screen, and delete drops the stored settings. The task loads the RouteInfo saved
 * under "widget_pref_" plus the widget id, fetches arrivals for some source types, drives loading
 * messages through progress codes, and hands the list to updateWidget. updateWidget draws labels,
 * colors and click targets and may open the alarm dialog. refresh, updateWidget and the task read
 * the cached fields, so onReceive must run first on the same instance.
 */
package com.bravitra.agplove53.y2014.gangneungbus.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.gangneungbus.R;
import com.bravitra.agplove53.y2014.gangneungbus.StationReal;
import com.bravitra.agplove53.y2014.gangneungbus.StationRealDialog;

import common.StringUtils;

import task.BackgroundTask;

import text.TextJoiner;

import api.ApiException;

import app.bus.BusRouteLoader;

import util.AppUtils;
import util.PrefStore;

import model.RouteInfo;

import java.util.ArrayList;
import java.util.Objects;

public class WidgetStationOne extends AppWidgetProvider {

    /**
     * Set from EXTRA_APPWIDGET_ID in onReceive; it stays INVALID_APPWIDGET_ID when the broadcast
     * has no such extra, and that turns off every custom action below.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * context, views and appWidgetManager are filled in by onReceive and shared by refresh,
     * updateWidget and ArrivalLoadTask; views collects every set call made on this instance, and
     * each updateAppWidget sends the whole collected set.
     */
    public Context context = null;
    public RemoteViews views = null;
    public AppWidgetManager appWidgetManager = null;

    // 로딩 멤버 변수
    public ArrivalLoadTask loadTask = null;

    /**
     * Set by the alarm action and cleared either in updateWidget once a result is shown or in
     * onPostExecute when loading failed, so one request gives at most one dialog or toast.
     */
    public boolean alarmRequested = false;
    /**
     * Static so one Toast object is reused; updateWidget only resets its text and shows it again
     * instead of making a new toast each time.
     */
    public static Toast noAlarmToast = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        // These are cached first because refresh, updateWidget and the task all read the fields;
        // the views start empty for each call of onReceive.
        this.context = context;
        this.views = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_one);
        this.appWidgetManager = AppWidgetManager.getInstance(context);

        // Update broadcasts carry a list of ids rather than this single extra, so they leave
        // widgetId untouched and reach onUpdate through super.onReceive instead.
        if(intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)){
            this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        String action = intent.getAction();
        // A broadcast with no id, or an invalid one, skips every custom action.
        if(this.widgetId != AppWidgetManager.INVALID_APPWIDGET_ID){

            // 위젯 최초 배치 및 자동 업데이트시 호출됨
            if(AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action))
            {
            }
            else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action))
            {
            }
            else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))
            {
                // Removes the stored RouteInfo of a deleted widget so its settings key is not left
                // behind.
                PrefStore.remove(context, "widget_pref_" + widgetId);
            }
            else if ("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_RELOAD1".equals(action)) {

                refresh();

            }
            else if ("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_ALARM1".equals(action)) {

                // Must be set before refresh so that updateWidget, after loading, sees the request
                // and opens the alarm dialog or shows the no-alarm toast.
                this.alarmRequested = true;
                refresh();

            }
            else if ("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_START1".equals(action)) {

                // Without stored settings, updateWidget is called only to draw the error message;
                // it loads the same key again, finds null and returns after that.
                RouteInfo routeInfo = (RouteInfo) PrefStore.load(context, "widget_pref_" + widgetId);
                if (routeInfo == null) {
                    updateWidget(context, appWidgetManager, widgetId, new ArrayList<RouteInfo>());
                }
                else {
                    Intent detailIntent = new Intent(context, StationReal.class);
                    detailIntent.setAction(Intent.ACTION_MAIN);
                    // NEW_TASK is needed because the activity is started from a receiver context,
                    // not from an activity.
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The stored RouteInfo, not fresh arrival data, is handed to StationReal as a
                    // Parcelable under "VO".
                    detailIntent.putExtra("VO", (Parcelable) routeInfo);
                    context.startActivity(detailIntent);
                }
            }
        }

        // Lets AppWidgetProvider dispatch the standard widget actions, such as update to onUpdate,
        // after the custom handling above.
        super.onReceive(context, intent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDisabled(Context context) {

    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        int widgetCount = appWidgetIds.length;

        for (int i = 0; i < widgetCount; i++) {

            int appWidgetId = appWidgetIds[i];

            // A null list draws the labels, colors and click targets with the touch prompt,
            // without arrival data and without the alarm step.
            updateWidget(context, appWidgetManager, appWidgetId, null);
        }
    }

    /**
     * Starts a new arrival load unless data saving mode is on; in that mode it shows the mode
     * message on the widget and opens the system screen for this package's background data
     * restrictions. It must be called while onReceive is handling a broadcast, because goAsync
     * only works then.
     */
    public void refresh ()
    {
        if(!AppUtils.isDataSavingMode(context)) {
            // Cancels a load still held by this instance before a new one replaces it; that task's
            // onCancelled then finishes its own pending result.
            if (this.loadTask != null) {
                this.loadTask.cancel(true);
                this.loadTask = null;
            }

            this.loadTask = new ArrivalLoadTask();
            // Keeps the broadcast, and so the process, alive until the load has been shown.
            this.loadTask.pendingResult = goAsync();
            // onPostExecute and onCancelled each call finish on this pending result, which ends
            // the broadcast.
            this.loadTask.executeOnExecutor(BackgroundTask.EXECUTOR, new String[0]);
        }
        else{
            // 데이터 절약 모드일때 알림 후 사용자에게 선택하게 함
            final Handler handler = new Handler(Looper.getMainLooper());
            // The message update is posted to the main thread with a 10 ms delay and uses the
            // views, context and id cached by onReceive.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, R.string.msg_data_saving_mode, Toast.LENGTH_SHORT).show();
                    views.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    views.setTextViewText(R.id.tvMessage, context.getString(R.string.msg_data_saving_mode));

                    appWidgetManager.updateAppWidget(widgetId, views);
                }
            }, 10);

            // Opens the per-app background data setting for this package; NEW_TASK is required
            // when an activity is started from a non-activity context.
            Intent intent = new Intent(android.provider.Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Draws one widget from its stored RouteInfo and an optional arrival list. A null list gives
     * the idle state with the touch prompt, an empty list gives the no-arrival-info text, and
     * otherwise the first entry decides the time and place lines. When alarmRequested is set and a
     * list is given, it also opens the alarm dialog or shows a toast. It draws into this.views and
     * reads strings through this.context from onReceive, not only the passed context.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ArrayList<RouteInfo> list) {

        String rName = "";          // 노선명
        String rRemTime = "";       // 남은시간
        String rStopCnt = "";       // 남은정거장
        String rLowPlate = "";      // 저상버스메시지

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return;
        }

        // Missing settings and a missing nested routeInfo both end in the error message with the
        // spinner hidden, and no click targets are set in that case.
        RouteInfo route = (RouteInfo) PrefStore.load(context, "widget_pref_" + appWidgetId);
        if (route == null || route.routeInfo == null){
            views.setTextViewText(R.id.tvRouteTime, "");
            views.setTextViewText(R.id.tvRoutePlace, "");
            views.setViewVisibility(R.id.tvMessage, View.VISIBLE);
            views.setTextViewText(R.id.tvMessage, this.context.getString(R.string.widget_error));
            views.setViewVisibility(R.id.pbLoading, View.GONE);

            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }
        else{

                  //  위젯 페인팅
                  Intent reloadIntent = new Intent(context, WidgetStationOne.class);
                  reloadIntent.setAction("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_RELOAD1");
                  reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

                  // Setting the data to the intent's own URI form puts its extras, including the
                  // widget id, into the intent's identity, because PendingIntent matching ignores
                  // extras; together with the widget id as request code, this keeps intents for
                  // different widgets and actions from being merged.
                  reloadIntent.setData(Uri.parse(reloadIntent.toUri(Intent.URI_INTENT_SCHEME)));

                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent;
                // apps targeting Android 12 or later must give an explicit mutability flag.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

                  PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                          reloadIntent, flags);

                  // Tapping the main area reloads, the alarm button starts a load with an alarm
                  // request, and the station name opens the route screen; all three come back
                  // through onReceive.
                  views.setOnClickPendingIntent(R.id.RLMain, pendingIntent);

                Intent alarmIntent = new Intent(context, WidgetStationOne.class);
                alarmIntent.setAction("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_ALARM1");
                alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                alarmIntent.setData(Uri.parse(alarmIntent.toUri(Intent.URI_INTENT_SCHEME)));

                pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, alarmIntent, flags);
                views.setOnClickPendingIntent(R.id.ibAlarm, pendingIntent);

                Intent routeIntent = new Intent(context, WidgetStationOne.class);
                routeIntent.setAction("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_START1");
                routeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                routeIntent.setData(Uri.parse(routeIntent.toUri(Intent.URI_INTENT_SCHEME)));

                pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, routeIntent, flags);
                views.setOnClickPendingIntent(R.id.tvStationName, pendingIntent);

            // A color string that fails AppUtils.isValidColor falls back to #00ffffff, white with
            // zero alpha, so the background is fully transparent; this is the same value as the
            // 0x00FFFFFF default on the color settings screen.
            int titleColor = (AppUtils.isValidColor(route.titleColor)) ? Color.parseColor(route.titleColor) : Color.parseColor("#00ffffff");
            int contentColor = (AppUtils.isValidColor(route.contentColor)) ? Color.parseColor(route.contentColor) : Color.parseColor("#00ffffff");
            views.setInt(R.id.tvStationName, "setBackgroundColor", titleColor);
            views.setInt(R.id.tvRouteNumber, "setBackgroundColor", contentColor);
            views.setInt(R.id.tvRoutePlace, "setBackgroundColor", contentColor);
            views.setInt(R.id.tvRouteTime, "setBackgroundColor", contentColor);
            views.setInt(R.id.ibAlarm, "setBackgroundColor", contentColor);

                RouteInfo routeInfo = route.routeInfo;
                String rTypeTag = AppUtils.getServiceName(route.sourceType);
                String rTypeNo = (TextUtils.isEmpty(routeInfo.routeNumber)) ? "" : AppUtils.formatRouteNo(routeInfo.routeNumber);
                String rTypeName = (TextUtils.isEmpty(routeInfo.routeNumber)) ? "" : routeInfo.routeNumber;
                String lTypeNo = (TextUtils.isEmpty(route.stationNumber)) ? "" : route.stationNumber;
                String lTypeName = (TextUtils.isEmpty(route.stationName)) ? "" : route.stationName;

                // The station label is the name followed by the service tag and station number in
                // brackets, e.g. name "Terminal", tag "T" and number "123" give "Terminal[T123]";
                // an empty name or number becomes an empty string.
                rName = lTypeName + "[" + rTypeTag + lTypeNo + "]";
                views.setTextViewText(R.id.tvStationName, rName);

                // The route label has a space before the bracket, with the plain route number
                // first and the formatted route number inside the bracket.
                rName = rTypeName + " [" + rTypeTag + rTypeNo + "]";
                views.setTextViewText(R.id.tvRouteNumber, rName);
                // These idle texts remain when list is null; a non-null list overwrites both lines
                // below.
                views.setTextViewText(R.id.tvRouteTime, context.getString(R.string.msg_touch));
                views.setTextViewText(R.id.tvRoutePlace, "");

                // 로딩시의 메시지
                if (list != null) {

                    // Only the first entry is used for display; the rest of the list is ignored.
                    if (list.size() > 0) {

                        RouteInfo rVo = list.get(0);
                        String extraMsg = "";
                        String status = TextUtils.isEmpty(rVo.status1) ? "" : rVo.status1;

                        // With status OK the place line is the remaining stop count plus a suffix,
                        // e.g. "3" followed by msg_place_before, and the time line comes from
                        // arrivalTime1; an empty arrivalTime1 leaves the time line empty.
                        if ("OK".equals(status)) {

                            if (TextUtils.isEmpty(rVo.remainStationCount1)){
                                rStopCnt = "";
                            } else {
                                rStopCnt = rVo.remainStationCount1 + this.context.getString(R.string.msg_place_before);
                            }

                            if (TextUtils.isEmpty(rVo.arrivalTime1)){
                                rRemTime = "";
                            } else {
                                rRemTime = rVo.arrivalTime1;
                            }

                            if (TextUtils.isEmpty(rRemTime)) {
                                rRemTime = "";
                            } else {

                                // The time is shaped by the entry's own sourceType: "002" gets the
                                // minute suffix appended, "003" is shown as given, and "001" or
                                // any other type goes through AppUtils.formatArrivalTime.
                                switch (rVo.sourceType) {

                                    case "002":
                                        if (TextUtils.isEmpty(rRemTime)){
                                            rRemTime = "";
                                        }
                                        else {
                                            rRemTime = rRemTime + this.context.getString(R.string.msg_minute);
                                        }
                                        break;
                                    case "003":
                                        if (TextUtils.isEmpty(rRemTime)){
                                            rRemTime = "";
                                        }
                                        break;
                                    case "001":
                                    default:
                                        rRemTime = AppUtils.formatArrivalTime(rRemTime);
                                        break;
                                }
                            }
                        }
                        else
                        {
                            // Other statuses map to fixed messages, with an empty status treated
                            // like EMPTY; an unknown status gives an empty time line, and the
                            // place line then shows only message1 as "\n[ text ]" because the stop
                            // count stays empty.
                            if (TextUtils.isEmpty(status) || "EMPTY".equals(status)) {
                                rRemTime = this.context.getString(R.string.msg_arrive_no_info);
                            }
                            else if ("START".equals(status)) {
                                rRemTime = this.context.getString(R.string.msg_route_start_stand_by);
                            }
                            else if ("END".equals(status)) {
                                rRemTime = this.context.getString(R.string.msg_route_end);
                            }
                            else if ("TURN".equals(status)) {
                                rRemTime = this.context.getString(R.string.msg_route_turn_waiting);
                            }
                            else {
                                rRemTime = "";
                            }

                            if (TextUtils.isEmpty(rVo.message1)){
                                extraMsg = "";
                            }
                            else {
                                extraMsg = TextJoiner.join(new StringBuilder("\n[ "), rVo.message1, " ]");
                            }
                        }

                        // 남은정거장 정보 처리
                        String strStationCnt = "";
                        if ( !TextUtils.isEmpty(rVo.stationCount) ) {

                            switch(rVo.stationCount){
                                case "0":
                                case "-1":
                                    break;
                                default:
                                    if (!TextUtils.isEmpty(rVo.position)) {
                                        strStationCnt = AppUtils.getStationCountText(rVo.sourceType, rVo.stationCount);
                                    }
                                    break;
                            }
                        }

                        // 막차 정보 처리
                        String lastRouteMsg = "";
                        if ( "1".equals( rVo.isLast1 ) ) {
                            lastRouteMsg = this.context.getResources().getString(R.string.msg_last_route);
                        }

                        // 저상 정보 처리
                        if ( "1".equals( rVo.vehicleType1 ) ) {
                            rLowPlate = this.context.getResources().getString(R.string.msg_low_floor);
                        }
                        else if ( "4".equals( rVo.vehicleType1 ) ) {
                            rLowPlate = "";
                        }

                        // The time and place lines are written here only for a non-empty list; the
                        // empty-list branch below writes fixed texts instead.
                        views.setTextViewText(R.id.tvRouteTime, rRemTime);
                        views.setTextViewText(R.id.tvRoutePlace, rStopCnt + extraMsg);
                    }
                    else {
                        views.setTextViewText(R.id.tvRouteTime, this.context.getResources().getString(R.string.msg_arrive_info));
                        views.setTextViewText(R.id.tvRoutePlace, this.context.getResources().getString(R.string.msg_no_title));
                    }

                    // The widget is pushed before the alarm step, so the new arrival data shows
                    // even when no dialog opens.
                    appWidgetManager.updateAppWidget(appWidgetId, views);

                    if (this.alarmRequested) {
                        // Cleared first so that a later update on this instance does not repeat
                        // the dialog or toast.
                        this.alarmRequested = false;

                        int resultCount = list.size();
                        // The dialog opens only when the first entry has status OK; it receives
                        // the stored RouteInfo under "VO", not the arrival entry, along with the
                        // call class, the call type and two "N" values as string extras.
                        if (resultCount != 0 && "OK".equals(list.get(0).status1)) {
                            Intent intent = new Intent(this.context, StationRealDialog.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                            intent.putExtra("S_ALARM_CALL_CLASS", "ACTIVITY");
                            intent.putExtra("S_ALARM_CALL_TYPE", "ONE");
                            intent.putExtra("S_SCHEDULE_YN", "N");
                            intent.putExtra("S_ARRIVAL_YN", "N");
                            intent.putExtra("VO", (Parcelable) route);

                            this.context.startActivity(intent);
                        }
                        else {

                            if (this.noAlarmToast == null) {
                                this.noAlarmToast = Toast.makeText(this.context, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
                            }
                            else {
                                this.noAlarmToast.setText(R.string.msg_station_route_no_alarm);
                            }

                            this.noAlarmToast.show();
                        }
                    }
                }
                else {
                    // With a null list, only the labels, colors and click targets are pushed.
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
    }

    //
    //  bus arrival data loader
    //
    public class ArrivalLoadTask extends BackgroundTask<String, String, ArrayList<RouteInfo>>
    {
        /**
         * Set only when loading threw; onPostExecute then skips updateWidget, so the error text
         * from progress code "3" stays on the widget.
         */
        public Exception error = null;
        /**
         * Taken from goAsync in refresh; it must be finished once, in onPostExecute or
         * onCancelled, to end the broadcast.
         */
        public PendingResult pendingResult;

        @Override
        public void onPreExecute() {
        }

        @Override
        public ArrayList<RouteInfo> doInBackground(String... params) {

            // Progress code "1" shows the spinner and the loading message, "2" hides them after a
            // successful load, and "3" shows an error text.
            publishProgress("1");

            ArrayList<RouteInfo> list = new ArrayList<RouteInfo>();
            try {
                // A missing stored RouteInfo, a null sourceType or a null routeInfo throws here
                // and ends in the catch block with the generic try-again message.
                RouteInfo route = (RouteInfo) PrefStore.load(WidgetStationOne.this.context, "widget_pref_" + widgetId);
                RouteInfo rRouteInfo = route.routeInfo;

                // 001, 002, 003 노선 유형은 빈 목록을 돌려줌
                switch(route.sourceType) {
                    // For source types "001", "002" and "003", no request is made: once routeInfo
                    // is known to be non-null the result is an empty list, which updateWidget
                    // shows as the no-arrival-info text.
                    case "001":
                        Objects.requireNonNull(rRouteInfo);
                        list = new ArrayList<RouteInfo>();
                        break;
                    case "002":
                        Objects.requireNonNull(rRouteInfo);
                        list = new ArrayList<RouteInfo>();
                        break;
                    case "003":
                        Objects.requireNonNull(rRouteInfo);
                        list = new ArrayList<RouteInfo>();
                        break;
                    default:
                        // Every other source type fetches arrivals for the stored station id and
                        // the route's id and code.
                        list = BusRouteLoader.fetchRouteArrivalInfo(
                                WidgetStationOne.this.context
                                , route.stationId
                                , rRouteInfo.routeId
                                , rRouteInfo.routeCode
                        );
                        break;
                }

                publishProgress("2");

            } catch (Exception e) {

                this.error = e;
                e.printStackTrace();
                list = new ArrayList<>();
                // An ApiException shows its own formatted message; any other failure shows the
                // generic try-again string.
                String msg = WidgetStationOne.this.context.getString(R.string.msg_data_try_again_later);
                if (e instanceof ApiException) {
                    msg = StringUtils.formatErrorMessage(e.getMessage());
                }
                publishProgress("3", msg);
            }

            return list;
        }

        @Override
        public void onCancelled() {
            // A cancelled task reports code "3" with empty text, which hides the route number and
            // spinner, and then ends its broadcast.
            publishProgress("3", "");
            pendingResult.finish();
        }

        @Override
        public void onPostExecute(ArrayList<RouteInfo> items) {

            // On failure the alarm request is dropped so that no dialog or toast follows, and the
            // widget keeps the error state drawn by code "3".
            if (this.error != null) {
                if (WidgetStationOne.this.alarmRequested) {
                    WidgetStationOne.this.alarmRequested = false;
                }
            }
            else {
                updateWidget(context, appWidgetManager, widgetId, items);
            }
            // Finishes the broadcast kept open by goAsync after the final widget update.
            pendingResult.finish();
        }

        @Override
        public void onProgressUpdate(String... data) {

            // Each code changes the shared views and the whole set is pushed afterwards; data[1]
            // is read only for code "3", and every caller passes a message with that code.
            switch (data[0]) {
                case "1":
                    views.setViewVisibility(R.id.tvRouteNumber, View.VISIBLE);
                    views.setTextViewText(R.id.tvRouteTime, "");
                    views.setTextViewText(R.id.tvRoutePlace, "");
                    views.setViewVisibility(R.id.pbLoading, View.VISIBLE);
                    views.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    views.setTextViewText(R.id.tvMessage, context.getString(R.string.msg_dataing));
                    break;
                case "2":
                    views.setViewVisibility(R.id.pbLoading, View.GONE);
                    views.setViewVisibility(R.id.tvMessage, View.GONE);
                    views.setTextViewText(R.id.tvMessage, "");
                    break;
                case "3":
                    // The route number is made invisible rather than gone, so it keeps its space
                    // in the layout.
                    views.setViewVisibility(R.id.tvRouteNumber, View.INVISIBLE);
                    views.setViewVisibility(R.id.pbLoading, View.GONE);
                    views.setViewVisibility(R.id.tvMessage, View.VISIBLE);
                    views.setTextViewText(R.id.tvMessage, data[1]);
                    break;
            }

            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }
}
