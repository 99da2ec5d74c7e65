/*
 * Serializes a messaging.ClientEvent by adding its five fields, tags 1 to 5 in order, to whatever
 * ObjectEncoderContext it is given; null fields are skipped by the context. Both arguments are
 * cast, so a wrong type throws ClassCastException.
 */
package encoding.proto;

import static encoding.proto.ProtobufEncoderContext.descriptor;

import encoders.FieldDescriptor;
import encoders.ObjectEncoderContext;
import java.io.IOException;

/** Encodes {@link messaging.ClientEvent} objects, each field under its own tag. */
public final class ClientEventEncoder implements encoders.ObjectEncoder {
    public static final ClientEventEncoder INSTANCE = new ClientEventEncoder();

    /**
     * Tags are fixed here and all use default int encoding, so numeric fields are written as plain
     * varints.
     */
    private static final FieldDescriptor PROJECT_NUMBER = descriptor("projectNumber", 1);
    private static final FieldDescriptor MESSAGE_ID = descriptor("messageId", 2);
    private static final FieldDescriptor INSTANCE_ID = descriptor("instanceId", 3);
    private static final FieldDescriptor PACKAGE_NAME = descriptor("packageName", 4);
    private static final FieldDescriptor TTL = descriptor("ttl", 5);

    @Override
    public void encode(Object value, Object objectEncoderContext) throws IOException {
        messaging.ClientEvent event = (messaging.ClientEvent) value;
        ObjectEncoderContext ctx = (ObjectEncoderContext) objectEncoderContext;
        ctx.add(PROJECT_NUMBER, event.projectNumber);
        ctx.add(MESSAGE_ID, event.messageId);
        ctx.add(INSTANCE_ID, event.instanceId);
        ctx.add(PACKAGE_NAME, event.packageName);
        ctx.add(TTL, event.ttl);
    }
}
