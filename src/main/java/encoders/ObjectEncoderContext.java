package encoders;

import java.io.IOException;

/** Where an {@link ObjectEncoder} adds the fields of the object it encodes. */
public interface ObjectEncoderContext {
    /** A null value adds nothing. */
    void add(FieldDescriptor field, Object value) throws IOException;
}
