package encoding.proto;

/** Wire format of an int or long field. */
public enum IntEncoding {
    /** Varint; a negative int is sign-extended to 64 bits. */
    DEFAULT,
    /** Zigzag varint. */
    SIGNED,
    /** Little-endian, 4 bytes for an int, 8 for a long. */
    FIXED
}
