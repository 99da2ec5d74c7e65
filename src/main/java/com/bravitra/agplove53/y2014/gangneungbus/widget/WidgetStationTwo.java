/*
 * Drives a home-screen widget that shows live arrival information for one saved route at one
 * station, using a RouteInfo stored under "widget_pref_" plus the widget id. onReceive fills the
 * shared context, views, appWidgetManager and widgetId fields for the current broadcast. It then
 * maps the widget's own click actions to a reload, an alarm request or opening the station screen,
 * and lets the base class dispatch the standard widget broadcasts. A reload runs RouteLoadTask,
 * whose progress phases redraw the loading and error states and whose result goes to updateWidget.
 * updateWidget wires the click targets, colours and labels and, when an alarm was requested, opens
 * the alarm dialog or warns that no arrival is available.
 */
package com.bravitra.agplove53.y2014.gangneungbus.widget;

import android.annotation.SuppressLint;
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
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.gangneungbus.R;
import com.bravitra.agplove53.y2014.gangneungbus.StationReal;
import com.bravitra.agplove53.y2014.gangneungbus.StationRealDialog;

import common.StringUtils;

import app.bus.BusRouteLoader;
import app.bus.RouteTypeBus;
import app.bus.RouteTypeOther;
import app.bus.RouteTypeTrain;

import model.RouteInfo;

import api.ApiException;

import task.BackgroundTask;

