package com.bravitra.agplove53.y2014.gangneungbus.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.gangneungbus.R;
import com.bravitra.agplove53.y2014.gangneungbus.RouteRealMain;

import database.RouteDatabase;
import database.StopDatabase;
import model.RouteInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourites widget: configured by the colour screen, rows from RouteDatabase, a row opens the route. */
@RunWith(RobolectricTestRunner.class)
public class WidgetBookMarkTest {

    final Application app = RuntimeEnvironment.getApplication();

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsFavouritesAndARowOpensTheRoute() throws Exception {
        // a favourite as RouteRealMain saves it
        RouteInfo route = StopDatabase.getInstance(app).findRoute("040", "1001", "");
        RouteInfo favorite = new RouteInfo();
        favorite.region = route.region;
        favorite.parent = route;
        RouteDatabase.getInstance(app).insert("routeId", route.routeId + route.routeIdSub, "출근길", favorite, false);

        WidgetStationTest.only(WidgetBookMark.class);
        WidgetStationTest.bind(9, WidgetBookMark.class);
        Intent start = new Intent(app, WidgetStationSettingColor.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9);
        Activity color = Robolectric.buildActivity(WidgetStationSettingColor.class, start).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(color).getResultCode());
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(9);
        assertEquals(app.getString(R.string.widget_bookmark_title), text(widget, R.id.tvStationTitle));

        Intent service = new Intent(app, WidgetBookMarkService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetBookMarkService.class).onGetViewFactory(service);
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(1, rows.getCount());
        ListView list = widget.findViewById(R.id.list);
        // the launcher's list marks each row as a collection item (RemoteViews.addFlags is hidden)
        RemoteViews rowViews = rows.getViewAt(0);
        RemoteViews.class.getMethod("addFlags", int.class).invoke(rowViews, 2);
        View row = rowViews.apply(app, list);
        assertEquals("202 출근길", text(row, R.id.tvRouteNumber) + " " + text(row, R.id.tvTitle));

        // the launcher's list shows the row in an item of its own; a tap fills the row's intent
        // into the list's template
        FrameLayout item = new FrameLayout(app);
        item.addView(row);
        list.setAdapter(new ArrayAdapter<String>(app, 0, new String[]{""}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return item;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RouteRealMain.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", ((RouteInfo) opened.getParcelableExtra("VO")).routeId);
    }
}
