/*
 * Passes the activity to ConsentListener and inherits its callback, which does nothing.
 */
package listener;

import android.app.Activity;

/** RouteTimeTable's start-up listener; it has nothing to add to ConsentListener. */
public class TimeTableConsentListener extends ConsentListener {
    public TimeTableConsentListener(Activity activity) {
        super(activity);
    }
}
