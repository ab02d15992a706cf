/*
 * Presents an array of input streams as one stream read in order, moving to the next stream when
 * the current one reports end of stream. currentIndex selects the active stream and only the read
 * methods advance it, while close and reset act on every stream and go back to the first. Mark and
 * skip are rejected.
 */
package com.dianping.util;

import java.io.IOException;
import java.io.InputStream;

public class ConcatInputStream extends InputStream {

    /**
     * The array is kept as given to the constructor, not copied, and getStreams returns that same
     * array.
     */
    protected InputStream[] streams;

    protected int currentIndex;

    /**
     * The number of bytes read from the current stream. It is tracked but not read by this class.
     */
    protected int positionInCurrent;

    static {
        com.meituan.android.paladin.b.a("e9d67652a99732e5593fde56281cb8a2");
    }

    public ConcatInputStream(InputStream... streams) {
        this.streams = streams;
        this.currentIndex = 0;
    }

    public InputStream[] getStreams() {
        return streams;
    }

    @Override
    public int available() throws IOException {
        int bytesRead = 0;

        // Sums available() from the current stream onward, but returns 0 as soon as any stream
        // reports 0 or less. For example, counts 5, 0, 7 give 0, while 5, 7 give 12.
        for (int i = currentIndex; i < streams.length; i++) {
            int available = this.streams[i].available();
            if (available <= 0)
                return 0;
            bytesRead += available;
        }

        return bytesRead;
    }

    @Override
    public synchronized void close() throws IOException {
        for (InputStream stream : streams)
            stream.close();
        this.positionInCurrent = 0;
        this.currentIndex = 0;
    }

    @Override
    public synchronized void mark(int mark) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        InputStream stream = streams[currentIndex];
        int read = stream.read();
        // At end of stream, read moves to the next stream and tries again, so the caller sees -1
        // only from the last stream and empty streams in between are passed through by recursion.
        if (read < 0) {
            if (currentIndex < this.streams.length - 1) {
                this.currentIndex++;
                this.positionInCurrent = 0;
                return read();
            } else {
                return read;
            }
        } else {
            this.positionInCurrent++;
            return read;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        InputStream stream = streams[currentIndex];
        // One call reads from only the current stream, so it can return fewer than len bytes even
        // when later streams hold data.
        int read = stream.read(b, off, len);
        if (read < 0) {
            if (currentIndex < this.streams.length - 1) {
                this.currentIndex++;
                this.positionInCurrent = 0;
                return read(b, off, len);
            } else {
                return read;
            }
        } else {
            this.positionInCurrent += read;
            return read;
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public synchronized void reset() throws IOException {
        // reset is passed to every stream, so each one must support it; an IOException from one
        // stream propagates and leaves the later streams untouched.
        for (InputStream stream : this.streams) {
            stream.reset();
        }
        this.positionInCurrent = 0;
        this.currentIndex = 0;
    }

    @Override
    public long skip(long n) throws IOException {
        throw new IOException("unsupported operation: skip");
    }
}
