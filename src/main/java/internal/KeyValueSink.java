/*
 * Receives string key-value pairs, one put call for each pair.
 */
package internal;

public interface KeyValueSink {
    void put(String key, String value);
}
