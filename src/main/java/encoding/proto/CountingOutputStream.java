/*
 * Discards every byte and only adds to count, so writing through it measures the output size.
 */
package encoding.proto;

import java.io.OutputStream;

/** OutputStream that only counts number of bytes written to it. */
public final class CountingOutputStream extends OutputStream {
    public long count;

    public CountingOutputStream() {
        this.count = 0L;
    }

    @Override
    public final void write(int value) {
        this.count++;
    }

    @Override
    public final void write(byte[] bytes) {
        this.count += bytes.length;
    }

    @Override
    public final void write(byte[] bytes, int offset, int length) {
        // Checks bounds the way OutputStream.write does; end < 0 catches int overflow, e.g. offset
        // 4 with length Integer.MAX_VALUE wraps negative.
        if (offset < 0 || offset > bytes.length || length < 0) {
            throw new IndexOutOfBoundsException();
        }
        int end = offset + length;
        if (end > bytes.length || end < 0) {
            throw new IndexOutOfBoundsException();
        }
        this.count += length;
    }
}
