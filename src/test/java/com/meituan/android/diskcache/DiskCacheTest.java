package com.meituan.android.diskcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.EOFException;
import java.io.File;
import java.util.Arrays;

/**
 * The segment-buffered cache files: lines and decimal numbers written through a sink come back
 * from a source in order, a line longer than a segment included; a line the file ends without is
 * an EOF, a discarded entry is gone and a missing one is a miss.
 */
public class DiskCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void linesAndNumbersWrittenComeBackInOrder() throws Exception {
        DiskCache cache = new DiskCache(new File(folder.getRoot(), "cache").getPath(), 1 << 20);
        char[] longLine = new char[20000];
        Arrays.fill(longLine, 'x');

        CacheStreams.Sink sink = cache.openSink("entry");
        sink.writeUtf8("缓存 v1");
        sink.newline();
        sink.writeDecimalLong(-9876543210L);
        sink.newline();
        sink.writeUtf8(new String(longLine));
        sink.newline();
        sink.writeUtf8("no newline");
        sink.flush();
        sink.close();

        CacheStreams.Source source = cache.openSource("entry");
        assertEquals("缓存 v1", source.readUtf8Line());
        assertEquals(-9876543210L, source.readDecimalLong());
        assertEquals("", source.readUtf8Line());
        assertEquals(new String(longLine), source.readUtf8Line());
        try {
            source.readUtf8Line();
            fail("the last line has no line break");
        } catch (EOFException expected) {
        }
        source.close();
    }

    @Test
    public void aDiscardedEntryIsGoneAndAMissingOneIsAMiss() throws Exception {
        DiskCache cache = new DiskCache(new File(folder.getRoot(), "cache").getPath(), 1 << 20);
        CacheStreams.Sink sink = cache.openSink("half");
        sink.writeUtf8("partial");
        sink.discard();

        assertFalse(new File(folder.getRoot(), "cache/half").exists());
        assertNull(cache.openSource("half"));
    }
}
