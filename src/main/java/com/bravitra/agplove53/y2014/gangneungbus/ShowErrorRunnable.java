/*
 * Sets the message on the screen's static toast and shows it again, so a new error replaces the
 * text of a toast already showing.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

/** Shows a timetable load error through the screen's shared toast. */
public class ShowErrorRunnable implements Runnable {
    public final RouteTimeTable.TimeTableLoader loader;
    public final String message;

    public ShowErrorRunnable(RouteTimeTable.TimeTableLoader loader, String message) {
        this.loader = loader;
        this.message = message;
    }

    @Override
    public void run() {
        // This touches a toast, so it must run on the main thread.
        RouteTimeTable.sToast.setText(message);
        RouteTimeTable.sToast.show();
    }
}
