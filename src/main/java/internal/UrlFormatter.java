/*
 * Builds a ping URL from the request context, its PingConfig, a flag, a key, a result and extra
 * parameters.
 */
package internal;

import java.util.Map;

/** Builds the URL of a ping. */
public interface UrlFormatter {
    String format(Object requestContext, PingConfig requestConfig, boolean flag, String key, String result, Map<String, String> params);
}
