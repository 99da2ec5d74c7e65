/*
 * Checks the list widgets WidgetStationThree and WidgetStationStackView, whose rows come from a
 * RemoteViewsService factory. bind() stores the station under widget_pref_<id> for a fresh id, an
 * update broadcast draws the widget, and load() builds the service and calls the factory's
 * onCreate and then onDataSetChanged. The Host shadow takes the launcher's place: when the widget
 * code reports changed list data, the factory from the latest load() is asked again, so load()
 * must run before any reload. rows() and render() inflate the factory's RemoteViews under the
 * widget's list to read their texts.
 */
package com.bravitra.agplove53.y2014.gangneungbus.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.gangneungbus.R;
import com.bravitra.agplove53.y2014.gangneungbus.RouteRealMain;
import com.bravitra.agplove53.y2014.gangneungbus.StationReal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bis.BisServer;
import common.StringUtils;
import database.StopDatabase;
import model.RouteInfo;
import testing.Await;
import util.PrefStore;

/** The station widgets (Three: StationWidgetFactory, StackView: RouteListViewsFactory) against the BIS stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StationWidgetsTest.Host.class)
public class StationWidgetsTest {

    /** The launcher's side: a list whose data changed asks its factory again. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        /**
         * Static, and set by every load(), so only the most recently loaded factory hears a data
         * change.
         */
        static RemoteViewsService.RemoteViewsFactory factory;

        /** Any id: a test has one widget at a time. */
        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            // The widget and view ids are ignored; the one known factory reloads on the calling
            // thread.
            factory.onDataSetChanged();
        }
    }

    private final BisServer bis = BisServer.start();
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    /**
     * Incremented by bind(), so a test's widget ids run 1, 2, and so on within its instance.
     */
    private int lastId;

    @After
    public void stopServer() {
        bis.stop();
    }

    @Test
    public void threeListsTheStopsRoutes() throws Exception {
        listsTheStopsRoutes(WidgetStationThree.class, WidgetStationThreeService.class);
    }

    @Test
    public void stackViewListsTheStopsRoutes() throws Exception {
        listsTheStopsRoutes(WidgetStationStackView.class, WidgetStationStackViewService.class);
    }

    @Test
    public void twoThreeWidgetsEachListTheirOwnStop() {
        // the launcher binds the service once per Intent.filterEquals of a list's intent and gives every such list that factory
        Map<Intent.FilterComparison, RemoteViewsService.RemoteViewsFactory> bound = new HashMap<>();
        List<List<String>> lists = new ArrayList<>();
        for (String stop : List.of("강릉시청", "중앙시장")) {
            // A fresh id per stop, stored before the update so that the provider draws that stop.
            int id = bind(WidgetStationThree.class, StopDatabase.getInstance(context).getStations(stop).get(0));
            new WidgetStationThree().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
            Intent intent = listIntent(id);
            RemoteViewsService.RemoteViewsFactory factory = bound.computeIfAbsent(new Intent.FilterComparison(intent), key -> load(WidgetStationThreeService.class, intent));
            Await.until(() -> factory.getCount() > 0);
            // the list's intent as the factory sets it again is the same one
            assertTrue(intent.filterEquals(listIntent(id)));
            lists.add(rows(factory, shadowOf(manager).getViewFor(id)));
        }
        assertEquals(3, lists.get(0).size());
        // At 중앙시장 only 202 is listed, 3 stops away, arriving in 4 minutes.
        assertEquals(List.of("202 4분 3정류장 전 "), lists.get(1));
    }

    private Intent listIntent(int id) {
        // The service intent of the RemoteViewsAdapter behind the widget's list.
        return ((RemoteViewsAdapter) ((AdapterView<?>) shadowOf(manager).getViewFor(id).findViewById(R.id.list)).getAdapter()).getRemoteViewsServiceIntent();
    }

    @Test
    public void noSettingsOrNoRoutesShowTheirMessage() throws Exception {
        RouteInfo nowhere = new RouteInfo();
        nowhere.stationId = "999";
        nowhere.sourceType = "040";
        for (Class<? extends RemoteViewsService> service : List.of(WidgetStationThreeService.class, WidgetStationStackViewService.class)) {
            // A null station saves no record, so the factory finds no settings and shows error
            // 1100; stop 999 has no routes and shows the no-arrival text.
            showsMessage(service, null, StringUtils.formatErrorMessage("1100"));
            showsMessage(service, nowhere, context.getString(R.string.msg_station_route_no_arrval));
        }
    }

    @Test
    public void dataSaverOpensTheSettingsOnceAndSaysSo() {
        // Background data is restricted for the whole test, so each factory finds data saving on.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        for (Class<? extends RemoteViewsService> service : List.of(WidgetStationThreeService.class, WidgetStationStackViewService.class)) {
            int id = bind(service == WidgetStationThreeService.class ? WidgetStationThree.class : WidgetStationStackView.class,
                    StopDatabase.getInstance(context).getStations("강릉시청").get(0));
            load(service, id);
            // Advances the main looper's clock by one second so that delayed work posted by the
            // load runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, shadowOf(context).getNextStartedActivity().getAction());
            // Exactly one settings screen is opened per load, and the widget shows the data-saving
            // message.
            assertNull(shadowOf(context).getNextStartedActivity());
            assertEquals(context.getString(R.string.msg_data_saving_mode), text(shadowOf(manager).getViewFor(id), R.id.tvMessage));
        }
    }

    private void listsTheStopsRoutes(Class<? extends AppWidgetProvider> provider,
                                     Class<? extends RemoteViewsService> service) throws Exception {
        // configured as WidgetStationSetting does: the station record without a route, then an update
        RouteInfo station = StopDatabase.getInstance(context).getStations("강릉시청").get(0);
        station.titleColor = "#ff336699";
        station.contentColor = "#ffeeddcc";
        int id = bind(provider, station);
        provider.getDeclaredConstructor().newInstance().onReceive(context,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        View widget = shadowOf(manager).getViewFor(id);
        // Before the factory loads, the title shows the stored record's stop; after the load it
        // shows the text the server sends.
        assertTitle(widget, "강릉시청[103]");

        RemoteViewsService.RemoteViewsFactory factory = load(service, id);
        Await.until(() -> factory.getCount() > 0);
        assertTitle(widget, "강릉시청[강릉 10103]");
        // 300's bus is 1 stop (1.5 min) away, 202's 2 stops (3 min); 500 has none and starts at 13:20
        String waiting = "[ " + context.getString(R.string.msg_start_station) + " ] " + context.getString(R.string.msg_route_start_stand_by);
        // Route 500 has no arrival or position, so its row holds only the waiting status.
        assertEquals(List.of("300 1분 1정류장 전 ", "202 3분 2정류장 전 ", "500  " + waiting), rows(factory, widget));

        // a row tap: the row's fill-in merged into the list's template reaches the provider
        AdapterView list = widget.findViewById(R.id.list);
        // Row 1 is 202; the adapter returns it so that the item click runs through the list's
        // click template and the row's fill-in.
        View row = render(factory.getViewAt(1), list);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return 1; }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convert, ViewGroup parent) { return row; }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 480);
        list.performItemClick(row, 0, 0);
        RouteInfo route = started(RouteRealMain.class);
        // The merged intent reaches the provider, which opens RouteRealMain for route 1001 with
        // the stop in widgetInfo.
        assertEquals("1001|103", route.routeId + "|" + route.widgetInfo.stationId);

        // reload asks for the list again and shows where the buses are now
        bis.moveBus("강원70자1001", "102");
        // The reload button makes the widget report changed data, which Host turns into another
        // onDataSetChanged.
        widget.findViewById(R.id.ibReRoad).performClick();
        Await.until(() -> factory.getCount() > 0);
        assertTrue(rows(factory, widget).contains("202 1분 1정류장 전 "));

        // A tap on the title opens the stop's own screen.
        widget.findViewById(R.id.tvStationTitle).performClick();
        assertEquals("103", started(StationReal.class).stationId);
    }

    private void showsMessage(Class<? extends RemoteViewsService> service, RouteInfo station, String message) throws Exception {
        int id = bind(service == WidgetStationThreeService.class ? WidgetStationThree.class : WidgetStationStackView.class, station);
        load(service, id);
        // The loading spinner must be gone and the message must not be empty; before the first
        // push getViewFor returns null, hence the first check.
        Await.until(() -> shadowOf(manager).getViewFor(id) != null
                && shadowOf(manager).getViewFor(id).findViewById(R.id.pbLoading).getVisibility() == View.GONE
                && !text(shadowOf(manager).getViewFor(id), R.id.tvMessage).isEmpty());
        assertEquals(message, text(shadowOf(manager).getViewFor(id), R.id.tvMessage));
    }

    private int bind(Class<? extends AppWidgetProvider> provider, RouteInfo station) {
        int id = ++lastId;
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(context, provider));
        // A null station stores nothing, which is how the missing-settings case is made.
        if (station != null) {
            PrefStore.save(context, station, "widget_pref_" + id);
        }
        return id;
    }

    /** The factory as the service makes it for the widget's list, asked for its data. */
    private RemoteViewsService.RemoteViewsFactory load(Class<? extends RemoteViewsService> service, int id) {
        return load(service, new Intent(context, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    private RemoteViewsService.RemoteViewsFactory load(Class<? extends RemoteViewsService> service, Intent intent) {
        // The service is created through its lifecycle and asked for a factory with the same
        // intent a launcher would pass.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
        Host.factory = factory;
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /** Each row as "number arrival stops-to-go status". */
    private List<String> rows(RemoteViewsService.RemoteViewsFactory factory, View widget) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            View row = render(factory.getViewAt(i), widget.findViewById(R.id.list));
            // For a position such as "[ 홈플러스 | 1정류장 전 ]" the regex removes everything up to the
            // last "| " and the replace drops " ]", leaving "1정류장 전".
            rows.add(text(row, R.id.tvRouteNumber) + text(row, R.id.tvCurrentArrivalTime1) + " "
                    + text(row, R.id.tvCurrentPosition1).replaceAll(".*\\| ", "").replace(" ]", "") + " " + text(row, R.id.tvCurrentStatus1));
        }
        return rows;
    }

    private View render(RemoteViews row, View list) {
        // Marked as a collection child as a launcher marks list rows, so the row's fill-in intent
        // is kept.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return row.apply(context, (ViewGroup) list);
    }

    private void assertTitle(View widget, String title) {
        assertEquals(title, text(widget, R.id.tvStationTitle));
        assertEquals(Color.parseColor("#ff336699"), ((ColorDrawable) widget.findViewById(R.id.tvStationTitle).getBackground()).getColor());
        assertEquals(Color.parseColor("#ffeeddcc"), ((ColorDrawable) widget.findViewById(R.id.list).getBackground()).getColor());
    }

    private RouteInfo started(Class<?> activity) {
        // Drains posted work first, since the start may be posted rather than run at once.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(context).getNextStartedActivity();
        // With nothing started, the check compares against null and fails before the null intent
        // is used.
        assertEquals(activity.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent.getParcelableExtra("VO");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
