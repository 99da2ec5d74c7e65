/*
 * Drives the station screens StationReal, StationRealOnlyMain and ListStationRoute under
 * Robolectric against a BisServer that each test starts and stops. A screen is opened either from
 * the intent another screen started or by open(), which passes a RouteInfo built by station() as
 * the "VO" extra along with an I_SCREEN_MODE. rows() waits for the asynchronous load before any
 * assertion reads the list, and describe() flattens a row into one string that can be compared.
 * Each test then reads the next started activity's intent to check what a tap, long tap or button
 * opens.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.route.adapter.RouteStationAdapter;
import bis.BisServer;
import common.StringUtils;
import model.RouteInfo;
import testing.Await;
import util.AppUtils;

/** The station screens against the BIS stand-in (stubs/bis/bis-data.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class StationScreensTest {

    private final BisServer bis = BisServer.start();

    @After
    public void stopServer() {
        bis.stop();
    }

    /** A station record of the stop stationId, holding the route routeId when given. */
    private static RouteInfo station(String stationId, String routeId) {
        // Only the stop fields are set, and stationNumber simply copies stationId.
        RouteInfo station = new RouteInfo();
        station.stationId = stationId;
        station.stationNumber = stationId;
        station.stationName = "강릉시청";
        station.sourceType = "040";
        // With no routeId the record has no routeInfo, so the screen has no selected route; the
        // failed-load test sees this as a null selectedRouteId.
        if (routeId != null) {
            station.routeInfo = new RouteInfo();
            station.routeInfo.routeId = routeId;
        }
        return station;
    }

    private static <T extends Activity> T open(Class<T> type, RouteInfo station, int mode) {
        // The cast makes putExtra take its Parcelable overload; setup() runs the activity through
        // create, start and resume before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("VO", (Parcelable) station).putExtra("I_SCREEN_MODE", mode);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows its route rows, then gives them. */
    private static List<View> rows(Activity activity, int routes) {
        RecyclerView list = activity.findViewById(R.id.rvBodyList);
        // The adapter holds the route rows plus two more items, with the routes at positions 1 to
        // routes. Waiting for a view holder at the last route position also ensures that row is
        // laid out, not only counted. For 3 routes this means 5 items, with rows at 1, 2 and 3.
        Await.until(() -> list.getAdapter().getItemCount() == routes + 2 && list.findViewHolderForAdapterPosition(routes) != null);
        List<View> rows = new ArrayList<>();
        for (int i = 1; i <= routes; i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** A route row as "number|where the bus is|time|status". */
    private static String describe(View row) {
        // Station name and position are joined with no separator, and a route with no bus leaves
        // them empty, as the "500|||" expectation shows.
        return text(row, R.id.tvRouteNumber) + "|" + text(row, R.id.tvCurrentStationName1) + text(row, R.id.tvCurrentPosition1)
                + "|" + text(row, R.id.tvCurrentArrivalTime1) + "|" + text(row, R.id.tvCurrentStatus1);
    }

    @Test
    public void stationListsItsRoutesHighlightsTheSelectedOneAndOpensTheirScreens() {
        // at 103, opened from route 202's stop list: 300's bus is 1 stop away, 202's 2 stops, 500 starts at 13:20
        RouteRealMain route = RouteRealMainTest.open(RouteRealMainTest.vo());
        // The click on position 2 of the route's stop list only records a started intent, so the
        // StationReal screen is built from that intent by hand.
        RouteRealMainTest.page(route).recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        StationReal activity = Robolectric.buildActivity(StationReal.class, shadowOf(route).getNextStartedActivity()).setup().get();
        List<View> rows = rows(activity, 3);
        String start = activity.getString(R.string.msg_start_station);
        assertEquals("300|[ 홈플러스 | 1정류장 전 ]|1분|", describe(rows.get(0)));
        assertEquals("202|[ 강릉역 | 2정류장 전 ]|3분|", describe(rows.get(1)));
        assertEquals("500|||[ " + start + " ] 출발 대기", describe(rows.get(2)));
        int selected = ContextCompat.getColor(activity, R.color.background_color_select);
        for (int i = 0; i < 3; i++) {
            int color = ((ColorDrawable) rows.get(i).getBackground()).getColor();
            // Only index 1, route 202, carries the selection colour, because the screen was opened
            // from 202's stop list.
            assertEquals(i == 1, color == selected);
            // grouped and coloured by route type: 300 좌석, 202 일반, 500 급행
            String type = List.of("12", "11", "13").get(i);
            // The header id is the route type parsed as a number, so adapter positions 1, 2 and 3
            // report 12, 11 and 13; the same type picks the route number's text colour.
            assertEquals(Long.parseLong(type), ((RouteStationAdapter) ((RecyclerView) activity.findViewById(R.id.rvBodyList)).getAdapter()).getHeaderId(i + 1));
            assertEquals(Color.parseColor(AppUtils.getRouteTypeColor(type)), ((TextView) rows.get(i).findViewById(R.id.tvRouteNumber)).getCurrentTextColor());
        }

        // A tap on 300's row opens the one-route screen for this stop, and 300's routeId is 1002.
        rows.get(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationRealOnlyMain.class.getName(), next.getComponent().getClassName());
        RouteInfo vo = next.getParcelableExtra("VO");
        assertEquals("103 1002", vo.stationId + " " + vo.routeInfo.routeId);

        // A long tap on 202's row opens that route's screen instead; the stop travels in
        // stationInfo rather than in the record's own stationId.
        rows.get(1).performLongClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteRealMain.class.getName(), next.getComponent().getClassName());
        vo = next.getParcelableExtra("VO");
        assertEquals("1001 103", vo.routeId + " " + vo.stationInfo.stationId);
        // a favourite added there is the route MainActivity opens
        RouteRealMain fromRow = RouteRealMainTest.open(next);
        fromRow.addFavoriteButton.performClick();
        RouteRealMainTest.positive();
        // A fresh RouteRealMain for the route given by RouteRealMainTest.vo() now shows its remove
        // button, so the favourite added from the row's screen is the same route.
        assertEquals(View.VISIBLE, RouteRealMainTest.open(RouteRealMainTest.vo()).removeFavoriteButton.getVisibility());

        // The alarm button opens the route picker in mode 3 for the same stop.
        activity.findViewById(R.id.btnAlarm).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListStationRoute.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("I_SCREEN_MODE", 0));
        assertEquals("103", ((RouteInfo) next.getParcelableExtra("VO")).stationId);
    }

    @Test
    public void aFailedLoadShowsTheErrorAndRefreshLoadsAgain() {
        // Set before the screen opens so that its first load fails; the refresh below loads
        // successfully.
        bis.failNext(2);
        StationReal activity = open(StationReal.class, station("103", null), 0);
        TextView message = activity.findViewById(R.id.tvMessage);
        Await.until(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(StringUtils.formatErrorMessage("2004"), message.getText().toString());
        // A failed load with no route in the record leaves no route selected.
        assertNull(activity.selectedRouteId);

        // Refresh reloads the list: three rows come back and the error message is hidden again.
        activity.findViewById(R.id.btnRefresh).performClick();
        assertEquals(3, rows(activity, 3).size());
        assertEquals(View.GONE, message.getVisibility());
    }

    @Test
    public void oneRouteScreenShowsThatRouteOrNoArrival() {
        // Stop 107 with route 1001 gives exactly one row, so rows() waits for 3 adapter items.
        StationRealOnlyMain activity = open(StationRealOnlyMain.class, station("107", "1001"), 0);
        List<View> rows = rows(activity, 1);
        assertEquals("202|[ 중앙시장 건너 | 1정류장 전 ]|1분|", describe(rows.get(0)));

        // 500 has no bus on the road
        activity = open(StationRealOnlyMain.class, station("103", "1003"), 0);
        // For 500 at stop 103 the screen shows the no-arrival message instead of a row.
        TextView message = activity.findViewById(R.id.tvMessage);
        Await.until(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.msg_station_route_no_arrval), message.getText().toString());
    }

    @Test
    public void routeChoiceReturnsThePickOrOpensTheAlarm() {
        // In mode 2 a tap ends the picker with RESULT_OK and hands back the stop, now holding the
        // picked route's id and number.
        ListStationRoute picker = open(ListStationRoute.class, station("103", null), 2);
        rows(picker, 3).get(1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        RouteInfo vo = shadowOf(picker).getResultIntent().getParcelableExtra("VO");
        assertEquals("103 1001 202", vo.stationId + " " + vo.routeInfo.routeId + " " + vo.routeInfo.routeNumber);

        // In mode 3 the same tap opens StationRealDialog for 300 (route 1002), and the picker's
        // resultInfo gets no route.
        ListStationRoute alarm = open(ListStationRoute.class, station("103", null), 3);
        rows(alarm, 3).get(0).performClick();
        Intent next = shadowOf(alarm).getNextStartedActivity();
        assertEquals(StationRealDialog.class.getName(), next.getComponent().getClassName());
        assertEquals("ACTIVITY ONE N N", next.getStringExtra("S_ALARM_CALL_CLASS") + " " + next.getStringExtra("S_ALARM_CALL_TYPE")
                + " " + next.getStringExtra("S_SCHEDULE_YN") + " " + next.getStringExtra("S_ARRIVAL_YN"));
        vo = next.getParcelableExtra("VO");
        assertEquals("103 1002", vo.stationId + " " + vo.routeInfo.routeId);
        assertNull(alarm.resultInfo.routeInfo);
    }
}
