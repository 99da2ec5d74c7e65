/*
 * Puts the sending of buffered pings behind a single method, so a lambda can implement it.
 */
package util;

import android.content.Context;
import android.os.RemoteException;

import wrapper.ObjectWrapper;

/** Schedules the sending of buffered offline pings; it may live in another process. */
public interface OfflinePingScheduler {
    /**
     * Throws RemoteException, so every caller must handle a failed remote call.
     */
    void schedule(ObjectWrapper<Context> context) throws RemoteException;
}
