package com.meituan.android.diskcache;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/** How a cache file is written (Sink) and read back (Source): text lines and decimal numbers. */
final class CacheStreams {
    private CacheStreams() {
    }

    interface Sink extends Closeable {
        void write(byte[] data, int offset, int count) throws IOException;

        void writeUtf8(String string) throws IOException;

        void writeDecimalLong(long v) throws IOException;

        void newline() throws IOException;

        void flush() throws IOException;

        /** Closes and throws away what was written. */
        void discard() throws IOException;
    }

    interface Source extends Closeable {
        long readDecimalLong() throws IOException;

        /** The next line without its line break. */
        String readUtf8Line() throws IOException;

        InputStream inputStream();
    }
}
