package internal;

/** Receives ad events. OfflinePingHandler only checks that a value is one. */
public interface AdEventListener {
}
