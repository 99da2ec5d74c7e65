/*
 * An immutable code, message and domain, the form that MediationListener.onAdFailedToLoadWithError
 * receives.
 */
package internal;

/** An ad error in the form handed to mediation listeners. */
public final class InternalAdError {
    public final int code;
    public final String message;
    public final String domain;

    public InternalAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }
}
