/*
 * Checks StopDatabase against its bundled data under Robolectric: route and station searches by
 * text, and single lookups that, for an unknown key, still return a RouteInfo but with null
 * fields.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import model.RouteInfo;

@RunWith(RobolectricTestRunner.class)
public class StopDatabaseTest {

    /**
     * JUnit makes a new test object for each test, so this initialiser runs once per test, always
     * with the Robolectric application as context.
     */
    private final StopDatabase db = StopDatabase.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Joins every row into one comma-terminated string, for example "202,300,", so a whole result
     * list, order included, is checked with a single assertEquals; with stations true each entry
     * is "id name" instead of the route number.
     */
    private static String numbers(ArrayList<RouteInfo> rows, boolean stations) {
        StringBuilder text = new StringBuilder();
        for (RouteInfo row : rows) {
            text.append(stations ? row.stationId + " " + row.stationName : row.routeNumber).append(',');
        }
        return text.toString();
    }

    @Test
    public void routeAndStationListsBySearch() {
        // city buses by type, then the metro line with its colour
        ArrayList<RouteInfo> all = db.getRoutes("");
        // An empty search returns every route in a fixed order: the three buses, then the metro
        // line at index 3.
        assertEquals("202,300,500,경강선,", numbers(all, false));
        RouteInfo metro = all.get(3);
        assertEquals(List.of("000", "0054A6", "판교", "여주"), List.of(metro.region, metro.distance, metro.startStation, metro.lastStation));
        // The search text "00" keeps 300 and 500 and drops 202, whose number has no "00" in it.
        assertEquals("300,500,", numbers(db.getRoutes("00"), false));

        // Part of a station name is enough to match; both results keep the order in which the
        // database returns them.
        assertEquals("103 강릉시청,107 강릉시청 건너,", numbers(db.getStations("시청"), true));
        // Searching by the five-digit station number finds station 302. Its sourceType "040" is
        // the same value findRoute is given below.
        RouteInfo byNumber = db.getStations("10302").get(0);
        assertEquals(List.of("302", "10302", "사천 (임시)", "040"),
                List.of(byNumber.stationId, byNumber.stationNumber, byNumber.stationName, byNumber.sourceType));
    }

    @Test
    public void lookupsGiveAnEmptyRecordForUnknownKeys() {
        RouteInfo route = db.findRoute("040", "1002", "");
        assertEquals(List.of("12", "300", "강릉여객", "경포대"), List.of(route.routeType, route.routeNumber, route.company, route.turnStation));
        // A third argument that matches nothing still gives a record, not null; only its fields
        // are null.
        assertNull(db.findRoute("040", "1002", "9").routeId);
        assertNull(db.getRouteInfo("040", "M001", "").description);
        assertNull(db.getStopInfo(1, "040", "999", "").stopNameFromArrivalInfo);
    }
}
