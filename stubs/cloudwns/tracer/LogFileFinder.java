package cloudwns.tracer;

import java.io.File;

/**
 * Stand-in for the Tencent WNS SDK's log file lookup: the log file of a config for a day in a
 * folder, or null where there is none.
 */
public class LogFileFinder {
    private final FileTracerConfig config;

    public LogFileFinder(FileTracerConfig config) {
        this.config = config;
    }

    public File findFile(long yyyyMMdd, File folder, boolean create) {
        File file = new File(folder, config.fileName(yyyyMMdd));
        return file.exists() || create ? file : null;
    }
}
