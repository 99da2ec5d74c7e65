/*
 * Draws the favourites widget and handles its taps. updateWidget builds the RemoteViews: a list
 * backed by WidgetBookMarkService, three broadcast PendingIntents that come back to this provider,
 * and the header and list colors stored under "widget_pref_" plus the widget id. onReceive then
 * routes by action: a row tap opens RouteRealMain with that row's route, the reload button makes
 * the list factory read the favourites again, and the title opens MainActivity. Deleting a widget
 * removes its stored record.
 */
package com.bravitra.agplove53.y2014.gangneungbus.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.RemoteViews;

import com.bravitra.agplove53.y2014.gangneungbus.MainActivity;
import com.bravitra.agplove53.y2014.gangneungbus.R;
import com.bravitra.agplove53.y2014.gangneungbus.RouteRealMain;

import util.AppUtils;
import util.PrefStore;

import model.RouteInfo;

/**
 * Favourites widget: the routes saved as favourites, each row opening that route's screen.
 * WidgetStationSettingColor draws it when it is added; onUpdate draws the same views.
 */
public class WidgetBookMark extends AppWidgetProvider {

    // 목록 선택
    public static final String ACTION_LIST5 = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_LIST5";
    // 새로 고침
    public static final String ACTION_RELOAD5 = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_RELOAD5";
    // 앱 시작
    public static final String ACTION_START5 = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_START5";

    /**
     * Each call rebuilds the whole view tree and replaces what the host shows, so any setting left
     * out here is lost on the next update.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_bookmark);
        // The list shows tvMessage in place of rows whenever the factory reports zero favourites.
        remoteViews.setEmptyView(R.id.list, R.id.tvMessage);

        Intent serviceIntent = new Intent(context, WidgetBookMarkService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        remoteViews.setRemoteAdapter(R.id.list, serviceIntent);

        // FLAG_MUTABLE lets the list template take each row's fill-in extras; FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing PendingIntent with the same action and request code.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

        // Rows fill in this template with their route.
        remoteViews.setPendingIntentTemplate(R.id.list, actionIntent(context, appWidgetId, ACTION_LIST5, flags));
        remoteViews.setOnClickPendingIntent(R.id.ibReRoad, actionIntent(context, appWidgetId, ACTION_RELOAD5, flags));
        remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, actionIntent(context, appWidgetId, ACTION_START5, flags));

        // The colors chosen in WidgetStationSettingColor; transparent until one is saved.
        RouteInfo vo = (RouteInfo) PrefStore.load(context, "widget_pref_" + appWidgetId);
        // With no record stored, no color calls are made and the layout's own backgrounds stay. An
        // invalid stored string gets the transparent constant instead of reaching
        // Color.parseColor, which throws on malformed input.
        if (vo != null) {
            int titleColor = AppUtils.isValidColor(vo.titleColor) ? Color.parseColor(vo.titleColor) : Color.parseColor("#00ffffff");
            int contentColor = AppUtils.isValidColor(vo.contentColor) ? Color.parseColor(vo.contentColor) : Color.parseColor("#00ffffff");
            remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor", titleColor);
            // The title color also paints the reload button, so the header reads as one band.
            remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", titleColor);
            remoteViews.setInt(R.id.list, "setBackgroundColor", contentColor);
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * An explicit intent back to this provider, carrying the widget id, so onReceive below gets
     * the id whatever the action.
     */
    public PendingIntent actionIntent(Context context, int appWidgetId, String action, int flags) {
        Intent intent = new Intent(context, WidgetBookMark.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The request code is the widget id; the three intents differ by action.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, flags);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the reload branch uses the id; a missing extra yields INVALID_APPWIDGET_ID.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        String action = intent.getAction();

        if (ACTION_LIST5.equals(action)) {
            // The row's route arrives inside the "bundle" extra.
            Bundle extras = intent.getBundleExtra("bundle");

            Intent routeIntent = new Intent(context, RouteRealMain.class);
            routeIntent.setAction(Intent.ACTION_MAIN);
            // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP
            // finishes any activities above an existing RouteRealMain in that task.
            routeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // VO is the route record that BookMarkFactory put in the row's fill-in,
            // favorite.parent.
            routeIntent.putExtra("VO", (Parcelable) extras.getParcelable("VO"));
            context.startActivity(routeIntent);
        }
        else if (ACTION_RELOAD5.equals(action)) {
            // The factory reads the favourites again.
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.list);
        }
        else if (ACTION_START5.equals(action)) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setAction(Intent.ACTION_MAIN);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainIntent);
        }

        // Passing every intent on lets AppWidgetProvider turn the system's update and deleted
        // broadcasts into onUpdate and onDeleted; the three custom actions match none of them.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Drops each removed widget's record so the preferences keep no entry for an id that is
        // gone.
        for (int appWidgetId : appWidgetIds) {
            PrefStore.remove(context, "widget_pref_" + appWidgetId);
        }
    }
}
