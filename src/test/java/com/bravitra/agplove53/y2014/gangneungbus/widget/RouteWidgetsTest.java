/*
 * Takes the home-screen widgets through Robolectric's widget manager: bind() installs and binds a
 * provider, configure() walks the setting screens as a user adding a widget would, and send()
 * delivers a provider broadcast and then drains the main looper. The provider field set by bind()
 * is what send() and receiver() read, so bind() must come first. lifecycle() runs one sequence for
 * WidgetStationOne and WidgetStationTwo, whose action names differ only by a suffix. The other
 * tests cover colour picking, stored in PrefStore under widget_pref_<id>, and the bookmark
 * widget's list.
 */
package com.bravitra.agplove53.y2014.gangneungbus.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitra.agplove53.y2014.gangneungbus.ListStationRoute;
import com.bravitra.agplove53.y2014.gangneungbus.R;
import com.bravitra.agplove53.y2014.gangneungbus.RouteRealMain;
import com.bravitra.agplove53.y2014.gangneungbus.StationReal;
import com.bravitra.agplove53.y2014.gangneungbus.StationRealDialog;

import bis.BisServer;
import database.RouteDatabase;
import database.StopDatabase;
import java.util.List;
import model.RouteInfo;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowToast;
import testing.Await;
import util.PrefStore;

