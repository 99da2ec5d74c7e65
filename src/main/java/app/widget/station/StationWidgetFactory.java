/*
 * Feeds a home-screen list widget with bus arrivals for one saved station. The host calls
 * onCreate, then onDataSetChanged, which starts a RouteLoadTask. That task reads the station saved
 * under this widget's id, fetches its routes and reports progress codes that rewrite the shared
 * remoteViews message and header. On completion the task stores the list in routes, wires the list
 * adapter and click intents, and, for a valid widget id, asks the host to refresh the list, and
 * skipNextDataSetChange makes the resulting onDataSetChanged return without a new load. getCount
 * and getViewAt then turn each RouteInfo into one row with up to two arrival slots.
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
import com.bravitra.agplove53.y2014.gangneungbus.widget.WidgetStationThree;
import com.bravitra.agplove53.y2014.gangneungbus.widget.WidgetStationThreeService;

import api.ApiException;
import common.StringUtils;
import app.bus.BusRouteLoader;
import model.RouteInfo;
import task.BackgroundTask;
import util.AppUtils;
import util.PrefStore;

import java.util.ArrayList;

/**
 * Factory for the station-based widget (WidgetStationThree).
 */
public class StationWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

	public static String TAG = StationWidgetFactory.class.getSimpleName();

	public Context context;
	/**
	 * Current rows. They are null before the first load, while a load runs, after a failed load
	 * and in data-saving mode, and getCount then reports 0.
	 */
	public ArrayList<RouteInfo> routes;
	/**
	 * Stays INVALID_APPWIDGET_ID unless the creating intent carries the id extra. It keys the
	 * saved station, the adapter intent and the pending-intent request codes.
	 */
	public int        widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Names longer than 10 characters are cut to this many plus "..". An 11-character name shows
	 * as 9 characters and two dots, while a 10-character name is kept whole.
	 */
	public int        maxNameLength = 9;
	/**
	 * Frame of the whole widget (message, header, list). It is created in onCreate and changed in
	 * place by the load task's callbacks, so onCreate must run before any load.
	 */
	public RemoteViews  remoteViews;
	public AppWidgetManager appWidgetManager;
	/**
	 * Latest load started by onDataSetChanged. It is replaced on each refresh and asked to cancel
	 * on destroy.
	 */
	public RouteLoadTask loadTask;
	/**
	 * Set by onPostExecute just before it notifies the list, so the onDataSetChanged call that
	 * notification triggers is consumed without starting another load.
	 */
	public boolean skipNextDataSetChange;

	public StationWidgetFactory(Context context, Intent intent) {
		this.context = context;
		// Without the extra, widgetId keeps its invalid default.
		if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
			widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
	}

	/**
	 * Runs before onDataSetChanged. routes starts null, so the list is empty until the first load
	 * finishes.
	 */
	@Override
	public void onCreate() {
		this.routes = null;
		appWidgetManager = AppWidgetManager.getInstance(context);
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_three);
	}

	@Override
	public void onDataSetChanged() {
		// The refresh triggered by the finished load itself is skipped once
		if (skipNextDataSetChange) {
			skipNextDataSetChange = false;
			return;
		}
		// Clearing routes first makes getCount report 0 until the new load's onPostExecute sets
		// them again.
		this.routes = null;
		if (AppUtils.isDataSavingMode(context)) {
			// The data-saving message is posted before the settings screen opens, once.
			// FLAG_ACTIVITY_NEW_TASK is required because this context is not an Activity.
			new Handler(Looper.getMainLooper()).postDelayed(new DataSavingMessageRunnable(this), 10);
			// No load is started in this branch, so routes stays null and the list stays empty.
			Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			// Any running load is asked to cancel before another starts, so loadTask only ever
			// points at the newest load.
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
			loadTask = new RouteLoadTask();
			// The empty string array is ignored, because doInBackground reads its input from
			// PrefStore.
			loadTask.executeOnExecutor(BackgroundTask.EXECUTOR, new String[0]);
		}
	}

	@Override
	public void onDestroy() {
		// Asks an unfinished load to cancel when the host destroys the factory.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public int getCount() {
		return (this.routes == null) ? 0 : this.routes.size();
	}

	@Override
	public RemoteViews getViewAt(int i) {
		// Positions outside the list, or a null list, give a null row.
		if (this.routes != null && i >= 0 && i < this.routes.size()) {
			RouteInfo route = this.routes.get(i);
			// Each row gets its own RemoteViews; the remoteViews field is the widget frame and is
			// not reused here.
			RemoteViews row = new RemoteViews(this.context.getPackageName(), R.layout.adapter_widget_station_three_other);

			row.setTextViewText(R.id.tvRouteNumber,    route.routeNumber);
			// The color comes from the hex string AppUtils returns for routeType. Color.parseColor
			// throws IllegalArgumentException if that string is not a valid color.
			row.setInt(R.id.tvRouteNumber, "setTextColor", Color.parseColor(AppUtils.getRouteTypeColor(route.routeType)));
			row.setTextViewText(R.id.tvRouteNumberSub, route.routeNumberSub);

			// Each slot's text is split across the station, position and arrival views. Fields
			// left empty here show nothing for that status.
			String arrivalText1 = "";
			String stationText1 = "";
			String positionText1 = "";
			String messageText1 = "";
			String arrivalText2 = "";
			String stationText2 = "";
			String positionText2 = "";
			String messageText2 = "";
			// Null statuses become empty strings so the equals calls below cannot throw.
			String status1 = TextUtils.isEmpty(route.status1) ? "" : route.status1;
			String status2 = TextUtils.isEmpty(route.status2) ? "" : route.status2;
			String statusText1;
			String statusText2;

			// Empty or "EMPTY" shows the no-info text. START, TURN and END show a status line plus
			// any service message. Any other value is treated as a bus on its way and fills the
			// station, position and arrival views.
			if (!TextUtils.isEmpty(status1) && !"EMPTY".equals(status1)) {
				if ("START".equals(status1)) {
					String prefix = TextUtils.isEmpty(route.currentStationName1) ? "" : "[ " + route.currentStationName1 + " ] ";
					statusText1 = prefix + context.getString(R.string.msg_route_start_stand_by);
					messageText1 = TextUtils.isEmpty(route.message1) ? "" : "[ " + route.message1 + " ]";
				} else if ("TURN".equals(status1)) {
					String prefix = TextUtils.isEmpty(route.currentStationName1) ? "" : "[ " + route.currentStationName1 + " ] ";
					statusText1 = prefix + context.getString(R.string.msg_route_turn_waiting);
					messageText1 = TextUtils.isEmpty(route.message1) ? "" : "[ " + route.message1 + " ]";
				} else if ("END".equals(status1)) {
					statusText1 = context.getResources().getString(R.string.msg_route_end);
					messageText1 = TextUtils.isEmpty(route.message1) ? "" : "[ " + route.message1 + " ]";
				} else {
					String currentStation = route.currentStationName1;
					if (TextUtils.isEmpty(currentStation)) {
						stationText1 = "[ ";
					} else {
						if (currentStation.length() > 10) {
							currentStation = currentStation.substring(0, maxNameLength) + "..";
						}
						stationText1 = "[ " + currentStation;
					}
					// Example: station "Market" with remainStationCount1 "3" gives "[ Market" and
					// " | 3" plus the place-before text and " ]". With no station name the
					// separator is dropped, giving "[ " and "3… ]". With no count the position is
					// just " ]".
					String separator = (!TextUtils.isEmpty(route.currentStationName1) && !TextUtils.isEmpty(route.remainStationCount1)) ? " | " : "";
					if (TextUtils.isEmpty(route.remainStationCount1)) {
						positionText1 = " ]";
					} else {
						positionText1 = separator + route.remainStationCount1;
						positionText1 = positionText1 + context.getString(R.string.msg_place_before) + " ]";
					}
					// A String switch throws NullPointerException on a null value, so sourceType
					// must never be null here. "002" appends the minute unit, "003" shows the raw
					// value, and "001" and every other code go through formatArrivalTime.
					switch (route.sourceType) {
						case "002":
							arrivalText1 = " " + route.arrivalTime1 + context.getResources().getString(R.string.msg_minute);
							break;
						case "003":
							arrivalText1 = " " + route.arrivalTime1;
							break;
						case "001":
						default:
							arrivalText1 = " " + AppUtils.formatArrivalTime(route.arrivalTime1);
							break;
					}
					// An empty status line leaves the arrival views as the only text for this
					// slot.
					statusText1 = "";
				}
			} else {
				statusText1 = context.getResources().getString(R.string.msg_arrive_no_info);
			}

			// Slot 2 follows slot 1's rules with the second set of fields. Its position test is
			// written the other way round but yields the same strings.
			if (!TextUtils.isEmpty(status2) && !"EMPTY".equals(status2)) {
				if ("START".equals(status2)) {
					String prefix = TextUtils.isEmpty(route.currentStationName2) ? "" : "[ " + route.currentStationName2 + " ] ";
					statusText2 = prefix + context.getString(R.string.msg_route_start_stand_by);
					messageText2 = TextUtils.isEmpty(route.message2) ? "" : "[ " + route.message2 + " ]";
				} else if ("TURN".equals(status2)) {
					String prefix = TextUtils.isEmpty(route.currentStationName2) ? "" : "[ " + route.currentStationName2 + " ] ";
					statusText2 = prefix + context.getString(R.string.msg_route_turn_waiting);
					messageText2 = TextUtils.isEmpty(route.message2) ? "" : "[ " + route.message2 + " ]";
				} else if ("END".equals(status2)) {
					statusText2 = context.getResources().getString(R.string.msg_route_end);
					messageText2 = TextUtils.isEmpty(route.message2) ? "" : "[ " + route.message2 + " ]";
				} else {
					String currentStation = route.currentStationName2;
					if (TextUtils.isEmpty(currentStation)) {
						stationText2 = "[ ";
					} else {
						if (currentStation.length() > 10) {
							currentStation = currentStation.substring(0, maxNameLength) + "..";
						}
						stationText2 = "[ " + currentStation;
					}
					String separator = (!TextUtils.isEmpty(route.currentStationName2) && !TextUtils.isEmpty(route.remainStationCount2)) ? " | " : "";
					if (!TextUtils.isEmpty(route.remainStationCount2)) {
						positionText2 = separator + route.remainStationCount2;
						positionText2 = positionText2 + context.getString(R.string.msg_place_before) + " ]";
					} else {
						positionText2 = " ]";
					}
					// Same sourceType mapping as slot 1, with the same need for a non-null
					// sourceType.
					switch (route.sourceType) {
						case "002":
							arrivalText2 = " " + route.arrivalTime2 + context.getResources().getString(R.string.msg_minute);
							break;
						case "003":
							arrivalText2 = " " + route.arrivalTime2;
							break;
						case "001":
						default:
							arrivalText2 = " " + AppUtils.formatArrivalTime(route.arrivalTime2);
							break;
					}
					statusText2 = "";
				}
			} else {
				statusText2 = context.getResources().getString(R.string.msg_arrive_no_info);
			}

			// An isLast value of "1" adds the last-bus tag. For vehicleType, "1" adds the low-floor
			// tag and "4" adds a fixed literal label.
			String isLast1 = "1".equals(route.isLast1) ? "[ " + context.getString(R.string.msg_last_route) + " ] " : "";
			String isLast2 = "1".equals(route.isLast2) ? "[ " + context.getString(R.string.msg_last_route) + " ] " : "";
			String floor1  = "1".equals(route.vehicleType1) ? "[ " + context.getString(R.string.msg_low_floor) + " ] " : "4".equals(route.vehicleType1) ? "[ 2\uCE35 ] " : "";
			String floor2  = "1".equals(route.vehicleType2) ? "[ " + context.getString(R.string.msg_low_floor) + " ] " : "4".equals(route.vehicleType2) ? "[ 2\uCE35 ] " : "";
			// Seats and congestion appear only for a bus on its way, because arrivalText stays
			// empty in the no-info, START, TURN and END branches. A seat count of "-1" and
			// congestion of "0" or "-1" are hidden.
			String seat1   = (!TextUtils.isEmpty(route.remainSeat1) && !route.remainSeat1.equals("-1") && !TextUtils.isEmpty(arrivalText1)) ? "[" + route.remainSeat1 + AppUtils.getSeatUnit(context, route.sourceType) + "] " : "";
			String seat2   = (!TextUtils.isEmpty(route.remainSeat2) && !route.remainSeat2.equals("-1") && !TextUtils.isEmpty(arrivalText2)) ? "[" + route.remainSeat2 + AppUtils.getSeatUnit(context, route.sourceType) + "] " : "";
			String cong1   = "";
			String cong2   = "";
			if (!TextUtils.isEmpty(route.congestion1) && !route.congestion1.equals("0") && !route.congestion1.equals("-1") && !TextUtils.isEmpty(arrivalText1)) {
				// If AppUtils returns empty text for the code, the tag is left out.
				String congLevel = AppUtils.getCongestionText(route.sourceType, route.congestion1);
				cong1 = TextUtils.isEmpty(congLevel) ? "" : "[ " + congLevel + " ] ";
			}
			if (!TextUtils.isEmpty(route.congestion2) && !route.congestion2.equals("0") && !route.congestion2.equals("-1") && !TextUtils.isEmpty(arrivalText2)) {
				String congLevel = AppUtils.getCongestionText(route.sourceType, route.congestion2);
				cong2 = TextUtils.isEmpty(congLevel) ? "" : "[ " + congLevel + " ] ";
			}

			row.setTextViewText(R.id.tvCurrentArrivalTime1, arrivalText1);
			row.setTextViewText(R.id.tvCurrentPosition1, positionText1);
			row.setTextViewText(R.id.tvCurrentStationName1, stationText1);
			row.setTextViewText(R.id.tvRemainSeat1, seat1);
			row.setTextViewText(R.id.tvCongestion1, cong1);
			row.setTextViewText(R.id.tvRouteCategory1, floor1);
			row.setTextViewText(R.id.tvIsLast1, isLast1);
			row.setTextViewText(R.id.tvCurrentStatus1, statusText1);
			row.setTextViewText(R.id.tvMessage1, messageText1);
			row.setTextViewText(R.id.tvCurrentArrivalTime2, arrivalText2);
			row.setTextViewText(R.id.tvCurrentPosition2, positionText2);
			row.setTextViewText(R.id.tvCurrentStationName2, stationText2);
			row.setTextViewText(R.id.tvRemainSeat2, seat2);
			row.setTextViewText(R.id.tvCongestion2, cong2);
			row.setTextViewText(R.id.tvRouteCategory2, floor2);
			row.setTextViewText(R.id.tvIsLast2, isLast2);
			row.setTextViewText(R.id.tvCurrentStatus2, statusText2);
			row.setTextViewText(R.id.tvMessage2, messageText2);

			// The destination uses the same 10/9 truncation, and its view is hidden when empty.
			String dest = TextUtils.isEmpty(route.destName) ? "" : route.destName;
			if (!TextUtils.isEmpty(dest)) {
				if (dest.length() > 10) {
					dest = dest.substring(0, maxNameLength) + "..";
				}
				row.setTextViewText(R.id.tvRouteDestName, dest);
			} else {
				row.setTextViewText(R.id.tvRouteDestName, "");
			}
			if (TextUtils.isEmpty(dest)) {
				row.setViewVisibility(R.id.tvRouteDestName, View.GONE);
			} else {
				row.setViewVisibility(R.id.tvRouteDestName, View.VISIBLE);
			}
			// These four views are hidden for every row. Only the default sourceType branch below
			// can show the start and end names again.
			row.setViewVisibility(R.id.tvNextStationName,    View.GONE);
			row.setViewVisibility(R.id.tvStartLastStationName, View.GONE);
			row.setViewVisibility(R.id.tvInterval,           View.GONE);
			row.setViewVisibility(R.id.tvDrivingTime,        View.GONE);

			switch (route.sourceType) {
				case "001":
				case "002":
				case "003":
					break;
				default:
					// Example: start "Terminal" and end "Beach" give "Terminal ~ Beach", and with
					// only the end it is "~ Beach". If both are empty, the text is cleared and the
					// view stays hidden.
					String locationInfo       = TextUtils.isEmpty(route.startStationName) ? "" : route.startStationName + " ";
					String lastLocationInfo   = TextUtils.isEmpty(route.endStationName) ? "" : "~ " + route.endStationName;
					String locationLastLocation = locationInfo + lastLocationInfo;
					if (TextUtils.isEmpty(locationInfo) && TextUtils.isEmpty(lastLocationInfo)) {
						row.setTextViewText(R.id.tvStartLastStationName, "");
					} else {
						row.setTextViewText(R.id.tvStartLastStationName, locationLastLocation);
						row.setViewVisibility(R.id.tvStartLastStationName, View.VISIBLE);
					}
					break;
			}

			// Only an OK status is drawn in black; any other status, including empty, is gray.
			row.setInt(R.id.tvCurrentStatus1, "setTextColor",
					"OK".equals(status1) ? ContextCompat.getColor(context, R.color.black) : ContextCompat.getColor(context, R.color.textGray));
			row.setInt(R.id.tvCurrentStatus2, "setTextColor",
					"OK".equals(status2) ? ContextCompat.getColor(context, R.color.black) : ContextCompat.getColor(context, R.color.textGray));

			// The second arrival row is shown only where the service provides one
			switch (route.sourceType) {
				case "001":
					// For 001, both statuses "EMPTY" hide the second slot, while status1 "OK" or
					// two different statuses show it.
					if ("OK".equals(status1) || !status1.equals(status2)) {
						row.setViewVisibility(R.id.LLInfo02, View.VISIBLE);
					} else {
						row.setViewVisibility(R.id.LLInfo02, View.GONE);
					}
					break;
				case "002":
					// For 002 the slot is hidden only when both statuses are null or empty.
					if (TextUtils.isEmpty(status1) && TextUtils.isEmpty(status2)) {
						row.setViewVisibility(R.id.LLInfo02, View.GONE);
					} else {
						row.setViewVisibility(R.id.LLInfo02, View.VISIBLE);
					}
					break;
				default:
					row.setViewVisibility(R.id.LLInfo02, View.GONE);
					break;
			}

			// The route must be Parcelable to go in the bundle. The host merges this fill-in
			// intent into the list template set in onPostExecute, so a tap on RLBody broadcasts
			// that action with this route and widget id.
			Bundle itemExtras = new Bundle();
			itemExtras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			itemExtras.putParcelable("VO", route);

			Intent fillInIntent = new Intent();
			fillInIntent.putExtra("bundle", itemExtras);
			row.setOnClickFillInIntent(R.id.RLBody, fillInIntent);

			return row;
		}
		return null;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host show its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int i) {
		// Ids are row positions, so a new list of the same size reuses the same ids.
		return i;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Background task for fetching route arrival data.
	 */
	public class RouteLoadTask extends BackgroundTask {

		/**
		 * Set only in doInBackground's catch. A non-null value makes onPostExecute store a null
		 * list.
		 */
		public Exception loadError;

		@Override
		public Object doInBackground(Object[] params) {
			ArrayList<RouteInfo> result;
			// Progress "1" shows the spinner and loading text before any loading starts.
			publishProgress(new String[]{"1"});
			try {
				// The saved station for this widget is stored under "widget_pref_" plus the widget
				// id. A missing entry is reported as an ApiException.
				RouteInfo route = (RouteInfo) PrefStore.load(
						StationWidgetFactory.this.context,
						"widget_pref_" + StationWidgetFactory.this.widgetId);
				if (route == null) {
					throw new ApiException("1100");
				}
				// Codes 001–003 yield an empty list, which ends as progress "4" (no arrivals). A
				// null sourceType throws here and falls into the catch with the generic message.
				switch (route.sourceType) {
					// These services are not loaded by this widget
					case "001":
					case "002":
					case "003":
						result = new ArrayList<>();
						break;
					default:
						result = BusRouteLoader.fetchArrivalInfos(
								StationWidgetFactory.this.context,
								route.stationId, route.regionCode, route.stationNumber);
						break;
				}

				// Choosing "4" or "2" here decides whether the message view stays visible above
				// the list.
				if (result.size() == 0) {
					publishProgress(new String[]{"4"});
				} else {
					publishProgress(new String[]{"2"});
				}
			} catch (Exception e) {
				this.loadError = e;
				e.printStackTrace();
				// An empty list is still returned, but onPostExecute stores null instead because
				// loadError is set.
				result = new ArrayList<>();
				String str = StationWidgetFactory.this.context.getString(R.string.msg_data_try_again_later);
				// ApiException messages are mapped through formatErrorMessage; every other failure
				// shows the generic try-again text.
				publishProgress(new String[]{"3", e instanceof ApiException
						? StringUtils.formatErrorMessage(e.getMessage())
						: str});
			}
			return result;
		}

		@Override
		public void onPostExecute(Object result) {
			// Both paths of doInBackground return an ArrayList, so this unchecked cast holds.
			ArrayList<RouteInfo> resultList = (ArrayList<RouteInfo>) result;
			// The flag must be set before notifyAppWidgetViewDataChanged below, because that call
			// makes the host call onDataSetChanged again.
			StationWidgetFactory.this.skipNextDataSetChange = true;
			StationWidgetFactory.this.routes = loadError != null ? null : resultList;
			Context context = StationWidgetFactory.this.context;

			// When getCount is 0, the host shows tvMessage in place of the list, which is how the
			// error and no-arrival texts appear.
			StationWidgetFactory.this.remoteViews.setEmptyView(R.id.list, R.id.tvMessage);

			Intent serviceIntent = new Intent(context, WidgetStationThreeService.class);
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, StationWidgetFactory.this.widgetId);
			// Intent equality ignores extras, so putting the intent's own URI in its data keeps
			// the adapter intents of different widgets distinct.
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
			StationWidgetFactory.this.remoteViews.setRemoteAdapter(R.id.list, serviceIntent);

			Intent itemClickIntent = new Intent(context, WidgetStationThree.class);
			itemClickIntent.setAction("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_LIST3");
			itemClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, StationWidgetFactory.this.widgetId);
			// Request code widgetId with FLAG_UPDATE_CURRENT gives each widget its own
			// PendingIntent. FLAG_MUTABLE lets the host merge each row's fill-in intent into this
			// template.
			StationWidgetFactory.this.remoteViews.setPendingIntentTemplate(R.id.list,
					PendingIntent.getBroadcast(context, StationWidgetFactory.this.widgetId, itemClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

			Intent reloadIntent = new Intent(context, WidgetStationThree.class);
			reloadIntent.setAction("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_RELOAD3");
			reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, StationWidgetFactory.this.widgetId);
			// The reload and start intents share that request code but differ by action, so they
			// stay separate PendingIntents.
			StationWidgetFactory.this.remoteViews.setOnClickPendingIntent(R.id.ibReRoad,
					PendingIntent.getBroadcast(context, StationWidgetFactory.this.widgetId, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

			Intent startAppIntent = new Intent(context, WidgetStationThree.class);
			startAppIntent.setAction("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_START3");
			startAppIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, StationWidgetFactory.this.widgetId);
			StationWidgetFactory.this.remoteViews.setOnClickPendingIntent(R.id.tvStationTitle,
					PendingIntent.getBroadcast(context, StationWidgetFactory.this.widgetId, startAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

			// The station is read again here to style the header. If it is gone, the widget shows
			// the error text instead.
			RouteInfo route = (RouteInfo) PrefStore.load(context, "widget_pref_" + StationWidgetFactory.this.widgetId);
			if (route != null) {
				// "#00ffffff" has alpha 00, so a missing or invalid color leaves the background
				// transparent.
				int bgColor         = AppUtils.isValidColor(route.titleColor) ? Color.parseColor(route.titleColor) : Color.parseColor("#00ffffff");
				int listBgColor     = AppUtils.isValidColor(route.contentColor) ? Color.parseColor(route.contentColor) : Color.parseColor("#00ffffff");
				StationWidgetFactory.this.remoteViews.setInt(R.id.ibReRoad,      "setBackgroundColor", bgColor);
				StationWidgetFactory.this.remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor", bgColor);
				StationWidgetFactory.this.remoteViews.setInt(R.id.list,           "setBackgroundColor", listBgColor);
				String stationName = TextUtils.isEmpty(route.stationName) ? "" : route.stationName;
				String typeName    = AppUtils.getServiceName(route.sourceType);
				String stationNumber = TextUtils.isEmpty(route.stationNumber) ? "" : route.stationNumber;
				// Example: station "City Hall", service name "S" and number "1234" give "City
				// Hall[S1234]".
				String title       = stationName + "[" + typeName + stationNumber + "]";
				StationWidgetFactory.this.remoteViews.setTextViewText(R.id.tvStationTitle, title);
			} else {
				StationWidgetFactory.this.remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
				StationWidgetFactory.this.remoteViews.setTextViewText(R.id.tvMessage, StationWidgetFactory.this.context.getString(R.string.widget_error));
			}

			// widgetId stays INVALID_APPWIDGET_ID when the intent lacks the id
			// extra; no list refresh is requested then.
			if (StationWidgetFactory.this.widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				StationWidgetFactory.this.appWidgetManager.notifyAppWidgetViewDataChanged(StationWidgetFactory.this.widgetId, R.id.list);
				StationWidgetFactory.this.appWidgetManager.updateAppWidget(StationWidgetFactory.this.widgetId, StationWidgetFactory.this.remoteViews);
			}
		}

		// Progress codes: "1" loading, "2" loaded, "3" error with message, "4" no arrivals
		@Override
		public void onProgressUpdate(Object[] params) {
			// Every publishProgress call passes a String array, so the cast holds. values[1] is
			// read only for code "3", the only code that supplies it.
			String[] values = (String[]) params;
			String msgType = values[0];
			switch (msgType) {
				case "1":
					StationWidgetFactory.this.remoteViews.setViewVisibility(R.id.pbLoading, View.VISIBLE);
					StationWidgetFactory.this.remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
					StationWidgetFactory.this.remoteViews.setTextViewText(R.id.tvMessage, StationWidgetFactory.this.context.getString(R.string.msg_dataing));
					break;
				case "2":
					StationWidgetFactory.this.remoteViews.setViewVisibility(R.id.pbLoading, View.GONE);
					StationWidgetFactory.this.remoteViews.setViewVisibility(R.id.tvMessage, View.GONE);
					StationWidgetFactory.this.remoteViews.setTextViewText(R.id.tvMessage, "");
					break;
				case "3":
					StationWidgetFactory.this.remoteViews.setViewVisibility(R.id.pbLoading, View.GONE);
					StationWidgetFactory.this.remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
					StationWidgetFactory.this.remoteViews.setTextViewText(R.id.tvMessage, values[1]);
					break;
				case "4":
					StationWidgetFactory.this.remoteViews.setViewVisibility(R.id.pbLoading, View.GONE);
					StationWidgetFactory.this.remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
					StationWidgetFactory.this.remoteViews.setTextViewText(R.id.tvMessage, StationWidgetFactory.this.context.getString(R.string.msg_station_route_no_arrval));
					break;
			}
			// The whole widget frame is pushed after every code, so the spinner and messages show
			// while the load is still running.
			StationWidgetFactory.this.appWidgetManager.updateAppWidget(StationWidgetFactory.this.widgetId, StationWidgetFactory.this.remoteViews);
		}

		@Override
		public void onPreExecute() {
			// Do nothing
		}

		@Override
		public void onCancelled() {
			// Cancellation reports code "3" with an empty message, which hides the spinner and
			// blanks tvMessage.
			publishProgress(new String[]{"3", ""});
		}
	}
}
