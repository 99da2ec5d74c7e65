/*
 * Fetches a bus route's stops, a route timetable and a stop's arrival board as JSON through
 * BusApi.request, and turns each response into lists of RouteInfo. Every fetch method uses the
 * same loop: at most two attempts with a 500 ms pause between them, after which the second
 * exception propagates. Any exception then goes through rethrow, so checked exceptions leave
 * without being declared. The route loaders parse stop rows, mark the up/down leg at the
 * turnaround stop, copy live bus entries onto stops with the same stop id, and fill names and
 * intervals from StopDatabase; the distance variant then adds leg lengths and distances measured
 * from a reference stop. The arrival methods build one RouteInfo per route, fill it from
 * StopDatabase and sort it, and fetchArrivalInfos and fetchRouteArrivalInfo wrap them with fixed
 * timeouts and turn any failure into ApiException.
 */
package app.bus;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.gangneungbus.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import geo.GeoUtils;
import database.StopDatabase;
import api.ApiException;
import util.AppUtils;
import model.RouteInfo;

/**
 * Every method here is static, and the parent's request method is always called through the BusApi
 * name.
 */
public class BusRouteLoader extends BusApi {

    public static final int ZERO = 0;

    /**
     * Returns the route's stops as RouteInfo objects, in the order the server lists them. dir is
     * not sent to the server; it is only copied into each stop's routeListTabStatus. A row whose
     * stopX or stopY does not parse as a double is left out, so the list can be shorter than the
     * "rows" array.
     */
    public static ArrayList loadRouteStops(Context context, int timeoutConnection, int socketTimeout, String routeId, String dir) {
        try {
            // routeId is added to the query string as given; this is the only parameter sent.
            String param = "brtId=" + routeId;

            /* ******************************************** */
            /* 정류장 정보 세팅 */
            /* ******************************************** */
            ArrayList<RouteInfo> dataList = new ArrayList<>();

            JSONArray rowArray = new JSONArray();
            // rowArray will hold the stop rows and rowArray2 the live bus entries. Both start
            // empty, and rowArray2 is reset to empty on each attempt that finds no "jsonArray".
            JSONArray rowArray2 = new JSONArray();

            // json 응답 데이터 얻기
            JSONObject jObject = null;
            boolean exceptionYes = false;// json이 제대로 나왔는지 체크
            // call_cnt counts attempts. A first failure raises it to 2, waits and tries again; a
            // second failure raises it to 3 and throws that exception, so at most two requests are
            // made.
            int call_cnt = 1;
            do {
                try {
                    // Cleared at the start of each attempt so that a successful retry leaves the
                    // loop.
                    exceptionYes = false;

                    String responseString = BusApi.request(timeoutConnection, socketTimeout,
                            "https://bis.gn.go.kr/route/getRouteView.do", param, null, null, null);
                    // A body that is not valid JSON, or one with no "rows" array, counts as a
                    // failed attempt in the same way as a network error.
                    jObject = new JSONObject(responseString);
                    rowArray = jObject.getJSONArray("rows");

                    // 실시간 도착정보가 같이 오는 경우가 있으므로 체크..
                    if (!jObject.isNull("jsonArray") && jObject.getJSONArray("jsonArray") != null) {
                        rowArray2 = jObject.getJSONArray("jsonArray");
                    } else {
                        rowArray2 = new JSONArray();
                    }

                } catch (Exception e2) {
                    exceptionYes = true;
                    call_cnt++;
                    if (call_cnt > 2) {
                        throw e2;
                    }
                    // Blocks the calling thread for 500 ms; SystemClock.sleep does not throw when
                    // the thread is interrupted.
                    SystemClock.sleep(500);
                }
            } while (exceptionYes);

            String dirChk = "";
            String goDir = "up";
            String backDir = "down";
            // Every stop starts on the "up" leg. Once the turnaround stop is seen, that stop and
            // all later ones are "down"; the value never switches back.
            dirChk = goDir;

            String sNodeId = ""; // 노드 아이디 (실시간 버스 정보의 'stopId' 와 매칭)
            String stopName = "";
            String brnSeqno = ""; // 현재 정류장 순번
            String stopEdId = ""; // 회차 지점의 노드 아이디
            String serviceId = "";
            String stopX = "";
            String stopY = "";

            int rowArrayLength = rowArray.length();
            for (int i = 0; i < rowArrayLength; i++) {
                JSONObject data = rowArray.getJSONObject(i);
                // Each field is reset for every row, so a key missing from this row yields ""
                // rather than the previous row's value.
                sNodeId = "";
                stopName = "";
                brnSeqno = "";
                stopEdId = "";
                serviceId = "";
                stopX = "";
                stopY = "";

                // getString on Android's org.json converts a number to its text form, so a numeric
                // value such as 12 becomes "12".
                if (!data.isNull("bNodeId")) {
                    sNodeId = data.getString("bNodeId");
                }
                if (!data.isNull("stopName")) {
                    stopName = data.getString("stopName");
                }
                if (!data.isNull("brnSeqno")) {
                    brnSeqno = data.getString("brnSeqno");
                }
                if (!data.isNull("stopEdId")) {
                    stopEdId = data.getString("stopEdId");
                }
                if (!data.isNull("serviceId")) {
                    serviceId = data.getString("serviceId");
                }
                if (!data.isNull("stopX")) {
                    stopX = data.getString("stopX");
                }
                if (!data.isNull("stopY")) {
                    stopY = data.getString("stopY");
                }

                RouteInfo tmp = new RouteInfo();

                // The same fixed code "040" is also passed as the key for the StopDatabase lookups
                // further down.
                tmp.companyCode = "040";
                tmp.stopId = sNodeId;//노드아이디;
                tmp.stopNameFromArrivalInfo = "";
                tmp.stopNameFromRouteinfo = stopName;
                tmp.serviceId = serviceId;
                tmp.stopSeq = brnSeqno;
                // A row is the turnaround when its own bNodeId equals its stopEdId. Example: rows
                // A, B, C, D where only C has stopEdId "C" give A and B "up" and C and D "down",
                // and C also gets reverseStopId. The last row never triggers the switch. A row
                // with both keys missing also matches, because "" equals "".
                if (i != (rowArrayLength - 1) && sNodeId.equals(stopEdId)) {// 회차 지점 나오면
                    dirChk = backDir;
                    tmp.reverseStopId = sNodeId;
                }
                tmp.updown = dirChk;

                // Direction is set before this step, so a turnaround row that is dropped here for
                // bad coordinates still switches the later stops to "down".
                try {
                    tmp.gpsY = Double.parseDouble(stopY);// 위도
                    tmp.gpsX = Double.parseDouble(stopX);// 경도
                    // Added only after both coordinates parse; an empty or non-numeric stopX or
                    // stopY throws NumberFormatException and the row is skipped.
                    dataList.add(tmp);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

            /* *************************************************************************************** */
            /* 전송 데이터 ==> 실시간 도착정보(rowArray2)를 정류장 정보(dataList)에 업데이트 */
            /* *************************************************************************************** */

            /* 실시간 버스 현재상태 조회 */
            String busNo = "";
            String seq = "";
            String stopId = "";
            String busTp = "";

            // Holds one RouteInfo per live bus entry, in response order; it is only used to copy
            // values onto matching stops.
            ArrayList<RouteInfo> currentBusList = new ArrayList<>();

            int rowArray2Length = rowArray2.length();
            for (int i = 0; i < rowArray2Length; i++) {
                JSONObject data = rowArray2.getJSONObject(i);

                busNo = "";
                seq = "";
                stopId = "";
                busTp = "";

                if (!data.isNull("busNo")) {
                    busNo = data.getString("busNo");
                }
                if (!data.isNull("stopSeq")) {
                    seq = data.getString("stopSeq");
                }

                if (!data.isNull("stopId")) {
                    stopId = data.getString("stopId");
                }
                if (!data.isNull("busTp")) {
                    busTp = data.getString("busTp");
                }

                int brSeq = 0;
                try {
                    // The server's stopSeq is shifted by 2, so "5" becomes 7. If the text does not
                    // parse, brSeq stays 0.
                    brSeq = Integer.parseInt(seq) + 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                RouteInfo bus = new RouteInfo();

                bus.companyCode = "040";
                // Kept as text. "0" results only when parsing failed or the server sent "-2", and
                // that case is treated specially below.
                bus.stopSeq = brSeq + "";
                bus.stopId = stopId;//노드아이디

                bus.busNo = busNo;
                // The live entries carry none of these values, so each is set to "" and later
                // copied over the matching stop's fields.
                bus.speed = "";
                bus.busType = busTp;
                bus.busPltRemainCnt = "";
                bus.busLocationY = "";
                bus.remainMinuteCurrent = "";
                bus.latitude = "";

                currentBusList.add(bus);
            }

            // dataList 에 실시간 버스 정보 업데이트
            int dataListSize = dataList.size();
            int currentBusListSize = currentBusList.size();
            // Compares every stop with every bus. Buses whose stopId matches no stop in dataList
            // are dropped.
            for (int i = 0; i < dataListSize; i++) {
                RouteInfo tmp = dataList.get(i);

                for (int j = 0; j < currentBusListSize; j++) {
                    RouteInfo bus = currentBusList.get(j);

                    // Matching uses the bNodeId of the stop and the stopId of the bus, so rows
                    // that lack both ids ("" on each side) also match.
                    if (tmp.stopId.equals(bus.stopId)) {
                        tmp.matchedStopCompany = "true";//도착정보 매칭.. 참고용
                        tmp.busNo = bus.busNo;
                        tmp.speed = bus.speed;
                        tmp.busType = bus.busType;
                        tmp.busPltRemainCnt = bus.busPltRemainCnt;
                        tmp.remainMinuteCurrent = bus.remainMinuteCurrent;
                        tmp.busLocationY = bus.busLocationY;
                        tmp.latitude = bus.latitude;

                        // 남은 정류장 수
                        int remainStops;
                        // Example: a bus whose stopSeq could not be parsed gets bus.stopSeq "0",
                        // which leads to remainStops 1 here. Any other value takes the else
                        // branch.
                        if ("0".equals(bus.stopSeq)) {
                            remainStops = 1;
                        } else {
                            // remainStops of bus is never assigned in this method, so this value
                            // comes from whatever RouteInfo holds by default.
                            remainStops = bus.remainStops + 1;
                        }
                        tmp.remainStops = remainStops;

                        // Only the first bus in response order is copied onto a stop. If more than
                        // one bus shares that stop id, the rest are ignored for this stop.
                        break;
                    }
                }
            }

            // Each stop is handled on its own, so walking backwards gives the same result as
            // walking forwards.
            for (int i = dataList.size() - 1; i >= 0; i--) {
                RouteInfo tmp = dataList.get(i);
                tmp.companyCode = "040";
                tmp.routeListTabStatus = dir;
                String cStopId = tmp.stopId;
                // Makes one database lookup per stop. The result is used without a null check, so
                // a null return ends the method with a NullPointerException through rethrow.
                RouteInfo db = StopDatabase.getInstance(context).getStopInfo(1, "040", cStopId,
                        "");
                // Replaces the "" set while parsing with the name stored in the database.
                tmp.stopNameFromArrivalInfo = db.stopNameFromArrivalInfo;
                tmp.interval = db.interval;
                tmp.intervalRemark = db.intervalRemark;
                tmp.stopRemark = db.stopRemark;
            }

            return dataList;
        } catch (Exception e) {
            // rethrow never returns. Writing "throw" in front only tells the compiler that this
            // branch ends, and the original exception leaves unchanged, including checked
            // JSONException.
            throw rethrow(e);
        }
    }

    /**
     * Same as loadRouteStops, plus per-leg distances and, relative to the stop referenceStopId, a
     * remainDistance in whole metres on every stop except the reference itself and any stops
     * before the first kept one.
     */
    public static ArrayList loadRouteStopsWithDistance(Context context, int timeoutConnection, int socketTimeout,
                                                       String routeId, String dir, String referenceStopId) {
        // The request, parsing, bus matching and database steps match loadRouteStops; only the two
        // distance passes at the end differ.
        try {
            String param = "brtId=" + routeId;

            /* ******************************************* */
            /* 정류장 정보 세팅 */
            /* ******************************************* */
            ArrayList<RouteInfo> dataList = new ArrayList<>();

            JSONArray rowArray = new JSONArray();
            JSONArray rowArray2 = new JSONArray();

            // json 응답 데이터 얻기
            JSONObject jObject = null;
            boolean exceptionYes = false;// json이 제대로 나왔는지 체크
            int call_cnt = 1;
            // Same two-attempt retry as above: the second failure is thrown and ends up in
            // rethrow.
            do {
                try {
                    exceptionYes = false;

                    String responseString = BusApi.request(timeoutConnection, socketTimeout,
                            "https://bis.gn.go.kr/route/getRouteView.do", param, null, null, null);
                    jObject = new JSONObject(responseString);
                    rowArray = jObject.getJSONArray("rows");

                    // 실시간 도착정보가 같이 오는 경우가 있으므로 체크..
                    if (!jObject.isNull("jsonArray") && jObject.getJSONArray("jsonArray") != null) {
                        rowArray2 = jObject.getJSONArray("jsonArray");
                    } else {
                        rowArray2 = new JSONArray();
                    }

                } catch (Exception e2) {
                    exceptionYes = true;
                    call_cnt++;
                    if (call_cnt > 2) {
                        throw e2;
                    }
                    SystemClock.sleep(500);
                }

            } while (exceptionYes);

            String dirChk = "";
            String goDir = "up";
            String backDir = "down";
            // Starts on "up" and switches once at the turnaround row.
            dirChk = goDir;

            String sNodeId = ""; // 노드 아이디 (실시간 버스 정보의 'stopId' 와 매칭)
            String stopName = "";
            String brnSeqno = ""; // 현재 정류장 순번
            String stopEdId = ""; // 회차 지점의 노드 아이디
            String serviceId = "";
            String stopX = "";
            String stopY = "";

            int rowArrayLength = rowArray.length();
            for (int i = 0; i < rowArrayLength; i++) {
                JSONObject data = rowArray.getJSONObject(i);
                // Reset for every row so that values from the previous row do not carry over.
                sNodeId = "";
                stopName = "";
                brnSeqno = "";
                stopEdId = "";
                serviceId = "";
                stopX = "";
                stopY = "";

                if (!data.isNull("bNodeId")) {
                    sNodeId = data.getString("bNodeId");
                }
                if (!data.isNull("stopName")) {
                    stopName = data.getString("stopName");
                }
                if (!data.isNull("brnSeqno")) {
                    brnSeqno = data.getString("brnSeqno");
                }
                if (!data.isNull("stopEdId")) {
                    stopEdId = data.getString("stopEdId");
                }
                if (!data.isNull("serviceId")) {
                    serviceId = data.getString("serviceId");
                }
                if (!data.isNull("stopX")) {
                    stopX = data.getString("stopX");
                }
                if (!data.isNull("stopY")) {
                    stopY = data.getString("stopY");
                }

                RouteInfo tmp = new RouteInfo();

                tmp.companyCode = "040";
                tmp.stopId = sNodeId;//노드아이디;
                tmp.stopNameFromArrivalInfo = "";
                tmp.stopNameFromRouteinfo = stopName;
                tmp.serviceId = serviceId;
                tmp.stopSeq = brnSeqno;
                // The turnaround test is the same as in loadRouteStops: own id equals stopEdId,
                // and never on the last row.
                if (i != (rowArrayLength - 1) && sNodeId.equals(stopEdId)) {// 회차 지점 나오면
                    dirChk = backDir;
                    tmp.reverseStopId = sNodeId;
                }
                tmp.updown = dirChk;

                try {
                    tmp.gpsY = Double.parseDouble(stopY);// 위도
                    tmp.gpsX = Double.parseDouble(stopX);// 경도
                    // Only stops with parseable coordinates are kept. This matters below, because
                    // leg lengths are computed between neighbours in this filtered list, not
                    // between raw rows.
                    dataList.add(tmp);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

            }

            /* *************************************************************************************** */
            /* 전송 데이터 ==> 실시간 도착정보(rowArray2)를 정류장 정보(dataList)에 업데이트 */
            /* *************************************************************************************** */

            /* 실시간 버스 현재상태 조회 */
            String busNo = "";
            String seq = "";
            String stopId = "";
            String busTp = "";

            ArrayList<RouteInfo> currentBusList = new ArrayList<>();

            int rowArray2Length = rowArray2.length();
            for (int i = 0; i < rowArray2Length; i++) {
                JSONObject data = rowArray2.getJSONObject(i);

                busNo = "";
                seq = "";
                stopId = "";
                busTp = "";

                if (!data.isNull("busNo")) {
                    busNo = data.getString("busNo");
                }
                if (!data.isNull("stopSeq")) {
                    seq = data.getString("stopSeq");
                }

                if (!data.isNull("stopId")) {
                    stopId = data.getString("stopId");
                }
                if (!data.isNull("busTp")) {
                    busTp = data.getString("busTp");
                }

                int brSeq = 0;
                try {
                    // Same shift by 2 as in loadRouteStops; an unparseable stopSeq gives 0.
                    brSeq = Integer.parseInt(seq) + 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                RouteInfo bus = new RouteInfo();

                bus.companyCode = "040";
                bus.stopSeq = brSeq + "";
                bus.stopId = stopId;//노드아이디

                bus.busNo = busNo;
                bus.speed = "";
                bus.busType = busTp;
                bus.busPltRemainCnt = "";
                bus.busLocationY = "";
                bus.remainMinuteCurrent = "";
                bus.latitude = "";

                currentBusList.add(bus);
            }

            // dataList 에 실시간 버스 정보 업데이트
            int dataListSize = dataList.size();
            int currentBusListSize = currentBusList.size();
            for (int i = 0; i < dataListSize; i++) {
                RouteInfo tmp = dataList.get(i);

                for (int j = 0; j < currentBusListSize; j++) {
                    RouteInfo bus = currentBusList.get(j);

                    // The first bus in response order with the same stop id wins, as in
                    // loadRouteStops.
                    if (tmp.stopId.equals(bus.stopId)) {
                        tmp.matchedStopCompany = "true";//도착정보 매칭.. 참고용
                        tmp.busNo = bus.busNo;
                        tmp.speed = bus.speed;
                        tmp.busType = bus.busType;
                        tmp.busPltRemainCnt = bus.busPltRemainCnt;
                        tmp.remainMinuteCurrent = bus.remainMinuteCurrent;
                        tmp.busLocationY = bus.busLocationY;
                        tmp.latitude = bus.latitude;

                        // 남은 정류장 수
                        int remainStops;
                        if ("0".equals(bus.stopSeq)) {
                            remainStops = 1;
                        } else {
                            // Same computation as in loadRouteStops.
                            remainStops = bus.remainStops + 1;
                        }
                        tmp.remainStops = remainStops;

                        break;
                    }
                }
            }

            for (int i = dataList.size() - 1; i >= 0; i--) {
                RouteInfo tmp = dataList.get(i);
                tmp.companyCode = "040";
                tmp.routeListTabStatus = dir;
                String cStopId = tmp.stopId;
                // One lookup per stop; a null result raises NullPointerException, which goes
                // through rethrow.
                RouteInfo db = StopDatabase.getInstance(context).getStopInfo(1, "040", cStopId,
                        "");
                tmp.stopNameFromArrivalInfo = db.stopNameFromArrivalInfo;
                tmp.interval = db.interval;
                tmp.intervalRemark = db.intervalRemark;
                tmp.stopRemark = db.stopRemark;
            }

            // 이전 정류장과의 거리(미터) 계산
            for (int i = 1; i < dataList.size(); i++) {
                // Starts at 0.0, so a failed computation stores "0.0" for the leg. Index 0 has no
                // previous stop and never gets a distance here; neither pass below reads it.
                double dist = 0.0;
                try {
                    RouteInfo prev = dataList.get(i - 1);
                    RouteInfo cur = dataList.get(i);
                    double lat1 = prev.gpsY;
                    double lon1 = prev.gpsX;
                    double lat2 = cur.gpsY;
                    double lon2 = cur.gpsX;
                    // Longitude difference in degrees, used as the angle between the two
                    // meridians.
                    double theta = lon1 - lon2;
                    try {
                        // Second term of the spherical law of cosines.
                        double sinPart = Math.sin(GeoUtils.deg2rad(lat1)) * Math.sin(GeoUtils.deg2rad(lat2));
                        // Spherical law of cosines. For two identical or very close points
                        // rounding can push this value just above 1, where Math.acos gives NaN,
                        // so it is capped at 1.
                        dist = Math.cos(GeoUtils.deg2rad(lat1)) * Math.cos(GeoUtils.deg2rad(lat2))
                                * Math.cos(GeoUtils.deg2rad(theta)) + sinPart;
                        // Converts the central angle into miles: radians to degrees (×180/π),
                        // degrees to nautical miles (×60 minutes of arc), then nautical to statute
                        // miles (×1.1515). Example: two stops 0.01° of latitude apart give 0.6
                        // nautical miles, then 0.6909 miles, then about 1111.9 m after the
                        // conversion below.
                        dist = Math.acos(Math.min(dist, 1.0)) * 180.0 / Math.PI * 60.0 * 1.1515;
                        // 마일 -> 미터
                        dist *= 1609.344;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stored as the text of a double, for example "1111.9...", and parsed back
                    // into a double in the passes below.
                    cur.distance = dist + "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 기준 정류장까지 남은 거리 설정
            double distanceSum = 0.0;
            // An empty list skips this pass, and the next pass is skipped too.
            if (dataList.size() != 0) {
                int i;
                boolean isInsertInterval = false;
                // Walks backwards. Once the stop referenceStopId has been passed, each earlier
                // stop gets the summed leg lengths from itself up to the reference. Example: A→B
                // 300 m, B→C 200 m, reference C: B gets "200", A gets "500". i + 1 always exists
                // here because the reference lies at a later index.
                for (i = dataList.size() - 1; i >= 0; i--) {
                    RouteInfo tmp = dataList.get(i);
                    sNodeId = tmp.stopId;

                    try {
                        // The flag is never cleared, so a second occurrence of the reference id is
                        // skipped but does not restart the sum. If referenceStopId is not in the list,
                        // no stop gets remainDistance. A null referenceStopId throws here for every stop
                        // and each throw is only printed.
                        if (referenceStopId.equals(sNodeId)) {
                            // The reference stop itself is skipped, so it never gets a
                            // remainDistance from either pass.
                            isInsertInterval = true;
                            continue;
                        }
                        if (!isInsertInterval) {
                            continue;
                        }

                        // Each earlier stop adds the leg that leads from it to the next stop,
                        // which is stored on that next stop.
                        RouteInfo cur = dataList.get(i + 1);
                        double dis = Double.parseDouble(cur.distance);
                        distanceSum += dis;//미터. 0.001하면 km변환;

                        // The total is cut to whole metres, so 499.9 is stored as "499".
                        tmp.remainDistance = ((int) distanceSum) + "";
                        // remainMinute is cleared on every stop that gets a distance.
                        tmp.remainMinute = "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // 기준 정류장 이후 누적 거리 설정
            distanceSum = 0.0;
            // Forward pass: each stop after the reference gets the distance summed from the
            // reference to that stop. Example: C→D 150 m, D→E 250 m with reference C gives D "150"
            // and E "400". If the reference id occurs twice, the backward pass starts at the last
            // occurrence and this pass at the first, so the stops between them are written by both
            // and keep this pass's value.
            if (dataList.size() != 0) {
                int i;
                boolean isInsertInterval = false;
                for (i = 0; i < dataList.size(); i++) {
                    RouteInfo tmp = dataList.get(i);
                    sNodeId = tmp.stopId;

                    try {
                        if (referenceStopId.equals(sNodeId)) {
                            isInsertInterval = true;
                            continue;
                        }
                        if (!isInsertInterval) {
                            continue;
                        }

                        // A stop after the reference always has an index of 1 or more, so its own
                        // leg to the previous stop exists.
                        double dis = Double.parseDouble(tmp.distance);
                        distanceSum += dis;//미터. 0.001하면 km변환;

                        // Truncated to whole metres, as in the backward pass.
                        tmp.remainDistance = ((int) distanceSum) + "";
                        tmp.remainMinute = "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // Stops before the reference hold the distance to it, stops after it hold the distance
            // from it, and the reference holds no remainDistance.
            return dataList;
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /**
     * Same as loadRouteStops, except that coordinates are never parsed: every row becomes a stop,
     * and gpsX and gpsY are left as RouteInfo creates them.
     */
    public static ArrayList loadRouteStopsBasic(Context context, int timeoutConnection, int socketTimeout,
                                                String routeId, String dir) {
        try {
            // The same route-view request and query as the other route loaders.
            String param = "brtId=" + routeId;

            /* ******************************************* */
            /* 정류장 정보 세팅 */
            /* ******************************************* */
            ArrayList<RouteInfo> dataList = new ArrayList<>();

            JSONArray rowArray = new JSONArray();
            JSONArray rowArray2 = new JSONArray();

            // json 응답 데이터 얻기
            JSONObject jObject = null;
            boolean exceptionYes = false;// json이 제대로 나왔는지 체크
            int call_cnt = 1;
            // Two attempts at most; the second failure is thrown.
            do {
                try {
                    exceptionYes = false;

                    String responseString = BusApi.request(timeoutConnection, socketTimeout,
                            "https://bis.gn.go.kr/route/getRouteView.do", param, null, null, null);
                    jObject = new JSONObject(responseString);
                    rowArray = jObject.getJSONArray("rows");

                    // 실시간 도착정보가 같이 오는 경우가 있으므로 체크..
                    if (!jObject.isNull("jsonArray") && jObject.getJSONArray("jsonArray") != null) {
                        rowArray2 = jObject.getJSONArray("jsonArray");
                    } else {
                        rowArray2 = new JSONArray();
                    }

                } catch (Exception e2) {
                    exceptionYes = true;
                    call_cnt++;
                    if (call_cnt > 2) {
                        throw e2;
                    }
                    SystemClock.sleep(500);
                }

            } while (exceptionYes);

            String dirChk = "";
            String goDir = "up";
            String backDir = "down";
            dirChk = goDir;

            // No coordinate fields are read in this variant.
            String sNodeId = ""; // 노드 아이디 (실시간 버스 정보의 'stopId' 와 매칭)
            String stopName = "";
            String brnSeqno = ""; // 현재 정류장 순번
            String stopEdId = ""; // 회차 지점의 노드 아이디
            String serviceId = "";

            int rowArrayLength = rowArray.length();
            for (int i = 0; i < rowArrayLength; i++) {
                JSONObject data = rowArray.getJSONObject(i);
                sNodeId = "";
                stopName = "";
                brnSeqno = "";
                stopEdId = "";
                serviceId = "";

                if (!data.isNull("bNodeId")) {
                    sNodeId = data.getString("bNodeId");
                }
                if (!data.isNull("stopName")) {
                    stopName = data.getString("stopName");
                }
                if (!data.isNull("brnSeqno")) {
                    brnSeqno = data.getString("brnSeqno");
                }
                if (!data.isNull("stopEdId")) {
                    stopEdId = data.getString("stopEdId");
                }
                if (!data.isNull("serviceId")) {
                    serviceId = data.getString("serviceId");
                }

                RouteInfo tmp = new RouteInfo();

                tmp.companyCode = "040";
                tmp.stopId = sNodeId;//노드아이디;
                tmp.stopNameFromArrivalInfo = "";
                tmp.stopNameFromRouteinfo = stopName;
                tmp.serviceId = serviceId;
                tmp.stopSeq = brnSeqno;
                // The direction switch works as in the other loaders.
                if (i != (rowArrayLength - 1) && sNodeId.equals(stopEdId)) {// 회차 지점 나오면
                    dirChk = backDir;
                    tmp.reverseStopId = sNodeId;
                }
                tmp.updown = dirChk;

                // Added unconditionally, so the list has exactly one entry per row.
                dataList.add(tmp);
            }

            /* *************************************************************************************** */
            /* 전송 데이터 ==> 실시간 도착정보(rowArray2)를 정류장 정보(dataList)에 업데이트 */
            /* *************************************************************************************** */

            /* 실시간 버스 현재상태 조회 */
            String busNo = "";
            String seq = "";
            String stopId = "";
            String busTp = "";

            ArrayList<RouteInfo> currentBusList = new ArrayList<>();

            int rowArray2Length = rowArray2.length();
            for (int i = 0; i < rowArray2Length; i++) {
                JSONObject data = rowArray2.getJSONObject(i);

                busNo = "";
                seq = "";
                stopId = "";
                busTp = "";

                if (!data.isNull("busNo")) {
                    busNo = data.getString("busNo");
                }
                if (!data.isNull("stopSeq")) {
                    seq = data.getString("stopSeq");
                }

                if (!data.isNull("stopId")) {
                    stopId = data.getString("stopId");
                }
                if (!data.isNull("busTp")) {
                    busTp = data.getString("busTp");
                }

                int brSeq = 0;
                try {
                    // Shifted by 2; 0 when stopSeq does not parse, which then yields remainStops
                    // 1.
                    brSeq = Integer.parseInt(seq) + 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                RouteInfo bus = new RouteInfo();

                bus.companyCode = "040";
                bus.stopSeq = brSeq + "";
                bus.stopId = stopId;//노드아이디

                bus.busNo = busNo;
                bus.speed = "";
                bus.busType = busTp;
                bus.busPltRemainCnt = "";
                bus.busLocationY = "";
                bus.remainMinuteCurrent = "";
                bus.latitude = "";

                currentBusList.add(bus);
            }

            // dataList 에 실시간 버스 정보 업데이트
            int dataListSize = dataList.size();
            int currentBusListSize = currentBusList.size();
            for (int i = 0; i < dataListSize; i++) {
                RouteInfo tmp = dataList.get(i);

                for (int j = 0; j < currentBusListSize; j++) {
                    RouteInfo bus = currentBusList.get(j);

                    // The first matching bus in response order is copied, then the search stops.
                    if (tmp.stopId.equals(bus.stopId)) {
                        tmp.matchedStopCompany = "true";//도착정보 매칭.. 참고용
                        tmp.busNo = bus.busNo;
                        tmp.speed = bus.speed;
                        tmp.busType = bus.busType;
                        tmp.busPltRemainCnt = bus.busPltRemainCnt;
                        tmp.remainMinuteCurrent = bus.remainMinuteCurrent;
                        tmp.busLocationY = bus.busLocationY;
                        tmp.latitude = bus.latitude;

                        // 남은 정류장 수
                        int remainStops;
                        if ("0".equals(bus.stopSeq)) {
                            remainStops = 1;
                        } else {
                            remainStops = bus.remainStops + 1;
                        }
                        tmp.remainStops = remainStops;

                        break;
                    }
                }
            }

            // Fills every stop with its database name, interval and remark. A null lookup result
            // throws, and the exception goes through rethrow.
            for (RouteInfo tmp : dataList) {
                tmp.companyCode = "040";
                tmp.routeListTabStatus = dir;
                String cStopId = tmp.stopId;
                RouteInfo db = StopDatabase.getInstance(context).getStopInfo(1, "040", cStopId,
                        "");
                tmp.stopNameFromArrivalInfo = db.stopNameFromArrivalInfo;
                tmp.interval = db.interval;
                tmp.intervalRemark = db.intervalRemark;
                tmp.stopRemark = db.stopRemark;
            }

            return dataList;
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /**
     * Builds a two-column timetable. Each RouteInfo in the result holds the i-th departure for
     * direction "1" in down and the i-th for direction "2" in up.
     */
    public static ArrayList getTimeTable(int timeoutConnection, int socketTimeout, String routeId, String dayCondition)
            throws JSONException {
        try {
            String param = "";
            // Maps the code "1" to "4" onto the value sent to the server; any other code falls
            // back to the weekday value. A null dayCondition makes the switch throw
            // NullPointerException, which is rethrown.
            switch (dayCondition) {
                case "1":
                    dayCondition = "weekday";
                    break;
                case "2":
                    dayCondition = "saterday";
                    break;
                case "3":
                    dayCondition = "sunday";
                    break;
                case "4":
                    dayCondition = "vacationWeekday";
                    break;
                default:
                    dayCondition = "weekday";
                    break;
            }

            // Example: routeId "100" with dayCondition "3" gives "brtId=100&dayCondition=sunday".
            param += "brtId=" + routeId + "&dayCondition=" + dayCondition;

            ArrayList<RouteInfo> dataList = new ArrayList<>();

            // One counter is shared by the parsing loop and the pairing loop.
            int i;
            JSONArray rowArray = new JSONArray();

            JSONObject jObject = null;
            boolean exceptionYes = false;// json이 제대로 나왔는지 체크
            int call_cnt = 1;
            // Same two-attempt retry; only "rows" is required here.
            do {
                try {
                    exceptionYes = false;

                    String responseString = BusApi.request(timeoutConnection, socketTimeout,
                            "https://bis.gn.go.kr/route/getTimeTable.do", param, null, null, null);
                    jObject = new JSONObject(responseString);
                    rowArray = jObject.getJSONArray("rows");
                } catch (Exception e2) {
                    exceptionYes = true;
                    call_cnt++;
                    if (call_cnt > 2) {
                        throw e2;
                    }
                    SystemClock.sleep(500);
                }
            } while (exceptionYes);

            String time = "";
            String directionDiv = "";//방향
            String remark = "";//비고

            ArrayList<RouteInfo> down = new ArrayList<>();// 1
            ArrayList<RouteInfo> up = new ArrayList<>();// 2

            // Rows are read in response order, so each direction keeps the server's order.
            for (i = 0; i < rowArray.length(); i++) {
                // A JSONException in a row, such as an element that is not an object, skips only
                // that row.
                try { // 빈 값 체크
                    JSONObject data = rowArray.getJSONObject(i);
                    time = "";
                    directionDiv = "";
                    remark = "";

                    if (!data.isNull("time")) {
                        // Values are trimmed, so surrounding spaces do not affect the direction
                        // test.
                        time = data.getString("time").trim();
                    }
                    if (!data.isNull("directionDiv")) {
                        directionDiv = data.getString("directionDiv").trim();
                    }

                    if (!data.isNull("remark")) {
                        remark = data.getString("remark").trim();
                    }

                    // A non-empty remark goes on its own line under the time. Example: time
                    // "06:30" and remark "note" give "06:30\nnote".
                    if (!TextUtils.isEmpty(remark)) {
                        remark = '\n' + remark;
                    }

                    // Direction "1" goes into the down list and "2" into the up list; rows with
                    // any other value, including a missing one, are dropped.
                    if ("1".equals(directionDiv)) {

                        RouteInfo tmp = new RouteInfo();
                        tmp.companyCode = "040";
                        tmp.down = time + remark;
                        down.add(tmp);

                    } else if ("2".equals(directionDiv)) {

                        RouteInfo tmp = new RouteInfo();
                        tmp.companyCode = "040";
                        tmp.up = time + remark;
                        up.add(tmp);

                    } else
                        continue;
                } catch (JSONException e) {
                    continue;
                }
            }

            int downSize = down.size();
            int upSize = up.size();

            // The number of rows in the result is the length of the longer list.
            int size = (downSize <= upSize) ? upSize : downSize;

            // Pairs entries by position. Example: 3 down and 2 up give 3 rows, and the third has
            // up "".
            for (i = 0; i < size; i++) {
                String down_one = "";
                String up_one = "";
                try {

                    // An index past the end of the shorter list throws IndexOutOfBoundsException,
                    // which is swallowed, so the value stays "".
                    down_one = down.get(i).down;

                } catch (Exception ee) {
                }
                try {

                    up_one = up.get(i).up;

                } catch (Exception ee) {
                }

                RouteInfo tmp = new RouteInfo();
                tmp.companyCode = "040";
                tmp.down = down_one;
                tmp.up = up_one;
                dataList.add(tmp);
            }

            // An empty "rows" array gives an empty list.
            return dataList;
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /**
     * Builds the arrival board for one stop. Routes with live data come first; routes that appear
     * only in the departure-time rows are appended, then every entry is filled from StopDatabase
     * and the list is sorted.
     */
    public static ArrayList getArrivalInfos(Context context, int timeoutConnection, int socketTimeout,
                                            String stationId) {
        try {
            // stopDiv is always "0" here; stationId is appended as given.
            String param = "stopDiv=0";
            param += ("&stopId=" + stationId);

            ArrayList<RouteInfo> dataList = new ArrayList<>();
            ArrayList<RouteInfo> newList = new ArrayList<>();

            JSONArray rowArray = new JSONArray();
            JSONArray rowArray2 = new JSONArray();

            // json 응답 데이터 얻기
            JSONObject jObject = null;
            boolean exceptionYes = false;// json이 제대로 나왔는지 체크
            int call_cnt = 1;
            // One counter is reused by both parsing loops.
            int i = 0;
            do {
                try {
                    exceptionYes = false;

                    String responseString = BusApi.request(timeoutConnection, socketTimeout,
                            "https://bis.gn.go.kr/busStop/getArrivalInfo.do", param, null, null, null);
                    jObject = new JSONObject(responseString);

                    // Both arrays are optional: a missing or null key gives an empty array instead
                    // of a failed attempt.
                    if (jObject.isNull("jsonArray")) {
                        rowArray = new JSONArray();
                    } else {
                        rowArray = jObject.getJSONArray("jsonArray");
                    }

                    // 노선별 출발시간 정보
                    if (jObject.isNull("rows")) {
                        rowArray2 = new JSONArray();
                    } else {
                        rowArray2 = jObject.getJSONArray("rows");
                    }
                } catch (Exception e2) {
                    exceptionYes = true;
                    call_cnt++;
                    if (call_cnt > 2) {
                        throw e2;
                    }
                    SystemClock.sleep(500);
                }
            } while (exceptionYes);

            /* ******************************************** */
            /* 기본적인 도착정보 */
            /* ******************************************** */
            String routeId = ""; // 노선번호
            String routeName = ""; // 노선명
            String stopSeq = ""; // 현재 정류장 순번
            String bus1StopName = ""; // 가장 가까운 "정류장"의 명칭
            String bus2StopName = ""; // 가장 가까운 "정류장"으로 다음에 도착하는 정류장
            String bus1StopSeq = ""; // 가장 가까운 정류장의 현재 순번
            String bus2StopSeq = ""; // bus2StopName 정류장의 현재 순번
            String time1ToArrival = ""; // 가장 가까운 정류장에 버스 도착예상시간.
            String arrivalTime2 = "";

            // 지정한 역
            int rowArray1Length = rowArray.length();
            for (i = 0; i < rowArray1Length; i++) {
                JSONObject data = rowArray.getJSONObject(i);

                routeId = "";
                routeName = "";
                stopSeq = "";
                bus1StopName = "";
                bus2StopName = "";
                bus1StopSeq = "";
                bus2StopSeq = "";
                time1ToArrival = "";
                arrivalTime2 = "";

                if (!data.isNull("routeId")) {
                    routeId = data.getString("routeId");
                }
                if (!data.isNull("routeName")) {
                    routeName = data.getString("routeName");
                }
                if (!data.isNull("stopSeq")) {
                    stopSeq = data.getString("stopSeq");
                }
                if (!data.isNull("bus1StopName")) {
                    bus1StopName = data.getString("bus1StopName");
                }
                if (!data.isNull("bus2StopName")) {
                    bus2StopName = data.getString("bus2StopName");
                }
                if (!data.isNull("bus1StopSeq")) {
                    bus1StopSeq = data.getString("bus1StopSeq");
                }
                if (!data.isNull("bus2StopSeq")) {
                    bus2StopSeq = data.getString("bus2StopSeq");
                }
                if (!data.isNull("time1ToArrival")) {
                    time1ToArrival = data.getString("time1ToArrival");
                }
                if (!data.isNull("arrivalTime2")) {
                    arrivalTime2 = data.getString("arrivalTime2");
                }

                // Converts minutes to seconds using only the whole-number part. Example: "3.5"
                // becomes "3", giving 180, and "7" gives 420.
                int idx = time1ToArrival.indexOf(".");
                int sec = 0;
                if (idx == -1) {
                    try {
                        sec = Integer.parseInt(time1ToArrival) * 60;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An empty or non-numeric value leaves sec at 0. The "0" set here is then
                        // replaced by the next assignment, so the result is "0" in either case.
                        time1ToArrival = "0";
                    }
                } else {
                    try {
                        sec = Integer.parseInt(time1ToArrival.substring(0, idx)) * 60;
                    } catch (Exception e) {
                        e.printStackTrace();
                        time1ToArrival = "0";
                    }
                }
                // arrivalTime1 is in seconds, while arrivalTime2 below is stored exactly as the
                // server sent it.
                time1ToArrival = sec + "";

                RouteInfo tmp = new RouteInfo();

                // Fields with no source in this response are set to "" so that later code gets
                // strings rather than defaults.
                tmp.sourceType = "040";
                tmp.routeId = routeId;
                tmp.detailStopId = "";
                tmp.routeNumber = routeName;
                tmp.departureDateForTour = "";
                tmp.turnstile = "";
                tmp.interval = "";
                tmp.routeListTabStatus = "";
                tmp.vehicleType1 = "";
                tmp.vehicleType2 = "";
                tmp.remainSeat1 = "";
                tmp.remainSeat2 = "";
                tmp.busLocationY = "";
                tmp.busLocationYReverse = "";
                // Entries from live data are marked "OK"; entries added from departure times get
                // "START" or "EMPTY".
                tmp.status1 = "OK";
                tmp.message1 = "";
                tmp.currentStationName1 = bus1StopName;
                tmp.currentStationName2 = bus2StopName;
                tmp.arrivalTime1 = time1ToArrival;
                tmp.arrivalTime2 = arrivalTime2;
                // The bus1StopSeq and bus2StopSeq values go unchanged into the remaining-station
                // counts.
                tmp.remainStationCount1 = bus1StopSeq;
                tmp.remainStationCount2 = bus2StopSeq;
                tmp.latitude = "";
                tmp.latitudeReverse = "";
                tmp.predUpDownDiff = "";
                tmp.prevStation = "";
                tmp.stopSeq = stopSeq;
                tmp.speed = "";
                tmp.speedReverse = "";
                tmp.vehicleNumber1 = "";
                tmp.vehicleNumber2 = "";

                dataList.add(tmp);
            }

            // 도착정보에 없는 노선은 출발시간 정보로 추가
            int rowArray2Length = rowArray2.length();
            // Adds one entry for each route in "rows" whose brnId is not among the live routes.
            for (i = 0; i < rowArray2Length; i++) {
                JSONObject data = rowArray2.getJSONObject(i);

                String brnId = "";
                String brtNo = "";
                String startTime = "";

                if (!data.isNull("brnId")) {
                    brnId = data.getString("brnId");
                }
                if (!data.isNull("brtNo")) {
                    brtNo = data.getString("brtNo");
                }
                if (!data.isNull("time")) {
                    // Every "-" is removed from the time; a value made only of dashes becomes ""
                    // and is then treated as having no start time.
                    startTime = data.getString("time").replace("-", "");
                }

                boolean isNewRoute = true;
                // Only the live entries are checked, not newList, so two rows with the same brnId
                // both get added.
                for (RouteInfo info : dataList) {
                    if (brnId.equals(info.routeId)) {
                        isNewRoute = false;
                        break;
                    }
                }

                if (isNewRoute) {
                    RouteInfo tmp = new RouteInfo();

                    tmp.sourceType = "040";
                    tmp.routeId = brnId;
                    tmp.detailStopId = "";
                    tmp.routeNumber = brtNo;
                    tmp.departureDateForTour = "";
                    tmp.turnstile = "";
                    tmp.interval = "";
                    tmp.routeListTabStatus = "";
                    tmp.vehicleType1 = "";
                    tmp.vehicleType2 = "";
                    tmp.remainSeat1 = "";
                    tmp.remainSeat2 = "";
                    tmp.busLocationY = "";
                    tmp.busLocationYReverse = "";
                    // Without a start time the entry is "EMPTY" with no station text; with one, it
                    // is "START" and shows the app's start-station string from resources.
                    if (TextUtils.isEmpty(startTime)) {
                        tmp.status1 = "EMPTY";
                        tmp.startTime = "";
                        tmp.currentStationName1 = "";
                    } else {
                        tmp.status1 = "START";
                        tmp.startTime = startTime;
                        tmp.currentStationName1 = context.getString(R.string.msg_start_station);
                    }
                    tmp.message1 = "";
                    tmp.currentStationName2 = "";
                    tmp.arrivalTime1 = "";
                    tmp.remainStationCount1 = "";
                    tmp.arrivalTime2 = "";
                    tmp.remainStationCount2 = "";
                    tmp.latitude = "";
                    tmp.latitudeReverse = "";
                    tmp.predUpDownDiff = "";
                    tmp.prevStation = "";
                    tmp.stopSeq = "";
                    tmp.speed = "";
                    tmp.speedReverse = "";
                    tmp.vehicleNumber1 = "";
                    tmp.vehicleNumber2 = "";

                    newList.add(tmp);
                }
            }

            // Departure-only routes go after the live ones; the sorts below set the final order.
            dataList.addAll(newList);

            // 도착정보를 stopDB 정보 참조해 정리
            for (RouteInfo updateInfo : dataList) {
                updateInfo.sourceType = "040";
                updateInfo.region = "040";
                updateInfo.routeIdSub = "";
                String cRouteId = updateInfo.routeId;
                // detailStopId is "" for every entry at this point, so the lookup depends only on
                // the fixed code and the route id.
                String dStopId = updateInfo.detailStopId;
                // 노선 id 로 버스요약정보 가져오기
                RouteInfo db = StopDatabase.getInstance(context).getRouteInfo("040", cRouteId, dStopId);

                // Empty values from the database become "" so that no field is left holding what
                // the lookup returned for an empty value.
                updateInfo.detailStopId = TextUtils.isEmpty(db.detailStopId) ? "" : db
                        .detailStopId;
                updateInfo.turnstile = TextUtils.isEmpty(db.turnstile) ? "" : db
                        .turnstile;
                updateInfo.interval = TextUtils.isEmpty(db.interval) ? "" : db
                        .interval;
                updateInfo.routeIntervalRemark = TextUtils.isEmpty(db.routeIntervalRemark) ? ""
                        : db.routeIntervalRemark;
                // An empty stopNo from the database becomes "0" and an empty routeType
                // becomes "11". Other empty fields become "".
                updateInfo.stopNo = TextUtils.isEmpty(db.stopNo) ? "0" : db
                        .stopNo;
                updateInfo.routeRemark = TextUtils.isEmpty(db.routeRemark) ? "" : db
                        .routeRemark;
                updateInfo.image = TextUtils.isEmpty(db.image) ? "" : db
                        .image;
                updateInfo.description = TextUtils.isEmpty(db.description) ? "" : db
                        .description;
                updateInfo.routeType = TextUtils.isEmpty(db.routeType) ? "11"
                        : db.routeType;
            }

            // Sort
            Collections.sort(dataList, new AppUtils.RouteComparator());
            // Collections.sort is stable, so after three sorts in a row the last comparator
            // decides the order, and each earlier sort only breaks the ties left by the ones after
            // it.
            Collections.sort(dataList, new AppUtils.StopIdComparator());
            Collections.sort(dataList, new AppUtils.ArrivalTimeComparator());

            return dataList;
        } catch (Exception e) {
            throw rethrow(e);
        }
    }


    /**
     * Fetches the same arrival data as getArrivalInfos but keeps only live entries whose routeId
     * equals lineNo. No departure-time fallback is added, so a route without a live entry gives an
     * empty list.
     */
    public static ArrayList getRouteArrivalInfo(Context context, int timeoutConnection, int socketTimeout,
                                                String stationId, String lineNo) {
        try {
            // Same query as getArrivalInfos; only "jsonArray" is read from the response.
            String param = "stopDiv=0";
            param += ("&stopId=" + stationId);

            ArrayList<RouteInfo> dataList = new ArrayList<>();

            JSONArray rowArray = new JSONArray();

            // json 응답 데이터 얻기
            JSONObject jObject = null;
            boolean exceptionYes = false;// json이 제대로 나왔는지 체크
            int call_cnt = 1;
            // Two attempts at most; the second failure propagates to rethrow.
            do {
                try {
                    exceptionYes = false;

                    String responseString = BusApi.request(timeoutConnection, socketTimeout,
                            "https://bis.gn.go.kr/busStop/getArrivalInfo.do", param, null, null, null);
                    jObject = new JSONObject(responseString);

                    if (jObject.isNull("jsonArray")) {
                        rowArray = new JSONArray();
                    } else {
                        rowArray = jObject.getJSONArray("jsonArray");
                    }

                } catch (Exception e2) {
                    exceptionYes = true;
                    call_cnt++;
                    if (call_cnt > 2) {
                        throw e2;
                    }
                    SystemClock.sleep(500);
                }
            } while (exceptionYes);

            /* ******************************************** */
            /* 기본적인 도착정보 */
            /* ******************************************** */
            String routeId = ""; // 노선번호
            String routeName = ""; // 노선명
            String stopSeq = ""; // 현재 정류장 순번
            String bus1StopName = ""; // 가장 가까운 "정류장"의 명칭
            String bus2StopName = ""; // 가장 가까운 "정류장"으로 다음에 도착하는 정류장
            String bus1StopSeq = ""; // 가장 가까운 정류장의 현재 순번
            String bus2StopSeq = ""; // bus2StopName 정류장의 현재 순번
            String time1ToArrival = ""; // 가장 가까운 정류장에 버스 도착예상시간.
            String arrivalTime2 = "";

            // 지정한 역
            int rowArrayLength = rowArray.length();
            for (int i = 0; i < rowArrayLength; i++) {
                JSONObject data = rowArray.getJSONObject(i);

                routeId = "";
                routeName = "";
                stopSeq = "";
                bus1StopName = "";
                bus2StopName = "";
                bus1StopSeq = "";
                bus2StopSeq = "";
                time1ToArrival = "";
                arrivalTime2 = "";

                if (!data.isNull("routeId")) {
                    routeId = data.getString("routeId");
                }
                if (!data.isNull("routeName")) {
                    routeName = data.getString("routeName");
                }
                if (!data.isNull("stopSeq")) {
                    stopSeq = data.getString("stopSeq");
                }
                if (!data.isNull("bus1StopName")) {
                    bus1StopName = data.getString("bus1StopName");
                }
                if (!data.isNull("bus2StopName")) {
                    bus2StopName = data.getString("bus2StopName");
                }
                if (!data.isNull("bus1StopSeq")) {
                    bus1StopSeq = data.getString("bus1StopSeq");
                }
                if (!data.isNull("bus2StopSeq")) {
                    bus2StopSeq = data.getString("bus2StopSeq");
                }
                if (!data.isNull("time1ToArrival")) {
                    time1ToArrival = data.getString("time1ToArrival");
                }
                if (!data.isNull("arrivalTime2")) {
                    arrivalTime2 = data.getString("arrivalTime2");
                }

                // Exact string match; an entry with no routeId has "" and matches only an empty
                // lineNo. A null lineNo throws on the first entry, and the exception is rethrown.
                if (lineNo.equals(routeId)) {
                    // Minutes are turned into whole seconds as in getArrivalInfos: "3.5" gives
                    // "180", and unparseable text gives "0".
                    int idx = time1ToArrival.indexOf(".");
                    int sec = 0;
                    if (idx == -1) {
                        try {
                            sec = Integer.parseInt(time1ToArrival) * 60;
                        } catch (Exception e) {
                            e.printStackTrace();
                            time1ToArrival = "0";
                        }
                    } else {
                        try {
                            sec = Integer.parseInt(time1ToArrival.substring(0, idx)) * 60;
                        } catch (Exception e) {
                            e.printStackTrace();
                            time1ToArrival = "0";
                        }
                    }
                    time1ToArrival = sec + "";

                    RouteInfo tmp = new RouteInfo();

                    tmp.sourceType = "040";
                    tmp.routeId = routeId;
                    tmp.detailStopId = "";
                    tmp.routeNumber = routeName;
                    tmp.departureDateForTour = "";
                    tmp.turnstile = "";
                    tmp.interval = "";
                    tmp.routeListTabStatus = "";
                    tmp.vehicleType1 = "";
                    tmp.vehicleType2 = "";
                    tmp.remainSeat1 = "";
                    tmp.remainSeat2 = "";
                    tmp.busLocationY = "";
                    tmp.busLocationYReverse = "";
                    // Every entry here comes from live data, so each is marked "OK".
                    tmp.status1 = "OK";
                    tmp.message1 = "";
                    tmp.currentStationName1 = bus1StopName;
                    tmp.currentStationName2 = bus2StopName;
                    tmp.arrivalTime1 = time1ToArrival;
                    tmp.arrivalTime2 = arrivalTime2;
                    tmp.remainStationCount1 = bus1StopSeq;
                    tmp.remainStationCount2 = bus2StopSeq;
                    tmp.latitude = "";
                    tmp.latitudeReverse = "";
                    tmp.predUpDownDiff = "";
                    tmp.prevStation = "";
                    tmp.stopSeq = stopSeq;
                    tmp.speed = "";
                    tmp.speedReverse = "";
                    tmp.vehicleNumber1 = "";
                    tmp.vehicleNumber2 = "";

                    dataList.add(tmp);
                }
            }

            // 도착정보를 stopDB 정보 참조해 정리
            for (RouteInfo updateInfo : dataList) {
                updateInfo.sourceType = "040";
                updateInfo.region = "040";
                updateInfo.routeIdSub = "";
                String cRouteId = updateInfo.routeId;
                String dStopId = updateInfo.detailStopId;
                // 노선 id 로 버스요약정보 가져오기
                RouteInfo db = StopDatabase.getInstance(context).getRouteInfo("040", cRouteId, dStopId);

                updateInfo.detailStopId = TextUtils.isEmpty(db.detailStopId) ? "" : db
                        .detailStopId;
                updateInfo.turnstile = TextUtils.isEmpty(db.turnstile) ? "" : db
                        .turnstile;
                updateInfo.interval = TextUtils.isEmpty(db.interval) ? "" : db
                        .interval;
                updateInfo.routeIntervalRemark =
                        TextUtils.isEmpty(db.routeIntervalRemark) ? "" : db.routeIntervalRemark;
                // An empty stopNo becomes "0" here as well.
                updateInfo.stopNo = TextUtils.isEmpty(db.stopNo) ? "0" : db
                        .stopNo;
                updateInfo.routeRemark = TextUtils.isEmpty(db.routeRemark) ? "" : db
                        .routeRemark;
                updateInfo.image = TextUtils.isEmpty(db.image) ? "" : db
                        .image;
                updateInfo.description = TextUtils.isEmpty(db.description) ? "" : db
                        .description;
                updateInfo.routeType =
                        TextUtils.isEmpty(db.routeType) ? "11" : db.routeType;
            }

            // Sort
            Collections.sort(dataList, new AppUtils.StopIdComparator());

            // This list is sorted only with StopIdComparator, unlike the three sorts in
            // getArrivalInfos.
            return dataList;
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /**
     * 버스 정류장 도착정보 조회
     *
     * @param stationId - 정류장 ID
     */
    public static ArrayList<RouteInfo> fetchArrivalInfos(Context context, String stationId, String stationOrd, String stationId_s) throws ApiException {

        // Uses fixed values of 2 and 5 for the connection and socket timeouts, in whatever unit
        // BusApi.request expects.
        try {
            return getArrivalInfos(context, 2, 5, stationId);
        } catch(Exception e) {
            e.printStackTrace();
            // Any failure, including a runtime exception, is printed and replaced by ApiException
            // with code "2004"; the original exception is not passed to it.
            throw new ApiException("2004");
        }
    }

    /**
     * 버스 노선-정류장 도착정보 조회
     *
     * @param stationId - 정류장 ID
     * @param routeid - 노선 ID
     */
    public static ArrayList fetchRouteArrivalInfo(Context context, String stationId, String routeid, String stationId_s) throws ApiException {

        try {
            // Same fixed timeouts of 2 and 5; the route id is matched against each live entry's
            // routeId.
            return getRouteArrivalInfo(context, 2, 5, stationId, routeid);
        } catch(Exception e) {
            e.printStackTrace();
            // Every failure is reported to the caller as the same code "2004", with the cause
            // printed but not passed on.
            throw new ApiException("2004");
        }
    }

    // 검사 예외를 선언 없이 그대로 다시 던진다
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast is never checked at runtime, and at each call site T is
        // inferred as RuntimeException. This lets checked exceptions be thrown without a throws
        // clause, and the declared return value is never produced.
        throw (T) thrown;
    }

}
