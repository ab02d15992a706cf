/*
 * Keeps crash records in per-process files under a root directory resolved once and shared by all
 * instances. Callers can create, append to and read these files. The SharedPreferences supplies
 * the file limit and stores the last successful append time under each file's name. When it is
 * null, the instance counts as unusable and its methods return early. Records are written as text
 * ended by a separator byte and read back as distinct records with their counts.
 */
package com.meituan.android.common.locate.mtbf.impl;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.android.cipstorage.m;
import com.meituan.android.cipstorage.p;
import com.meituan.android.cipstorage.s;
import com.meituan.android.common.locate.log.utils.FileUtils;
import com.meituan.android.common.locate.provider.ContextProvider;
import com.meituan.android.common.locate.provider.ProcessInfoProvider;
import com.meituan.android.common.locate.util.CIPStorageCenterFileAdapter;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Just Write or Read data from CIP file.
 */
public class StoredCIPFile {

    private SharedPreferences mPref;

    private int mMaxFileNum;

    private static final String TAG = "StoredCIPFile>";

    /**
     * Byte that ends each record; read splits on it, so a record's text must not contain it.
     */
    private static final char CRASH_SEPARATOR = 0xB;

    // crash store dir inside the CIP storage
    private static final String CRASH_STORE_DIR = "locate_crash_dir";

    /**
     * volatile so the double-checked locking in getEnvRoot publishes a fully set reference to
     * other threads.
     */
    private static volatile File sRootDir = null;

    static {
        b.a("4e75b744900bfa7f937795298210bb29");
    }

    /**
     * Builds the child path from the crash dir name and the process name, calls s.a, and caches
     * the File from m.a once. A null result is not cached, so the next call tries again;
     * setEnvRoot can replace the cached value.
     */
    public static File getEnvRoot() {
        if (sRootDir == null) {
            synchronized (StoredCIPFile.class) {
                if (sRootDir == null) {
                    String business = CIPStorageCenterFileAdapter.CHANNEL;
                    String child = CRASH_STORE_DIR + "/" + ProcessInfoProvider.getInstance(ContextProvider.getContext())
                            .getDirSafeProcessName() + "/";
                    s.a(ContextProvider.getContext(), business, p.d, child);
                    sRootDir = m.a(ContextProvider.getContext(), business, child, p.d);
                }
            }
        }
        return sRootDir;
    }

    static void setEnvRoot(File rootDir) {
        sRootDir = rootDir;
    }

    /**
     * Returns the cached root without resolving it, so it is null until getEnvRoot has succeeded.
     */
    public File getRootDir() {
        return sRootDir;
    }

    /**
     * create new exception file with file name supplied. if this exception
     * file already exists, this absolute file be returned directly.
     *
     * @param fileName the crash file name
     * @return specific file representing this exception
     */
    public File createNewFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        if (mPref == null) {
            return null;
        }
        File rootDir = getEnvRoot();
        if (rootDir == null) {
            return null;
        }
        File file = new File(rootDir, fileName.trim());
        if (file.exists()) {
            return file;
        } else {
            // A new file is created only while the directory holds fewer than mMaxFileNum entries;
            // with the default of 10 and ten files present, null is returned. A null listing also
            // gives null.
            File[] files = rootDir.listFiles();
            if (files != null && files.length < mMaxFileNum) {
                try {
                    file.createNewFile();
                    return file;
                } catch (Throwable t) {
                    LogUtils.log(t);
                }
                return null;
            } else {
                return null;
            }
        }
    }


    /**
     * The directory is rechecked on each call, so this turns false if the directory disappears
     * after construction.
     */
    public boolean isAvailable() {
        File rootPath = getEnvRoot();
        return mPref != null && rootPath != null && rootPath.exists();
    }

    /**
     * Sets mPref back to null when the root can't be resolved or created, and that disables every
     * other method.
     */
    public StoredCIPFile(SharedPreferences pref) {
        mPref = pref;
        if (mPref == null) {
            return;
        }
        // max number of stored exception files, 10 by default
        mMaxFileNum = mPref.getInt("crash_file_number", 10);
        File rootPath = getEnvRoot();
        if (rootPath == null) {
            mPref = null;
            return;
        }
        if (!rootPath.exists() || !rootPath.isDirectory()) {
            rootPath.mkdirs();
        }
        if (!rootPath.exists()) {
            mPref = null;
            return;
        }
    }


    /**
     * read crash info from <i>specific file</i>
     */
    public Hashtable<String, Integer> read(File crashFile) {
        if (mPref == null || crashFile == null) {
            return null;
        }
        byte[] data = FileUtils.readFile(crashFile);
        if (data == null) {
            return null;
        }
        // crash times
        Hashtable<String, Integer> crashInfo = new Hashtable<>(100);
        int position = 0;
        // Each separator ends a record spanning position to i-1, and bytes after the last
        // separator are ignored. Example: A,sep,B,sep,A,sep yields {A=2, B=1}, and an empty record
        // between two separators is counted under the empty string.
        for (int i = 0; i < data.length; i++) {
            if (data[i] == CRASH_SEPARATOR) {
                String outkey = new String(data, position, i - position);
                if (crashInfo.containsKey(outkey)) {
                    crashInfo.put(outkey, crashInfo.get(outkey) + 1);
                } else {
                    crashInfo.put(outkey, 1);
                }
                position = i + 1;
            }
        }
        if (crashInfo.size() > 0) {
            return crashInfo;
        } else {
            return null;
        }
    }

    /**
     * Appends and syncs the data. Only a write with no exception stores the current ClockProxy
     * time in preferences under the file's name.
     */
    private void writeFile(File file, byte[] data) {
        FileOutputStream out = null;
        long oldLength = 0;
        long newLength = 0;
        boolean writeFailed = false;
        try {
            oldLength = file.length();
            newLength = data.length;
            out = new FileOutputStream(file, true);
            out.write(data);
            out.getFD().sync();
        } catch (Throwable t) {
            // Example: for a 300-byte file and a 50-byte record that fails before any byte lands,
            // 300 < 350, so the whole file is deleted. A sync that fails after a full write leaves
            // 350 bytes, so the file is kept but no time is stored.
            if (oldLength + newLength > file.length()) {
                try {
                    file.delete();
                } catch (Throwable tx) {
                    LogUtils.log(tx);
                }
            }
            LogUtils.log(FileUtils.class, t);
            writeFailed = true;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.log(e);
                }
            }
            // the last append time is not updated after a handled write failure
            if (!writeFailed) {
                long currentTime = ClockProxy.currentTimeMillis();
                LogUtils.d(TAG + "write '" + file.getName() + "' with bytes(" + newLength + ") , time:" + currentTime);
                // update last append time
                mPref.edit().putLong(file.getName(), currentTime).apply();
            }
        }
    }

    /**
     * save  to exceptions file that already created before
     */
    public void write(File crashFile, StringBuilder exception) {
        if (mPref == null || crashFile == null || exception == null || exception.length() <= 0) {
            // failed write to exception store file
            LogUtils.d("crash CIP file is invalid");
            return;
        }
        // append a seperate character to let exception splittable
        exception.append(CRASH_SEPARATOR);
        // The caller's builder keeps the appended separator, so passing the same builder again
        // adds a second one. The bytes use the platform default charset, which read also uses to
        // decode.
        writeFile(crashFile, exception.toString().getBytes());
    }

}
