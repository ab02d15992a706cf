/*
 * Defers opening the real stream until something reads from it. Subclasses supply openStream. The
 * first read, skip or available call opens and caches it. Every later call forwards to that cached
 * stream.
 */
package com.dianping.nvnetwork.util;

import java.io.IOException;
import java.io.InputStream;

public abstract class LazyInputStream extends InputStream {

    private InputStream delegate;
    private IOException initError;

    protected abstract InputStream openStream() throws IOException;

    /**
     * An open failure is cached, so every later call rethrows the same exception without trying
     * again.
     */
    private synchronized InputStream getDelegate() throws IOException {
        // 如果之前open出错，抛出异常
        if (initError != null) {
            throw initError;
        }
        // 创建需要处理的stream
        if (delegate == null) {
            try {
                delegate = openStream();
            } catch (IOException e) {
                initError = e;
                throw initError;
            }
        }
        return delegate;
    }

    @Override
    public int available() throws IOException {
        return getDelegate().available();
    }

    @Override
    public void close() throws IOException {
        // A stream that was never opened needs no closing, and this avoids opening one just to
        // close it.
        if (delegate == null) {
            return;
        }
        getDelegate().close();
    }

    @Override
    public void mark(int readlimit) {
        // skip marking
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void reset() throws IOException {
        // The next read calls openStream again. initError is not cleared, so a stream whose open
        // failed stays failed. The dropped stream is closed.
        InputStream old = delegate;
        delegate = null;
        if (old != null) {
            old.close();
        }
    }

    @Override
    public int read() throws IOException {
        return getDelegate().read();
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return getDelegate().read(buffer, byteOffset, byteCount);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return getDelegate().read(buffer);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return getDelegate().skip(byteCount);
    }

}
