/*
 * Logs an error with its throwable and an info line, flushes them to disk, then packs today's logs
 * from the external-storage log dir into a temp zip. The zip must hold exactly one entry, the
 * day's client log, containing both lines and the exception.
 */
package com.tencent.wns.client.log;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The WNS client log: lines go to the day's client log file once flushed, and a day's logs pack
 * into one zip (only the files that exist).
 */
@RunWith(RobolectricTestRunner.class)
public class WnsClientLogTest {

    @Test
    public void aDaysLinesReachItsFileAndPack() throws Exception {
        WnsClientLog.e("wns", "connect failed", new IllegalStateException("no route"));
        WnsClientLog.i("wns", "retrying");
        // packLogs reads the files on disk, so the buffered lines are flushed first.
        WnsClientLog.ensureLogsToFile();

        // The day as a yyyyMMdd number, in the US locale so its digits are ASCII. It names both
        // the day to pack and the expected entry.
        long today = Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        File dir = new File(Environment.getExternalStorageDirectory(), "tencent/wns/Logs");
        File out = File.createTempFile("wns", ".zip");
        // packLogs returns true once the zip is written.
        assertTrue(WnsClientLog.packLogs(today, dir, out));
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(out))) {
            assertEquals("wns.client." + today + ".log", zip.getNextEntry().getName());
            String text = new String(zip.readAllBytes(), "UTF-8");
            assertTrue(text.contains("E/wns: connect failed"));
            assertTrue(text.contains("IllegalStateException: no route"));
            assertTrue(text.contains("I/wns: retrying"));
            // No second entry: only files that exist are packed.
            assertNull(zip.getNextEntry());
        }
    }
}
