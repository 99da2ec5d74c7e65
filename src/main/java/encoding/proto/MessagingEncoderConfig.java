/*
 * Builds a shared protobuf encoder once, when the class is loaded, holding three object encoders
 * that chain config to extension to client event.
 */
package encoding.proto;

import java.util.HashMap;

public abstract class MessagingEncoderConfig {

    public static final protobuf.ProtobufEncoder CONFIG;

    static {
        ProtobufEncoderBuilder builder = new ProtobufEncoderBuilder();
        builder.registerEncoder(MessagingEncoderConfig.class, MessagingClientEventExtensionEncoder.INSTANCE);

        builder.registerEncoder(messaging.MessagingClientEventExtension.class, MessagingClientEventEncoder.INSTANCE);

        builder.registerEncoder(messaging.ClientEvent.class, ClientEventEncoder.INSTANCE);

        // The encoder maps are copied, so later changes to the builder do not reach CONFIG.
        CONFIG = new protobuf.ProtobufEncoder(new HashMap<>(builder.objectEncoders), new HashMap<>(builder.valueEncoders), builder.fallbackEncoder);
    }

    public abstract messaging.MessagingClientEventExtension getMessagingClientEvent();

}
