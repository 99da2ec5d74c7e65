/*
 * Holds the encoder registry: registerEncoder maps an exact class to its encoder, replacing any
 * earlier one for that class, and fallbackEncoder throws IOException naming the class that had
 * none.
 */
package encoding.proto;

import encoders.ObjectEncoder;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ProtobufEncoderBuilder {
    public final Map<Class<?>, ObjectEncoder> objectEncoders = new HashMap<>();
    /** Nothing registers value encoders, so this map stays empty. */
    public final Map<Class<?>, Object> valueEncoders = new HashMap<>();
    /** Called for a value of a class with no registered encoder. */
    public final ObjectEncoder fallbackEncoder = (value, objectEncoderContext) -> {
        throw new IOException("No encoder for " + value.getClass().getName());
    };

    public void registerEncoder(Class<?> type, ObjectEncoder encoder) {
        this.objectEncoders.put(type, encoder);
    }
}
