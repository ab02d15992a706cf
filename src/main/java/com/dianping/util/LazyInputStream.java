/*
 * Wraps a stream that subclasses build in createDelegate, creating it on first use and passing
 * each read, skip and available call to it. getDelegate is synchronized, so at most one delegate
 * is created at a time.
 */
package com.dianping.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@code LazyInputStream} instance defers the creation of its delegate {@code InputStream} instance until the first
 * read operation is attempted.
 */
public abstract class LazyInputStream extends InputStream {

    private InputStream delegate;

    /**
     * Once createDelegate has thrown, the same exception is thrown again on every later access and
     * creation is never retried.
     */
    private IOException failure;

    protected abstract InputStream createDelegate() throws IOException;

    private synchronized InputStream getDelegate() throws IOException {
        if (this.failure != null) {
            throw this.failure;
        }
        if (this.delegate == null) {
            try {
                this.delegate = this.createDelegate();
            } catch (IOException ex) {
                this.failure = ex;
                throw this.failure;
            }
        }
        return this.delegate;
    }

    @Override
    public int available() throws IOException {
        return this.getDelegate().available();
    }

    @Override
    public void close() throws IOException {
        // Closing before the first access does nothing, so close never causes a delegate to be
        // created.
        if (this.delegate == null)
            return;
        this.getDelegate().close();
    }

    @Override
    public void mark(int readlimit) {

    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void reset() throws IOException {
        // reset closes the current delegate and clears it, so the next access calls createDelegate
        // again and starts a fresh stream from the beginning. A stored failure is not cleared.
        // mark records nothing because reset always returns to the start.
        InputStream old = this.delegate;
        this.delegate = null;
        if (old != null) {
            old.close();
        }
    }

    @Override
    public int read() throws IOException {
        return this.getDelegate().read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return this.getDelegate().read(buffer, offset, length);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return this.getDelegate().read(buffer);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return this.getDelegate().skip(byteCount);
    }
}
