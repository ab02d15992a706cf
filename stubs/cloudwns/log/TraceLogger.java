package cloudwns.log;

import android.content.SharedPreferences;
import android.util.Log;

import cloudwns.tracer.FileTracer;
import cloudwns.tracer.FileTracerConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Tencent WNS SDK's trace logger: a line per call (time, level letter, tag,
 * message and any stack) goes to the log cat and to the subclass's file tracer. Levels are one
 * bit each (v=1, d=2, i=4, w=8, e=16); all are on, as no settings say otherwise.
 */
public abstract class TraceLogger implements SharedPreferences.OnSharedPreferenceChangeListener {
    protected static final FileTracerConfig CLIENT_CONFIG = new FileTracerConfig("wns.client");
    protected static final FileTracerConfig SERVICE_CONFIG = new FileTracerConfig("wns.service");

    private static TraceLogger instance;
    protected FileTracer fileTracer;
    private int levels = 0x1f;

    public static void setInstance(TraceLogger logger) {
        instance = logger;
    }

    public static TraceLogger getLogger() {
        return instance;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        levels = preferences == null ? 0x1f : preferences.getInt("wns_log_levels", 0x1f);
    }

    public void trace(int level, String tag, String msg, Throwable t) {
        if ((levels & level) == 0) {
            return;
        }
        String letter = level == 1 ? "V" : level == 2 ? "D" : level == 4 ? "I" : level == 8 ? "W" : "E";
        StringBuilder line = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
                .append(' ').append(letter).append('/').append(tag).append(": ").append(msg);
        if (t != null) {
            StringWriter stack = new StringWriter();
            t.printStackTrace(new PrintWriter(stack));
            line.append('\n').append(stack);
        }
        Log.println(level >= 16 ? Log.ERROR : level >= 8 ? Log.WARN : Log.INFO, tag, msg);
        if (fileTracer != null) {
            fileTracer.trace(line.toString());
        }
    }

    public void flush() {
        if (fileTracer != null) {
            fileTracer.flush();
        }
    }
}
