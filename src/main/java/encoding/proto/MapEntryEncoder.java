/*
 * Encodes one map entry by writing its key, then its value, under the shared map key and map value
 * field descriptors of ProtobufEncoderContext, so every entry has the same two-field shape.
 */
package encoding.proto;

import java.io.IOException;
import java.util.Map;

/** Protobuf map entry encoder. */
public final class MapEntryEncoder implements encoders.ObjectEncoder {

    public static final MapEntryEncoder INSTANCE = new MapEntryEncoder();

    @Override
    public void encode(Object value, Object objectEncoderContext) throws IOException {
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) value;
        encoders.ObjectEncoderContext ctx = (encoders.ObjectEncoderContext) objectEncoderContext;
        ctx.add(ProtobufEncoderContext.MAP_KEY_DESCRIPTOR, entry.getKey());
        ctx.add(ProtobufEncoderContext.MAP_VALUE_DESCRIPTOR, entry.getValue());
    }
}
