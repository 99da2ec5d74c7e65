/*
 * Calls the static BusRouteLoader methods directly against BisServer data merged with the
 * StopDatabase asset, and checks the RouteInfo rows they return. It covers stop arrivals (live
 * rows first, then departure and empty rows), single-route arrivals, route stop lists split at the
 * turnaround with buses placed on stops, leg and remaining distances, per-day timetables, and the
 * retry rule. Each test changes the server state (moving buses or stops, removing buses, queueing
 * failures or stopping it) before calling the loader, then compares compact strings built from the
 * rows.
 */
package app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.bravitra.agplove53.y2014.gangneungbus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import api.ApiException;
import bis.BisServer;
import model.RouteInfo;

/** BusRouteLoader against the BIS stand-in (data: stubs/bis/bis-data.json) and the StopDatabase asset. */
@RunWith(RobolectricTestRunner.class)
public class BusRouteLoaderTest {

    private final BisServer bis = BisServer.start();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        bis.stop();
    }

    /**
     * With no second bus, the second-bus fields are empty strings rather than null (null would
     * print "null"). So a one-bus row ends in "/ s  ", e.g. "300 OK 60s 1 홈플러스 / s  ".
     */
    private static String row(RouteInfo r) {
        return r.routeNumber + " " + r.status1 + " " + r.arrivalTime1 + "s " + r.remainStationCount1 + " "
                + r.currentStationName1 + " / " + r.arrivalTime2 + "s " + r.remainStationCount2 + " " + r.currentStationName2;
    }

    @Test
    public void arrivalsAtAStopLiveFirstThenDepartures() throws Exception {
        // at 강릉시청 (103): 202's bus is 2 stops away (3 min), 300's 1 stop (1.5 min), 500 has no bus
        ArrayList<RouteInfo> list = BusRouteLoader.fetchArrivalInfos(context, "103", "", "");
        // A START row shows this resource text as its current station and carries its departure in
        // startTime.
        String start = context.getString(R.string.msg_start_station);
        assertEquals(3, list.size());
        // Live rows come first, in increasing arrival time (60 s before 180 s); the START row for
        // 500 follows them.
        assertEquals("300 OK 60s 1 홈플러스 / s  ", row(list.get(0)));
        assertEquals("202 OK 180s 2 강릉역 / s  ", row(list.get(1)));
        assertEquals("500 START s  " + start + " / s  ", row(list.get(2)));
        assertEquals("13:20", list.get(2).startTime);
        // merged with StopDatabase
        RouteInfo first = list.get(0);
        // sourceType, interval, turnstile, routeType and stopNo come from StopDatabase, not from
        // the arrival answer.
        assertEquals(List.of("040", "1002", "30", "경포대", "12", "0"),
                List.of(first.sourceType, first.routeId, first.interval, first.turnstile, first.routeType, first.stopNo));

        // no bus and no departure time: EMPTY, after the live route
        bis.removeBuses("1001");
        bis.setDeparture("1003", "");
        // With no bus and an empty departure time, both 202 and 500 become EMPTY and are listed
        // after 300, the only live route.
        list = BusRouteLoader.fetchArrivalInfos(context, "103", "", "");
        assertEquals("300 OK|202 EMPTY|500 EMPTY", list.get(0).routeNumber + " " + list.get(0).status1 + "|"
                + list.get(1).routeNumber + " " + list.get(1).status1 + "|" + list.get(2).routeNumber + " " + list.get(2).status1);

        bis.stop();
        // An unreachable server surfaces as ApiException carrying code "2004" as its message.
        ApiException e = assertThrows(ApiException.class, () -> BusRouteLoader.fetchArrivalInfos(context, "103", "", ""));
        assertEquals("2004", e.getMessage());
    }
    @Test
    public void routeArrivalKeepsOnlyTheAskedRoute() throws Exception {
        // 강릉시청 건너 (107) is served by 202, 300 and 500; 202's buses are 1 and 6 stops away
        ArrayList<RouteInfo> list = BusRouteLoader.fetchRouteArrivalInfo(context, "107", "1001", "");
        // Stop 107 is served by three routes, but only route 1001 is returned, with both of its
        // buses on the one row.
        assertEquals(1, list.size());
        assertEquals("202 OK 60s 1 중앙시장 건너 / 540s 6 강릉역", row(list.get(0)));
    }

    @Test
    public void routeStopsSplitAtTheTurnaroundWithBusesOnTheirStops() {
        // Puts a second bus on the down leg, so both directions show a bus.
        bis.moveBus("강원70자1002", "107");
        ArrayList<RouteInfo> stops = BusRouteLoader.loadRouteStops(context, 2, 5, "1001", "up");
        StringBuilder seen = new StringBuilder();
        for (RouteInfo stop : stops) {
            seen.append(stop.stopId).append(stop.updown.charAt(0)).append(stop.busNo == null ? "" : "[" + stop.busNo + " " + stop.busType + "]").append(' ');
        }
        // Stops 101 to 104 are up and 105 to 109 down; the turnaround splits the list there. Buses
        // appear only on the stops they are at, each with its busType.
        assertEquals("101u[강원70자1001 1] 102u 103u 104u 105d 106d 107d[강원70자1002 0] 108d 109d ", seen.toString());
        RouteInfo first = stops.get(0);
        assertEquals(List.of("강릉역", "강릉역", "true", "040", "up"),
                List.of(first.stopNameFromRouteinfo, first.stopNameFromArrivalInfo, first.matchedStopCompany, first.companyCode, first.routeListTabStatus));
        assertEquals(37.7640, first.gpsY, 1e-9);
        assertEquals(128.8996, first.gpsX, 1e-9);

        // 500's 사천 (임시) has no coordinates: dropped with them, kept without
        assertEquals(8, BusRouteLoader.loadRouteStops(context, 2, 5, "1003", "up").size());
        ArrayList<RouteInfo> basic = BusRouteLoader.loadRouteStopsBasic(context, 2, 5, "1003", "up");
        assertEquals(9, basic.size());
        // Index 3 is the stop without coordinates, kept with its remark and direction.
        assertEquals(List.of("302", "사천 (임시)", "임시 정류장", "up"),
                List.of(basic.get(3).stopId, basic.get(3).stopNameFromRouteinfo, basic.get(3).stopRemark, basic.get(3).updown));
    }

    @Test
    public void routeStopsWithLegAndRemainingDistances() {
        // "103" is the target stop and sits at index 2 of this list.
        ArrayList<RouteInfo> stops = BusRouteLoader.loadRouteStopsWithDistance(context, 2, 5, "1001", "up", "103");
        float[] metres = new float[1];
        // Each stop's distance is the leg from the previous stop, within 1% of
        // Location.distanceBetween.
        for (int i = 1; i < stops.size(); i++) {
            RouteInfo prev = stops.get(i - 1), cur = stops.get(i);
            android.location.Location.distanceBetween(prev.gpsY, prev.gpsX, cur.gpsY, cur.gpsX, metres);
            assertEquals(metres[0], Double.parseDouble(cur.distance), metres[0] * 0.01);
        }
        double leg1 = Double.parseDouble(stops.get(1).distance), leg2 = Double.parseDouble(stops.get(2).distance);
        double leg3 = Double.parseDouble(stops.get(3).distance), leg4 = Double.parseDouble(stops.get(4).distance);
        // remainDistance counts legs to the target and truncates to int: index 0 is leg1 + leg2,
        // index 1 is leg2, the target itself has none (null), and after it index 3 is leg3 and
        // index 4 is leg3 + leg4.
        assertEquals(List.of(String.valueOf((int) (leg1 + leg2)), String.valueOf((int) leg2), "null",
                        String.valueOf((int) leg3), String.valueOf((int) (leg3 + leg4))),
                List.of(stops.get(0).remainDistance, stops.get(1).remainDistance, String.valueOf(stops.get(2).remainDistance),
                        stops.get(3).remainDistance, stops.get(4).remainDistance));

        // two stops on one spot (where rounding puts the cosine just above 1): a leg of 0 m
        bis.moveStop("104", "37.7424", "128.8985");
        bis.moveStop("105", "37.7424", "128.8985");
        stops = BusRouteLoader.loadRouteStopsWithDistance(context, 2, 5, "1001", "up", "103");
        // Identical coordinates give a leg of "0.0", not NaN.
        assertEquals("0.0", stops.get(4).distance);
        // A zero leg adds nothing, so both stops keep the same remaining distance.
        assertEquals(stops.get(3).remainDistance, stops.get(4).remainDistance);
    }

    @Test
    public void timeTablePerDayPairsColumnsByPosition() throws Exception {
        // The expected first row's "down|up" and the row count for each day value 1 to 4; e.g. day
        // 3 starts 07:00|07:40 and has 1 row.
        String[] firstRows = {"06:00|06:30 3", "06:30|07:00 2", "07:00|07:40 1", "06:10|06:40 2"};
        for (int day = 1; day <= 4; day++) {
            ArrayList<RouteInfo> rows = BusRouteLoader.getTimeTable(2, 5, "1001", String.valueOf(day));
            assertEquals(firstRows[day - 1], rows.get(0).down + "|" + rows.get(0).up + " " + rows.size());
        }
        // A note is appended to a time after a newline, inside the same cell.
        assertEquals("06:40|07:10\n저상버스", cell(BusRouteLoader.getTimeTable(2, 5, "1001", "1"), 1));
        // 300 on weekdays: two down departures, one up
        ArrayList<RouteInfo> rows = BusRouteLoader.getTimeTable(2, 5, "1002", "1");
        // Columns are paired by index, and the shorter up column leaves an empty cell: row 1 is
        // "07:40|".
        assertEquals("06:20|06:50 07:40|", cell(rows, 0) + " " + cell(rows, 1));
    }

    private static String cell(ArrayList<RouteInfo> rows, int i) {
        return rows.get(i).down + "|" + rows.get(i).up;
    }

    @Test
    public void oneBadAnswerIsRetriedTwoFail() {
        // A single bad answer is retried and the full 9 stops still come back; two in a row let
        // the JSONException through.
        bis.failNext(1);
        assertEquals(9, BusRouteLoader.loadRouteStops(context, 2, 5, "1002", "up").size());
        bis.failNext(2);
        assertThrows(org.json.JSONException.class, () -> BusRouteLoader.loadRouteStops(context, 2, 5, "1002", "up"));
    }
}
