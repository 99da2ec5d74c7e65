/*
 * Acts only when the action equals the notification_cancelled string resource, then stops the
 * AlarmHostService alarm whose id came in I_ALARM_SERVICE_CLASS_ID; any other action is ignored.
 */
package com.bravitra.agplove53.y2014.gangneungbus.noti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravitra.agplove53.y2014.gangneungbus.R;

import app.alarm.AlarmHostService;

/** The delete intent of a finished alarm notification: dismissing it ends that alarm in the host. */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context.getString(R.string.notification_cancelled).equals(intent.getAction())) {
            // A missing id extra reads as 0.
            AlarmHostService.stop(context, intent.getIntExtra("I_ALARM_SERVICE_CLASS_ID", 0));
        }
    }
}
