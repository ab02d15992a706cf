/*
 * ByteArrayOutputStream whose backing arrays come from a ByteArrayPool and go back to it on growth
 * or close. Written bytes are tracked by the inherited count, so a pooled array longer than needed
 * is fine.
 */
package com.dianping.nvnetwork.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    private final ByteArrayPool pool;

    static {
        com.meituan.android.paladin.b.a("8e53079ec407de4af6c3bd31e11fce0b");
    }

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // Requests at least 256 bytes. For example, size 100 requests 256, and the pool may return
        // a longer array.
        buf = pool.acquire(Math.max(size, 256));
    }

    @Override
    public void close() throws IOException {
        // After close, buf is null, so a later write fails.
        pool.release(buf);
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        pool.release(buf);
    }

    private void ensureCapacity(int minCapacity) {
        // Is the existing buffer large enough?
        if (count + minCapacity <= buf.length) {
            return;
        }
        // Must be acquire a new buffer
        byte[] newbuf = pool.acquire((count + minCapacity) * 2);
        System.arraycopy(buf, 0, newbuf, 0, count);
        pool.release(buf);
        buf = newbuf;
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

}
