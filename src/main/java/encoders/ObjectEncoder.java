/*
 * Nested values get encoded twice, so output must be repeatable.
 */
package encoders;

import java.io.IOException;

/** Writes the fields of one kind of object to an {@link ObjectEncoderContext}. */
public interface ObjectEncoder {
    void encode(Object value, Object objectEncoderContext) throws IOException;
}
