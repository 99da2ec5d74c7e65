/*
 * A dialog activity shared by two callers that pass the VO extra in opposite shapes, so onCreate
 * first works out which record is the station and which is the route. In start mode it only builds
 * an intent for AlarmHostService. In follow mode it shows the state extras, listens for local
 * broadcasts filtered by the alarm's service id, and unregisters in onDestroy. Either button
 * finishes the dialog.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.alarm.AlarmHostService;
import base.BaseActivity;
import database.StopDatabase;
import model.RouteInfo;

/**
 * The arrival alarm dialog. With S_ALARM_CALL_CLASS "ACTIVITY" (a widget or ListStationRoute; VO =
 * the station with its chosen routeInfo) it starts the alarm of the caller's S_ALARM_CALL_TYPE. With
 * "SERVICE" (the alarm notification; VO = the alarm's route with its stationInfo) it shows the
 * alarm's last state, follows it through "ArriveBroadcast" and can stop it.
 */
public class StationRealDialog extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as received: the station in start mode and the route in follow mode.
     */
    public RouteInfo vo;
    /**
     * Set only in follow mode. It stays 0 in start mode, where the stop button is hidden.
     */
    public int serviceClassId;
    public TextView messageView;
    public CheckBox scheduleCheck;

    public BroadcastReceiver arriveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other alarms are ignored, so several open dialogs each follow only
            // their own alarm.
            if (intent.getIntExtra("I_ALARM_SERVICE_CLASS_ID", 0) == serviceClassId) {
                showState(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_real_dialog);

        vo = getIntent().getParcelableExtra("VO");
        // Any other call class, or none, is treated as start mode.
        boolean fromService = "SERVICE".equals(getIntent().getStringExtra("S_ALARM_CALL_CLASS"));
        // The two records are picked once, so the title code below works for both shapes.
        RouteInfo station = fromService ? vo.stationInfo : vo;
        RouteInfo route = fromService ? vo : vo.routeInfo;

        ((TextView) findViewById(R.id.tvStationName)).setText(station.stationName + " (" + station.stationNumber + ")");
        ((TextView) findViewById(R.id.tvRouteNumber)).setText(route.routeNumber
                + (TextUtils.isEmpty(route.routeDirection) ? "" : " - " + route.routeDirection));
        messageView = findViewById(R.id.tvMessage);
        scheduleCheck = findViewById(R.id.cbSchedule);
        findViewById(R.id.btnAlarmOne).setOnClickListener(this);
        findViewById(R.id.btnStop).setOnClickListener(this);

        if (fromService) {
            serviceClassId = getIntent().getIntExtra("I_ALARM_SERVICE_CLASS_ID", 0);
            findViewById(R.id.LLStart).setVisibility(View.GONE);
            // The launching intent carries the same state extras as a broadcast, so the last known
            // state shows before any update arrives.
            showState(getIntent());
            LocalBroadcastManager.getInstance(this).registerReceiver(arriveReceiver, new IntentFilter("ArriveBroadcast"));
        } else {
            messageView.setVisibility(View.GONE);
            findViewById(R.id.btnStop).setVisibility(View.GONE);
            scheduleCheck.setChecked("Y".equals(getIntent().getStringExtra("S_SCHEDULE_YN")));
        }
    }

    @Override
    protected void onDestroy() {
        // LocalBroadcastManager quietly ignores a receiver that was never registered, so start
        // mode needs no check here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(arriveReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAlarmOne:
                // Falls back to ONE when the caller set no call type.
                startAlarm(getIntent().getExtras().getString("S_ALARM_CALL_TYPE", "ONE"));
                break;
            case R.id.btnStop:
                AlarmHostService.stop(this, serviceClassId);
                break;
        }
        // Either button closes the dialog after it has acted.
        finish();
    }

    /** Starts the host with the alarm VO: a copy of the chosen route with the station as stationInfo. */
    public void startAlarm(String callType) {
        // Cloned so the route record the caller passed in stays unchanged while the station and
        // direction are set on the copy.
        RouteInfo alarmVo = (RouteInfo) vo.routeInfo.clone();
        alarmVo.stationInfo = vo;
        // Route master rows carry no source code and arrival rows no direction; AlarmService
        // switches on the one and shows the other in the notification title.
        alarmVo.sourceType = vo.sourceType;
        // Only an empty direction triggers the database lookup by source type and route id.
        if (TextUtils.isEmpty(alarmVo.routeDirection)) {
            alarmVo.routeDirection = StopDatabase.getInstance(this).findRoute(vo.sourceType, alarmVo.routeId, "").routeDirection;
        }

        Intent intent = new Intent(this, AlarmHostService.class);
        intent.putExtra("S_ALARM_CALL_TYPE", callType);
        // Schedule goes out as Y or N. The id is the String hash of stationId + "/" + routeId, for
        // example of "S1/R2", and AlarmHostService also uses it as the notification id.
        intent.putExtra("S_SCHEDULE_YN", scheduleCheck.isChecked() ? "Y" : "N");
        // One alarm per station and route: starting it again replaces the running one.
        intent.putExtra("I_ALARM_SERVICE_CLASS_ID", (vo.stationId + "/" + alarmVo.routeId).hashCode());
        intent.putExtra("VO", (Parcelable) alarmVo);
        startService(intent);
    }

    /** The state text of a notification intent or an ArriveBroadcast, as the notification words it. */
    public void showState(Intent data) {
        int errorType = data.getIntExtra("iErrorType", 0);
        String position = data.getStringExtra("sCurrentPosition");

        // 0 is a normal state: the minutes and time, then the stop the bus is at, with the
        // stops-before count when position is set, so "3" with "X" gives "[ 3<place_before>, X ]".
        // -1 means the route has ended, and any other value shows the sent message.
        if (errorType == 0) {
            messageView.setText(data.getStringExtra("sMinuteAddTime") + data.getStringExtra("sCurrentArrivalTime") + " [ "
                    + (TextUtils.isEmpty(position) ? "" : position + getString(R.string.msg_place_before) + ", ")
                    + data.getStringExtra("sCurrentStationName") + " ]");
        } else if (errorType == -1) {
            messageView.setText(R.string.msg_station_route_endIng);
        } else {
            messageView.setText(data.getStringExtra("sMessage"));
        }
    }
}
