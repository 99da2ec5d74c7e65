package com.bravitra.agplove53.y2014.gangneungbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import database.RouteDatabase;
import model.RouteInfo;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The row view at position, after a layout of the list. */
    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void longPressYesDeletesHistoryRow() {
        RouteDatabase database = RouteDatabase.getInstance(app);
        database.database.execSQL("insert into history (region, routeId, routeIdSub, routeNumber, regdate) values ('040', '100', '1', '100', datetime('now', 'localtime'))");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until(() -> activity.adapter.getItemCount() > 0);
        RouteInfo history = activity.adapter.routes.get(1);
        assertEquals("100", history.routeNumber);

        row(activity, 1).performLongClick();
        RouteRealMainTest.positive();
        assertEquals(0, DatabaseUtils.queryNumEntries(database.database, "history"));
        assertEquals(false, activity.adapter.routes.contains(history));
    }
}
