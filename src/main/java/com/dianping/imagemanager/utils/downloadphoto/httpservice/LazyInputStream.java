/*
 * Wraps an input stream that is created only on first access and forwards every read, skip and
 * available call to it. openDelegate is the one gate to the wrapped stream: it creates the stream
 * once, caches it, and also caches the first creation failure. reset closes and drops the cached
 * stream, so the next access calls createDelegate again; mark records nothing.
 */
package com.dianping.imagemanager.utils.downloadphoto.httpservice;

import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} whose data source is lazily opened via
 * {@link #createDelegate()}.
 */
abstract class LazyInputStream extends InputStream {

    /**
     * Null until the first access and again after reset; openDelegate and reset change it while
     * holding the instance lock.
     */
    private InputStream delegate;
    /**
     * Never cleared once set, so one failed creation makes every later access fail, even after
     * reset.
     */
    private IOException loadError;

    /**
     * Create the delegate input stream.
     */
    protected abstract InputStream createDelegate() throws IOException;

    /**
     * If createDelegate throws e on the first call, e is stored and thrown; a second call throws
     * the same e without calling createDelegate again.
     */
    private synchronized InputStream openDelegate() throws IOException {
        if (loadError != null) {
            throw loadError;
        }
        if (delegate == null) {
            try {
                delegate = createDelegate();
            } catch (IOException e) {
                loadError = e;
                throw loadError;
            }
        }
        return delegate;
    }

    @Override public int available() throws IOException {
        return openDelegate().available();
    }

    @Override public void close() throws IOException {
        // Returns at once when no stream was ever created, so closing an unused instance creates
        // nothing.
        if (delegate == null) {
            return;
        }
        openDelegate().close();
    }

    /**
     * Nothing is recorded because reset always drops the current stream and a later read goes to a
     * newly created one, so readlimit has no effect.
     */
    @Override public void mark(int readlimit) {
    }

    /**
     * Returns true because reset always works by discarding the delegate, not by rewinding to a
     * recorded position.
     */
    @Override public boolean markSupported() {
        return true;
    }

    @Override public synchronized void reset() throws IOException {
        // Closes and drops the delegate so that the next access opens a new one.
        InputStream old = delegate;
        delegate = null;
        if (old != null) {
            old.close();
        }
    }

    @Override public int read() throws IOException {
        return openDelegate().read();
    }

    @Override public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        return openDelegate().read(buffer, byteOffset, byteCount);
    }

    @Override public int read(byte[] buffer) throws IOException {
        return openDelegate().read(buffer);
    }

    @Override public long skip(long byteCount) throws IOException {
        return openDelegate().skip(byteCount);
    }
}
