package app.alarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AlarmHostService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
