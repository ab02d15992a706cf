package com.dianping.codelog.Utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the lines of a log file from the last to the first.
 */
public class ReversedLinesLogFileReader implements Closeable {

    private final List<String> lines = new ArrayList<String>();
    private int next;

    public ReversedLinesLogFileReader(File file, Charset charset) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        next = lines.size() - 1;
    }

    /** The line before the last one returned, or null at the start of the file. */
    public String readLine() {
        return next >= 0 ? lines.get(next--) : null;
    }

    @Override
    public void close() throws IOException {
        lines.clear();
        next = -1;
    }
}
