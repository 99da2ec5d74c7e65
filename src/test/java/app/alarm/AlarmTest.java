/*
 * Runs arrival alarms end to end. Each test opens StationRealDialog with a station row that
 * carries one route, taps a start button, then builds AlarmHostService from the service intent the
 * dialog started and inspects the first AlarmService it holds. The notification is looked up by
 * the alarm's serviceClassId and waited for with Await.until, because polling and posting happen
 * off the test thread. Tests change what the poller sees by moving buses or queueing failures on
 * the per-instance BisServer. Stop requests go back through the same host controller, so a test
 * can observe the host stopping itself.
 */
package app.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Vibrator;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.gangneungbus.R;
import com.bravitra.agplove53.y2014.gangneungbus.StationRealDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.bus.BusRouteLoader;
import bis.BisServer;
import common.StringUtils;
import database.StopDatabase;
import model.RouteInfo;
import testing.Await;

/**
 * Arrival alarms started from StationRealDialog, run by AlarmHostService against the BIS stand-in.
 * At 강릉시청 (103) route 202 (1001) has bus 강원70자1001 two stops away (3 min); route 500 (1003) has
 * no bus. Ringer mode vibrate: AlarmService vibrates but neither rings nor speaks.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final BisServer bis = BisServer.start();
    private ServiceController<AlarmHostService> host;
    /**
     * Read by start() when it builds the dialog intent, so a test that wants another alarm type
     * sets this before calling start().
     */
    private String callType = "ONE";

    @Before
    public void setUp() {
        // Stored before any alarm exists, so the value is already in place whenever the alarm
        // reads it.
        app.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit().putString("S_AUTO_RELOAD_TIME", "1").apply();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    @After
    public void tearDown() {
        // host is still null when a test ends before start(); the null check in the loop condition
        // then skips the release entirely. Otherwise every alarm is released before the server
        // goes away.
        for (int i = 0; host != null && i < host.get().alarms.size(); i++) {
            host.get().alarms.valueAt(i).releaseResources();
        }
        bis.stop();
    }

    /** The route's arrival row at 강릉시청, as ListStationRoute and the widget settings hold it. */
    private static RouteInfo route(String routeId) throws Exception {
        // Scans every arrival row at stop 103 and keeps the last one whose routeId matches; the
        // result stays null when none does. For example, "1003" yields 500's row.
        RouteInfo route = null;
        for (RouteInfo row : BusRouteLoader.fetchArrivalInfos(RuntimeEnvironment.getApplication(), "103", "", "")) {
            route = routeId.equals(row.routeId) ? row : route;
        }
        return route;
    }

    /** Opens the dialog as a widget does, taps a start button and runs the host with the intent it sent. */
    private AlarmService start(RouteInfo route, boolean schedule) {
        // The first row for station number 10103, with its routeInfo replaced so the dialog shows
        // and alarms exactly the chosen route.
        RouteInfo station = StopDatabase.getInstance(app).getStations("10103").get(0);
        station.routeInfo = route;
        Intent open = new Intent(app, StationRealDialog.class).putExtra("S_ALARM_CALL_CLASS", "ACTIVITY")
                .putExtra("S_ALARM_CALL_TYPE", callType).putExtra("S_SCHEDULE_YN", "N").putExtra("VO", (Parcelable) station);
        StationRealDialog dialog = Robolectric.buildActivity(StationRealDialog.class, open).setup().get();
        // The schedule box is ticked before the start button, so schedule mode is already set when
        // the button is pressed.
        if (schedule) {
            dialog.findViewById(R.id.cbSchedule).performClick();
        }
        dialog.findViewById(R.id.btnAlarmOne).performClick();
        // The dialog finishes itself once it has sent the start request.
        assertTrue(dialog.isFinishing());
        // startId 1 for the start; runStopRequest later uses 2 for the stop request, so the two
        // commands have distinct ids.
        host = Robolectric.buildService(AlarmHostService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Each test starts one alarm, so index 0 is that alarm.
        return host.get().alarms.valueAt(0);
    }

    private Notification shown(AlarmService alarm) {
        // The alarm posts under its serviceClassId; this stays null until the first post and again
        // after the notification is cancelled.
        return shadowOf(notifications).getNotification(alarm.serviceClassId);
    }

    private String text(AlarmService alarm) {
        return shown(alarm).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static boolean ongoing(Notification n) {
        return (n.flags & Notification.FLAG_ONGOING_EVENT) != 0;
    }

    /** Runs the stop request the app sent (from the dialog or the receiver) through the host. */
    private void runStopRequest() {
        // Idling the main looper first delivers any pending PendingIntent or broadcast, so the
        // stop request has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        host.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    }

    @Test
    public void startedFromTheDialogTheHostPollsAndNotifiesMinutesAndStops() throws Exception {
        AlarmService alarm = start(route("1001"), false);
        assertNotNull(notifications.getNotificationChannel("AlarmService"));
        Await.until(() -> shown(alarm) != null);

        assertEquals("강릉시청 [ 202-남대천 방면 ]", shown(alarm).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification text ends with a space; the dialog's copy of the same line does not.
        assertEquals("[ 3분 ] 3분 [ 2정류장 전, 강릉역 ] ", text(alarm));
        assertTrue(ongoing(shown(alarm)));
        // one pulse per minute to go
        assertArrayEquals(new long[]{100, 500, 100, 500, 100, 500},
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void theBusPassingTheStopEndsTheAlarmAndDismissingItStopsTheHost() throws Exception {
        AlarmService alarm = start(route("1001"), false);
        Await.until(() -> shown(alarm) != null);

        bis.moveBus("강원70자1001", "104"); // past 강릉시청: the route is no longer reported there
        Await.until(() -> !ongoing(shown(alarm)));
        assertEquals(app.getString(R.string.msg_station_route_endIng), text(alarm));
        assertNull(alarm.wakeLock);
        assertNull(alarm.reloadTimer);
        assertNull(alarm.tts); // nothing was spoken, and the engine is released all the same

        // Sending the delete intent acts like the user dismissing the notification; the app
        // answers it with a stop request.
        shown(alarm).deleteIntent.send();
        runStopRequest();
        assertTrue(shadowOf(host.get()).isStoppedBySelf());
    }

    @Test
    public void scheduleModeWaitsWithoutArrivalsAndEndsWhenItsTimeIsUp() throws Exception {
        // Moved before the alarm starts, so route 202 has no bus at 103 on the first poll.
        bis.moveBus("강원70자1001", "104");
        AlarmService alarm = start(route("1001"), true);
        Await.until(() -> shown(alarm) != null);
        assertEquals(app.getString(R.string.msg_arrive_no_info_widget), text(alarm));
        assertTrue(ongoing(shown(alarm)));

        // still polling: the next bus shows up
        bis.moveBus("강원70자1002", "102");
        Await.until(() -> text(alarm).contains("[ 1정류장 전, 교동광장 ]"));

        // the schedule timer's own task, run now instead of after S_SCHEDULE_TIME (30) minutes
        alarm.scheduleTask.run();
        Await.until(() -> !ongoing(shown(alarm)));
        assertEquals("[30분 경과] 스케줄 알림서비스를 종료합니다.", text(alarm));
        assertNotNull(shown(alarm).deleteIntent);
        assertNull(alarm.reloadTimer);
        assertNull(alarm.tts);
    }

    @Test
    public void theDialogStartsTheAlarmItsCallerAsksFor() throws Exception {
        callType = "TWO";
        // Only the call type changes; the alarm records what the dialog was given.
        assertEquals("TWO", start(route("1001"), false).alarmCallType);
    }

    @Test
    public void aLoadFailureShowsThe2004Message() throws Exception {
        RouteInfo route = route("1001");
        bis.failNext(2); // the loader tries twice
        AlarmService alarm = start(route, false);
        Await.until(() -> shown(alarm) != null);
        // After both tries fail, the text is the formatted message for code 2004, and the
        // notification stays ongoing.
        assertEquals(StringUtils.formatErrorMessage("2004"), text(alarm));
        assertTrue(ongoing(shown(alarm)));
    }

    @Test
    public void theNotificationOpensTheDialogThatFollowsAndStopsTheAlarm() throws Exception {
        AlarmService alarm = start(route("1001"), false);
        Await.until(() -> shown(alarm) != null);

        // getSavedIntent returns the intent wrapped in the content PendingIntent, so the dialog
        // can be built exactly as the tap would open it.
        Intent content = shadowOf(shown(alarm).contentIntent).getSavedIntent();
        StationRealDialog dialog = Robolectric.buildActivity(StationRealDialog.class, content).setup().get();
        TextView message = dialog.findViewById(R.id.tvMessage);
        assertEquals("강릉시청 (10103)", ((TextView) dialog.findViewById(R.id.tvStationName)).getText().toString());
        assertEquals("[ 3분 ] 3분 [ 2정류장 전, 강릉역 ]", message.getText().toString());

        // The opened dialog keeps polling on its own: moving the bus one stop closer changes its
        // message to 1 minute and 1 stop.
        bis.moveBus("강원70자1001", "102");
        Await.until(() -> message.getText().toString().equals("[ 1분 ] 1분 [ 1정류장 전, 교동광장 ]"));

        dialog.findViewById(R.id.btnStop).performClick();
        runStopRequest();
        assertTrue(shadowOf(host.get()).isStoppedBySelf());
        assertNull(alarm.wakeLock);
        // Stopping cancels the notification as well as releasing the wake lock.
        assertNull(shown(alarm));
    }
}
