/*
 * Tests the protobuf encoding of a messaging client event. MessagingEncoderConfig.CONFIG turns a
 * config into bytes, which are checked byte for byte and then parsed back with this class's own
 * small wire-format reader (fields over varint). A second test checks that the length prefix
 * written before the nested event equals the byte count CountingOutputStream gives when the event
 * is encoded alone. A third checks that LimitedInputStream stops after a fixed budget, that reset
 * brings back what was readable from the mark, and that reset fails without a mark.
 */
package encoding.proto;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import messaging.ClientEvent;
import messaging.MessagingClientEventExtension;
import org.junit.Test;

public class ProtoEncodingTest {

    /**
     * Builds an anonymous MessagingEncoderConfig whose only override is getMessagingClientEvent,
     * returning an extension that wraps the given event.
     */
    private static MessagingEncoderConfig config(ClientEvent event) {
        MessagingClientEventExtension extension = new MessagingClientEventExtension();
        extension.messagingClientEvent = event;
        return new MessagingEncoderConfig() {
            @Override
            public MessagingClientEventExtension getMessagingClientEvent() {
                return extension;
            }
        };
    }

    /** Tag walk: varint fields as Long, length-delimited ones as byte[]. */
    private static Map<Integer, Object> fields(byte[] bytes) {
        // The key's low three bits are the wire type and the rest is the field number, so key 0x0A
        // is field 1 with type 2. Any type other than 0 or 2 fails the assertion, and a field
        // number that appears twice keeps only its last value.
        Map<Integer, Object> fields = new HashMap<>();
        // A one-element array so that varint can move the read position shared with this loop.
        int[] pos = {0};
        while (pos[0] < bytes.length) {
            long key = varint(bytes, pos);
            if ((key & 7) == 0) {
                fields.put((int) (key >>> 3), varint(bytes, pos));
            } else {
                assertEquals(2, key & 7);
                int length = (int) varint(bytes, pos);
                byte[] value = new byte[length];
                System.arraycopy(bytes, pos[0], value, 0, length);
                pos[0] += length;
                fields.put((int) (key >>> 3), value);
            }
        }
        return fields;
    }

    /**
     * Reads base-128 groups, least significant first, stopping at the first byte whose top bit is
     * clear. For example, AC 02 gives 0x2C + 2·128 = 300.
     */
    private static long varint(byte[] bytes, int[] pos) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = bytes[pos[0]++];
            value |= (long) (b & 0x7F) << shift;
            // Java bytes are signed, so a set continuation bit 0x80 makes b negative and the loop
            // goes on.
            if (b >= 0) {
                return value;
            }
        }
    }

    @Test
    public void configEncodesTheClientEventAsField1() throws IOException {
        ClientEvent event = new ClientEvent();
        event.projectNumber = 300;
        event.messageId = "0:1";
        event.packageName = "kr.bus";
        event.ttl = 2419200;

        byte[] bytes = MessagingEncoderConfig.CONFIG.encode(config(event));

        // The tag-less extension hop is written inline, so the output is the extension: the
        // event (21 bytes) in field 1. Unset instanceId (tag 3) is absent.
        byte[] expected = {0x0A, 0x15, 0x08, (byte) 0xAC, 0x02, 0x12, 0x03, '0', ':', '1',
                0x22, 0x06, 'k', 'r', '.', 'b', 'u', 's', 0x28, (byte) 0x80, (byte) 0xD4, (byte) 0x93, 0x01};
        // Worked example: the ttl bytes 80 D4 93 01 decode as 0 + 84·128 + 19·16384 + 1·2097152 =
        // 2419200.
        assertArrayEquals(expected, bytes);
        Map<Integer, Object> outer = fields(bytes);
        assertEquals(1, outer.size());
        Map<Integer, Object> inner = fields((byte[]) outer.get(1));
        assertEquals(300L, inner.get(1));
        assertEquals("0:1", new String((byte[]) inner.get(2), UTF_8));
        // Field 3 was never set on the event, so no key for it is written at all.
        assertFalse(inner.containsKey(3));
        assertEquals("kr.bus", new String((byte[]) inner.get(4), UTF_8));
        assertEquals(2419200L, inner.get(5));

        // An argument with no encoder registered for its type makes encode throw an IOException.
        assertThrows(IOException.class, () -> MessagingEncoderConfig.CONFIG.encode("no encoder"));
    }

    @Test
    public void nestedLengthIsWhatCountingOutputStreamCounts() throws IOException {
        ClientEvent event = new ClientEvent();
        // A 200-character messageId alone makes the event longer than 127 bytes, so its length
        // prefix needs a two-byte varint.
        event.messageId = "x".repeat(200);
        byte[] bytes = MessagingEncoderConfig.CONFIG.encode(config(event));

        ProtobufEncoderBuilder builder = new ProtobufEncoderBuilder();
        builder.registerEncoder(ClientEvent.class, ClientEventEncoder.INSTANCE);
        CountingOutputStream counter = new CountingOutputStream();
        // Encodes the event by itself, with no key and no length, into a stream that only counts
        // the bytes it is given.
        new ProtobufEncoderContext(counter, builder.objectEncoders, builder.fallbackEncoder).encode(event);

        // Key 0A, a two-byte length, then exactly that many bytes of event.
        int length = (bytes[1] & 0x7F) | bytes[2] << 7;
        assertEquals(bytes.length - 3, length);
        assertEquals(length, counter.count);
        // An offset and length that reach past the end of the array must throw instead of being
        // counted.
        assertThrows(IndexOutOfBoundsException.class, () -> counter.write(bytes, 1, Integer.MAX_VALUE));
    }

    /**
     * Reads until -1 and adds up the counts, which measures how many bytes the stream lets
     * through.
     */
    private static long drain(LimitedInputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n; (n = in.read(buffer, 0, buffer.length)) != -1; ) {
            total += n;
        }
        return total;
    }

    @Test
    public void limitedInputStreamStopsAtBudgetAndResetRestoresIt() throws IOException {
        byte[] data = new byte[1048577 + 100];
        LimitedInputStream in = new LimitedInputStream(new ByteArrayInputStream(data));
        in.read();
        in.mark(0);
        // After one byte has been read and the mark set, exactly 1048576 more bytes come through
        // even though more remain in the source. Further reads then give -1, and reset goes back
        // to the mark so the same amount can be read again.
        assertEquals(1048576, drain(in));
        assertEquals(-1, in.read());
        in.reset();
        assertEquals(1048576, drain(in));

        LimitedInputStream unmarked = new LimitedInputStream(new ByteArrayInputStream(data));
        // Calling reset before any mark throws an IOException with exactly this message.
        assertEquals("Mark not set", assertThrows(IOException.class, unmarked::reset).getMessage());
    }
}
