package cloudwns.tracer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Stand-in for the Tencent WNS SDK's file tracer: keeps the lines it is given and appends them to
 * the day's log file of its config when flushed.
 */
public class FileTracer {
    private final FileTracerConfig config;
    private final StringBuilder buffer = new StringBuilder();

    public FileTracer(FileTracerConfig config) {
        this.config = config;
    }

    public synchronized void trace(String line) {
        buffer.append(line).append('\n');
    }

    public synchronized void flush() {
        if (buffer.length() == 0) {
            return;
        }
        File file = config.fileOf(new Date());
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(buffer.toString());
            buffer.setLength(0);
        } catch (IOException e) {
            // kept for the next flush
        }
    }
}
