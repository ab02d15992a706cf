/*
 * init() must run first for a business: it stores the application context and that business's
 * config. Without it, unzipDir has no context, so download fails with 1, delete fails with 5 and
 * exists is false. Every download, diff and delete task runs on the single "bundle-service"
 * thread, one at a time in the order submitted, so two tasks never touch the same folder at once.
 * download() passes its work to downloadNow, which reuses an unpacked folder or fetches the
 * archive. It holds the archive and its one entry fully in memory, checks both md5s, then wipes
 * and refills the target folder. onSuccess is called inside downloadNow, while any error code it
 * returns is reported by download().
 */
package com.sankuai.meituan.bundle.service;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads bundles for a business (its id names its folder): the archive (zip0zip9) is fetched
 * from its url and checked against its md5; it holds one entry, the bundle zip (zip0), checked
 * against its own md5 and unpacked under files/bundle_service/BIZ/unzip/ZIP0MD5. An unpacked
 * bundle already there is handed back without a download unless the options force one. Work runs
 * on one background thread; the callback hears the result there. Error codes: 1 the archive
 * could not be fetched, 3 an md5 does not match, 4 the archive does not hold one entry, 5 it
 * could not be read or written, 6 it could not be unpacked, 7 a patch (no patch engine here).
 */
public final class BundleService {

    /**
     * Keyed by business id. fetch() gets null for a business never passed to init and then uses
     * the platform's timeouts.
     */
    private static final Map<Integer, BundleInitConfig> CONFIGS = new ConcurrentHashMap<>();
    /**
     * Set by init on the caller's thread and read on the executor thread; one later init replaces
     * it for every business.
     */
    private static volatile Context sContext;
    /**
     * A single daemon thread serialises all tasks and does not keep the process alive on its own.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "bundle-service");
            thread.setDaemon(true);
            return thread;
        }
    });

    private BundleService() {
    }

    /** Result of a download; cleanInstall tells a fresh download from a bundle already unpacked. */
    public abstract static class DownloadCallback {
        /**
         * Set right before onSuccess: true after a fresh unpack, false when an existing folder is
         * reused.
         */
        public boolean cleanInstall;

        public void onProgress(int percent, long currentBytes, long totalBytes) {
        }

        public abstract void onSuccess(File bundleDir);

        public abstract void onFailed(int errorCode);
    }

    public static void init(Context context, int biz, BundleInitConfig config) {
        // The application context is kept when there is one, so no activity is held in this static
        // field.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A null config becomes the defaults (timeout 0, b_3 false); calling init again for the
        // same business replaces its entry.
        CONFIGS.put(biz, config != null ? config : new BundleInitConfig());
    }

