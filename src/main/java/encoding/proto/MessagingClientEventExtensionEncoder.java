/*
 * Encodes a MessagingEncoderConfig by writing the extension returned by its
 * getMessagingClientEvent under one field named messagingClientEventExtension.
 */
package encoding.proto;

import java.io.IOException;

public final class MessagingClientEventExtensionEncoder implements encoders.ObjectEncoder {
    public static final MessagingClientEventExtensionEncoder INSTANCE =
            new MessagingClientEventExtensionEncoder();

    /**
     * Built from a name only, without the Protobuf annotation that the other encoder's descriptor
     * carries.
     */
    public static final encoders.FieldDescriptor DESCRIPTOR = encoders.FieldDescriptor.of("messagingClientEventExtension");

    @Override
    public void encode(Object value, Object objectEncoderContext) throws IOException {
        MessagingEncoderConfig clientMessageExtension = (MessagingEncoderConfig) value;
        encoders.ObjectEncoderContext encoderContext = (encoders.ObjectEncoderContext) objectEncoderContext;
        encoderContext.add(DESCRIPTOR, clientMessageExtension.getMessagingClientEvent());
    }
}
