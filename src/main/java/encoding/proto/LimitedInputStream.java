/*
 * Wraps a stream and counts down a byte budget in remaining as bytes are read or skipped,
 * reporting end of stream once the budget reaches zero even if the wrapped stream has more. mark
 * saves the budget and reset restores it together with the wrapped stream's position, so rereading
 * a marked region does not use up the budget twice.
 */
package encoding.proto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/** FilterInputStream that lets at most 1048577 bytes be read. */
public final class LimitedInputStream extends FilterInputStream {
    public long markLimit;
    public long remaining;

    public LimitedInputStream(InputStream inputStream) {
        super(inputStream);
        // -1 means no mark has been set, and reset refuses to run until mark replaces it.
        this.markLimit = -1L;
        Objects.requireNonNull(inputStream);
        this.remaining = 1048577L;
    }

    @Override
    public final int available() throws IOException {
        return (int) Math.min(this.in.available(), this.remaining);
    }

    @Override
    public final synchronized void mark(int readLimit) {
        this.in.mark(readLimit);
        this.markLimit = this.remaining;
    }

    @Override
    public final int read() throws IOException {
        if (this.remaining == 0) {
            return -1;
        }
        int result = this.in.read();
        if (result != -1) {
            this.remaining--;
        }
        return result;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        long left = this.remaining;
        if (left == 0) {
            return -1;
        }
        // Asks the wrapped stream for at most the remaining budget, e.g. length 8192 with 100 left
        // requests only 100 bytes.
        long min = Math.min(length, left);
        int read = this.in.read(buffer, offset, (int) min);
        if (read != -1) {
            this.remaining -= read;
        }
        return read;
    }

    @Override
    public final synchronized void reset() throws IOException {
        if (!this.in.markSupported()) {
            throw new IOException("Mark not supported");
        }
        long mark = this.markLimit;
        if (mark == -1) {
            throw new IOException("Mark not set");
        }
        this.in.reset();
        this.remaining = mark;
    }

    @Override
    public final long skip(long n) throws IOException {
        // Only the bytes actually skipped are charged, which may be fewer than were asked for.
        long min = Math.min(n, this.remaining);
        long skipped = this.in.skip(min);
        this.remaining -= skipped;
        return skipped;
    }
}
