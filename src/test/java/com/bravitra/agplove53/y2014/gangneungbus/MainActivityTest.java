/*
 * Drives MainActivity's route list, where history rows from RouteDatabase precede the StopDatabase
 * routes. The static numbers and row helpers wait for the adapter to settle and read bound item
 * views by adapter position, where position 0 is a header and the last position is a footer. Tests
 * check search filtering, taps that open RouteRealMain and record history, and long-press deletion
 * through the confirm dialog. They also check that the metro row opens MetroRouteReal. History is
 * read back straight from the database field.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bis.BisServer;
import database.RouteDatabase;
import model.RouteInfo;
import testing.Await;

/** The home list: history rows, then the routes of StopDatabase (202, 300, 500 and the metro line). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MainActivityTest {
    private final BisServer bis = BisServer.start();
    /**
     * The same database the app writes to, so tests can seed or count history rows directly.
     */
    private final SQLiteDatabase database = RouteDatabase.getInstance(RuntimeEnvironment.getApplication()).database;

    @After
    public void stopServer() {
        bis.stop();
    }

    /** The route numbers shown, once the list holds count rows besides header and footer. */
    static String numbers(MainActivity activity, int count) {
        // count + 2 accounts for the header and footer; waiting until position count has a bound
        // view holder ensures every row read below exists.
        Await.until(() -> activity.adapter.getItemCount() == count + 2 && activity.recyclerView.findViewHolderForAdapterPosition(count) != null);
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // Positions 1 to count are the data rows between header and footer.
            text.append(i > 1 ? " " : "").append(((TextView) row(activity, i).findViewById(R.id.tvRouteNumber)).getText());
        }
        return text.toString();
    }

    static View row(MainActivity activity, int position) {
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listSearchAndTapRecordsHistory() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("202 300 500 경강선", numbers(activity, 4));
        activity.searchText.setText("30");
        // Typing "30" narrows the list to route 300 alone.
        assertEquals("300", numbers(activity, 1));

        row(activity, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteRealMain.class.getName() + " 1002", intent.getComponent().getClassName() + " " + ((RouteInfo) intent.getParcelableExtra("VO")).routeId);
        // back on the list (same search): the history row is there, dated today
        controller.pause().resume();
        assertEquals("300 300", numbers(activity, 2));
        // A row recorded today shows the today label, a newline, then its historyTime.
        assertEquals(activity.getString(R.string.msg_today) + "\n" + activity.adapter.routes.get(1).historyTime,
                ((TextView) row(activity, 1).findViewById(R.id.tvDate)).getText().toString());
        // opening it again from its history row replaces that row
        row(activity, 1).performClick();
        // Opening a route again from its own history row replaces that row rather than adding
        // another.
        assertEquals(1, DatabaseUtils.queryNumEntries(database, "history"));
    }

    @Test
    public void longPressYesDeletesHistoryRow() {
        // Seeds one history row for 202 dated now, so it appears above the route rows.
        database.execSQL("insert into history (region, routeId, routeIdSub, routeNumber, regdate) values ('040', '1001', '', '202', datetime('now', 'localtime'))");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("202 202 300 500 경강선", numbers(activity, 5));
        // The history row and the route rows fall under different headers.
        assertNotEquals(activity.adapter.getHeaderId(1), activity.adapter.getHeaderId(5));
        row(activity, 1).performLongClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("[ 202 ]"));
        // Confirms the dialog; the row is then removed from the database and the list.
        RouteRealMainTest.positive();
        assertEquals(0, DatabaseUtils.queryNumEntries(database, "history"));
        assertEquals("202 300 500 경강선", numbers(activity, 4));
    }

    @Test
    public void metroRowOpensMetroScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        numbers(activity, 4);
        // Position 4 is the metro line, after the three bus routes.
        row(activity, 4).performClick();
        MetroRouteReal metro = Robolectric.buildActivity(MetroRouteReal.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView number = metro.findViewById(R.id.tvRouteNumber);
        assertEquals(Color.parseColor("#0054A6"), number.getCurrentTextColor());
        assertEquals("경강선 판교 ↔ 여주", number.getText() + " " + ((TextView) metro.findViewById(R.id.tvStation)).getText());
    }
}
