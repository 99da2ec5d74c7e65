/*
 * Runs the station widget that lists rows supplied through WidgetStationThreeService. updateWidget
 * wires the list adapter, a row click template, and broadcasts for the reload button and the
 * station title. It then styles and titles the widget from the RouteInfo stored as "widget_pref_"
 * plus the widget id, or shows an error when none exists. onReceive handles those broadcasts: it
 * refreshes the rows, opens RouteRealMain for a row or StationReal for the title, and clears the
 * stored entry on deletion. onUpdate redraws each id it is given.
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
 * 정류장 위젯.
 *
 */
public class WidgetStationThree extends AppWidgetProvider {
	
	/**
	 * 위젯 업데이트.
	 */
	public void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId){
		
		// The view tree is rebuilt in full each time and pushed to the host by updateAppWidget at
		// the end.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_three);
		
		// The host shows tvMessage whenever the adapter has no rows.
		remoteViews.setEmptyView(R.id.list, R.id.tvMessage);
		
		// The suffix 3 separates these actions from WidgetStationStackView's. The same literals
		// are repeated in onReceive and must match.
		final String LIST_ACTION = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_LIST3";
		final String RELOAD_ACTION = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_RELOAD3";
		final String START_ACTION = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_START3";
		// The list template must stay mutable (FLAG_MUTABLE) for row
		// fill-in extras to merge. FLAG_UPDATE_CURRENT overwrites the extras of an existing
		// pending intent.
		int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
		
		// Extras are ignored by Intent.filterEquals, so the intent's own URI becomes its data.
		// That keeps each widget id's adapter intent distinct for the host.
		Intent serviceIntent = new Intent(context, WidgetStationThreeService.class);
		serviceIntent.putExtra("appWidgetId", appWidgetId);
		serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
		remoteViews.setRemoteAdapter(R.id.list, serviceIntent);
		
		Intent listIntent = new Intent(context, WidgetStationThree.class);
		listIntent.setAction(LIST_ACTION);
		listIntent.putExtra("appWidgetId", appWidgetId);
		// Embedding the widget id in the data gives every widget a separate template
		// PendingIntent.
		listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// The widget id serves as request code for all three broadcasts here; their different
		// actions keep them from replacing one another.
		PendingIntent listPendingIntent = PendingIntent.getBroadcast(context, appWidgetId , listIntent, flag);
		remoteViews.setPendingIntentTemplate(R.id.list, listPendingIntent);

		// 데이터 갱신용 펜딩 인텐트 생성.
		Intent	reloadIntent = new Intent(context, WidgetStationThree.class);
		reloadIntent.setAction(RELOAD_ACTION);
		reloadIntent.putExtra("appWidgetId", appWidgetId);
		PendingIntent reloadPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, reloadIntent, flag);
		remoteViews.setOnClickPendingIntent(R.id.ibReRoad, reloadPendingIntent);
		
		// 정류장 정보 페이지 시작 인텐트.
		Intent startIntent = new Intent(context, WidgetStationThree.class);
		startIntent.setAction(START_ACTION);
		startIntent.putExtra("appWidgetId", appWidgetId);
		PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, startIntent, flag);
		
		// 정류장 이름 클릭이벤트 등록.
		remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, startPendingIntent);
		
		// 위젯정보.
		RouteInfo vo = (RouteInfo) PrefStore.load(context, "widget_pref_"+appWidgetId);
		
		if(vo != null){
			// An absent or invalid colour string becomes #00ffffff, which has zero alpha and is
			// fully transparent.
			int titleColor = AppUtils.isValidColor(vo.titleColor) ? Color.parseColor(vo.titleColor) : Color.parseColor("#00ffffff");
			int contentColor = AppUtils.isValidColor(vo.contentColor) ? Color.parseColor(vo.contentColor) : Color.parseColor("#00ffffff");
			remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", titleColor);
			remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor",titleColor);
			remoteViews.setInt(R.id.list, "setBackgroundColor", contentColor);
		
			// Example: name "Terminal" and note "(east)" produce "Terminal[" + formatted id +
			// "(east)]". An empty name leaves only the bracketed part.
			remoteViews.setTextViewText(R.id.tvStationTitle, (TextUtils.isEmpty(vo.stationName)?"":vo.stationName)+"["+AppUtils.formatId(vo.stationId)
					+(!TextUtils.isEmpty(vo.stationNote)?vo.stationNote:"") + "]");
		
		}else{
			// With nothing stored, the widget is left uncoloured and untitled, and the error text
			// is shown.
			remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
			remoteViews.setTextViewText(R.id.tvMessage, context.getString(R.string.widget_error));
		}
		
		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String LIST_ACTION = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_LIST3";
		final String RELOAD_ACTION = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_RELOAD3";
		final String START_ACTION = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_START3";
		
		final String APPWIDGET_DELETED = "android.appwidget.action.APPWIDGET_DELETED";
		final String APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
		final String APPWIDGET_UPDATE_OPTIONS = "android.appwidget.action.APPWIDGET_UPDATE_OPTIONS";
		
		// The deletion broadcast and this provider's own broadcasts put one id under
		// "appWidgetId". Other intents fall through to super.onReceive.
		int appWidgetId = intent.hasExtra("appWidgetId") ? intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID) : AppWidgetManager.INVALID_APPWIDGET_ID;
		String action = intent.getAction();
		
		// super.onReceive below already dispatches the update and options actions, so they are
		// kept out of this block.
		if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && !APPWIDGET_UPDATE.equals(action) && !APPWIDGET_UPDATE_OPTIONS.equals(action)){
			if(APPWIDGET_DELETED.equals(action)){
				// Clears this widget's stored settings; no other branch here removes them.
				PrefStore.remove(context, "widget_pref_"+appWidgetId);
				
			}else if (RELOAD_ACTION.equals(action)) {
				// 위젯매니저.
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
								
				// Only the list is refreshed: the host asks the factory for rows again, and the
				// rest of the layout stays as it is.
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list);
				
			}else if(LIST_ACTION.equals(action)){
				// The bundle arrives through the row's fill-in intent, merged with the list
				// template. Without it, the tap is ignored.
				if(intent.hasExtra("bundle")) {
					Bundle extras = intent.getBundleExtra("bundle");
					int widgetId = extras.getInt("appWidgetId", -1);

					RouteInfo vo = (RouteInfo) extras.getParcelable("VO");
					
					if(!AppUtils.isEmpty(vo)){
						// A row that lacks a route id shows a toast instead of opening
						// RouteRealMain.
						if(TextUtils.isEmpty(vo.routeId)){
							Toast.makeText(context, R.string.msg_route_info_no, Toast.LENGTH_SHORT).show();
						}else{
						
							Intent routeIntent = new Intent(context, RouteRealMain.class);
							
							routeIntent.setAction(Intent.ACTION_MAIN);
							// A receiver context needs NEW_TASK to start an activity. CLEAR_TOP
							// removes activities above an existing RouteRealMain.
							routeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							// This lookup uses the id from the template intent rather than the
							// bundle's copy.
							RouteInfo info = (RouteInfo) PrefStore.load(context, "widget_pref_"+appWidgetId);
									
							// If the settings are gone, the widget is redrawn into its error state
							// and nothing is launched.
							if(info == null){
								// 위젯매니저.
								AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
								
								updateWidget(context, appWidgetManager, appWidgetId);
								
							}else{
								// The row's data is sent on with this widget's stored settings
								// attached.
								vo.widgetInfo = info;
								
								routeIntent.putExtra("VO", (Parcelable) vo);
								context.startActivity(routeIntent);
							}
						}
						
					}
					
				}
				
			}else if(START_ACTION.equals(action)){
				// The same guard applies here: with no stored settings, StationReal is not opened
				// and the widget is redrawn.
				RouteInfo info = (RouteInfo) PrefStore.load(context, "widget_pref_"+appWidgetId);
				
				if(info == null){
					// 위젯매니저.
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					
					updateWidget(context, appWidgetManager, appWidgetId);
				}else{
				
					Intent startIntent = new Intent(context, StationReal.class);
					
					startIntent.setAction(Intent.ACTION_MAIN);
					startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
					// The stored settings themselves are what StationReal receives.
					startIntent.putExtra("VO", (Parcelable) info);
					
					context.startActivity(startIntent);
				}
			}
		}

		// Reached on every path, so the base class can still route update, options, enable,
		// disable and delete actions.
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
			// Each widget is redrawn separately, so missing settings affect only that widget.
			updateWidget(context, appWidgetManager, appWidgetId);
		}
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
