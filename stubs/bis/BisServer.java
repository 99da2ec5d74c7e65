// Stand-in for the city's bus information service (BIS, https://bis.gn.go.kr), which can't be had here.
package bis;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the city's bus information service (BIS, https://bis.gn.go.kr), which can't be
 * had here. An in-process HTTP server on 127.0.0.1 that answers the three calls of
 * app.bus.BusRouteLoader from the data in bis-data.json (routes, stops, timetables, buses, departure
 * times), held in memory so that tests can change it. Arrivals are worked out from where the
 * buses are: stops to go times minutesPerStop.
 */
public class BisServer {

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> stops = new HashMap<>();
    private final Map<String, JSONObject> routes = new LinkedHashMap<>();
    private final List<JSONObject> buses = new ArrayList<>();
    private int failures;

    private BisServer(HttpServer server) throws IOException, JSONException {
        this.server = server;
        try (InputStream in = BisServer.class.getResourceAsStream("bis-data.json")) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        JSONArray list = data.getJSONArray("stops");
        for (int i = 0; i < list.length(); i++) {
            stops.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
        list = data.getJSONArray("routes");
        for (int i = 0; i < list.length(); i++) {
            routes.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
        list = data.getJSONArray("buses");
        for (int i = 0; i < list.length(); i++) {
            buses.add(list.getJSONObject(i));
        }
    }

    /** Starts the server on 127.0.0.1 and a free port and points the system property bis.url at it. */
    public static BisServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            BisServer bis = new BisServer(http);
            http.createContext("/route/getRouteView.do", exchange -> bis.answer(exchange, "route"));
            http.createContext("/route/getTimeTable.do", exchange -> bis.answer(exchange, "timetable"));
            http.createContext("/busStop/getArrivalInfo.do", exchange -> bis.answer(exchange, "arrival"));
            http.start();
            System.setProperty("bis.url", "http://127.0.0.1:" + http.getAddress().getPort());
            return bis;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops answering; bis.url keeps pointing at the closed port, so calls fail. */
    public void stop() {
        server.stop(0);
    }

    /** Moves a bus to a stop of its route (first occurrence of stopId on the route). */
    public synchronized void moveBus(String busNo, String stopId) {
        try {
            for (JSONObject bus : buses) {
                if (bus.getString("busNo").equals(busNo)) {
                    bus.put("stop", stopId);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves a stop to other coordinates. */
    public synchronized void moveStop(String stopId, String y, String x) {
        try {
            stops.get(stopId).put("y", y).put("x", x);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes every bus of a route off the road. */
    public synchronized void removeBuses(String routeId) {
        buses.removeIf(bus -> routeId.equals(bus.optString("route")));
    }

    /** Sets the next departure time of a route ("" for none). */
    public synchronized void setDeparture(String routeId, String time) {
        try {
            routes.get(routeId).put("departure", time);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the next count requests with a page that is not JSON. */
    public synchronized void failNext(int count) {
        failures = count;
    }

    private void answer(HttpExchange exchange, String call) throws IOException {
        String body;
        int status = 200;
        synchronized (this) {
            try {
                Map<String, String> params = params(exchange);
                if (failures > 0) {
                    failures--;
                    body = "<html><body>Service temporarily unavailable</body></html>";
                } else if ("route".equals(call)) {
                    body = routeView(params.get("brtId")).toString();
                } else if ("timetable".equals(call)) {
                    body = timeTable(params.get("brtId"), params.get("dayCondition")).toString();
                } else {
                    body = arrivals(params.get("stopDiv"), params.get("stopId")).toString();
                }
            } catch (IllegalArgumentException | JSONException e) {
                status = 400;
                body = "<html><body>Bad request: " + e.getMessage() + "</body></html>";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (body.startsWith("{") ? "application/json" : "text/html") + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The route's stops in order (rows) and its buses (jsonArray). */
    private JSONObject routeView(String routeId) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray jsonArray = new JSONArray();
        JSONObject route = routes.get(required(routeId));
        if (route != null) {
            JSONArray ids = route.getJSONArray("stops");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject stop = stops.get(ids.getString(i));
                JSONObject row = new JSONObject().put("bNodeId", ids.getString(i))
                        .put("stopName", stop.getString("name")).put("brnSeqno", String.valueOf(i + 1))
                        .put("stopEdId", route.getString("turn")).put("serviceId", routeId);
                if (stop.has("x")) {
                    row.put("stopX", stop.getString("x")).put("stopY", stop.getString("y"));
                }
                rows.put(row);
            }
            for (JSONObject bus : buses) {
                int at = position(route, bus);
                if (at >= 0) {
                    jsonArray.put(new JSONObject().put("busNo", bus.getString("busNo"))
                            .put("stopSeq", String.valueOf(at + 1)).put("stopId", ids.getString(at))
                            .put("busTp", bus.getString("busTp")));
                }
            }
        }
        return new JSONObject().put("rows", rows).put("jsonArray", jsonArray);
    }

    /** Departures of one day type: directionDiv "1" and "2" with optional remark. */
    private JSONObject timeTable(String routeId, String day) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONObject route = routes.get(required(routeId));
        if (!Arrays.asList("weekday", "saterday", "sunday", "vacationWeekday").contains(required(day))) {
            throw new IllegalArgumentException("dayCondition " + day);
        }
        JSONArray entries = route == null ? new JSONArray() : route.getJSONObject("timetable").getJSONArray(day);
        for (int i = 0; i < entries.length(); i++) {
            String[] parts = entries.getString(i).split(" ", 3);
            rows.put(new JSONObject().put("time", parts[1]).put("directionDiv", parts[0])
                    .put("remark", parts.length > 2 ? parts[2] : ""));
        }
        return new JSONObject().put("rows", rows);
    }

    /**
     * For each route serving the stop: the nearest approaching bus and the next one (jsonArray), or,
     * without one, the route's departure time (rows).
     */
    private JSONObject arrivals(String stopDiv, String stopId) throws JSONException {
        if (!"0".equals(stopDiv)) {
            throw new IllegalArgumentException("stopDiv " + stopDiv);
        }
        required(stopId);
        JSONArray jsonArray = new JSONArray();
        JSONArray rows = new JSONArray();
        double minutesPerStop = data.getDouble("minutesPerStop");
        for (JSONObject route : routes.values()) {
            JSONArray ids = route.getJSONArray("stops");
            for (int k = 0; k < ids.length(); k++) {
                if (!ids.getString(k).equals(stopId)) {
                    continue;
                }
                // buses at or before the stop, nearest first
                List<int[]> coming = new ArrayList<>();
                for (int b = 0; b < buses.size(); b++) {
                    int at = position(route, buses.get(b));
                    if (at >= 0 && at <= k) {
                        coming.add(new int[]{k - at, at});
                    }
                }
                coming.sort((x, y) -> Integer.compare(x[0], y[0]));
                if (coming.isEmpty()) {
                    rows.put(new JSONObject().put("brnId", route.getString("id"))
                            .put("brtNo", route.getString("number")).put("time", route.getString("departure")));
                    continue;
                }
                JSONObject row = new JSONObject().put("routeId", route.getString("id"))
                        .put("routeName", route.getString("number")).put("stopSeq", String.valueOf(k + 1));
                for (int n = 0; n < 2; n++) {
                    int[] bus = n < coming.size() ? coming.get(n) : null;
                    row.put("bus" + (n + 1) + "StopName", bus == null ? "" : stops.get(ids.getString(bus[1])).getString("name"));
                    row.put("bus" + (n + 1) + "StopSeq", bus == null ? "" : String.valueOf(bus[0]));
                }
                double minutes = coming.get(0)[0] * minutesPerStop;
                row.put("time1ToArrival", minutes == Math.rint(minutes) ? String.valueOf((int) minutes) : String.valueOf(minutes));
                // the second bus in seconds, as the app reads arrival times
                row.put("arrivalTime2", coming.size() < 2 ? "" : String.valueOf((int) (coming.get(1)[0] * minutesPerStop * 60)));
                jsonArray.put(row);
            }
        }
        return new JSONObject().put("jsonArray", jsonArray).put("rows", rows);
    }

    /** Index of the bus's stop on the route, or -1 when the bus runs on another route. */
    private static int position(JSONObject route, JSONObject bus) throws JSONException {
        if (!route.getString("id").equals(bus.getString("route"))) {
            return -1;
        }
        JSONArray ids = route.getJSONArray("stops");
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(bus.getString("stop"))) {
                return i;
            }
        }
        return -1;
    }

    private static String required(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing parameter");
        }
        return value;
    }

    /** Form parameters of the POST body, then those of the query string. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String form : new String[]{query, body}) {
            if (form == null || form.isEmpty()) {
                continue;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    throw new IllegalArgumentException("malformed form " + form);
                }
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
