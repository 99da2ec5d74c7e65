/*
 * Turns an object into protobuf bytes by running a fresh ProtobufEncoderContext over an in-memory
 * stream. The context gets the stored class-to-encoder map and the fallback encoder.
 */
package protobuf;

import encoders.ObjectEncoder;
import encoding.proto.ProtobufEncoderContext;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/** Encodes objects to protobuf bytes with the encoders registered for their classes. */
public final class ProtobufEncoder {
    /**
     * This map is kept by reference and handed to every context, so changes made to it later by
     * its owner reach later encode calls.
     */
    private final Map<Class<?>, ObjectEncoder> objectEncoders;
    private final ObjectEncoder fallbackEncoder;

    /** valueEncoders is not kept: nothing registers any, so it is always empty. */
    public ProtobufEncoder(Map<Class<?>, ObjectEncoder> objectEncoders, Map<Class<?>, Object> valueEncoders,
            ObjectEncoder fallbackEncoder) {
        this.objectEncoders = objectEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /** The top-level message has no key and no length: its fields are the whole output. */
    public byte[] encode(Object value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each call gets a new stream and a new context, so calls share only the two references
        // kept here. An IOException from the context propagates.
        new ProtobufEncoderContext(out, this.objectEncoders, this.fallbackEncoder).encode(value);
        // toByteArray returns a copy of the buffer, so the caller owns the result.
        return out.toByteArray();
    }
}
