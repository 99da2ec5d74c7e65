/*
 * Wraps a parameter map; the map is kept by reference, not copied.
 */
package internal;

import java.util.Map;

/** The request settings a ping URL is built from. */
public class PingConfig {
    public final Map<String, String> params;

    public PingConfig(Map<String, String> params) {
        this.params = params;
    }
}
