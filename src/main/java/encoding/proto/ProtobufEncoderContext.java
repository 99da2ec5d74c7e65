/*
 * Serializes objects into protobuf wire bytes on one OutputStream: encode finds the ObjectEncoder
 * for the value's class and hands it this context, and each add call writes one tagged field.
 * Strings and byte arrays become length-delimited fields, integers and booleans varints or
 * fixed-width values, maps one nested entry message per entry, and any other object a nested
 * message whose length is measured by a throwaway context over a counting stream before its real
 * bytes are written. Every nested context shares the encoder map and fallback, so lookup works the
 * same at all depths.
 */
package encoding.proto;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Writes the fields an encoder adds to a stream in the protobuf wire format. */
public final class ProtobufEncoderContext implements encoders.ObjectEncoderContext {
    public static final FieldDescriptor MAP_KEY_DESCRIPTOR = descriptor("key", 1);
    public static final FieldDescriptor MAP_VALUE_DESCRIPTOR = descriptor("value", 2);

    /**
     * Protobuf wire-type numbers, ORed into the low three bits of each key.
     */
    private static final int VARINT = 0;
    private static final int FIXED64 = 1;
    private static final int LENGTH_DELIMITED = 2;
    private static final int FIXED32 = 5;

    private final OutputStream out;
    private final Map<Class<?>, ObjectEncoder> objectEncoders;
    private final ObjectEncoder fallbackEncoder;

    public ProtobufEncoderContext(OutputStream out, Map<Class<?>, ObjectEncoder> objectEncoders,
            ObjectEncoder fallbackEncoder) {
        this.out = out;
        this.objectEncoders = objectEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /** A field with the given tag and default int encoding. */
    static FieldDescriptor descriptor(String name, int tag) {
        // Every descriptor built here uses DEFAULT; the map is copied and wrapped unmodifiable, so
        // its properties cannot change after creation.
        Map<Class<?>, Object> map = new HashMap<>();
        map.put(Protobuf.class, new ProtobufAnnotation(tag, IntEncoding.DEFAULT));
        return new FieldDescriptor(name, Collections.unmodifiableMap(new HashMap<>(map)));
    }

    /** Writes the value's fields here, with no key and no length. */
    public void encode(Object value) throws IOException {
        // value must be non-null, because encoderFor calls getClass on it.
        encoderFor(value).encode(value, this);
    }

    /** The encoder registered for the value's class or, failing that, its nearest superclass. */
    private ObjectEncoder encoderFor(Object value) {
        // Walks only the superclass chain, so an encoder registered for an interface is never
        // found: a subclass of a registered class uses its parent's encoder, and a class with no
        // match up to Object gets fallbackEncoder.
        for (Class<?> type = value.getClass(); type != null; type = type.getSuperclass()) {
            ObjectEncoder encoder = this.objectEncoders.get(type);
            if (encoder != null) {
                return encoder;
            }
        }
        return this.fallbackEncoder;
    }

    @Override
    public void add(FieldDescriptor field, Object value) throws IOException {
        // Null fields produce no bytes, which is how absent fields are left out of the message.
        if (value == null) {
            return;
        }
        // The cast assumes any Protobuf property is a ProtobufAnnotation.
        ProtobufAnnotation protobuf = (ProtobufAnnotation) field.getProperty(Protobuf.class);
        if (protobuf == null) {
            // A descriptor without a Protobuf property has no tag, so its value is written inline:
            // the value's own fields go into the enclosing message, with no key and no length.
            encode(value);
            return;
        }
        int tag = protobuf.tag;
        if (value instanceof CharSequence) {
            // Text goes out as UTF-8, so the length prefix counts bytes, not chars: a two-syllable
            // Korean string gives length 6.
            writeBytes(tag, value.toString().getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            writeBytes(tag, (byte[]) value);
        } else if (value instanceof Integer || value instanceof Long) {
            // An int is widened with its sign: the varint and zigzag bytes stay those of an int.
            long number = ((Number) value).longValue();
            boolean isInt = value instanceof Integer;
            switch (protobuf.intEncoding) {
                case SIGNED:
                    writeKey(tag, VARINT);
                    // Zigzag maps 0, -1, 1, -2 to 0, 1, 2, 3: for -1, (-1 << 1) is -2, (-1 >> 63)
                    // is -1, and -2 ^ -1 is 1.
                    writeVarint((number << 1) ^ (number >> 63));
                    break;
                case FIXED:
                    writeKey(tag, isInt ? FIXED32 : FIXED64);
                    // Writes the low 4 or 8 bytes of the widened value; for a negative int the
                    // dropped upper bytes are all ones.
                    writeLittleEndian(number, isInt ? 4 : 8);
                    break;
                default:
                    writeKey(tag, VARINT);
                    // A negative value reaches writeVarint as a negative long and takes ten bytes.
                    writeVarint(number);
                    break;
            }
        } else if (value instanceof Boolean) {
            writeKey(tag, VARINT);
            // true is written as 1, false as 0.
            writeVarint((Boolean) value ? 1 : 0);
        } else if (value instanceof Map) {
            // Each entry is one nested message: key under tag 1, value under tag 2.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Each entry goes through MapEntryEncoder under the map field's own tag, measured
                // and written like any nested message.
                writeNested(tag, entry, MapEntryEncoder.INSTANCE);
            }
        } else {
            // Any other type, Float and Double included, is treated as a message; if the fallback
            // throws, it does so in the counting pass, before any key reaches this stream.
            writeNested(tag, value, encoderFor(value));
        }
    }

    /**
     * A nested message is encoded twice: first into a CountingOutputStream to learn its length,
     * which precedes it, then into this stream.
     */
    private void writeNested(int tag, Object value, ObjectEncoder encoder) throws IOException {
        CountingOutputStream counter = new CountingOutputStream();
        encoder.encode(value, new ProtobufEncoderContext(counter, this.objectEncoders, this.fallbackEncoder));
        writeKey(tag, LENGTH_DELIMITED);
        // e.g. a 3-byte body under tag 2 is preceded by 0x12 0x03.
        writeVarint(counter.count);
        // The encoder must write the same bytes on both passes, or the length prefix will not
        // match the body.
        encoder.encode(value, this);
    }

    private void writeBytes(int tag, byte[] bytes) throws IOException {
        writeKey(tag, LENGTH_DELIMITED);
        writeVarint(bytes.length);
        this.out.write(bytes);
    }

    private void writeKey(int tag, int wireType) throws IOException {
        // The key is (tag << 3) | wireType as a varint: tag 1 varint gives 0x08, tag 2
        // length-delimited 0x12, and tags from 16 up need two bytes.
        writeVarint((tag << 3) | wireType);
    }

    private void writeVarint(long value) throws IOException {
        // Emits 7 bits at a time, low bits first, with the high bit set on every byte but the
        // last: 300 becomes 0xAC 0x02. The unsigned shift lets a negative value end after ten
        // bytes.
        while ((value & ~0x7FL) != 0) {
            this.out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        this.out.write((int) value);
    }

    private void writeLittleEndian(long value, int size) throws IOException {
        for (int i = 0; i < size; i++) {
            // OutputStream.write keeps only the low 8 bits, so byte i holds bits 8i to 8i+7:
            // 0x01020304 in 4 bytes gives 04 03 02 01.
            this.out.write((int) (value >>> (8 * i)));
        }
    }
}