/** Widgets One and Two from their configuration on, their colours, and the favourites widget. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RouteWidgetsTest {

    /**
     * Prefix of the providers' own actions; lifecycle() appends RELOAD, ALARM or START and the
     * widget's suffix, giving for example ACTION_RELOAD1.
     */
    static final String ACTION = "com.bravitra.agplove53.y2014.gangneungbus.widget.ACTION_";

    final BisServer bis = BisServer.start();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's widget manager; getViewFor(id) gives the views last pushed to a widget
     * id, and every text and colour check reads them.
     */
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * The provider class of the latest bind(); send() addresses broadcasts to it and receiver()
     * looks it up.
     */
    Class<?> provider;

    @After
    public void stopServer() {
        bis.stop();
    }

    /** Binds a widget of the provider, the only one left to get broadcasts (Android sends an explicit one to it alone). */
    void bind(int id, Class<?> provider) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Receivers of other provider classes are unregistered, so a broadcast can only reach
            // the provider just bound.
            if (w.broadcastReceiver instanceof AppWidgetProvider && w.broadcastReceiver.getClass() != provider) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        // The provider is added as installed first, so that bindAppWidgetId can bind the id to it.
        widgets.addInstalledProvider(info);
        widgets.bindAppWidgetId(id, info.provider);
        this.provider = provider;
    }

    ShadowBroadcastReceiver receiver() {
        // Gives the shadow of the receiver registered for the current provider, or null when none
        // is registered.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver.getClass() == provider) {
                return shadowOf(w.broadcastReceiver);
            }
        }
        return null;
    }

    void send(String action, int id) {
        Intent intent = new Intent(action).setComponent(new ComponentName(app, provider));
        // An update names its widgets in an id array, while the providers' own actions and the
        // delete action carry a single id.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
        } else {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        }
        app.sendBroadcast(intent);
        // Idling the main looper runs onReceive and anything it posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    String text(int widgetId, int id) {
        return text(widgets.getViewFor(widgetId), id);
    }

    /** Adds the widget: station search, then a row of ListStationRoute; gives the colour screen's intent. */
    Intent configure(int id, int row) {
        Intent start = new Intent(app, WidgetStationSetting.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity setting = Robolectric.buildActivity(WidgetStationSetting.class, start).setup().get();
        ((EditText) setting.findViewById(R.id.etSearch)).setText("시청");
        ListView stations = setting.findViewById(R.id.lvStation);
        assertEquals(2, stations.getCount());
        shadowOf(stations).performItemClick(0);

        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(ListStationRoute.class.getName(), pick.intent.getComponent().getClassName());
        // The station tap starts the route picker for a result, in mode 2.
        assertEquals(2, pick.intent.getIntExtra("I_SCREEN_MODE", 0));
        // at 강릉시청 the list shows 300, 202 and 500
        ListStationRoute picker = Robolectric.buildActivity(ListStationRoute.class, pick.intent).setup().get();
        RecyclerView routes = picker.findViewById(R.id.rvBodyList);
        // With three routes the picker holds 5 items, route rows at 1 to 3, so row 2 picks 202
        // (routeId 1001) and row 3 picks 500.
        Await.until(() -> routes.getAdapter().getItemCount() == 5 && routes.findViewHolderForAdapterPosition(3) != null);
        routes.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The picker's result is handed back by hand, because Robolectric does not deliver it
        // between the two activities.
        shadowOf(setting).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The setting screen returns RESULT_OK with the widget id and then starts the colour
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertEquals(id, shadowOf(setting).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        Intent color = shadowOf(setting).getNextStartedActivity();
        assertEquals(WidgetStationSettingColor.class.getName(), color.getComponent().getClassName());
        // Cleared so that later started() calls see only activities started by widget broadcasts.
        shadowOf(app).clearNextStartedActivities();
        return color;
    }

    /**
     * Takes the next started activity and fails unless it is of the given class.
     */
    Intent started(Class<?> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    void lifecycle(Class<?> provider, String n) {
        bind(1, provider);
        // Row 2 makes widget 1 show 202 at 강릉시청, and the stored record keeps source type, stop and
        // route.
        configure(1, 2);
        RouteInfo stored = (RouteInfo) PrefStore.load(app, "widget_pref_1");
        assertEquals("103 040 1001", stored.stationId + " " + stored.sourceType + " " + stored.routeInfo.routeId);
        assertTrue(text(1, R.id.tvStationName).startsWith("강릉시청["));
        assertTrue(text(1, R.id.tvRouteNumber).startsWith("202 ["));
        // Before any reload the time field shows the msg_touch text instead of a time.
        assertEquals(app.getString(R.string.msg_touch), text(1, R.id.tvRouteTime));

        // 202's bus is at 강릉역, two stops before 강릉시청: 3 minutes
        send(ACTION + "RELOAD" + n, 1);
        ShadowBroadcastReceiver receiver = receiver();
        // The receiver has gone async, and its pending result's future is done only once the
        // loaded time is drawn, so the broadcast outlives onReceive until the load ends.
        assertTrue(receiver.wentAsync()); // the broadcast lasts until the load is shown
        Await.until(() -> "3분".equals(text(1, R.id.tvRouteTime)));
        assertTrue(shadowOf(receiver.getOriginalPendingResult()).getFuture().isDone());
        // Two stops before, shown as the count followed by msg_place_before.
        assertEquals("2" + app.getString(R.string.msg_place_before), text(1, R.id.tvRoutePlace));

        send(ACTION + "ALARM" + n, 1);
        // The dialog starts after an asynchronous load, so the test waits for it before taking the
        // intent.
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent alarm = started(StationRealDialog.class);
        assertEquals("ACTIVITY", alarm.getStringExtra("S_ALARM_CALL_CLASS"));
        assertEquals("1001", ((RouteInfo) alarm.getParcelableExtra("VO")).routeInfo.routeId);

        // 500 has no bus on the road
        bind(2, provider);
        // Widget 2 gets row 3, route 500, which has no bus on the road.
        configure(2, 3);
        send(ACTION + "ALARM" + n, 2);
        // With no bus, ALARM only updates the widget texts and shows a toast; no activity is
        // started.
        Await.until(() -> app.getString(R.string.msg_arrive_info).equals(text(2, R.id.tvRouteTime)));
        assertEquals(app.getString(R.string.msg_no_title), text(2, R.id.tvRoutePlace));
        assertEquals(app.getString(R.string.msg_station_route_no_alarm), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // START opens the stop's own screen, StationReal for 103.
        send(ACTION + "START" + n, 2);
        assertEquals("103", ((RouteInfo) started(StationReal.class).getParcelableExtra("VO")).stationId);

        // Deleting the widget drops its stored record, so the update that follows can only show
        // widget_error.
        send(AppWidgetManager.ACTION_APPWIDGET_DELETED, 2);
        assertNull(PrefStore.load(app, "widget_pref_2"));
        send(AppWidgetManager.ACTION_APPWIDGET_UPDATE, 2);
        assertEquals(app.getString(R.string.widget_error), text(2, R.id.tvMessage));
    }

    @Test
    public void widgetOneFromConfigurationToDelete() {
        lifecycle(WidgetStationOne.class, "1");
    }

    @Test
    public void widgetTwoFromConfigurationToDelete() {
        lifecycle(WidgetStationTwo.class, "2");
    }

    /** Taps a colour field, moves the A, R, G, B sliders and presses OK. */
    static void pick(WidgetStationSettingColor activity, int viewId, int... argb) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The colour dialog is taken to be the newest fragment on the screen.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
        // Inside the dialog's custom view the first child holds the sliders at child positions 2
        // to 5, one per channel.
        ViewGroup sliders = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        for (int i = 0; i < 4; i++) {
            ((SeekBar) sliders.getChildAt(2 + i)).setProgress(argb[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    int background(int id, int viewId) {
        return ((ColorDrawable) widgets.getViewFor(id).findViewById(viewId).getBackground()).getColor();
    }

    @Test
    public void pickedColorsAreSavedAndPaintedAndResetKeepsNone() {
        bind(5, WidgetStationOne.class);
        Intent colorScreen = configure(5, 2);
        WidgetStationSettingColor activity = Robolectric.buildActivity(WidgetStationSettingColor.class, colorScreen).setup().get();
        // Title colour 0x80, 0xFF, 0x00, 0x10 is saved as "#80FF0010" and is painted as the int
        // 0x80FF0010.
        pick(activity, R.id.tvTitle, 0x80, 0xFF, 0x00, 0x10);
        pick(activity, R.id.tvContent, 0xFF, 0x00, 0x40, 0xFF);
        activity.findViewById(R.id.btnSave).performClick();

        RouteInfo saved = (RouteInfo) PrefStore.load(app, "widget_pref_5");
        assertEquals("#80FF0010 #FF0040FF 1001", saved.titleColor + " " + saved.contentColor + " " + saved.routeInfo.routeId);
        send(AppWidgetManager.ACTION_APPWIDGET_UPDATE, 5);
        // After an update the title colour backs the station name, and the content colour backs
        // the route time.
        assertEquals(0x80FF0010, background(5, R.id.tvStationName));
        assertEquals(0xFF0040FF, background(5, R.id.tvRouteTime));

        activity = Robolectric.buildActivity(WidgetStationSettingColor.class, colorScreen).setup().get();
        // A title colour is picked, but the reset that follows overrides it: both colours are
        // saved as #00FFFFFF.
        pick(activity, R.id.tvTitle, 0xFF, 0x11, 0x22, 0x33);
        activity.findViewById(R.id.btnInit).performClick();
        activity.findViewById(R.id.btnSave).performClick();
        saved = (RouteInfo) PrefStore.load(app, "widget_pref_5");
        assertEquals("#00FFFFFF #00FFFFFF", saved.titleColor + " " + saved.contentColor);
    }

    @Test
    public void bookMarkListsFavouritesAndARowOpensTheRoute() {
        // a favourite as RouteRealMain saves it
        RouteInfo favorite = new RouteInfo();
        // The parent route record comes from StopDatabase and the favourite takes its region;
        // RouteDatabase stores it under routeId 1001 with the title 출근길.
        favorite.parent = StopDatabase.getInstance(app).findRoute("040", "1001", "");
        favorite.region = favorite.parent.region;
        RouteDatabase.getInstance(app).insert("routeId", "1001", "출근길", favorite, false);

        bind(9, WidgetBookMark.class);
        Intent start = new Intent(app, WidgetStationSettingColor.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9);
        // For the bookmark widget the colour screen finishes at once with RESULT_OK and draws the
        // widget's title, with no tap on anything.
        Activity color = Robolectric.buildActivity(WidgetStationSettingColor.class, start).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(color).getResultCode());
        assertEquals(app.getString(R.string.widget_bookmark_title), text(9, R.id.tvStationTitle));

        Intent service = new Intent(app, WidgetBookMarkService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9);
        // The service's factory is driven as a launcher would drive it: onCreate, then
        // onDataSetChanged, then reading the count and the rows.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetBookMarkService.class).onGetViewFactory(service);
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(1, rows.getCount());
        ListView list = widgets.getViewFor(9).findViewById(R.id.list);
        RemoteViews rowViews = rows.getViewAt(0);
        // The row is marked as a collection child before apply, so its click fill-in is set up as
        // it is for a list row.
        rowViews.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View row = rowViews.apply(app, list);
        assertEquals("202 출근길", text(row, R.id.tvRouteNumber) + " " + text(row, R.id.tvTitle));

        // a tap on the launcher's list fills the row's intent into the list's template
        list.setAdapter(new ArrayAdapter<String>(app, 0, new String[]{""}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The merged intent opens RouteRealMain for route 1001.
        assertEquals("1001", ((RouteInfo) started(RouteRealMain.class).getParcelableExtra("VO")).routeId);
    }
}
