/*
 * A message that can give its serialized form as an immutable ByteString.
 */
package internal;

public interface ProtoMessage {
    ByteString toByteString();
}
