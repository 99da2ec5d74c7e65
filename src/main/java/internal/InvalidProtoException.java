/*
 * Extends IOException, so parse failures are caught together with other I/O errors.
 */
package internal;

import java.io.IOException;

/** Bytes that do not parse as the expected message. */
public class InvalidProtoException extends IOException {
    public InvalidProtoException(String message) {
        super(message);
    }
}