    /** Removes the unpacked bundle of the given zip0 md5. */
    public static void delete(final int biz, final BundleDescriptor zip0, final DownloadCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A null descriptor, or an md5 that is empty or holds "/" or "..", gives no folder
                // and so code 5.
                File dir = unzipDir(biz, zip0 == null ? null : zip0.md5);
                if (dir == null) {
                    if (callback != null) {
                        callback.onFailed(5);
                    }
                    return;
                }
                // Failures to delete are not reported; onSuccess gets the folder path either way.
                deleteFile(dir);
                if (callback != null) {
                    callback.onSuccess(dir);
                }
            }
        });
    }

    /** Whether the bundle of the given zip0 md5 is unpacked here. */
    public static boolean exists(int biz, BundleDescriptor zip0) {
        File dir = unzipDir(biz, zip0 == null ? null : zip0.md5);
        // list() is null for a missing folder. An empty folder also counts as absent, which is the
        // same test downloadNow uses before reusing one.
        String[] children = dir == null ? null : dir.list();
        return children != null && children.length > 0;
    }

    /** A patch from the source zip0 to the target zip0; no patch engine here, so it fails (7). */
    public static void downloadDiff(int biz, BundleDescriptor patch, BundleDescriptor zip0, BundleDescriptor source,
                                    DownloadOptions options, final DownloadCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The descriptors and options are not read; the callback always hears 7, on the
                // executor thread.
                callback.onFailed(7);
            }
        });
    }

    public static void download(final int biz, final BundleDescriptor archive, final BundleDescriptor zip0,
                                final DownloadOptions options, final DownloadCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Null options become defaults. A zero return means onSuccess was already called
                // inside downloadNow.
                int error = downloadNow(biz, archive, zip0, options != null ? options : new DownloadOptions(), callback);
                if (error != 0) {
                    callback.onFailed(error);
                }
            }
        });
    }

    private static int downloadNow(int biz, BundleDescriptor archive, BundleDescriptor zip0, DownloadOptions options,
                                   DownloadCallback callback) {
        File target = unzipDir(biz, zip0 == null ? null : zip0.md5);
        // Code 1 here covers a missing context, an unusable zip0 md5 or a missing archive url, not
        // only network trouble.
        if (target == null || archive == null || TextUtils.isEmpty(archive.url)) {
            return 1;
        }
        String[] children = target.list();
        // Only a non-empty folder is reused, and forceInstall skips reuse entirely. The flag is
        // written to both options and callback so either can be read afterwards.
        if (!options.forceInstall && children != null && children.length > 0) {
            options.cleanInstall = false;
            callback.cleanInstall = false;
            callback.onSuccess(target);
            return 0;
        }
        byte[] archiveBytes = fetch(archive.url, CONFIGS.get(biz), callback);
        if (archiveBytes == null) {
            return 1;
        }
        // An empty archive md5 skips this check. The comparison ignores case, so "ABCD…" matches
        // the lowercase hex md5() gives.
        if (!TextUtils.isEmpty(archive.md5) && !archive.md5.equalsIgnoreCase(md5(archiveBytes))) {
            return 3;
        }
        byte[] zip0Bytes = null;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(archiveBytes))) {
            ZipEntry entry = in.getNextEntry();
            // The first entry must be a file, and a second entry also gives 4. For example, an
            // archive holding the bundle zip and a readme fails.
            if (entry == null || entry.isDirectory()) {
                return 4;
            }
            zip0Bytes = readAll(in);
            if (in.getNextEntry() != null) {
                return 4;
            }
        } catch (IOException e) {
            return 5;
        }
        // zip0 and its md5 cannot be null or empty here, since either would have given a null
        // target and returned 1, so this check always runs.
        if (!TextUtils.isEmpty(zip0.md5) && !zip0.md5.equalsIgnoreCase(md5(zip0Bytes))) {
            return 3;
        }
        // Old contents are removed first so a forced reinstall never mixes files. A failed unpack
        // is wiped again, so exists() then reports false.
        deleteFile(target);
        // mkdirs() returns false if the folder survived deleteFile, which also ends in 6.
        if (!target.mkdirs() || !unzip(zip0Bytes, target)) {
            deleteFile(target);
            return 6;
        }
        options.cleanInstall = true;
        callback.cleanInstall = true;
        callback.onSuccess(target);
        return 0;
    }

    private static File unzipDir(int biz, String md5) {
        Context context = sContext;
        // The md5 becomes a single folder name under unzip; "a/b" or "../x" would reach other
        // places, so both give null.
        if (context == null || TextUtils.isEmpty(md5) || md5.contains("/") || md5.contains("..")) {
            return null;
        }
        // For example, business 12 and md5 "abc" give <files>/bundle_service/12/unzip/abc.
        return new File(context.getFilesDir(), "bundle_service" + File.separator + biz + File.separator + "unzip" + File.separator + md5);
    }

    private static byte[] fetch(String url, BundleInitConfig config, DownloadCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A timeout is set only when it is above 0, and it then bounds both the connect and
            // each read.
            if (config != null && config.downloadTimeout > 0) {
                connection.setConnectTimeout(config.downloadTimeout);
                connection.setReadTimeout(config.downloadTimeout);
            }
            // Any status other than 200 returns null, which download reports as 1.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // getContentLength is -1 when the size is unknown; progress then reports 0 percent
            // with total -1.
            long total = connection.getContentLength();
            InputStream in = new BufferedInputStream(connection.getInputStream());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                // Called after each chunk on the executor thread. For example, 4096 of 8192 bytes
                // gives 4096 * 100 / 8192 = 50.
                callback.onProgress(total > 0 ? (int) (out.size() * 100L / total) : 0, out.size(), total);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean unzip(byte[] zip, File dir) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // The trailing separator keeps a sibling such as ".../abc2/x" from passing for root
            // ".../abc".
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            boolean any = false;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // Any entry that resolves outside the folder, such as "../x", fails the whole
                // unpack. Files already written stay until downloadNow wipes the folder.
                if (!file.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The file lies under dir, so it has a parent; a file entry may come before its
                // own directory entry.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(readAll(in));
                }
                any = true;
            }
            // A zip with no file entries, only directories or nothing at all, returns false, which
            // becomes 6.
            return any;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * Gives 32 lowercase hex characters, or null if hashing fails. equalsIgnoreCase(null) is
     * false, so a null result reads as a mismatch (3).
     */
    static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x formats a negative byte unsigned, so -1 gives "ff" and 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Clears a folder depth-first, since delete() only removes an empty one. A missing path has no
     * children, and delete() failures are ignored.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
