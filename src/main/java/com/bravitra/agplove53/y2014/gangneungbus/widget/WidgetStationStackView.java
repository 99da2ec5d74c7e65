/*
 * Drives a home-screen widget whose list is filled by WidgetStationStackViewService for a station
 * saved per widget. updateWidget builds the RemoteViews: it binds the list adapter, a click
 * template for rows, and broadcasts for the reload button and the station title. It then colours
 * and titles the widget from the RouteInfo saved under "widget_pref_" plus the widget id. Those
 * broadcasts return to onReceive, which refreshes the list, opens RouteRealMain for a tapped row
 * or StationReal for the title, or removes the saved entry when the widget is deleted. onUpdate
 * calls updateWidget for every id the system passes.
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
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.gangneungbus.R;
import com.bravitra.agplove53.y2014.gangneungbus.RouteRealMain;
import com.bravitra.agplove53.y2014.gangneungbus.StationReal;

import util.AppUtils;
import util.PrefStore;
import model.RouteInfo;

/**
 * 
 * 정류장 스택뷰 위젯.
 *
 */
public class WidgetStationStackView extends AppWidgetProvider {
	
	/**
	 * 위젯 업데이트.
	 */
	public void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId){
		
		// Every call rebuilds the whole view tree, and updateAppWidget at the end replaces what
		// the host shows for this id.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_stackview);
		
		// When the adapter yields no rows, the host shows tvMessage in place of the list.
		remoteViews.setEmptyView(R.id.list, R.id.tvMessage);
		
		// The trailing 4 keeps these actions apart from the ones WidgetStationThree uses.
		// onReceive compares against the same literals, so both places must change together.
		final String LIST_ACTION = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_LIST4";
		final String RELOAD_ACTION = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_RELOAD4";
		final String START_ACTION = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_START4";
		// The list template must stay mutable (FLAG_MUTABLE) so
		// row fill-in extras can be merged in. FLAG_UPDATE_CURRENT replaces the extras of a
		// pending intent that already exists.
		int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
		
		// Intent.filterEquals ignores extras, so the intent is turned into a URI and set as its
		// data. That makes the adapter intent differ per widget id, so the host does not hand one
		// widget's factory to another.
		Intent serviceIntent = new Intent(context, WidgetStationStackViewService.class);
		serviceIntent.putExtra("appWidgetId", appWidgetId);
		serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
		remoteViews.setRemoteAdapter(R.id.list, serviceIntent);
		
		Intent listIntent = new Intent(context, WidgetStationStackView.class);
		listIntent.setAction(LIST_ACTION);
		listIntent.putExtra("appWidgetId", appWidgetId);
		// The data URI embeds the widget id, as for the service intent, so each widget gets its
		// own template PendingIntent.
		listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// The request code is the widget id. The three broadcasts built here share it but differ
		// by action, so they stay separate PendingIntents.
		PendingIntent listPendingIntent = PendingIntent.getBroadcast(context, appWidgetId ,  listIntent, flag);
		remoteViews.setPendingIntentTemplate(R.id.list, listPendingIntent);

		// 데이터 갱신용 펜딩 인텐트 생성.
		Intent	reloadIntent = new Intent(context, WidgetStationStackView.class);
		reloadIntent.setAction(RELOAD_ACTION);
		reloadIntent.putExtra("appWidgetId", appWidgetId);
		PendingIntent reloadPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, reloadIntent, flag);
		remoteViews.setOnClickPendingIntent(R.id.ibReRoad, reloadPendingIntent);
		
		// 정류장 정보 페이지 시작 인텐트.
		Intent startIntent = new Intent(context, WidgetStationStackView.class);
		startIntent.setAction(START_ACTION);
		startIntent.putExtra("appWidgetId", appWidgetId);
		PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, startIntent, flag);
		
		// 정류장 이름 클릭이벤트 등록.
		remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, startPendingIntent);
		
		// 위젯정보.
		RouteInfo vo = (RouteInfo) PrefStore.load(context, "widget_pref_"+appWidgetId);
		
		if(vo != null){
			// A missing or invalid colour falls back to #00ffffff, whose 00 alpha makes it fully
			// transparent.
			int titleColor = AppUtils.isValidColor(vo.titleColor) ? Color.parseColor(vo.titleColor) : Color.parseColor("#00ffffff");
			int contentColor = AppUtils.isValidColor(vo.contentColor) ? Color.parseColor(vo.contentColor) : Color.parseColor("#00ffffff");
			remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", titleColor);
			remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor",titleColor);
			remoteViews.setInt(R.id.list, "setBackgroundColor", contentColor);
		
			// Example: stationName "Terminal" and stationNote "(east)" give "Terminal[" +
			// formatted id + "(east)]". An empty name leaves only the bracketed part.
			remoteViews.setTextViewText(R.id.tvStationTitle, (TextUtils.isEmpty(vo.stationName)?"":vo.stationName)+"["+AppUtils.formatId(vo.stationId)
					+(!TextUtils.isEmpty(vo.stationNote)?vo.stationNote:"") + "]");
		
		}else{
			// Without saved settings, no colours or title are set, and the error string is shown
			// instead.
			remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
			remoteViews.setTextViewText(R.id.tvMessage, context.getString(R.string.widget_error));
		}
		
		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String LIST_ACTION = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_LIST4";
		final String RELOAD_ACTION = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_RELOAD4";
		final String START_ACTION = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_START4";
			
		final String APPWIDGET_DELETED = "android.appwidget.action.APPWIDGET_DELETED";
		final String APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
		final String APPWIDGET_UPDATE_OPTIONS = "android.appwidget.action.APPWIDGET_UPDATE_OPTIONS";
		
		// Only the widget's own broadcasts and the deletion broadcast carry a single id under
		// "appWidgetId". Anything without it skips straight to super.onReceive.
		int appWidgetId = intent.hasExtra("appWidgetId") ? intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID) : AppWidgetManager.INVALID_APPWIDGET_ID;
		String action = intent.getAction();
		
		// Update and options broadcasts are skipped here because super.onReceive below routes them
		// to onUpdate and onAppWidgetOptionsChanged.
		if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && !APPWIDGET_UPDATE.equals(action) && !APPWIDGET_UPDATE_OPTIONS.equals(action)){
			if(APPWIDGET_DELETED.equals(action)){
				// Drops the settings stored for this id; no other branch in this class removes
				// them.
				PrefStore.remove(context, "widget_pref_"+appWidgetId);
				
			}else if (RELOAD_ACTION.equals(action)) {
				// 위젯매니저.
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
								
				// Asks the host to refetch the rows from the adapter's factory without rebuilding
				// the rest of the widget.
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list);
				
			}else if(LIST_ACTION.equals(action)){
				// The row's fill-in intent, merged into the list template, supplies this bundle. A
				// tap that brings no bundle does nothing.
				if(intent.hasExtra("bundle")) {
					Bundle extras = intent.getBundleExtra("bundle");
					int widgetId = extras.getInt("appWidgetId", -1);

					RouteInfo vo = (RouteInfo) extras.getParcelable("VO");
					
					if(!AppUtils.isEmpty(vo)){
						// A row without a route id cannot open the route screen, so a short toast
						// is shown instead.
						if(TextUtils.isEmpty(vo.routeId)){
							Toast.makeText(context, R.string.msg_route_info_no, Toast.LENGTH_SHORT).show();
						}else{
						
							Intent routeIntent = new Intent(context, RouteRealMain.class);
							
							routeIntent.setAction(Intent.ACTION_MAIN);
							// NEW_TASK is required to start an activity from a receiver context.
							// CLEAR_TOP drops activities above an existing RouteRealMain.
							routeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							// The settings are looked up with the id from the template intent, not
							// the one inside the bundle.
							RouteInfo info = (RouteInfo) PrefStore.load(context, "widget_pref_"+appWidgetId);
									
							// Missing settings make the widget redraw, which ends in the error
							// message, instead of launching.
							if(info == null){
								// 위젯매니저.
								AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
								
								updateWidget(context, appWidgetManager, appWidgetId);
								
							}else{
								// The tapped row's route data travels with this widget's saved
								// settings attached.
								vo.widgetInfo = info;
								
								routeIntent.putExtra("VO", (Parcelable) vo);
								context.startActivity(routeIntent);
							}
						}
						
					}
					
				}
				
			}else if(START_ACTION.equals(action)){
				
				// As with rows, a widget with no saved settings is redrawn rather than opening
				// StationReal.
				RouteInfo info = (RouteInfo) PrefStore.load(context, "widget_pref_"+appWidgetId);
				
				if(info == null){
					// 위젯매니저.
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					
					updateWidget(context, appWidgetManager, appWidgetId);
				}else{
				
					Intent startIntent = new Intent(context, StationReal.class);
					
					startIntent.setAction(Intent.ACTION_MAIN);
					startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
					// StationReal receives the saved settings themselves, not a row's data.
					startIntent.putExtra("VO", (Parcelable) info);
					
					context.startActivity(startIntent);
				}
			}
		}

		// This is always reached, so the base class still dispatches its update, options, enable,
		// disable and delete callbacks.
		super.onReceive(context, intent);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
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
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		final int N = appWidgetIds.length;
		
		for(int appWidgetId : appWidgetIds){
			// Each id is redrawn on its own, so one widget's missing settings affect only that
			// widget.
			updateWidget(context, appWidgetManager, appWidgetId);
		}
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
