/*
 * Wraps a stream and reports the running byte total after each array read, with end of stream
 * signalled through onEnd.
 */
package com.sankuai.meituan.bundle.service;

import android.support.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ProgressInputStream extends FilterInputStream {

    private long bytesRead;

    public ProgressInputStream(InputStream in) {
        super(in);
    }

    /**
     * Only this overload is counted. FilterInputStream routes read(byte[]) here, but single-byte
     * read() bypasses it. onEnd fires on every -1 returned.
     */
    @Override
    public int read(@NonNull byte[] buf, int off, int len) throws IOException {
        int bytes = super.read(buf, off, len);
        if (bytes != -1) {
            bytesRead += bytes;
            onProgress(bytesRead);
        } else {
            onEnd();
        }
        return bytes;
    }

    abstract void onEnd();

    abstract void onProgress(long bytesRead);
}
