package a0;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

/**
 * Notification builder over NotificationCompat.Builder. The caller sets icon, when, delete intent,
 * vibration and flags straight on the notification s, and a() carries them into the build.
 */
public final class m_2 {
    public final Notification s = new Notification();
    /** Content intent, opened by a tap on the notification. */
    public PendingIntent g;
    private final NotificationCompat.Builder builder;

    public m_2(Context context, String channelId) {
        builder = new NotificationCompat.Builder(context, channelId);
        s.when = System.currentTimeMillis();
    }

    public m_2 d(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public m_2 c(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public m_2 i(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    public m_2 e(int mask, boolean on) {
        s.flags = on ? (s.flags | mask) : (s.flags & ~mask);
        return this;
    }

    public m_2 g(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    public m_2 h(l_2 style) {
        builder.setStyle(style.style);
        return this;
    }

    public Notification a() {
        builder.setSmallIcon(s.icon).setWhen(s.when).setContentIntent(g).setDeleteIntent(s.deleteIntent)
                .setVibrate(s.vibrate)
                .setOngoing((s.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setAutoCancel((s.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        return builder.build();
    }
}
