/*
 * Holds one process-wide OfflinePingScheduler that stays null until setOfflinePingScheduler stores
 * one. Callers must handle null.
 */
package util;

import android.content.Context;

/** Client-side services of the ads runtime. There is no offline ping scheduler until one is set. */
public class ClientUtils {
    /**
     * volatile makes a scheduler set on one thread visible to reads on others.
     */
    private static volatile OfflinePingScheduler offlinePingScheduler;

    public static OfflinePingScheduler getOfflinePingScheduler(Context context) {
        return offlinePingScheduler;
    }

    public static void setOfflinePingScheduler(OfflinePingScheduler scheduler) {
        offlinePingScheduler = scheduler;
    }
}
