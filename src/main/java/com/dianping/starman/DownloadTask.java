/*
 * Describes one download request together with its status, result code and timing. DownloadBuilder
 * validates the input, derives the key, file paths and defaults, then builds the task. submit
 * stores a listener and hands the task to the shared scheduler to run on a pool. execute instead
 * runs a DownloadCell on the calling thread and turns its status code into a final status. The
 * scheduler reads the status to skip tasks that are already active, and detach removes the task
 * from the scheduler's cells.
 */
package com.dianping.starman;

import android.os.Looper;
import android.text.TextUtils;

import com.dianping.starman.breakpoint.BreakPointCacheType;
import com.dianping.starman.listener.DownloadListener2;
import com.dianping.starman.util.Md5Util;
import com.meituan.android.paladin.Paladin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTask {


    /**
     * Chooses which executor and which running limit DownloadScheduler uses. PICTURE_STREAM also
     * adds a marker header in build.
     */
    public static enum DOWNLOAD_TASK_TYPE {
        PICTURE_STREAM, BIGFILE_STREAM
    }

    /**
     * isActive covers READY, START and PROCESS, and isFinished covers FINISH, CANCEL and FAIL.
     * NONE belongs to neither, so a NONE task can be dispatched.
     */
    enum DOWNLOAD_TASK_STATUS {
        NONE,         // 无
        READY,        // 等待
        START,        // 开始
        PROCESS,      // 执行
        FINISH,       // 已完成
        CANCEL,       // 已取消
        FAIL          // 已失败
    }

    private long totalSize;
    private String key;
    private String url;
    private Map<String, List<String>> headers;
    private int retryTimes = 0;
    private int timeout;
    private boolean breakPoint = false;
    private boolean forceRestart = false;
    // 控制是否用缓存
    private boolean useCache = true;
    private String directory;
    private String fileName;
    private int priority;
    private boolean silent;
    private Object tag;
    private boolean background;
    private String filePath;
    private String tempFilePath;
    private DOWNLOAD_TASK_TYPE type;
    private BreakPointCacheType cacheType;
    /**
     * Both stay -1 until markStartTime and computeElapsed are called.
     */
    private int elapsedTime = -1;
    private long startTime = -1;
    private int resultCode;
    private boolean cached;
    private DownloadListener2 listener;
    private DOWNLOAD_TASK_STATUS status = DOWNLOAD_TASK_STATUS.NONE;
    /**
     * True only while execute is running. Volatile, so isRunning reads it correctly from other
     * threads.
     */
    private volatile boolean running;

    static {
        Paladin.record("a76b1cd8daaf518c71758011d8f74486");
    }

    /**
     * execute stores the cell's totalLength here.
     */
    void setOffset(long offset) {
        this.offset = offset;
    }

    private long offset;

    public long getOffset() {
        return offset;
    }




    /**
     * Stores every argument as given, with no checks or defaults; DownloadBuilder fills in the
     * defaults.
     */
    public DownloadTask(String key, String url, Map<String, List<String>> headers, int retryTimes, int priority, boolean breakPoint, String directory, Object tag, boolean useCache, String fileName, long totalSize, boolean forceRestart, DOWNLOAD_TASK_TYPE type, int timeout, boolean silent, boolean background, String filePath, String tempFilePath, BreakPointCacheType cacheType) {
        this.key = key;
        this.url = url;
        this.headers = headers;
        this.retryTimes = retryTimes;
        this.priority = priority;
        this.breakPoint = breakPoint;
        this.directory = directory;
        this.tag = tag;
        this.useCache = useCache;
        this.fileName = fileName;
        this.totalSize = totalSize;
        this.forceRestart = forceRestart;
        this.type = type;
        this.timeout = timeout;
        this.silent = silent;
        this.background = background;
        this.filePath = filePath;
        this.tempFilePath = tempFilePath;
        this.cacheType = cacheType;
    }

    void markStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Milliseconds since markStartTime, cut to int. It is only meaningful after markStartTime has
     * run; DownloadScheduler.dispatch calls markStartTime.
     */
    void computeElapsed() {
        this.elapsedTime = Long.valueOf(System.currentTimeMillis() - startTime).intValue();
    }

    int getElapsedTime() {
        return elapsedTime;
    }

    public DownloadListener2 getListener() {
        return listener;
    }

    // 记录最后的错误码
    void setResultCode(int resutCode) {
        this.resultCode = resutCode;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    /**
     * True for any of the three end states, whether the download succeeded or not.
     */
    public boolean isFinished() {
        return status == DOWNLOAD_TASK_STATUS.FINISH || status == DOWNLOAD_TASK_STATUS.CANCEL || status == DOWNLOAD_TASK_STATUS.FAIL;
    }

    public boolean isBackground() {
        return background;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isCached() {
        return cached;
    }

    void setCached(boolean cached) {
        this.cached = cached;
    }

    public BreakPointCacheType getCacheType() {
        return cacheType;
    }

    public boolean isActive() {
        return status == DOWNLOAD_TASK_STATUS.READY || status == DOWNLOAD_TASK_STATUS.START || status == DOWNLOAD_TASK_STATUS.PROCESS;
    }

    void setStatus(DOWNLOAD_TASK_STATUS status) {
        this.status = status;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isBreakPoint() {
        return breakPoint;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getKey() {
        return key;
    }

    public boolean isForceRestart() {
        return forceRestart;
    }

    public String getUrl() {
        return url;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isUseCache() {
        return useCache;
    }


    void setFilePath(String fileHash) {
        this.filePath = fileHash;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public DOWNLOAD_TASK_TYPE getType() {
        return type;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    /**
     * The listener is stored before enqueue, so it is in place when the scheduler takes the task.
     * If the task is already active, dispatch ignores it and the listener is simply replaced.
     */
    public void submit(DownloadListener2 listener) {
        this.listener = listener;
        Starman.getInstance().getScheduler().enqueue(this);
    }


    /**
     * Blocks the caller until the download ends and throws when called on the main thread. It is
     * synchronized, so concurrent execute calls on one task run one after another. If the task is
     * already active, it records -10009 and returns without changing status.
     */
    public synchronized DownloadTask execute() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new AssertionError("Called not allowed in UI thread");
        }

        running = true;
        if (this.isActive()) {
            setResultCode(-10009);
            running = false;
            return this;
        }
        DownloadCell cell = new DownloadCell(this);
        // run is called directly, so the download happens on this thread, not in the scheduler's
        // pools.
        cell.run();
        this.setResultCode(cell.statusCode);
        // After execute, getFilePath returns the cell's expectedHash instead of the path the
        // builder made.
        this.setFilePath(cell.expectedHash);
        this.setOffset(cell.totalLength);
        this.cached = cell.isCacheMiss();
        // Mapping: 200 becomes FINISH, -10001 becomes CANCEL, and any other code becomes FAIL.
        if (this.getResultCode() == 200) {
            this.setStatus(DOWNLOAD_TASK_STATUS.FINISH);
        } else if (this.getResultCode() == -10001) {
            this.setStatus(DOWNLOAD_TASK_STATUS.CANCEL);
        } else {
            this.setStatus(DOWNLOAD_TASK_STATUS.FAIL);
        }
        running = false;
        return this;
    }

    public void detach() {
        Starman.getInstance().getScheduler().detachTask(this);
    }

    /**
     * Collects options and turns them into a DownloadTask. build also writes the derived key,
     * type, file name, paths and cacheType back into the builder's fields.
     */
    public static class DownloadBuilder {

        private final String url;
        private String key;
        private String directory;
        private String fileName;
        private boolean breakPoint = false;
        private boolean forceRestart = false;
        // 控制是否用缓存
        private boolean useCache = true;
        private Map<String, List<String>> headers;
        private int retryTimes;
        long totalSize;
        private int priority;
        private Object tag;
        /**
         * Default timeout passed to the task when setTimeout is not called.
         */
        private int timeout = 300;
        private boolean silent = false;
        private boolean background = false;
        private String filePath;
        private String tempFilePath;
        private DOWNLOAD_TASK_TYPE type;
        private BreakPointCacheType cacheType;

        /**
         * Passes an empty file name, so build later uses the key as the file name.
         */
        public DownloadBuilder(String url, String fileDirectory) {
            this(url, fileDirectory, "");
        }

        public DownloadBuilder(String url, String fileDirectory, String fileName) {
            this.url = url;
            this.directory = fileDirectory;
            this.fileName = fileName;
        }

        public DownloadBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public DownloadBuilder setType(DOWNLOAD_TASK_TYPE type) {
            this.type = type;
            return this;
        }

        public DownloadBuilder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public DownloadBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public DownloadBuilder setUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        /**
         * Copies the given entries into the builder's own map, created on first use. A repeated
         * key keeps the later list.
         */
        public DownloadBuilder addHeaders(Map<String, List<String>> headers) {
            if (this.headers == null) {
                this.headers = new HashMap<String, List<String>>();
            }
            this.headers.putAll(headers);
            return this;
        }

        public DownloadBuilder setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
            return this;
        }

        public DownloadBuilder setForceRestart(boolean forceRestart) {
            this.forceRestart = forceRestart;
            return this;
        }

        public DownloadBuilder setBackground(boolean background) {
            this.background = background;
            return this;
        }

        public DownloadBuilder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setBreakPoint(boolean breakPoint) {
            this.breakPoint = breakPoint;
            return this;
        }

        public DownloadBuilder setTotalSize(long totalSize) {
            this.totalSize = totalSize;
            return this;
        }

        /**
         * Example: directory "d" and fileName "a" give "d" + File.separator + "a"; buildTempPath
         * adds "_temp" to the same string.
         */
        private String buildFilePath() {
            StringBuilder sb = new StringBuilder(directory);
            sb.append(File.separator).append(fileName);
            return sb.toString();
        }

        private String buildTempPath() {
            StringBuilder sb = new StringBuilder(directory);
            sb.append(File.separator).append(fileName).append("_temp");
            return sb.toString();
        }

        /**
         * An empty or null url or directory throws NullPointerException.
         */
        public DownloadTask build() {
            if (TextUtils.isEmpty(url)) {
                throw new NullPointerException("url is null");
            }

            if (TextUtils.isEmpty(directory)) {
                throw new NullPointerException("fileDirectory is null");
            }

            // MD5 of url, directory and fileName joined with no separator. It is computed before
            // the empty-name default, so an unnamed task is keyed on url and directory only.
            this.key = Md5Util.md5(new StringBuilder(url).append(directory).append(fileName).toString());

            // Tasks built without setType become big-file downloads.
            if (type == null) {
                type = DOWNLOAD_TASK_TYPE.BIGFILE_STREAM;
            }
            // Picture tasks get a header "Starman-Download-Type" holding the enum name. The
            // builder's headers map is passed to the task as is, so the task gets the same map
            // object.
            if (type.equals(DOWNLOAD_TASK_TYPE.PICTURE_STREAM)) {
                List<String> ls = new ArrayList<String>();
                ls.add(DOWNLOAD_TASK_TYPE.PICTURE_STREAM.toString());
                if (headers == null) {
                    headers = new HashMap<String, List<String>>();
                }
                headers.put("Starman-Download-Type", ls);
            }

            // Runs after the key is computed, so the default file name is the key itself.
            if (TextUtils.isEmpty(fileName)) {
                fileName = String.valueOf(key);
            }

            filePath = buildFilePath();
            tempFilePath = buildTempPath();

            // Defaults to NORMAL when cacheType has not been assigned.
            if (cacheType == null) {
                cacheType = BreakPointCacheType.NORMAL;
            }

            DownloadTask task = new DownloadTask(key, url, headers, retryTimes, priority, breakPoint, directory, tag, useCache, fileName, totalSize, forceRestart, type, timeout, silent, background, filePath, tempFilePath, cacheType);

            return task;
        }

    }
}
