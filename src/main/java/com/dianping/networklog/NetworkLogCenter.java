/*
 * Buffers log lines and upload requests in one in-memory queue that a single background worker
 * thread drains. The worker appends timestamped lines to per-day files under the app's external
 * files directory, or gzips, AES-encrypts and POSTs a chosen day's file on another thread. The
 * singleton initializes lazily on the first write or send through checkContext. That step needs a
 * context from NetLogGlobal, reads device info, opens SharedPreferences, fixes the storage path
 * and starts the worker. An upload that cannot run on the current network, or that fails, is
 * stored as JSON in SharedPreferences and queued again at the next initialization.
 */
package com.dianping.networklog;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class NetworkLogCenter {
    /**
     * Volatile so the double-checked locking in newInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile NetworkLogCenter networkLogCenter;
    private static String TAG = NetworkLogCenter.class.getSimpleName();
    private static final String PRODUCT = "http://logger.example/sharkpush/sdklog/uploadlog";
    private static final String BETA = "http://beta-logger.example/sharkpush/sdklog/uploadlog";
    private static final String logUrl = PRODUCT;
    /**
     * Shared between caller threads, which add, and the worker thread, which polls. write stops
     * adding at MAX_NUMBER pending entries; both send overloads add without a limit.
     */
    private ConcurrentLinkedQueue<NetworkLogModel> cacheLogQueue = new ConcurrentLinkedQueue<NetworkLogModel>();
    private Context context;
    /**
     * Set to true before any setup work runs. A failing setup is therefore not retried, and the
     * nested send(SendAction) call made during setup cannot re-enter it.
     */
    private boolean initContext;
    private SharedPreferences preferences;
    private NetworkLogThread networkLogThread;
    /**
     * Directory that holds the day files. It stays empty outside the main process or without
     * mounted external storage, and then write and both send methods enqueue nothing.
     */
    private String path;
    /**
     * SimpleDateFormat keeps mutable parse state, so every use of this instance is wrapped in
     * synchronized(dataFormat).
     */
    private SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat currentTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private static final String IV = "55C930D827BDABFD";
    /**
     * Bytes read per step while streaming the gzip file through the cipher.
     */
    private static final int CACHE_SIZE = 1024;
    private static final String ALGORITHM = "AES";
    private static final String ALGORITHM_TYPE = "AES/CBC/PKCS5Padding";
    private static final String FILE_NAME = "networklog";
    private static final String GZIP = ".gzip";

    /**
     * Limit on pending queue entries checked by write; a log line arriving while the queue holds
     * 50 entries is dropped.
     */
    private static final int MAX_NUMBER = 50;
    /**
     * Per-day file limit of 5 MiB: once a day file is larger than this, further lines for that day
     * are not appended.
     */
    private static final long MAX_SPACE = 5 * 1024 * 1024;
    /**
     * Lines are only written while primary external storage reports more than 50 MiB free.
     */
    private static final long MAX_SDCARD_SPACE = 50 * 1024 * 1024;
    /**
     * Seven days in milliseconds: 7*24*3600 = 604800 seconds, times 1000L gives 604,800,000. The
     * long factor keeps the product from overflowing int.
     */
    private static final long SERVENDAYS = 7 * 24 * 3600 * 1000L;
    /**
     * doSendLogNetwork retries while requestTimes <= 3. Attempts 1, 2 and 3 each allow one more,
     * so one upload makes at most four requests.
     */
    private static final int MAX_REQUEST_TIMES = 3;

    /**
     * Filled once by inflateDeviceInfo and written as the JSON header line of each new day file.
     */
    private String model;
    private String os;
    private int version;

    private NetworkInfoHelper networkInfoHelper;

    /**
     * One preferences key holds at most one pending upload; saving another overwrites it.
     */
    private static final String SHAREPREFERENCES_FILE_NAME = "SHAREPREFERENCES_FILE_NAME";
    private static final String SHAREPREFERENCES_FILE_KEY = "SHAREPREFERENCES_FILE_KEY";

    private NetworkLogCenter() {
    }

    /**
     * Double-checked locking: the unsynchronized null check skips the lock after the first
     * creation, and the second check inside the lock stops two threads from each creating an
     * instance.
     */
    public static NetworkLogCenter newInstance() {
        if (networkLogCenter == null) {
            synchronized (NetworkLogCenter.class) {
                if (networkLogCenter == null) {
                    networkLogCenter = new NetworkLogCenter();
                }
            }
        }
        return networkLogCenter;
    }

    /**
     * Runs on every write and send, but only does work the first time a context is available. If
     * NetLogGlobal has none yet, it returns and tries again on the next call.
     */
    private void checkContext() {
        if (context == null) {
            context = NetLogGlobal.getContext();
        }
        Context tempContext = context;
        if (!initContext && tempContext != null) {
            try {
                initContext = true;
                networkInfoHelper = new NetworkInfoHelper(tempContext);
                inflateDeviceInfo(tempContext);
                preferences = tempContext.getSharedPreferences(SHAREPREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                // The path is chosen once. Only the main process gets one, so other processes
                // never create day files or upload.
                if (TextUtils.isEmpty(path) && ProcessUtils.isMainProcess(tempContext)) {
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        File dirFile = tempContext.getExternalFilesDir(null);
                        if (dirFile != null && !TextUtils.isEmpty(dirFile.getAbsolutePath())) {
                            path = dirFile.getAbsolutePath() + File.separator + FILE_NAME;
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (!file.exists() && !file.isDirectory()) {
                                    file.mkdirs();
                                }
                            }
                            // Re-queues a persisted upload only now, because send(SendAction)
                            // refuses to enqueue while the path is empty.
                            readSaveSendAction();
                        }
                    }
                }
                // The worker is started even when no path was found. It then sees an empty queue
                // and waits.
                if (networkLogThread == null) {
                    networkLogThread = new NetworkLogThread();
                    networkLogThread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void inflateDeviceInfo(Context context) {
        this.model = Build.MODEL;
        this.os = String.valueOf(Build.VERSION.SDK_INT);
        this.version = Util.getVersionCode(context);
    }

    /**
     * Builds the JSON header for a new day file. If building fails, the empty string is returned
     * and the header line is just a newline.
     */
    private String getHeadContent(String unionId) {
        String temp = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("model", model);
            obj.put("os", os);
            obj.put("version", version);
            obj.put("unionid", unionId);
            temp = obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Synchronized on the instance, so one caller at a time initializes, timestamps and enqueues.
     * The timestamp is taken here on the caller's thread, so it records when write was called
     * rather than when the line reaches disk.
     */
    public synchronized void write(String log) {
        if (!NetLogGlobal.isOpen()) {
            // 关闭日志，清空缓存日志
            if (!cacheLogQueue.isEmpty()) {
                cacheLogQueue.clear();
            }
        } else {
            checkContext();
            if (!TextUtils.isEmpty(path)) {
                NetworkLogModel model = new NetworkLogModel();
                model.action = Action.WRITE;
                WriteAction writeAction = new WriteAction();
                writeAction.log = formatContent(log);
                model.writeAction = writeAction;
                // The cap counts queued send entries as well as writes.
                if (cacheLogQueue.size() < MAX_NUMBER) {
                    cacheLogQueue.add(model);
                    if (networkLogThread != null) {
                        networkLogThread.notifyRun();
                    }
                }
            }
        }
    }

    /**
     * Prefixes the line with local time in yyyy-MM-dd HH:mm:ss.SSS form and a tab. The format is
     * only used inside the synchronized write, so its access is serialized.
     */
    private String formatContent(String log) {
        return getLogCurrentTime() + "\t" + log;
    }

    private String getLogCurrentTime() {
        long date = System.currentTimeMillis();
        String d = currentTimeFormat.format(new Date(date));
        return d;
    }

    /**
     * Name is relative to the storage directory; returns false when no path is set.
     */
    private boolean isFile(String name) {
        boolean isExist = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path + File.separator + name);
            if (file != null && file.exists() && file.isFile()) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Queues an upload of the day named by date, given as yyyy-MM-dd. uploadNetwork is a
     * comma-separated list of allowed network type names. A union id must be available. A date
     * that fails to parse yields 0 and the request is dropped.
     */
    public synchronized void send(String date, String encryptKey, String uploadNetwork) {
        if (!NetLogGlobal.isOpen()) {
            // 关闭日志，清空缓存日志
            if (!cacheLogQueue.isEmpty()) {
                cacheLogQueue.clear();
            }
        } else {
            checkContext();
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(NetLogGlobal.getUnionId())) {
                long time = getDateTime(date);
                if (time > 0) {
                    NetworkLogModel model = new NetworkLogModel();
                    SendAction action = new SendAction();
                    action.unionId = NetLogGlobal.getUnionId();
                    // Midnight millis as text, which is exactly the name of that day's file, so
                    // the worker can locate it.
                    action.date = "" + time;
                    action.sendDate = date;
                    action.uploadNetwork = uploadNetwork;
                    action.encryptKey = encryptKey;
                    model.action = Action.SEND;
                    model.sendAction = action;
                    cacheLogQueue.add(model);
                    if (networkLogThread != null) {
                        networkLogThread.notifyRun();
                    }
                }
            }
        }
    }

    /**
     * Used to re-queue an upload read back from preferences. Its date is already midnight millis,
     * so no parsing is done; an invalid or null action is dropped.
     */
    private synchronized void send(SendAction action) {
        if (!NetLogGlobal.isOpen()) {
            // 关闭日志，清空缓存日志
            if (!cacheLogQueue.isEmpty()) {
                cacheLogQueue.clear();
            }
        } else {
            checkContext();
            if (!TextUtils.isEmpty(path) && action != null && action.isValid()) {
                NetworkLogModel model = new NetworkLogModel();
                model.action = Action.SEND;
                model.sendAction = action;
                cacheLogQueue.add(model);
                if (networkLogThread != null) {
                    networkLogThread.notifyRun();
                }
            }
        }
    }

    /**
     * Converts yyyy-MM-dd to the epoch millis of local midnight that day. It returns 0 on
     * ParseException, which send treats as invalid.
     */
    public long getDateTime(String time) {
        long tempTime = 0L;
        try {
            synchronized (dataFormat) {
                tempTime = dataFormat.parse(time).getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tempTime;
    }

    /**
     * Gzips the named day file into a sibling ending in .gzip. The source is only ever deleted
     * when isDelete is true, so uploads pass false and today's plain file keeps growing after a
     * snapshot is compressed.
     */
    private void compressFileByGzip(String name, boolean isDelete) {
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
            String srcPath = path + File.separator + name;
            File srcFile = new File(srcPath);
            if (srcFile.exists() && srcFile.isFile()) {
                String gzipPath = path + File.separator + name + GZIP;
                if (isFile(gzipPath) && isDelete) {
                    srcFile.delete();
                } else if (Util.compress(srcPath, gzipPath) && isDelete) {
                    srcFile.delete();
                }
            }
        }
    }

    /**
     * Formatting now as yyyy-MM-dd and parsing it back truncates to local midnight. Every moment
     * of one day therefore maps to the same millis, which names today's file. It returns 0 on
     * ParseException.
     */
    public long getCurrentTime() {
        long currentTime = System.currentTimeMillis();
        long tempTime = 0L;
        synchronized (dataFormat) {
            String dataStr = dataFormat.format(new Date(currentTime));
            try {
                tempTime = dataFormat.parse(dataStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return tempTime;
    }

    /**
     * Runs on the worker thread. The upload proceeds only when the current network type name
     * equals one of the listed names, ignoring case. Otherwise the action is persisted for later.
     */
    private void doSendLog2Net(SendAction action) {
        Log.d(TAG, "doSendLog2Net");
        if (!TextUtils.isEmpty(path) && action != null && action.isValid()) {
            String gzipPath = path + File.separator + action.date + GZIP;
            String[] netArray = action.uploadNetwork.split(",");
            if (netArray != null && netArray.length > 0) {
                String netType = networkInfoHelper.getNetworkTypeName();
                boolean isEqualNet = false;
                for (String item : netArray) {
                    if (netType.equalsIgnoreCase(item)) {
                        isEqualNet = true;
                    }
                }
                if (isEqualNet) {
                    File gzipFile = new File(gzipPath);
                    if (isFile(action.date)) {
                        // The plain day file is compressed but kept. This is always true for
                        // today, whose file may still receive lines.
                        compressFileByGzip(action.date, false);
                    }
                    // If neither a plain nor a gzip file exists for that day, nothing is sent and
                    // the action is not persisted.
                    if (gzipFile.exists() && gzipFile.isFile()) {
                        new SendLogThread(action).start();
                    }
                } else {
                    // 保存到本地，等网络满足后再发送
                    saveSendAction2Local(action);
                }
            }
        }
    }

    /**
     * The md5 is not stored; a retried upload encrypts again and recomputes it. apply() writes
     * asynchronously.
     */
    private void saveSendAction2Local(SendAction sendAction) {
        if (preferences != null && sendAction != null && sendAction.isValid()) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("date", sendAction.date);
                obj.put("unionId", sendAction.unionId);
                obj.put("sendDate", sendAction.sendDate);
                obj.put("encryptKey", sendAction.encryptKey);
                obj.put("uploadNetwork", sendAction.uploadNetwork);
                preferences.edit().putString(SHAREPREFERENCES_FILE_KEY, obj.toString()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the stored action and queues it, then removes the key. If queuing rejects the
     * action, it is lost. If the JSON cannot be parsed, the exception skips the removal and the
     * entry stays.
     */
    private void readSaveSendAction() {
        try {
            if (preferences != null) {
                String content = preferences.getString(SHAREPREFERENCES_FILE_KEY, null);
                if (!TextUtils.isEmpty(content)) {
                    JSONObject obj = new JSONObject(content);
                    SendAction action = new SendAction();
                    action.date = obj.optString("date");
                    action.sendDate = obj.optString("sendDate");
                    action.unionId = obj.optString("unionId");
                    action.encryptKey = obj.optString("encryptKey");
                    action.uploadNetwork = obj.optString("uploadNetwork");
                    // Reentrant: this synchronized call runs on a thread already holding the
                    // instance lock from write or send. initContext is already true, so its own
                    // checkContext call does nothing.
                    send(action);
                    preferences.edit().remove(SHAREPREFERENCES_FILE_KEY).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checked before every appended line. Below KitKat, a missing READ_EXTERNAL_STORAGE grant
     * means false. Otherwise free space is block size times available blocks, for example 4096 *
     * 20000 = 81,920,000 bytes, which passes the 52,428,800-byte limit. Any exception yields
     * false.
     */
    private boolean isCanWriteSDCard() {
        boolean hasSpace = false;
        Context context = NetLogGlobal.getContext();
        if (context != null) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File path = Environment.getExternalStorageDirectory();
                    if (path != null) {
                        StatFs stat = new StatFs(path.getPath());
                        long blockSize = stat.getBlockSize();
                        long availableBlocks = stat.getAvailableBlocks();
                        long sdCardSpace = blockSize * availableBlocks;
                        if (sdCardSpace > MAX_SDCARD_SPACE) {
                            hasSpace = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasSpace;
    }

    /**
     * Tells the worker which payload of a NetworkLogModel to use.
     */
    private enum Action {
        WRITE,
        SEND
    }

    /**
     * Single consumer of cacheLogQueue. Each item is processed while holding sync, so notifyRun
     * from a caller waits for the current item to finish before its notify can run. writer and
     * currentTime belong to this thread only.
     */
    private class NetworkLogThread extends Thread {
        private Object sync = new Object();
        private boolean isRun = true;
        private FileWriter writer;
        private long currentTime;
        /**
         * True while the loop is handling items. In that state callers skip notify, because the
         * loop polls again without waiting.
         */
        private volatile boolean isWorking;

        private boolean isWorking() {
            return isWorking;
        }

        /**
         * Wakes the loop only when it may be waiting. Its lock on sync cannot be taken between the
         * loop's empty check and wait(), because wait() releases the monitor only once it starts
         * waiting.
         */
        private void notifyRun() {
            if (!isWorking) {
                synchronized (sync) {
                    sync.notify();
                }
            }
        }

        /**
         * Clears isRun and wakes the thread so the loop ends after its current pass.
         */
        private void quit() {
            isRun = false;
            synchronized (sync) {
                sync.notify();
            }
        }


        /**
         * Each pass polls one entry. An entry polled while the path is empty is discarded. The
         * thread waits only when the queue is empty.
         */
        @Override
        public void run() {
            super.run();
            while (isRun) {
                synchronized (sync) {
                    try {
                        NetworkLogModel model = cacheLogQueue.poll();
                        if (model != null && !TextUtils.isEmpty(path)) {
                            isWorking = true;
                            doNetworkLog(model);
                        } else {
                            isWorking = false;
                            if (cacheLogQueue.isEmpty()) {
                                sync.wait();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        networkLogThread = new NetworkLogThread();
                        networkLogThread.start();
                        isRun = false;
                        isWorking = false;
                    }
                }
            }
        }

        /**
         * Entries whose payload fails its isValid check are dropped silently.
         */
        private void doNetworkLog(NetworkLogModel model) {
            if (model.isValid()) {
                if (model.action == Action.WRITE) {
                    doWriteLog2File(model.writeAction.log);
                } else if (model.action == Action.SEND) {
                    doSendLog2Net(model.sendAction);
                }
            }
        }

        /**
         * currentTime caches the midnight of the day being written and starts at 0. The first
         * write, and the first after midnight, runs housekeeping and closes the writer so the next
         * open targets the new day's file.
         */
        private void doWriteLog2File(String log) {
            Log.d(TAG, "doWriteLog2File");
            if (currentTime < getCurrentTime()) {
                // For example, with today's midnight T, files named T - 604,800,000 or earlier are
                // deleted, since the comparison is <=.
                long deleteTime = getCurrentTime() - SERVENDAYS;
                File dir = new File(path);
                if (dir.isDirectory()) {
                    String[] files = dir.list();
                    if (files != null) {
                        for (String item : files) {
                            try {
                                if (!TextUtils.isEmpty(item)) {
                                    // Splits at dots, so for a name like 123.gzip or
                                    // 123.gzip.encrypt the part before the first dot is the day
                                    // millis. A non-numeric name throws, and the empty catch skips
                                    // it.
                                    String[] longStrArray = item.split("\\.");
                                    if (longStrArray != null) {
                                        long longItem = new Long(longStrArray[0]);
                                        if (longItem <= deleteTime) {
                                            // 删除七天前的degzip和gzip文件
                                            File file = new File(path + File.separator + item);
                                            file.delete();
                                        } else if (longStrArray.length == 1 && longItem != getCurrentTime()) {
                                            // 压缩不是当天的degzip文件
                                            compressFileByGzip(item, true);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                currentTime = getCurrentTime();
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                writer = null;
            }
            // Appends to the file named by currentTime. If the file is missing, for example after
            // housekeeping or deletion elsewhere, it is created and the stale writer is closed.
            try {
                File file = new File(path + File.separator + currentTime);
                boolean isCreate = false;
                if (!file.exists() && !file.isFile()) {
                    isCreate = true;
                    file.createNewFile();
                    if (writer != null) {
                        writer.close();
                    }
                    writer = null;
                }
                if (writer == null) {
                    writer = new FileWriter(file, true);
                }
                // The header goes only into a newly created, still-empty file, and it is written
                // even when the size or free-space checks below refuse the log line.
                if (isCreate && file.length() == 0) {
                    String header = getHeadContent(NetLogGlobal.getUnionId());
                    writer.write(header + "\n");
                }
                // The line is appended only while the file is at most MAX_SPACE and storage has
                // room; otherwise it is silently dropped. Flushing each line keeps the file
                // complete for compression.
                if ((!file.exists() || !file.isFile() || file.length() <= MAX_SPACE) && isCanWriteSDCard()) {
                    if (writer != null) {
                        writer.write(log + "\n");
                        writer.flush();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One thread per upload: it encrypts the day's gzip into a .encrypt file, records the MD5 of
     * the ciphertext, posts it, and then removes the encrypted copy.
     */
    private class SendLogThread extends Thread {
        private SendAction action;
        private String gzipPath;
        private String encryptPath;
        private byte[] buffer = new byte[1024];
        private int requestTimes = 0;

        /**
         * Both paths are derived from action.date, the day's midnight millis.
         */
        public SendLogThread(SendAction action) {
            if (!TextUtils.isEmpty(path)) {
                this.action = action;
            }
            gzipPath = new String(path + File.separator + action.date + GZIP);
            encryptPath = new String(path + File.separator + action.date + GZIP + ".encrypt");
        }

        /**
         * Wraps the raw key bytes for AES. AES accepts only 16, 24 or 32 bytes, so other key
         * lengths make cipher.init throw and encryptFile returns false.
         */
        private Key toKey(byte[] key) throws Exception {
            SecretKey secretKey = new SecretKeySpec(key, ALGORITHM);
            return secretKey;
        }

        /**
         * Streams the source through a CipherInputStream into the destination, deleting any
         * previous destination first. It returns false when the source is missing or any step
         * throws; action.md5 is set only on success.
         */
        public boolean encryptFile(String key, String sourceFilePath, String destFilePath) {
            boolean isOk = false;
            InputStream in = null;
            OutputStream out = null;
            CipherInputStream cin = null;
            try {
                File sourceFile = new File(sourceFilePath);
                File destFile = new File(destFilePath);
                if (sourceFile.exists() && sourceFile.isFile()) {
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    in = new FileInputStream(sourceFile);
                    out = new FileOutputStream(new File(destFilePath));
                    // 获取key的byte[]
                    byte[] raw = toKey(key.getBytes()).getEncoded();
                    SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
                    // 1.构造密码器 AES/CBC/PKCS5Padding
                    Cipher cipher = Cipher.getInstance(ALGORITHM_TYPE);
                    // 2.初始化为 ENCRYPT_MODE 加密模式
                    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(IV.getBytes()));
                    // 3.通过CipherInputStream进行加密
                    cin = new CipherInputStream(in, cipher);
                    // 4.读取写文件
                    // 缓存
                    byte[] cache = new byte[CACHE_SIZE];
                    // The digest covers the ciphertext as written, so it describes the exact bytes
                    // uploaded. With PKCS5 padding, 100 input bytes become 112 and 32 become 48.
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    int nRead = 0;
                    while ((nRead = cin.read(cache)) != -1) {
                        out.write(cache, 0, nRead);
                        md5.update(cache, 0, nRead);
                    }
                    out.flush();
                    isOk = true;
                    // The signum of 1 keeps the value positive, and %032x restores leading zeros,
                    // so the result is always 32 lowercase hex digits.
                    BigInteger bi = new BigInteger(1, md5.digest());
                    action.md5 = String.format("%032x", bi);
                }
            } catch (Exception e) {
                isOk = false;
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (cin != null) {
                    try {
                        cin.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return isOk;
        }

        /**
         * Success requires HTTP 200 and a JSON body whose status is success. Any other status code
         * returns false without retrying. A different status value, or any exception, recurses to
         * retry. requestTimes is a field, so it counts attempts across the recursion.
         */
        private boolean doSendLogNetwork() {
            boolean isUploadSuccess = false;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            FileInputStream fileStream = null;
            HttpURLConnection connection = null;
            try {
                requestTimes++;
                String tempUrl = logUrl;
                URL url = new URL(tempUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.addRequestProperty("Content-Type", "binary/octet-stream");
                connection.addRequestProperty("unionid", action.unionId);
                connection.addRequestProperty("filedate", action.sendDate);
                connection.addRequestProperty("clienttype", "android");
                connection.addRequestProperty("md5", action.md5);
                // Chunk length 0 selects the default chunk size, so the body is streamed without a
                // known length.
                connection.setChunkedStreamingMode(0);
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                outputStream = connection.getOutputStream();
                fileStream = new FileInputStream(encryptPath);
                if (fileStream != null) {
                    int length = 0;
                    while ((length = fileStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.flush();
                }
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    inputStream = connection.getInputStream();
                    int length = 0;
                    while ((length = inputStream.read(buffer)) != -1) {
                        byteStream.write(buffer, 0, length);
                    }
                    // The body is decoded with the platform default charset before JSON parsing.
                    String backData = new String(byteStream.toByteArray());
                    JSONObject jsonObj = new JSONObject(backData);
                    if ("success".equals(jsonObj.optString("status"))) {
                        isUploadSuccess = true;
                    } else if (requestTimes <= MAX_REQUEST_TIMES) {
                        isUploadSuccess = doSendLogNetwork();
                    }
                }
            } catch (Exception e) {
                if (requestTimes <= MAX_REQUEST_TIMES) {
                    isUploadSuccess = doSendLogNetwork();
                }
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return isUploadSuccess;
        }

        /**
         * Runs encrypt, then upload, then cleanup.
         */
        @Override
        public void run() {
            super.run();
            if (action != null && !TextUtils.isEmpty("" + action.date) && !TextUtils.isEmpty(path)) {
                File file = new File(gzipPath);
                if (file.exists() && file.isFile()) {
                    // 1.加密
                    boolean isEncrypt = encryptFile(action.encryptKey, gzipPath, encryptPath);
                    // 2.上传
                    if (isEncrypt && !TextUtils.isEmpty(action.md5)) {
                        // 3.结果
                        if (!TextUtils.isEmpty(action.md5)) {
                            // Today's gzip is only a snapshot of a file still receiving lines, so
                            // it is dropped, while the plain file stays. Gzips of earlier days
                            // remain, so a saved failed upload can be retried from them.
                            if ((action.date).equals("" + getCurrentTime())) {
                                file.delete();
                            }
                            boolean isSuccess = doSendLogNetwork();
                            // A failed upload is saved to preferences, replacing any earlier
                            // pending upload.
                            if (!isSuccess) {
                                // 保存到本地
                                saveSendAction2Local(action);
                            }
                            // The encrypted copy is removed whether or not the upload succeeded.
                            File encryptedFile = new File(encryptPath);
                            if (encryptedFile.exists()) {
                                encryptedFile.delete();
                            }
                        }
                    } else {
                        // If encryption failed, the gzip is deleted too. A later send can rebuild
                        // it only while the plain day file still exists.
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Queue entry that carries either a write or a send payload, selected by action. It is valid
     * only when the payload for that action is present and valid.
     */
    private class NetworkLogModel {
        private Action action;
        private WriteAction writeAction;
        private SendAction sendAction;

        private boolean isValid() {
            boolean valid = false;
            if (action != null) {
                if (action == Action.SEND && sendAction != null && sendAction.isValid()) {
                    valid = true;
                } else if (action == Action.WRITE && writeAction != null && writeAction.isValid()) {
                    valid = true;
                }
            }
            return valid;
        }
    }

    /**
     * A write payload is valid when its line is non-empty. The line already carries the timestamp
     * prefix from formatContent.
     */
    private class WriteAction {
        private String log;

        private boolean isValid() {
            boolean valid = false;
            if (!TextUtils.isEmpty(log)) {
                valid = true;
            }
            return valid;
        }
    }

    /**
     * date is the day's midnight millis as text and names the files. sendDate keeps the caller's
     * yyyy-MM-dd text for the filedate header. md5 is filled by encryptFile and is not part of
     * isValid, so uploadNetwork and md5 may be empty on a valid action.
     */
    private class SendAction {
        private String uploadNetwork;
        private String date;
        private String sendDate;
        private String unionId;
        private String encryptKey;
        private String md5;

        public boolean isValid() {
            boolean valid = false;
            if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(sendDate) && !TextUtils.isEmpty(unionId) && !TextUtils.isEmpty(encryptKey)) {
                valid = true;
            }
            return valid;
        }
    }
}
