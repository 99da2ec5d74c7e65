/*
 * A started service that holds the arrival alarms under the ids their callers derive. Every start
 * command first drops any alarm under its id. It then either builds a new AlarmService from the
 * intent and schedules its reload, or, for a stop request, stops the service once the map is
 * empty. stop() sends that stop request with only the id, so callers need no reference to a
 * running alarm. Binding is not supported.
 */
package app.alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.SparseArray;

import com.bravitra.agplove53.y2014.gangneungbus.R;

/**
 * Keeps the running arrival alarms, one AlarmService per service id. An intent with the stop
 * action ends the alarm of its I_ALARM_SERVICE_CLASS_ID; any other intent starts one from its
 * extras, replacing a running alarm with the same id. The service stops when no alarm is left.
 */
public class AlarmHostService extends Service {
    public static final String ACTION_STOP = "app.alarm.action.STOP";

    /**
     * Keyed by service id, the same id that stopAlarm later uses to cancel the alarm's
     * notification.
     */
    public final SparseArray<AlarmService> alarms = new SparseArray<>();

    /** Asks the host to end the alarm with this service id. */
    public static void stop(Context context, int serviceClassId) {
        // This goes through startService, so the stop request arrives as an ordinary
        // onStartCommand carrying ACTION_STOP.
        context.startService(new Intent(context, AlarmHostService.class).setAction(ACTION_STOP)
                .putExtra("I_ALARM_SERVICE_CLASS_ID", serviceClassId));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // AlarmService posts to this channel. It makes its own sound and vibration, so the
        // channel itself stays silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("AlarmService",
                    getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without the id reads as 0, so all such intents share the alarm under key 0.
        int serviceClassId = intent.getIntExtra("I_ALARM_SERVICE_CLASS_ID", 0);

        // Stopping first means starting again with the same id never leaves two alarms running for
        // it.
        stopAlarm(serviceClassId);

        // Any action other than ACTION_STOP, including none, starts an alarm.
        if (!ACTION_STOP.equals(intent.getAction())) {
            AlarmService alarm = new AlarmService(this, intent);
            alarms.put(serviceClassId, alarm);
            alarm.scheduleReload();
        } else if (alarms.size() == 0) {
            stopSelf();
        }
        // If the process is killed, the system does not recreate the service just to bring these
        // alarms back.
        return START_NOT_STICKY;
    }

    /** Releases the alarm and removes its notification, which may still be an ongoing one. */
    public void stopAlarm(int serviceClassId) {
        AlarmService alarm = alarms.get(serviceClassId);

        if (alarm != null) {
            // The alarm is removed before it is released, so the map never holds a released alarm.
            // An unknown id does nothing at all.
            alarms.remove(serviceClassId);
            alarm.releaseResources();
            alarm.speak("", "STOP");
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(serviceClassId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
