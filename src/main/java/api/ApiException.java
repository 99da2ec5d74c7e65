/*
 * A checked exception that carries only a code and no cause.
 */
package api;

/** A failure reported by its error code, which getMessage returns. */
public class ApiException extends Exception {

    public ApiException(String code) {
        super(code);
    }
}
