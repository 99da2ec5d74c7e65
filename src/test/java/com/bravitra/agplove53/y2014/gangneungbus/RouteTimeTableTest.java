/*
 * Opens RouteTimeTable on route 1001 and reads its rows from the bound item views. The rows helper
 * waits until a load showing a given first down time has been bound, then joins the down and up
 * cells. Tests cover switching to Saturday, reloading by the fab and by the title button after the
 * list was emptied, a load interrupted by leaving the screen, and the error shown when the server
 * is stopped.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import bis.BisServer;
import common.StringUtils;
import testing.Await;

/** The timetable of route 1001 ("202") from the BIS stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RouteTimeTableTest {
    private final BisServer bis = BisServer.start();

    @After
    public void stopServer() {
        bis.stop();
    }

    static RouteTimeTable open() {
        return Robolectric.buildActivity(RouteTimeTable.class, RouteRealMainTest.vo()).setup().get();
    }

    /** "down|up" of each shown row, the header first, once the first row shows firstDown. */
    static String rows(RouteTimeTable activity, String firstDown) {
        // Matching the first row's down time tells a fresh load apart from the rows still shown
        // from an earlier day.
        Await.until(() -> activity.adapter.getItemCount() > 2 && firstDown.equals(activity.adapter.items.get(1).down)
                && activity.recyclerView.findViewHolderForAdapterPosition(activity.adapter.getItemCount() - 1) != null);
        StringBuilder text = new StringBuilder();
        // The last adapter item is left out, so only the header and the time rows are joined.
        for (int i = 0; i < activity.adapter.getItemCount() - 1; i++) {
            View row = activity.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            text.append(((TextView) row.findViewById(R.id.tvDown)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.tvUp)).getText()).append(';');
        }
        return text.toString();
    }

    @Test
    public void weekdayThenSaturday() {
        RouteTimeTable activity = open();
        // The header row comes first, then the three weekday rows.
        assertEquals("하행|상행;06:00|06:30;06:40|07:10\n저상버스;07:20|07:50;", rows(activity, "06:00"));
        activity.rbSaturday.performClick();
        assertEquals("하행|상행;06:30|07:00;07:30|08:00;", rows(activity, "06:30"));
    }

    @Test
    public void fabAndTitleButtonReload() {
        RouteTimeTable activity = open();
        rows(activity, "06:00");
        // Two failures defeat the loader's one retry, so the reload ends with an empty adapter.
        bis.failNext(2);
        activity.refreshFab.performClick();
        Await.until(() -> activity.adapter.getItemCount() == 0);
        // The title button reloads as well and restores the weekday rows.
        activity.findViewById(R.id.btnRefresh).performClick();
        assertEquals("하행|상행;06:00|06:30;06:40|07:10\n저상버스;07:20|07:50;", rows(activity, "06:00"));
    }

    @Test
    public void aLoadStoppedByLeavingTheScreenRunsAgainOnReturn() {
        ActivityController<RouteTimeTable> screen;
        synchronized (bis) { // the stand-in answers only once the screen has been left
            screen = Robolectric.buildActivity(RouteTimeTable.class, RouteRealMainTest.vo()).setup().pause();
        }
        screen.resume();
        // The load cut short by the pause runs again on resume and shows the full weekday table.
        assertEquals("하행|상행;06:00|06:30;06:40|07:10\n저상버스;07:20|07:50;", rows(screen.get(), "06:00"));
    }

    @Test
    public void serverDownShowsErrorAndEmptyList() {
        bis.stop();
        RouteTimeTable activity = open();
        String error = StringUtils.formatErrorMessage("2004");
        Await.until(() -> error.equals(activity.messageView.getText().toString()));
        assertEquals(0, activity.adapter.getItemCount());
        // The same error text goes both to the message view and to a toast.
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
