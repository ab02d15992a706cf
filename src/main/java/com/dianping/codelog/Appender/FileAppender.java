/*
 * Keeps a rolling set of text log files under the app's files directory and turns them into an
 * upload payload. write() queues each message on a thread pool. The queued task appends the
 * message to the current file under the appender's monitor. Once the character count reaches the
 * configured size, the task calls reset(), which starts a new timestamp-named file and prunes the
 * oldest files beyond the configured count. open() must run before writing because it creates the
 * writer; a write before that hits a null writer and is logged and dropped. getCodeLog() and
 * tailNLinesLog() read the files back ordered by last-modified time, and uploadLog() posts the
 * joined content and calls reset() on success. The i/e overloads do not touch these files; they
 * delegate to UploadUtils or LoganUtils.
 */
package com.dianping.codelog.Appender;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.codelog.Utils.ConfigChecker;
import com.dianping.codelog.Utils.LogLog;
import com.dianping.codelog.Utils.LoganUtils;
import com.dianping.codelog.Utils.ReversedLinesLogFileReader;
import com.dianping.codelog.Utils.UploadListener;
import com.dianping.codelog.Utils.UploadUtils;
import com.meituan.android.paladin.b;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 用来记录日志写日志文件，用来上報
 * <p>
 * 使用lazy单例，延迟加载
 */
public final class FileAppender implements Appender {

    static {
        b.a("65e051bef44329e7a7127e9740e64ac6");
    }

    /*
     * 当切换文件时，延迟获取排序文件的时间间隔
     */
    private static final long DELAY_GET_SORTED_FILES_TIME = 800;


    // 储存log的文件夹目录
    private static final File LOG_DIR_PATH = new File(NovaCodeLog.getContext() == null ? null : NovaCodeLog.getContext().getFilesDir(), "codelog_dir");

    private static final String LOG_NAME = "codelog";
    /**
     * Suffix appended to a millisecond timestamp to form each new file name, giving names like
     * <millis>.txt.
     */
    private static final String LOG_FILE = ".txt";

    // 每个日志文件的大小
    private static final long A_LOG_FILE_SIZE = ConfigChecker.getInstance().getSingleLogFileSize();

    // 保留的最后一个日志文件的下标（日志文件数量减一）
    private static final int INDEX_LOG_FILE = ConfigChecker.getInstance().getFileNum() - 1;

    /**
     * Character capacity of each BufferedWriter; since write() flushes after every message, this
     * only sizes the internal buffer.
     */
    private static final int mBufferSize = 1024;

    /**
     * Writer for the current file, shared by all write tasks; null until open(), and null again
     * whenever newBufferedWriter fails inside reset().
     */
    private BufferedWriter mBufferedWriter = null;

    private static FileAppender instance;

    /**
     * Name of the file mBufferedWriter appends to; reset() changes it only after pruning reports
     * success.
     */
    private String mCurrentFileName;

    // 当前日志文件已写入的字符数
    private AtomicLong mCount;

    /**
     * write() queues work on this pool; each task takes this appender's lock, so one write at a
     * time uses the shared writer.
     */
    private ExecutorService mPool = Executors.newFixedThreadPool(5);

    private String TAG = FileAppender.class.getSimpleName();

    /**
     * Runs once, through InstanceHolder. It creates the log directory if needed and logs the
     * mkdirs outcome at error level either way. It then removes the novalogbase directory before
     * the counter is created.
     */
    private FileAppender() {
        if (LOG_DIR_PATH == null) {
            Log.e(TAG, "LOG_DIR_PATH is not init.");
        } else {
            if (!LOG_DIR_PATH.exists()) {
                Log.e(TAG, LOG_DIR_PATH + (LOG_DIR_PATH.mkdirs() ? "create success." : "create fail."));
            }
            deleteOldLogDir();
            mCount = new AtomicLong();
        }
    }

    /**
     * 获取FileAppender单例类
     *
     * @return
     */
    public static FileAppender getInstance() {
        // Reading InstanceHolder.singleton triggers the holder's class initialization, which the
        // JVM performs once under its own lock, so the constructor runs a single time; the field
        // only caches the reference.
        if (instance == null) {
            instance = InstanceHolder.singleton;
        }
        return instance;
    }

    private static final class InstanceHolder {
        static final FileAppender singleton = new FileAppender();
    }

