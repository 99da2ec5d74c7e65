/*
 * Holds an ad failure as three public final values and copies them unchanged into the internal
 * error type.
 */
package adapi;

import internal.InternalAdError;

/** Why an ad failed: a code, a message, and the domain the code belongs to. */
public class AdError {
    public final int code;
    public final String message;
    public final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    /**
     * Each call builds a new InternalAdError with the same code, message and domain.
     */
    public InternalAdError toInternal() {
        return new InternalAdError(code, message, domain);
    }
}
