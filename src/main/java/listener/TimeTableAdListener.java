/*
 * Adds nothing to RouteAdListener, so it hides every AdView in the window when a load fails.
 */
package listener;

import android.app.Activity;

/** RouteTimeTable's banner listener; it does what RouteAdListener does. */
public class TimeTableAdListener extends RouteAdListener {
    public TimeTableAdListener(Activity activity) {
        super(activity);
    }
}
