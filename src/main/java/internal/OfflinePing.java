/*
 * An immutable record of one deferred ping: when it was recorded, its query id, the URL to send,
 * and its event state.
 */
package internal;

/** A ping held back while offline, to be sent later. */
public class OfflinePing {
    public final long timestamp;
    public final String gwsQueryId;
    public final String url;
    public final int eventState;

    public OfflinePing(long timestamp, String gwsQueryId, String url, int eventState) {
        this.timestamp = timestamp;
        this.gwsQueryId = gwsQueryId;
        this.url = url;
        this.eventState = eventState;
    }
}
