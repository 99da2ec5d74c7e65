/*
 * Each subclass turns serialized bytes into its key-format message and throws
 * InvalidProtoException when the bytes do not parse.
 */
package internal;

/** Parses the messages of one key type's key format. */
public abstract class KeyFactory {
    // The message class of the key format, named in parse errors.
    public final Class<?> formatClass;

    protected KeyFactory(Class<?> formatClass) {
        this.formatClass = formatClass;
    }

    public abstract ProtoMessage parse(ByteString bytes) throws InvalidProtoException;
}
