/*
 * A contract for one key type: createKeyData builds key data from a serialized key format, and
 * createPrimitive turns a key message into a primitive.
 */
package ads.offline;

import internal.ByteString;
import internal.KeyData;
import internal.ProtoMessage;

import java.security.GeneralSecurityException;

/** Makes key data and primitives for one key type. */
public interface PrimitiveSource {
    KeyData createKeyData(ByteString serializedKeyFormat) throws GeneralSecurityException;

    Object createPrimitive(ProtoMessage key);
}
