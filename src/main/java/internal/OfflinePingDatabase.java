/*
 * Holds only the context it was made with; it stores nothing else.
 */
package internal;

import android.content.Context;

/** The store of offline pings, known by the context it belongs to. */
public class OfflinePingDatabase {
    public final Context context;

    public OfflinePingDatabase(Context context) {
        this.context = context;
    }
}
