package a0;

import androidx.core.app.NotificationCompat;

/** Big-text style over NotificationCompat.BigTextStyle. */
public final class l_2 {
    public final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

    public l_2 d(CharSequence text) {
        style.bigText(text);
        return this;
    }

    public l_2 e(CharSequence summary) {
        style.setSummaryText(summary);
        return this;
    }

    public l_2 f(CharSequence title) {
        style.setBigContentTitle(title);
        return this;
    }
}
