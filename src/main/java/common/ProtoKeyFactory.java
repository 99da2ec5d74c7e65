package common;

import internal.ByteString;
import internal.InvalidProtoException;
import internal.KeyFactory;
import internal.ProtoMessage;

/** Parses serialized messages through a key type's factory. */
public class ProtoKeyFactory {
    private final KeyFactory keyFactory;

    // The second argument tells callers' variants apart; parsing is the same for all of them.
    public ProtoKeyFactory(KeyFactory keyFactory, int variant) {
        this.keyFactory = keyFactory;
    }

    public ProtoMessage parse(ByteString bytes) throws InvalidProtoException {
        return keyFactory.parse(bytes);
    }
}
