/*
 * load checks the info and answers a bad request or an existing file without any network work.
 * Otherwise it queues download on a one-thread executor, so downloads run one at a time in call
 * order. download streams into a .part file beside the target while hashing it, then checks the
 * MD5, optionally unzips, and renames the part file into place. Every callback, including the
 * immediate ones from load, is posted to the main handler, so none runs inside load. A failure
 * after the part file is created deletes it.
 */
package com.dianping.dploader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.mega.core.MegaCore;
import com.dianping.model.PkgFileInfo;
import com.dianping.nvnetwork.NvURLConnectionFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches a package file (PkgFileInfo.fileDownUrl) into its download folder, once: a file that is
 * already there is answered at once; a mustWifi file waits for Wi-Fi (MegaCore.init gives the
 * context). verifyMode bit 0x1 checks the file's MD5 against fileHash (when
 * one is given), bit 0x10 unpacks the zip next to it. The download goes through the app's
 * connection factory, so the network mock setting applies.
 */
public class PkgLoader {

    /**
     * Success codes are zero or positive and error codes negative; ERROR_NETWORK also covers a
     * part file that cannot be renamed into place.
     */
    public static final int CODE_DOWNLOADED = 0;
    public static final int CODE_LOCAL = 1;
    public static final int ERROR_BAD_INFO = -1;
    public static final int ERROR_NO_WIFI = -2;
    public static final int ERROR_NETWORK = -3;
    public static final int ERROR_VERIFY = -4;
    public static final int ERROR_UNZIP = -5;

    /**
     * volatile, so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile PkgLoader instance;

    /**
     * A single thread, so queued downloads run strictly one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PkgLoader getInstance() {
        if (instance == null) {
            synchronized (PkgLoader.class) {
                if (instance == null) {
                    instance = new PkgLoader();
                }
            }
        }
        return instance;
    }

    public void load(final PkgFileInfo info, final PkgLoadCallback callback) {
        // Checked first, since the target path is built from these two fields.
        if (info == null || TextUtils.isEmpty(info.fileKey) || TextUtils.isEmpty(info.downloadDir)) {
            failure(callback, ERROR_BAD_INFO, "empty fileKey or downloadDir");
            return;
        }
        // For example, downloadDir /d with an empty fileName and fileKey k gives /d/k; a non-empty
        // fileName replaces the key.
        final File file = new File(info.downloadDir, TextUtils.isEmpty(info.fileName) ? info.fileKey : info.fileName);
        // Any file at this path counts as already loaded; its hash is not checked, and it is
        // answered with CODE_LOCAL, still through the main handler.
        if (file.isFile()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(CODE_LOCAL, file.getAbsolutePath());
                    }
                }
            });
            return;
        }
        if (TextUtils.isEmpty(info.fileDownUrl)) {
            failure(callback, ERROR_BAD_INFO, "no download url for " + info.fileKey);
            return;
        }
        // Wi-Fi is checked once here, on the calling thread; a network change during the download
        // is not seen.
        if (info.mustWifi && !onWifi()) {
            failure(callback, ERROR_NO_WIFI, "wifi required for " + info.fileKey);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(info, file, callback);
            }
        });
    }

    private void download(PkgFileInfo info, File file, final PkgLoadCallback callback) {
        File dir = file.getParentFile();
        dir.mkdirs();
        // Data goes to name.part first so that a partial file never sits under the final name,
        // which load would take as a finished package.
        File part = new File(dir, file.getName() + ".part");
        try {
            URLConnection connection = NvURLConnectionFactory.openConnection(info.fileDownUrl);
            if (connection instanceof HttpURLConnection) {
                int status = ((HttpURLConnection) connection).getResponseCode();
                // Only 2xx statuses pass: 206 gives 2 and passes, while 304 gives 3 and fails with
                // the status in the message.
                if (status / 100 != 2) {
                    ((HttpURLConnection) connection).disconnect();
                    failure(callback, ERROR_NETWORK, "http " + status + " for " + info.fileDownUrl);
                    return;
                }
            }
            // getContentLength is -1 when the length is unknown, and that value is passed on as
            // total.
            final long total = connection.getContentLength();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try (InputStream in = new BufferedInputStream(connection.getInputStream());
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                long received = 0;
                int n;
                // Stops at the end of the stream, where read returns -1.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    // The hash is built from the same bytes as they are written, so the file need
                    // not be read again to check it.
                    md5.update(buf, 0, n);
                    received += n;
                    final long current = received;
                    // One progress callback is posted per buffer read; current is a fixed copy
                    // because received keeps changing.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onProgress(current, total);
                            }
                        }
                    });
                }
            }
            // With bit 0x1 and a non-empty fileHash, the hash is compared, ignoring case, with the
            // lowercase hex MD5; an empty fileHash skips the check even when the bit is set.
            if ((info.verifyMode & 0x1) != 0 && !TextUtils.isEmpty(info.fileHash)
                    && !info.fileHash.equalsIgnoreCase(hex(md5.digest()))) {
                part.delete();
                failure(callback, ERROR_VERIFY, "md5 mismatch for " + info.fileKey);
                return;
            }
            // Bit 0x10 unpacks into the package's own folder; the zip itself is still renamed to
            // the final name afterwards.
            if ((info.verifyMode & 0x10) != 0) {
                try {
                    unzip(part, dir);
                } catch (IOException e) {
                    part.delete();
                    failure(callback, ERROR_UNZIP, "unzip failed for " + info.fileKey + ": " + e.getMessage());
                    return;
                }
            }
            if (!part.renameTo(file)) {
                part.delete();
                failure(callback, ERROR_NETWORK, "cannot store " + file);
                return;
            }
            final String path = file.getAbsolutePath();
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(CODE_DOWNLOADED, path);
                    }
                }
            });
        } catch (Exception e) {
            part.delete();
            failure(callback, ERROR_NETWORK, "download failed for " + info.fileKey + ": " + e);
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        // The trailing separator makes the prefix test exact: with root /a/pkg/, an entry
        // resolving to /a/pkg2/x fails it.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // Canonical paths resolve .. parts, so an entry such as ../x is refused, and the
                // IOException becomes ERROR_UNZIP in download.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Creates the folders of files whose folder has no entry of its own.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    // ZipInputStream.read stops at the end of the current entry, so each file gets
                    // only its own bytes.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
    }

    /** Read through the context MegaCore.init keeps; without it the device counts as not on Wi-Fi. */
    private static boolean onWifi() {
        // Null until MegaCore.init has run; the answer is then false, and a mustWifi load fails
        // with ERROR_NO_WIFI.
        Context context = MegaCore.appContext;
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0-255, and %02x pads it to two digits: -1 gives
            // ff and 10 gives 0a, so a 16-byte MD5 gives 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void failure(final PkgLoadCallback callback, final int code, final String message) {
        // Posted even when called on the main thread from load, so failures arrive after load
        // returns and in order with other posted callbacks.
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
