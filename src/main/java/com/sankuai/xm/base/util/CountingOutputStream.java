/*
 * Output stream wrapper that forwards each write to the wrapped stream and keeps a running total
 * of the bytes written.
 */
package com.sankuai.xm.base.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 统计写入字节数的输出流, 非线程安全的
 */
public class CountingOutputStream extends FilterOutputStream {
    private long count;

    static {
        com.meituan.android.paladin.b.a("b70b36e6de9036bef6a88b5b2b4305ff");
    }

    public CountingOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Returns the number of bytes written.
     */
    public long getCount() {
        return count;
    }

    /**
     * Forwards the whole slice in one call instead of FilterOutputStream's byte-by-byte loop; len
     * is added only after the delegate write returns, so a write that throws leaves the count
     * unchanged.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        count += len;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        count++;
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