import util.AppUtils;
import util.PrefStore;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetStationTwo extends AppWidgetProvider {
	
	/**
	 * Set from each broadcast in onReceive; updateWidget and the task read this field instead of
	 * their own parameter in several places, so it must be set before either runs.
	 */
	public Context context;
	
	/**
	 * The load started by the latest refresh on this instance; a new refresh cancels any earlier
	 * one stored here so only one load updates the views.
	 */
	public RouteLoadTask loadTask;
	
	/**
	 * Rebuilt from the layout on each broadcast; the task's progress phases and updateWidget all
	 * add their changes to this one object before pushing it, so a visibility set in one phase is
	 * still in effect when the result is drawn.
	 */
	public RemoteViews views;
	/**
	 * Only taken from a single EXTRA_APPWIDGET_ID; otherwise it stays invalid and the custom
	 * actions are skipped.
	 */
	public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	public AppWidgetManager appWidgetManager = null;
	/**
	 * Set by the alarm action; updateWidget clears it when it draws loaded data, and onPostExecute
	 * clears it after a failed load.
	 */
	public boolean alarmRequested = false;
	
	/**
	 * Static and reused so that repeated warnings replace the text of one toast instead of
	 * queueing new ones.
	 */
	@SuppressLint("ShowToast")
	public static Toast sharedToast = null;
	
	/**
	 * In data saving mode no load is attempted: the user is sent to this package's background data
	 * settings and the widget shows the data saving message. Otherwise a fresh RouteLoadTask
	 * starts.
	 */
	public void refresh() {
		if (AppUtils.isDataSavingMode(context) ) {
			// The toast and widget message are posted to the main looper with a 10 ms delay, so
			// they run after refresh has returned rather than inside the broadcast call.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@SuppressLint("ShowToast")
				public void run() {
					Toast.makeText(context, R.string.msg_data_saving_mode, Toast.LENGTH_SHORT).show();
					views.setViewVisibility(R.id.tvMessage, View.VISIBLE);
					views.setTextViewText(R.id.tvMessage, context.getString(R.string.msg_data_saving_mode));
					appWidgetManager.updateAppWidget(widgetId, views);
				}
			}, 10L);
			
			Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else {
			if( null != loadTask ) {
				loadTask.cancel(true);
				loadTask = null;
			}
			loadTask = new RouteLoadTask();
			// Keeps the broadcast, and so the process, alive until the load has been shown.
			loadTask.pendingResult = goAsync();
			loadTask.executeOnExecutor(BackgroundTask.EXECUTOR, new String[0]);
		}
	}
	
	/**
	 * Draws the widget from the stored entry. Null values, as from onUpdate, draw only labels,
	 * colours and the touch prompt; an empty list draws the no-arrival texts; a non-empty list
	 * uses its first element only. With no stored entry, or no routeInfo in it, the error message
	 * is shown instead.
	 */
	public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, ArrayList<RouteInfo> values) {
		// 0 is the value of INVALID_APPWIDGET_ID, so a broadcast without a widget id draws
		// nothing.
		if( 0 == widgetId ) return;
		
		RouteInfo value = (RouteInfo) PrefStore.load(context, "widget_pref_" + widgetId);
		RouteInfo route = null != value ? value.routeInfo : null;
		if( null != route ) {
			Intent intentRefresh = new Intent(context, WidgetStationTwo.class);
			intentRefresh.setAction(WidgetStationTwo.ACTION_RELOAD2);
			intentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			// Intent.filterEquals ignores extras, so the intent's own URI, which includes the
			// widget id extra, is set as data to keep each widget's PendingIntent separate;
			// FLAG_UPDATE_CURRENT then refreshes the extras of an existing one.
			intentRefresh.setData(Uri.parse(intentRefresh.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(context, widgetId, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			views.setOnClickPendingIntent(R.id.RLMain, pendingIntentRefresh);
			
			Intent intentAlarm = new Intent(context, WidgetStationTwo.class);
			intentAlarm.setAction(WidgetStationTwo.ACTION_ALARM2);
			intentAlarm.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			intentAlarm.setData(Uri.parse(intentAlarm.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, widgetId, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			views.setOnClickPendingIntent(R.id.ibAlarm, pendingIntentAlarm);
			
			Intent intentStation = new Intent(context, WidgetStationTwo.class);
			intentStation.setAction(WidgetStationTwo.ACTION_START2);
			intentStation.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			intentStation.setData(Uri.parse(intentStation.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent pendingIntentStation = PendingIntent.getBroadcast(context, widgetId, intentStation, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			views.setOnClickPendingIntent(R.id.tvStationName, pendingIntentStation);
			
			// Fully transparent unless the stored title colour is accepted by isValidColor; the
			// content colour below follows the same rule.
			int stationBackgroundColor = Color.parseColor("#00ffffff");
			if( AppUtils.isValidColor(value.titleColor) ) {
				stationBackgroundColor = Color.parseColor(value.titleColor);
			}
			
			int busetcBackgroundColor = Color.parseColor("#00ffffff");
			if( AppUtils.isValidColor(value.contentColor) ) {
				busetcBackgroundColor = Color.parseColor(value.contentColor);
			}
			
			views.setInt(R.id.tvStationName, "setBackgroundColor", stationBackgroundColor);
			views.setInt(R.id.tvRouteNumber, "setBackgroundColor", busetcBackgroundColor);
			views.setInt(R.id.tvRoutePlace, "setBackgroundColor", busetcBackgroundColor);
			views.setInt(R.id.tvRouteTime, "setBackgroundColor", busetcBackgroundColor);
			views.setInt(R.id.ibAlarm, "setBackgroundColor", busetcBackgroundColor);

			final String routeDesc = AppUtils.getServiceName(value.sourceType);
			final String routeDirection = TextUtils.isEmpty(route.routeDirection) ? "" : AppUtils.formatDirection(route.routeDirection);
			final String routeName = TextUtils.isEmpty(route.routeNumber) ? "" : route.routeNumber;
			final String stationId = TextUtils.isEmpty(value.stationId) ? "" : value.stationId;
			final String stationName = TextUtils.isEmpty(value.stationName) ? "" : value.stationName;
			
			// For example a station name "Central", description "D" and id "123" give
			// "Central[D123]"; missing parts become empty strings.
			views.setTextViewText(R.id.tvStationName, stationName + "[" + routeDesc + stationId + "]");
			views.setTextViewText(R.id.tvRouteNumber, routeName + " [" + routeDesc + routeDirection + "]");
			views.setTextViewText(R.id.tvRouteTime, context.getString(R.string.msg_touch) );
			views.setTextViewText(R.id.tvRoutePlace, "");
			
			// Only this branch draws arrival data; it pushes the views itself and returns, while
			// null values fall through to the single update at the end.
			if( values != null ) {
				String rp = "";
				String rt = "";
				
				if( values.size() > 0 ) {
					RouteInfo info = values.get(0);
					// Only the first entry's status decides the texts; a missing status is treated
					// as empty.
					String code = TextUtils.isEmpty(info.status1) ? "" : info.status1;
					
					if( "OK".equals(code) ) {
						// remainStationCount1 is followed by msg_place_before, and the text is empty
						// if remainStationCount1 is empty.
						rp = TextUtils.isEmpty(info.remainStationCount1) ? "" : info.remainStationCount1 + this.context.getString(R.string.msg_place_before);
						
						String remainingStop = TextUtils.isEmpty(info.remainingStop) ? "" : info.remainingStop;
						String remainingTime = TextUtils.isEmpty(info.arrivalTime1) ? "" : info.arrivalTime1;
						if( TextUtils.isEmpty(remainingTime) ) {
							rt = "";
						}
						else {
							// The arrival text depends on the entry's source type: for "002" a
							// value of "5" becomes "5" followed by msg_minute, "003" shows the
							// value as given, and any other type goes through formatArrivalTime.
							switch (info.sourceType) {
								case "002":
									rt = TextUtils.isEmpty(remainingTime) ? "" : remainingTime + this.context.getString(R.string.msg_minute);
									break;
								case "003":
									rt = TextUtils.isEmpty(remainingTime) ? "" : remainingTime;
									break;
								default:
									rt = AppUtils.formatArrivalTime(remainingTime);
									break;
							}
						}
					}
					else {
						// Empty or EMPTY mean no information, while START, TURN and END have their
						// own texts, and any other status leaves the time empty; the place line
						// then carries message1 in brackets on a new line.
						if (TextUtils.isEmpty(code) || "EMPTY".equals(code)) {
							rt = this.context.getString(R.string.msg_arrive_no_info);
						} else if ("START".equals(code)) {
							rt = this.context.getString( R.string.msg_route_start_stand_by);
						} else if ("TURN".equals(code)) {
							rt = this.context.getString( R.string.msg_route_turn_waiting);
						} else if ("END".equals(code)) {
							rt = this.context.getString( R.string.msg_route_end);
						}

						rp = TextUtils.isEmpty(info.message1) ? "" : "\n[ " + info.message1 + " ]";
					}

					if( !TextUtils.isEmpty( info.vehicleState ) && !info.vehicleState.equals("-1") ) {
						rt += (TextUtils.isEmpty(info.vehicleNumber1) ? "" : TextUtils.isEmpty(info.vehicleNumber1) ? "" : "");
					}
					
					if( !TextUtils.isEmpty( info.remainSeat1 ) && !info.remainSeat1.equals("0") && !info.remainSeat1.equals("-1") && !TextUtils.isEmpty(info.vehicleNumber1) ) {
						AppUtils.formatSeatCount(info.sourceType, info.remainSeat1);
					}
					
					final String msgLastRouteInfo = "1".equals(info.isLast1) ? this.context.getResources().getString(R.string.msg_last_route) : "" ;
					final String msgLowFloorInfo = "1".equals(info.vehicleType1) ? this.context.getResources().getString(R.string.msg_low_floor) : "";
				}
				else {
					// An empty list, such as the result for the 001, 002 and 003 source types,
					// shows the arrival placeholder and the no-title text.
					rt = this.context.getResources().getString(R.string.msg_arrive_info);
					rp = (this.context.getResources().getString(R.string.msg_no_title));
				}

				views.setTextViewText(R.id.tvRouteTime, rt);
				views.setTextViewText(R.id.tvRoutePlace, rp);

				appWidgetManager.updateAppWidget(widgetId, views);
				
				// The alarm is only offered when the first entry has status OK; otherwise the
				// shared toast warns and the method returns, the widget having already been
				// updated above.
				if( alarmRequested ) {
					alarmRequested = false;
					
					if( values.size() == 0 || !"OK".equals(values.get(0).status1) ) {
						if( null == sharedToast )
							sharedToast = Toast.makeText(this.context, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
						else
							sharedToast.setText(R.string.msg_station_route_no_alarm);
						
						sharedToast.show();
						
						return;
					}
					
					// The stored entry, not the fetched arrival data, is passed as VO, together
					// with the fixed call extras.
					Intent intent = new Intent(this.context, StationRealDialog.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("S_ALARM_CALL_CLASS", "ACTIVITY");
					intent.putExtra("S_ALARM_CALL_TYPE", "ONE");
					intent.putExtra("S_SCHEDULE_YN", "N");
					intent.putExtra("S_ARRIVAL_YN", "N");
					intent.putExtra("VO", (Parcelable) value);
					this.context.startActivity(intent);
				}
				return;
			}
		}
		else {
			// No stored route: the arrival lines are cleared, the loading bar is hidden and the
			// widget error is shown.
			views.setTextViewText(R.id.tvRouteTime, "");
			views.setTextViewText(R.id.tvRoutePlace, "");
			
			views.setViewVisibility(R.id.tvMessage, View.VISIBLE);
			views.setTextViewText(R.id.tvMessage, this.context.getString(R.string.widget_error));
			views.setViewVisibility(R.id.pbLoading, View.GONE);
		}
		
		appWidgetManager.updateAppWidget(widgetId, views);
	}
	
	/**
	 * Loads arrival data for the outer instance's widgetId off the main thread and reports through
	 * the outer fields; pendingResult must be set before execution because both completion paths
	 * finish it.
	 */
	public class RouteLoadTask extends BackgroundTask {
		/**
		 * Holds the failure from doInBackground; a non-null value makes onPostExecute skip
		 * updateWidget.
		 */
		public Exception error;
		public PendingResult pendingResult;
		
		public RouteLoadTask() {
		}
		
		@Override
		public Object doInBackground(Object... params) {
			// Phase "1" puts the widget into its loading state before any work.
			publishProgress(new String[]{"1"});
			
			ArrayList<RouteInfo> values = new ArrayList<>();
			
			try {
				// A missing stored entry makes info.routeInfo throw, and that lands in the catch below
				// like any load failure.
				RouteInfo info = (RouteInfo) PrefStore.load(context, "widget_pref_" + widgetId);
				RouteInfo route = info.routeInfo;
				
				// these route types have no arrival lookup here, so the result stays empty
				switch( info.sourceType ) {
					case "001": {
						Objects.requireNonNull(route);
						int routeType = RouteTypeBus.ROUTE_TYPE;
						values = new ArrayList<>();
						break;
					}
					case "002": {
						Objects.requireNonNull(route);
						int routeType = RouteTypeTrain.ROUTE_TYPE;
						values = new ArrayList<>();
						break;
					}
					case "003": {
						Objects.requireNonNull(route);
						int routeType = RouteTypeOther.ROUTE_TYPE;
						values = new ArrayList<>();
						break;
					}
					default:
						// Other source types query by station id, route id and the route's station
						// order.
						values = BusRouteLoader.fetchRouteArrivalInfo(context, info.stationId, route.routeId, route.stationOrder);
						break;
				}
				
				// Reached only when the load succeeded; phase "2" hides the loading bar and
				// message.
				publishProgress(new String[]{"2"});
			}
			catch (Exception e) {
				this.error = e;
				
				e.printStackTrace();
				values = new ArrayList<>();
				
				// API failures show their own formatted message; any other exception shows the
				// generic try-again text, which phase "3" displays.
				String errorMessage = context.getString(R.string.msg_data_try_again_later);
				if( e instanceof ApiException )
					errorMessage = StringUtils.formatErrorMessage(e.getMessage());
				
				publishProgress(new String[]{"3", errorMessage});
			}
			
			return values;
		}
		
		@Override
		public void onPostExecute(Object r) {
			ArrayList<RouteInfo> result = (ArrayList<RouteInfo>) r;
			
			// After an error the phase "3" message is left on screen and a pending alarm is
			// dropped rather than shown.
			if( this.error != null ) {
				if( alarmRequested ) {
					alarmRequested = false;
				}
			}
			else {
				updateWidget(context, appWidgetManager, widgetId, result);
			}
			// Ends the goAsync call from refresh; the broadcast is held until this runs.
			pendingResult.finish();
		}
		
		@Override
		public void onPreExecute() {
		}
		
		@Override
		public void onProgressUpdate(Object... values) {
			String[] params = (String[]) values;
			
			// Each phase edits the shared views and pushes them at once, so the widget reflects
			// loading, success or error before the final result is drawn.
			switch( params[0] ) {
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
					// The error phase hides the route number and shows the message passed as the
					// second element.
					views.setViewVisibility(R.id.tvRouteNumber, View.INVISIBLE);
					views.setViewVisibility(R.id.pbLoading, View.GONE);
					views.setViewVisibility(R.id.tvMessage, View.VISIBLE);
					views.setTextViewText(R.id.tvMessage, params[1]);
					break;
			}
			
			appWidgetManager.updateAppWidget(widgetId, views);
		}
		
		@Override
		public void onCancelled() {
			// A cancelled load shows the error state with an empty message and still finishes the
			// pending broadcast.
			publishProgress(new String[]{"3", ""});
			pendingResult.finish();
		}
	}

	// 새로 고침.
	private static final String ACTION_RELOAD2 = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_RELOAD2";
	// 알람.
	private static final String ACTION_ALARM2 = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_ALARM2";
	// 정류장으로 이동
	private static final String ACTION_START2 = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_START2";
	
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// These fields are filled before super.onReceive, which may call onUpdate and through it
		// updateWidget, both of which read them.
		this.context = context;
		
		views = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_two);
		appWidgetManager = AppWidgetManager.getInstance(context);
		
		if( intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID) )
			widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		
		String action = intent.getAction();
		// Broadcasts without a single EXTRA_APPWIDGET_ID leave widgetId at INVALID_APPWIDGET_ID and skip the custom
		// actions. The base class below still dispatches them.
		if( widgetId != AppWidgetManager.INVALID_APPWIDGET_ID ) {
			if( AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
					|| AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action) ) {
				// handled by the base class
			}
			else if( AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action) ) {
				// Removing a widget also removes its stored route entry.
				PrefStore.remove(context, "widget_pref_" + widgetId);
			}
			else if( ACTION_RELOAD2.equals(action) ) {
				refresh();
			}
			else if( ACTION_ALARM2.equals(action) ) {
				// The flag is read when the load completes, on this same instance.
				alarmRequested = true;
				refresh();
			}
			else if( ACTION_START2.equals(action) ) {
				RouteInfo value = (RouteInfo) PrefStore.load(context, "widget_pref_" + widgetId);
				// With no stored entry, an empty list is drawn, which in updateWidget leads to the
				// widget error text.
				if( null == value ) {
					updateWidget(context, appWidgetManager, widgetId, new ArrayList<RouteInfo>());
				}
				else {
					Intent stationIntent = new Intent(context, StationReal.class);
					stationIntent.setAction(Intent.ACTION_MAIN);
					stationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					stationIntent.putExtra("VO", (Parcelable) value);
					
					context.startActivity(stationIntent);
				}
			}
		}
		
		super.onReceive(context, intent);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Null values draw only the static part; arrival data appears after a tap on the main area
		// sends ACTION_RELOAD2.
		for( int appWidgetId : appWidgetIds )
			updateWidget(context, appWidgetManager, appWidgetId, null);
	}
}
