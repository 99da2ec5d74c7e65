/*
 * Lets the user choose title and content background colors for one widget and saves them as hex
 * strings into the RouteInfo stored under "widget_pref_" plus the widget id, which
 * WidgetStationOne reads back when it draws. When started for a widget whose provider class name
 * contains "WidgetBookMark", onCreate first stores an empty RouteInfo under that key. It then
 * wires the bookmark layout's list service, row, reload and header clicks, pushes that layout and
 * returns RESULT_OK with the widget id. Tapping either preview opens a color picker that updates
 * the matching field and preview; Save writes both colors and closes, and Init resets them.
 */
package com.bravitra.agplove53.y2014.gangneungbus.widget;

import colorpicker.ColorFormat;
import colorpicker.ColorHex;
import colorpicker.ColorListener;
import colorpicker.ColorPickerDialog;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import colormode.ColorMode;

import com.bravitra.agplove53.y2014.gangneungbus.R;

import base.BaseActivity;

import util.AppUtils;
import util.LocaleWrapper;
import util.PrefStore;

import model.RouteInfo;

public class WidgetStationSettingColor extends BaseActivity implements View.OnClickListener {

    public TextView titleView;
    public TextView contentView;
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Both colors start as 0x00FFFFFF, white with zero alpha, which is fully transparent; they are
     * not loaded from the stored settings, so the previews begin transparent each time.
     */
    public int titleColor = 0x00FFFFFF;
    public int contentColor = 0x00FFFFFF;

    @Override
    public void onBackPressed() {
        // Runs the dispatcher's back handling and then replaces the closing animation with the
        // app's own transition resources.
        getOnBackPressedDispatcher().onBackPressed();
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }
    
    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context with the saved language so that resources in this activity
        // resolve in that locale.
        final Context newBase = LocaleWrapper.wrap(base, AppUtils.getSavedLanguage(base));
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so that it is in effect when the layout is
        // inflated.
        AppUtils.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_station_setting_color);

        // AppWidgetManager와 RemoteViews를 받아와 위젯 업데이트 및 메시지 뿌린다.
        if (getIntent().hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            this.widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            // widget info
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            // The provider class name in this info decides whether the widget gets the bookmark
            // setup below.
            final AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(this.widgetId);
            final String providerName = appWidgetInfo.provider.getClassName();

            if (providerName.contains("WidgetBookMark")) {

                // Writes an empty RouteInfo so that an object exists under this key for Save to
                // load and change.
                PrefStore.save(this, new RouteInfo(), "widget_pref_" + this.widgetId);

                RemoteViews remoteViews;
                remoteViews = new RemoteViews(getPackageName(), R.layout.activity_widget_bookmark);
                // The message view is shown in place of the list when the adapter has no items.
                remoteViews.setEmptyView(R.id.list, R.id.tvMessage);

                Intent serviceIntent = new Intent(this, WidgetBookMarkService.class);
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
                // List rows come from WidgetBookMarkService, which receives the widget id as an
                // extra.
                remoteViews.setRemoteAdapter(R.id.list, serviceIntent);

                Intent listClick = new Intent(this, WidgetBookMark.class);
                listClick.setAction("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_LIST5");
                listClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);

                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

                PendingIntent listClickPendingIntent = PendingIntent.getBroadcast(this, this.widgetId, listClick,
                        flags);
                // Rows in a collection view cannot hold their own PendingIntent; a row click sends
                // this template broadcast, merged with any fill-in intent the row sets.
                remoteViews.setPendingIntentTemplate(R.id.list, listClickPendingIntent);


                Intent reloadIntent = new Intent(this, WidgetBookMark.class);
                reloadIntent.setAction("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_RELOAD5");
                reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
                // All three PendingIntents share the widget id as request code, but their actions
                // differ, so they stay separate.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, this.widgetId,
                        reloadIntent, flags);
                remoteViews.setOnClickPendingIntent(R.id.ibReRoad, pendingIntent);

                Intent headerClick = new Intent(this, WidgetBookMark.class);
                headerClick.setAction("com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_START5");
                headerClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);

                PendingIntent headerPendingIntent = PendingIntent.getBroadcast(this, this.widgetId,
                        headerClick, flags);
                remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, headerPendingIntent);

                appWidgetManager.updateAppWidget(this.widgetId, remoteViews);

                final Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
                // The widget host expects RESULT_OK with EXTRA_APPWIDGET_ID from a configuration
                // activity; this screen sets that result only on the bookmark path.
                setResult(RESULT_OK, resultValue);
            }
        }

        // 초기 데이터
        this.titleView = (TextView) findViewById(R.id.tvTitle);
        this.titleView.setOnClickListener(this);
        this.contentView = (TextView) findViewById(R.id.tvContent);
        this.contentView.setOnClickListener(this);

        this.titleView.setBackgroundColor(this.titleColor);
        this.contentView.setBackgroundColor(this.contentColor);

        // 버튼 컨트롤
        AppCompatButton btnSave = (AppCompatButton) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        AppCompatButton btnInit = (AppCompatButton) findViewById(R.id.btnInit);
        btnInit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.tvTitle:
            {
                ColorListener titleListener = new ColorListener(){

                    @Override
                    public void onColorSelected(int color) {
                        titleColor = color;
                        titleView.setBackgroundColor(color);
                    }
                };
                ColorPickerDialog dialog = new ColorPickerDialog();
                dialog.setArguments(ColorPickerDialog.newArguments(titleColor, ColorMode.ARGB, ColorFormat.HEX, true));
                // The listener only changes the field and the preview; nothing is stored until
                // Save is pressed.
                dialog.listener = titleListener;
                dialog.show(this.getSupportFragmentManager(), "tvTitleColorOMaticDialog");
            }
            break;

            case R.id.tvContent:
            {
                ColorListener contentListener = new ColorListener(){

                    @Override
                    public void onColorSelected(int color) {
                        contentColor = color;
                        contentView.setBackgroundColor(color);
                    }
                };
                ColorPickerDialog dialog = new ColorPickerDialog();
                dialog.setArguments(ColorPickerDialog.newArguments(contentColor, ColorMode.ARGB, ColorFormat.HEX, true));
                dialog.listener = contentListener;
                dialog.show(this.getSupportFragmentManager(), "tvContentColorOMaticDialog");
            }
            break;

            case R.id.btnSave:
            {
                // Loads, changes and saves the widget's stored RouteInfo, so only the two color
                // strings change and the other fields stay. The hex strings are what
                // WidgetStationOne checks with AppUtils.isValidColor and parses with
                // Color.parseColor. Nothing here redraws the widget; the new colors appear the
                // next time WidgetStationOne runs updateWidget.
                RouteInfo route = (RouteInfo) PrefStore.load(this, "widget_pref_" + this.widgetId);
                route.titleColor = ColorHex.format(this.titleColor, true);
                route.contentColor = ColorHex.format(this.contentColor, true);
                PrefStore.save(this, route, "widget_pref_" + this.widgetId);

                finish();
                // Uses the same closing transition as back navigation.
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
            }
            break;

            case R.id.btnInit:
            {
                // Init changes only the fields and previews; the stored colors change only when
                // Save is pressed afterwards.
                this.titleColor = 0x00FFFFFF;
                this.contentColor = 0x00FFFFFF;
                this.titleView.setBackgroundColor(this.titleColor);
                this.contentView.setBackgroundColor(this.contentColor);
            }
            break;
        }
    }
}
