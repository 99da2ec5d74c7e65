/*
 * Writes a MessagingClientEventExtension's messagingClientEvent as the single field of its
 * message, described by a static descriptor tagged 1 with default int encoding.
 */
package encoding.proto;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;

/** Encodes {@link messaging.MessagingClientEventExtension} objects into Protobuf messages. */
public final class MessagingClientEventEncoder implements encoders.ObjectEncoder {
    public static final MessagingClientEventEncoder INSTANCE = new MessagingClientEventEncoder();

    public static final encoders.FieldDescriptor DESCRIPTOR;

    static {
        IntEncoding intEncoding = IntEncoding.DEFAULT;
        Annotation annotation = new ProtobufAnnotation(1, intEncoding);
        HashMap map = new HashMap<>();
        // The annotation is keyed by annotationType(), that is Protobuf.class, so a lookup of the
        // Protobuf annotation on the descriptor finds the tag; the map is then copied and made
        // unmodifiable.
        map.put(annotation.annotationType(), annotation);
        DESCRIPTOR = new encoders.FieldDescriptor("messagingClientEvent", Collections.unmodifiableMap(new HashMap<>(map)));
    }

    @Override
    public void encode(Object value, Object objectEncoderContext) throws IOException {
        messaging.MessagingClientEventExtension clientMessage = (messaging.MessagingClientEventExtension) value;
        encoders.ObjectEncoderContext encoderContext = (encoders.ObjectEncoderContext) objectEncoderContext;
        encoderContext.add(DESCRIPTOR, clientMessage.messagingClientEvent);
    }
}
