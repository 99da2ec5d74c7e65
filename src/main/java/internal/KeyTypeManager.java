/*
 * Ties a key-type string to its material type, a KeyFactory for its format, validation of keys,
 * and building of a requested primitive class; both of these may throw GeneralSecurityException.
 */
package internal;

import java.security.GeneralSecurityException;
import java.util.Set;

/** Knows one key type: its keys, how to make them, and the primitives built from them. */
public interface KeyTypeManager {
    Set<Class<?>> supportedPrimitives();

    String getKeyType();

    int getMaterialType();

    KeyFactory getKeyFactory();

    void validateKey(ProtoMessage key) throws GeneralSecurityException;

    Object getPrimitive(ProtoMessage key, Class<?> primitiveClass) throws GeneralSecurityException;
}
