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

    private static String row(RouteInfo r) {
        return r.routeNumber + " " + r.status1 + " " + r.arrivalTime1 + "s " + r.remainStationCount1 + " "
                + r.currentStationName1 + " / " + r.arrivalTime2 + "s " + r.remainStationCount2 + " " + r.currentStationName2;
    }

    @Test
    public void arrivalsAtAStopLiveFirstThenDepartures() throws Exception {
        // at 강릉시청 (103): 202's bus is 2 stops away (3 min), 300's 1 stop (1.5 min), 500 has no bus
        ArrayList<RouteInfo> list = BusRouteLoader.fetchArrivalInfos(context, "103", "", "");
        String start = context.getString(R.string.msg_start_station);
        assertEquals(3, list.size());
        assertEquals("300 OK 60s 1 홈플러스 / s  ", row(list.get(0)));
        assertEquals("202 OK 180s 2 강릉역 / s  ", row(list.get(1)));
        assertEquals("500 START s  " + start + " / s  ", row(list.get(2)));
        assertEquals("13:20", list.get(2).startTime);
        // merged with StopDatabase
        RouteInfo first = list.get(0);
        assertEquals(List.of("040", "1002", "30", "경포대", "12", "0"),
                List.of(first.sourceType, first.routeId, first.interval, first.turnstile, first.routeListTabStatus, first.stopNo));

        bis.stop();
        ApiException e = assertThrows(ApiException.class, () -> BusRouteLoader.fetchArrivalInfos(context, "103", "", ""));
        assertEquals("2004", e.getMessage());
    }
}
