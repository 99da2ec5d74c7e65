/*
 * Copies the array on the way in and on the way out, so no caller ever shares the stored bytes.
 */
package internal;

/** Immutable bytes of a serialized message. */
public final class ByteString {
    private final byte[] bytes;

    public ByteString(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }
}
