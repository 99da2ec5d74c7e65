/*
 * Callers pass a finished URL; how it is sent is left to the implementation.
 */
package internal;

/** Sends a ping to a URL. */
public interface PingReporter {
    void report(String url);
}
