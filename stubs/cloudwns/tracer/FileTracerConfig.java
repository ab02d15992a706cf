package cloudwns.tracer;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Tencent WNS SDK's log file settings: the folder the logs go to and the name a
 * day's log file has ("PREFIX.yyyyMMdd.log").
 */
public class FileTracerConfig {
    private final String prefix;

    public FileTracerConfig(String prefix) {
        this.prefix = prefix;
    }

    public File getRootFolder() {
        return new File(Environment.getExternalStorageDirectory(), "tencent/wns/Logs");
    }

    public String fileName(long yyyyMMdd) {
        return prefix + "." + yyyyMMdd + ".log";
    }

    public File fileOf(Date day) {
        return new File(getRootFolder(), fileName(Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(day))));
    }
}