    /**
     * 获取排好序的文件列表
     *
     * @param isNewestFirstList true：最新日志文件排在最前，反之排在最后
     * @return
     */
    public List<File> getSortedFiles(boolean isNewestFirstList) {
        List<File> list = new ArrayList<>();
        // listFiles returns null when the directory is missing or unreadable, and the method then
        // returns an empty list, never null.
        File[] fileList = LOG_DIR_PATH == null ? null : LOG_DIR_PATH.listFiles();

        Comparator<File> newFirstComparator = new CompratorByLastModified();
        if (fileList == null) {
            return list;
        }
        // Sorts oldest first by last-modified time; Arrays.sort on objects is stable, so equal
        // times keep listFiles order. The newest-first branch walks backwards, e.g. times [5,9,7]
        // sort to [5,7,9] and yield [9,7,5].
        Arrays.sort(fileList, newFirstComparator);
        if (isNewestFirstList) {
            for (int index = fileList.length - 1; index >= 0; index--) {
                File f = fileList[index];
                if (isValidFile(f)) {
                    list.add(f);
                }
            }
        } else {
            for (File f : fileList) {
                if (isValidFile(f)) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    private boolean isValidFile(File f) {
        // Hidden entries and anything that is not a regular file are left out of listing, reading,
        // tailing and pruning.
        return null != f && f.isFile() && !f.isHidden() && !f.isDirectory();
    }

    /**
     * 需要写验证环境的log，调用这个函数
     *
     * @param msg 日志内容
     */
    @Override
    public void i(String eventTag, String customTag, String msg) {
        // The three-argument overloads never ask for immediate posting.
        i(eventTag, customTag, msg, false);
    }

    /**
     * 错误日志都调用这个函数
     *
     * @param msg 日志内容
     */
    @Override
    public void e(String eventTag, String customTag, String msg) {
        e(eventTag, customTag, msg, false);
    }

    /**
     * 需要写验证环境的log，调用这个函数，可选择实时上报
     *
     * @param isImmediate true：实时上报；反之不实时上报
     * @param msg         日志内容
     */
    public void i(String eventTag, String customTag, String msg, boolean isImmediate) {
        // Passes a null listener, unlike e(), which logs failed posts.
        UploadUtils.writeAndPostLogImmediately(eventTag, customTag, msg, isImmediate, null);
    }

    /**
     * 错误日志都调用这个函数，可选择实时上报
     *
     * @param isImmediate true：实时上报；反之不实时上报
     * @param msg         日志内容
     */
    public void e(String eventTag, String customTag, String msg, boolean isImmediate) {
        UploadUtils.writeAndPostLogImmediately(eventTag, customTag, msg, isImmediate, new UploadListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {
                LogLog.e(TAG, "post log fail xxx.");
            }
        });
    }

    /**
     * 写入Logan日志
     *
     * @param tag       事件id
     * @param customTag 自定义tag
     * @param keys      标记键
     * @param msg       日志内容
     */
    public void i(String tag, String customTag, String[] keys, String msg) {
        // Routes keyed messages to LoganUtils rather than to these files.
        LoganUtils.writeLoganLog(tag, customTag, keys, msg);
    }

    @Override
    public void open() {


        // The count restarts at zero even when the newest existing file is reopened for appending,
        // so the size limit applies to characters written since this call.
        mCount.set(0);
        File latestFile = getLatestFile();
        // Reuses the most recently modified file, or names a new one after the current millisecond
        // time when the directory has none.
        mCurrentFileName = latestFile == null ? System.currentTimeMillis() + LOG_FILE : latestFile.getName();

        LogLog.i(TAG, "currentFileName:" + mCurrentFileName);

        mBufferedWriter = newBufferedWriter(mCurrentFileName);

        if (ConfigChecker.isEnableFileAppenderProtect()) {
            // When ConfigChecker enables it, prunes to the configured file count right away, with
            // no delay.
            deletePreLog(0);
        }
    }

    /**
     * 获取本地Log内容，要求上报这个manager，调用该函数获取日志内容，
     *
     * @return
     */
    public String getCodeLog() {
        if (mBufferedWriter != null) {
            try {
                // Flushing first makes characters still held in the writer's buffer visible to
                // read(). This method is not synchronized itself; uploadLog() calls it under the
                // lock.
                mBufferedWriter.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringBuilder logBuilder = new StringBuilder();
        // Files are joined oldest first, and read() drops line breaks, so each message's text runs
        // straight into the next.
        List<File> fileList = getSortedFiles(false);
        for (File file : fileList) {
            logBuilder.append(read(file));
        }
        String log = logBuilder.toString().trim();

        if (log.length() == 0) {
            return "";
        }

        // If the joined text ends with a comma, the comma is dropped and the rest is wrapped in
        // brackets, e.g. "{a},{b}," becomes "[{a},{b}]"; otherwise the text is returned unchanged,
        // without brackets.
        return ",".equalsIgnoreCase(log.substring(log.length() - 1, log.length())) ? "[" + log.substring(0, log.length() - 1) + "]" : log;
    }

    /**
     * 获取最新的n行日志
     *
     * @param numLine 倒序排列的最新的n行log
     */
    public synchronized List<String> tailNLinesLog(int numLine) {
        ArrayList<String> res = new ArrayList<String>();
        int count = 0;
        // 从新日志文件，遍历到旧日志文件
        for (File file : getSortedFiles(true)) {
            if (!isValidFile(file)) {
                continue;
            }

            ReversedLinesLogFileReader reversedLinesLogFileReader = null;
            try {
                reversedLinesLogFileReader = new ReversedLinesLogFileReader(file, Charset.defaultCharset());

                String line = null;
                // count is shared across files and increments before the check. For example, with
                // numLine 2 the two newest lines are added, then each remaining file is still
                // opened and read for one line before breaking. A numLine of zero or less gives an
                // empty list; lines come back newest first.
                while ((line = reversedLinesLogFileReader.readLine()) != null) {
                    // 如果达到目标数目则跳出
                    if (count++ >= numLine) {
                        break;
                    }
                    res.add(line);
                }
            } catch (IOException e) {
                // A failure on one file is printed, and the loop goes on to the next, older file.
                e.printStackTrace();
            } finally {
                if (reversedLinesLogFileReader != null) {
                    try {
                        reversedLinesLogFileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    /**
     * 上报log，要求上报这个manager，调用该函数上报log，
     */
    public synchronized void uploadLog() {
        // The payload is built on the caller's thread while holding the lock. On success the
        // callback's reset() switches to a new file and prunes files beyond the configured count;
        // on failure only an error is logged.
        String log = getCodeLog();
        UploadUtils.postLog(log, new UploadListener() {
            @Override
            public void onSuccess() {
                LogLog.e(TAG, "post log success.");
                reset();
            }

            @Override
            public void onFail() {
                LogLog.e(TAG, "post log fail.");

            }
        });
    }

    /**
     * 重置log日志，上报完成后需要重置log日志，否则会一直累积
     */
    private synchronized boolean reset() {
        boolean flag = true;

        String newFileName = System.currentTimeMillis() + LOG_FILE;
        // The old writer is flushed and closed before the new one opens. If opening fails,
        // mBufferedWriter becomes null and false is returned, with the count and file name
        // unchanged.
        flushAndCloseWriter();
        mBufferedWriter = newBufferedWriter(newFileName);
        if (mBufferedWriter != null) {
            // Sleeps DELAY_GET_SORTED_FILES_TIME ms, then keeps only the newest files up to the
            // configured count, with the new empty file among them. When this is called from
            // write()'s task, the sleep holds the appender's monitor, so other writes wait.
            if (deletePreLog(FileAppender.DELAY_GET_SORTED_FILES_TIME)) {
                mCount.set(0);
                mCurrentFileName = newFileName;
            } else {
                flag = false;
                LogLog.e(TAG, "delete log file: " + mCurrentFileName + " fail.");
            }
        } else {
            flag = false;
            LogLog.e(TAG, "new log file fail.");
        }
        return flag;
    }

    /**
     * 异步将日志写入当前日志文件，超过单个文件大小时切换到新文件
     *
     * @param msg
     */
    public synchronized void write(final String msg) {
        // Null or empty messages are ignored. This method's monitor only guards the submit; the
        // actual append happens later on a pool thread.
        if (TextUtils.isEmpty(msg)) return;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                // Serializes pool threads on the shared writer and counter; with five threads
                // contending for the monitor, tasks are not guaranteed to run in submission order.
                synchronized (FileAppender.this) {

                // Adds the message length in chars, not counting the newline. Example with a
                // 100-char limit: count 90 plus a 15-char message gives 105, which is neither
                // under 100 nor equal to 15, so reset() runs. The retried task then sees count 15,
                // equal to the length, and writes to the new file.
                mCount.addAndGet(msg.length());
                // The message that reaches the limit is not written here, unless it is the first
                // in the file. After a successful reset it is queued again for the new file.
                if (mCount.get() < A_LOG_FILE_SIZE || mCount.get() == msg.length()) {
                    try {
                        mBufferedWriter.write(msg + "\n");
                        mBufferedWriter.flush();
                    } catch (IOException | NullPointerException e) {
                        LogLog.e(TAG, "write interupt " + e);
                        e.printStackTrace();
                    }
                } else {
                    if (reset()) {
                        // Monitors are reentrant, so calling the synchronized write() from inside
                        // this block just queues a new task behind any already waiting.
                        write(msg);
                    } else {
                        // The message is dropped, and the count stays at or above the limit, so
                        // each later message tries reset() again.
                        LogLog.e(TAG, "reset fail...");
                    }
                }
                }
            }
        });
    }

    /**
     * 将缓存在内存的日志flush到本地
     */
    public synchronized void flush() {
        // Takes the monitor, so it waits for any write task in progress.
        if (mBufferedWriter != null) {
            try {
                mBufferedWriter.flush();
            } catch (IOException e) {
                LogLog.e(TAG, "flush fail " + e);
            }
        }
    }

    /**
     * 将缓存在内存的日志flush到本地并关闭
     */
    private void flushAndCloseWriter() {
        // After close() the field still points at the closed writer until the caller replaces it,
        // as reset() does.
        if (mBufferedWriter != null) {
            try {
                mBufferedWriter.flush();
                mBufferedWriter.close();
            } catch (IOException e) {
                LogLog.e(TAG, "write interupt " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除超过控制数量的log文件，保留新写的部分
     *
     * @param delayTime
     */
    public boolean deletePreLog(long delayTime) {
        // Blocks the calling thread for delayTime ms first, and always returns true whatever each
        // delete() returns. Example: with a configured count of 3, INDEX_LOG_FILE is 2, so in a
        // newest-first list of five files indices 3 and 4, the two oldest, are deleted.
        SystemClock.sleep(delayTime);
        List<File> files = getSortedFiles(true);
        if (files == null || files.isEmpty()) return true;

        for (int index = 0; index < files.size(); index++) {
            if (index > INDEX_LOG_FILE) {
                File f = files.get(index);
                if (null != f) {
                    boolean deleteFlag = f.delete();
                    LogLog.e(TAG, "delete " + f.getName() + " " + deleteFlag);
                }
            }
        }
        return true;
    }

    /**
     * 按文件名打开日志文件（不存在则创建），返回追加写入的writer
     *
     * @param fileName
     * @return
     */
    private BufferedWriter newBufferedWriter(String fileName) {
        BufferedWriter bufferedWriter = null;
        try {
            // The name resolves inside the log directory; createNewFile's result is ignored, and
            // the second exists() check decides.
            File file = new File(LOG_DIR_PATH, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            if (file.exists()) {
                // Append mode keeps existing content when a file is reopened; text is encoded as
                // UTF-8 into a 1024-char buffer.
                FileOutputStream fos = new FileOutputStream(file, true);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                bufferedWriter = new BufferedWriter(osw, mBufferSize);
                LogLog.e(TAG, "create new file or get latest file: " + fileName);
            } else {
                LogLog.e(TAG, "file doesn't exists: " + fileName);
            }
        } catch (Exception e) {
            // Any failure yields a null writer rather than a thrown exception.
            e.printStackTrace();
        }
        return bufferedWriter;
    }

    /**
     * 读取指定文件的内容
     *
     * @param file
     * @return
     */

    private String read(File file) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        FileInputStream fis = null;
        try {
            // A null, missing or directory file yields an empty string; on a read error the text
            // gathered so far is returned.
            if (file == null) {
                return "";
            }
            if (!file.exists() || file.isDirectory()) throw new FileNotFoundException();
            fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {

                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 获取最新的的Log文件
     *
     * @return 最新的log文件
     */
    private File getLatestFile() {
        List<File> files = getSortedFiles(true);
        if (files == null || files.isEmpty()) return null;

        // The most recently modified regular, visible file, or null when there is none.
        return files.get(0);
    }

    /**
     * 根据文件最后修改时间进行比较的比较器，按最后修改时间升序排列，
     * 即最后修改时间越早则在列表中的位置越靠前
     */
    static class CompratorByLastModified implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            // Returns the sign of the long difference instead of casting it to int, which could
            // overflow for timestamps far apart.
            long diffResult = lhs.lastModified() - rhs.lastModified();

            if (diffResult > 0) {
                return 1;
            } else if (diffResult == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * 删除旧的novalogbase目录及其中的文件
     */
    private boolean deleteOldLogDir() {
        // Returns true when there is no context, or when the directory is missing or cannot be
        // listed. Otherwise it returns the result of deleting the directory, which fails if a
        // subdirectory remains, since only regular files are removed first. Exceptions are printed
        // and leave the result true.
        boolean result = true;
        Context context = NovaCodeLog.getContext();
        if (context == null) return result;
        try {
            File loganDir = new File(context.getFilesDir(), "novalogbase");
            File[] files = loganDir.listFiles();
            if (files == null) {
                return result;
            }
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
            result = loganDir.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
