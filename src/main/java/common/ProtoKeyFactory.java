/*
 * Wraps a KeyFactory and forwards parse to it unchanged, so the parsed message and any
 * InvalidProtoException both come from that factory.
 */
package common;

import internal.ByteString;
import internal.InvalidProtoException;
import internal.KeyFactory;
import internal.ProtoMessage;

/** Parses serialized messages through a key type's factory. */
public class ProtoKeyFactory {
    private final KeyFactory keyFactory;

    public ProtoKeyFactory(KeyFactory keyFactory) {
        this.keyFactory = keyFactory;
    }

    public ProtoMessage parse(ByteString bytes) throws InvalidProtoException {
        return keyFactory.parse(bytes);
    }
}
