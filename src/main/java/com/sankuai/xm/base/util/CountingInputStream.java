/*
 * Wraps an InputStream and tallies the bytes actually read or skipped, so callers can ask how far
 * into the stream they are; mark records the current tally and reset rolls it back to that value
 * along with the wrapped stream.
 */
package com.sankuai.xm.base.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends FilterInputStream {
    private long count = 0;

    /**
     * -1 means mark has never been called, and reset rejects that state.
     */
    private long markCount = -1;

    static {
        com.meituan.android.paladin.b.a("ea7056a2eba8d7861a5ac97551bfcc91");
    }

    public CountingInputStream(InputStream in) {
        super(in);
    }

    public long getCount() {
        return this.count;
    }

    @Override
    public int read() throws IOException {
        int result = in.read();
        // End of stream (-1) adds nothing to the count.
        if (result != -1) {
            this.count++;
        }
        return result;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int result = in.read(b, off, len);
        if (result != -1) {
            // Adds the number of bytes the delegate really returned, which may be fewer than len.
            this.count += result;
        }
        return result;
    }

    @Override
    public long skip(long n) throws IOException {
        long c = in.skip(n);
        // Counts what the delegate reports as skipped, not the requested n.
        this.count += c;
        return c;
    }

    @Override
    public synchronized void mark(int readlimit) {
        in.mark(readlimit);
        markCount = count;
    }

    @Override
    public synchronized void reset() throws IOException {
        if (!in.markSupported()) {
            throw new IOException("Mark not supported");
        }
        if (markCount == -1) {
            throw new IOException("Mark not set");
        }
        in.reset();
        // Restores the tally to its value at mark time so it matches the rewound position.
        count = markCount;
    }
}
