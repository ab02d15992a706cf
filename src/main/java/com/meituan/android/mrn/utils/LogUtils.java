/*
 * Wraps Android logging and the logcat command for the MRN module. The static v/d/i/w/e methods
 * send formatted messages under one fixed tag through a pluggable ILog; if none is set they fall
 * back to DebugLogImpl, which writes to android.util.Log. reportLog and getLogCat each start a
 * "logcat -d" process filtered to one tag and priority, read its lines, then clear the device log
 * with "logcat -c". reportLog does this on a shared executor and forwards the text to MRNLogan and
 * Babel, while getLogCat blocks the caller and streams lines to a file and a listener.
 * reportThrowable condenses an exception's top stack frame into a key for MRNLogan.babel.
 */
package com.meituan.android.mrn.utils;

import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class LogUtils {
    private static final String TAG = "MRNLOG";

    /**
     * Single-letter priorities used in logcat's "tag:priority" filter spec; the source-retained
     * LEVEL annotation lets lint check String values against this set.
     */
    public static final String VERBOSE = "V";
    public static final String DEBUG = "D";
    public static final String INFO = "I";
    public static final String WARNING = "W";
    public static final String ERROR = "E";
    public static final String SILENT = "S";
    public static final String FATAL = "F";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({VERBOSE, DEBUG, INFO, WARNING, ERROR, SILENT, FATAL})
    public @interface LEVEL {
    }

    /**
     * Created lazily by getInstance with double-checked locking; volatile so another thread never
     * sees a partly constructed object.
     */
    private static volatile LogUtils instance = null;

    /**
     * Set by setLogImpl; while null, the first call to any static log method installs
     * sDefaultLogImpl, so setLogImpl(null) reverts to the default on the next call.
     */
    private static ILog sLogImpl;
    private static final ILog sDefaultLogImpl;

    /**
     * Shared executor on which every reportLog task runs, keeping the logcat process and its
     * blocking reads off the caller's thread.
     */
    private static ExecutorService executorService = Jarvis.a("reportLog");

    static {
        b.a("ab7ce3090be43e779869c2f4a93dcb50");
        sDefaultLogImpl = new DebugLogImpl();
    }

    /**
     * The instance is only needed to call reportLog; every other member is static.
     */
    public static LogUtils getInstance() {
        if (instance == null) {
            synchronized (LogUtils.class) {
                if (instance == null) {
                    instance = new LogUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once. The listener is called later from the executor thread inside the finally
     * block, so it always gets a result, even on failure, when the result is the empty string.
     */
    public void reportLog(final String tag, final String level, final OnLogCatListener onLogCatListener) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer stringBuffer = new StringBuffer();
                String result = "";
                List<String> commandLine = new ArrayList<String>();
                commandLine.add("logcat");
                commandLine.add("-d");
                commandLine.add("-v");
                commandLine.add("time");
                commandLine.add("-s");
                // With -s every other tag is silenced, so only this tag at this priority or above
                // is dumped; tag "MRN" with level "W" gives the filter "MRN:W".
                commandLine.add(String.format("%s:%s", tag, level));
                Process process = null;
                Process cleanProcess = null;
                InputStreamReader inputStreamReader = null;
                BufferedReader bufferedReader = null;
                try {
                    String[] commandLines = commandLine.toArray(new String[commandLine.size()]);
                    process = Runtime.getRuntime().exec(commandLines);
                    inputStreamReader = new InputStreamReader(process.getInputStream());
                    bufferedReader = new BufferedReader(inputStreamReader);
                    // 读取前一百行
                    int count = 0;
                    boolean shouldAppend = false;
                    String str = null;
                    while ((str = bufferedReader.readLine()) != null) {
                        Log.i("MRNLogDebug", "[LogUtils@run] str: " + str);
                        // Logcat starts its dump with "--------- beginning of" buffer header
                        // lines. A header among the first four lines (count 0 to 3) is still
                        // appended but does not set shouldAppend, so output made only of headers
                        // is never reported.
                        if (str.startsWith("--------- beginning of") && count <= 3) {

                        } else {
                            shouldAppend = true;
                        }
                        stringBuffer.append(str);
                        stringBuffer.append("\r\n");

                        if (++count > 100) {
                            break;
                        }
                    }
                    // Reports only when at least one real log line was read; otherwise result
                    // stays "" and nothing goes to MRNLogan or Babel.
                    if (!TextUtils.isEmpty(stringBuffer) && shouldAppend) {
                        MRNLogan.i(tag, stringBuffer.toString());
                        Babel.logRT(tag, stringBuffer.toString());
                        result = stringBuffer.toString();
                    }

                    // Clears the device log after reading so the next call sees only newer lines;
                    // waitFor blocks until clearing ends. This step is skipped when reading threw.
                    cleanProcess = Runtime.getRuntime().exec("logcat -c");
                    cleanProcess.waitFor();
                } catch (Exception e) {
                    // Failures in exec, reading or clearing go to reportThrowable; the listener
                    // still receives whatever result was set before the failure.
                    reportThrowable(e);
                } finally {
                    try {
                        if (bufferedReader != null) bufferedReader.close();
                    } catch (IOException e) {
                        reportThrowable(e);
                    }
                    try {
                        if (inputStreamReader != null) inputStreamReader.close();
                    } catch (IOException e) {
                        reportThrowable(e);
                    }
                    if (process != null) {
                        process.destroy();
                    }
                    if (cleanProcess != null) {
                        cleanProcess.destroy();
                    }
                    // Runs last, after both readers are closed and both processes destroyed.
                    if (onLogCatListener != null) {
                        onLogCatListener.logContent(result);
                    }
                }
            }
        });
    }

    public interface OnLogCatListener {
        void logContent(String content);
    }

    /**
     * Blocks the calling thread until logcat output ends or the listener stops it. An empty tag
     * becomes "*" and an empty filter becomes "V", so the defaults give "*:V", meaning every tag
     * at every priority. Each line is appended to outputFile (opened in append mode) with "\r\n"
     * before the listener sees it.
     */
    public static void getLogCat(
            @Nullable String tag,
            @Nullable String filterRegex,
            @Nullable File outputFile,
            @Nullable GetLogCatListener listener) {
        if (TextUtils.isEmpty(tag)) {
            tag = "*";
        }
        if (TextUtils.isEmpty(filterRegex)) {
            filterRegex = VERBOSE;
        }

        Process process = null;
        InputStreamReader inputStreamReader = null;
        FileWriter fileWriter = null;
        try {
            if (outputFile != null) {
                fileWriter = new FileWriter(outputFile, true);
            }

            String[] args = {"logcat", "-d", "-v", "time", "-s", String.format("%s:%s", tag, filterRegex)};
            process = Runtime.getRuntime().exec(args);
            inputStreamReader = new InputStreamReader(process.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (fileWriter != null) {
                    // output to file
                    fileWriter.write(line);
                    fileWriter.append("\r\n");
                }
                // callback
                if (listener != null && !listener.handleLogLine(line)) {
                    // The rejected line is already written; flushing here keeps it in the file
                    // before the loop stops.
                    if (fileWriter != null) {
                        fileWriter.flush();
                    }
                    break;
                }
            }
            // Clears the device log whether reading finished or was stopped early; skipped when an
            // exception was thrown.
            cleanLogCat();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                // onError is followed by onFinished from the finally block, so listeners always
                // see onFinished last.
                listener.onError(e);
            }
        } finally {
            IOUtil.closeQuietly(inputStreamReader);
            IOUtil.closeQuietly(fileWriter);

            if (process != null) {
                process.destroy();
            }
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    /**
     * Errors are only printed, so callers cannot tell whether clearing worked; waitFor makes the
     * call block until logcat exits.
     */
    public static void cleanLogCat() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("logcat -c");
            process.waitFor();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    public static void reportThrowable(Throwable e) {
        StringBuffer buffer = new StringBuffer(e.getClass().getSimpleName());
        StackTraceElement[] elements = e.getStackTrace();
        if (elements != null && elements.length > 0) {
            buffer.append(elements[0].getClassName());
            buffer.append("@");
            buffer.append(elements[0].getMethodName());
            buffer.append("-");
            buffer.append(elements[0].getLineNumber());
        }

        MRNLogan.babel(buffer.toString(), e);
    }

    public interface GetLogCatListener {
        /**
         * invoked when get log line (by logcat command)
         *
         * @param logLine log line
         * @return false if want to exit get log.
         */
        boolean handleLogLine(String logLine);

        /**
         * Called from getLogCat's catch block; lines may already have been handed to handleLogLine
         * before the error.
         */
        void onError(Throwable e);

        void onFinished();
    }

    /**
     * Package-private, so only code in this package can write an implementation to pass to
     * setLogImpl.
     */
    interface ILog {
        void v(String tag, String msgFmt, Object... args);

        void d(String tag, String msgFmt, Object... args);

        void i(String tag, String msgFmt, Object... args);

        void w(String tag, String msgFmt, Object... args);

        void e(String tag, String msgFmt, Object... args);
    }

    public static void setLogImpl(ILog logImpl) {
        sLogImpl = logImpl;
    }

    /**
     * Each of v, d, i, w and e installs the default implementation when none is set, then passes
     * the fixed TAG with the raw format and arguments, leaving formatting to the implementation.
     */
    public static void v(String fmt, Object... args) {
        if (sLogImpl == null) {
            sLogImpl = sDefaultLogImpl;
        }
        sLogImpl.v(TAG, fmt, args);

    }

    public static void d(String fmt, Object... args) {
        if (sLogImpl == null) {
            sLogImpl = sDefaultLogImpl;
        }
        sLogImpl.d(TAG, fmt, args);
    }

    public static void i(String fmt, Object... args) {
        if (sLogImpl == null) {
            sLogImpl = sDefaultLogImpl;
        }
        sLogImpl.i(TAG, fmt, args);
    }

    public static void w(String fmt, Object... args) {
        if (sLogImpl == null) {
            sLogImpl = sDefaultLogImpl;
        }
        sLogImpl.w(TAG, fmt, args);
    }

    public static void e(String fmt, Object... args) {
        if (sLogImpl == null) {
            sLogImpl = sDefaultLogImpl;
        }
        sLogImpl.e(TAG, fmt, args);
    }

    /**
     * Formats with String.format whenever args is non-null. A varargs call with no extra arguments
     * passes an empty array, so the message still goes through String.format and a literal percent
     * sign must be written "%%"; v("took %d ms", 5) logs "took 5 ms".
     */
    private static final class DebugLogImpl implements ILog {

        @Override
        public void v(String tag, String msgFmt, Object... args) {
            String log = msgFmt;
            if (args != null) {
                log = String.format(msgFmt, args);
            }
            Log.v(tag, log);
        }

        @Override
        public void d(String tag, String msgFmt, Object... args) {
            String log = msgFmt;
            if (args != null) {
                log = String.format(msgFmt, args);
            }
            Log.d(tag, log);
        }

        @Override
        public void i(String tag, String msgFmt, Object... args) {
            String log = msgFmt;
            if (args != null) {
                log = String.format(msgFmt, args);
            }
            Log.i(tag, log);
        }

        @Override
        public void w(String tag, String msgFmt, Object... args) {
            String log = msgFmt;
            if (args != null) {
                log = String.format(msgFmt, args);
            }
            Log.w(tag, log);
        }

        @Override
        public void e(String tag, String msgFmt, Object... args) {
            String log = msgFmt;
            if (args != null) {
                log = String.format(msgFmt, args);
            }
            Log.e(tag, log);
        }
    }
}
