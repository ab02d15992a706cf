/*
 * Passes a byte array between processes through a shared memory file. The writer copies the bytes
 * into a new MCMemoryFileCompat and returns its binder. The reader opens the file from that binder
 * and copies its full length back out. Each file gets a fresh key from MCCacheManager.genKey.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.os.IBinder;
import android.os.SystemClock;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.sdk.storage.cache.MCMemoryFileCompat;

public class MCMemoryFileHelper {
    static {
        b.a("2def21cf45ae95ab4ae232e806ba26d5");
    }

    public static IBinder writeMemoryFile(byte[] src) {
        IBinder mRetBinder = null;
        // Null or empty input returns null without creating a file.
        if (src != null && src.length > 0) {
            long startTime = SystemClock.elapsedRealtime();
            MCMemoryFileCompat mWriteMemoryFile = new MCMemoryFileCompat(MCCacheManager.genKey(), src.length);
            if (!mWriteMemoryFile.isValide()) {
                return null;
            }

            // Only a failed write releases the file here. On success it stays open and its binder
            // is returned.
            try {
                mWriteMemoryFile.writeBytes(src, 0, 0, src.length);
            } catch (Throwable t) {
                mWriteMemoryFile.release();
                MCLog.codeLog("MCMemoryFileHelper", t);
                return null;
            }
            mRetBinder = mWriteMemoryFile.obtainBinder();

            MCLog.i("ipc_dev", "writeMemoryFile cost time:" + (SystemClock.elapsedRealtime() - startTime));
        }
        return mRetBinder;
    }

    public static byte[] readMemoryFile(IBinder binder) {
        byte[] ret = null;
        // A null, dead or unresponsive binder gives null without opening anything.
        if (binder != null && binder.isBinderAlive() && binder.pingBinder()) {
            long startTime = SystemClock.elapsedRealtime();
            MCMemoryFileCompat mReadMemoryFile = new MCMemoryFileCompat(binder, MCCacheManager.genKey(), 1);
            if (!mReadMemoryFile.isValide()) {
                return null;
            }
            try {
                // The array is sized from the file's own length, so the reader needs no length
                // from the writer.
                int mLength = mReadMemoryFile.getFileLength();
                ret = new byte[mLength];
                mReadMemoryFile.readBytes(ret, 0, 0, mLength);
                MCLog.i("ipc_dev", "readMemoryFile cost time:" + (SystemClock.elapsedRealtime() - startTime));

            } catch (Throwable t) {
                MCLog.codeLog("MCMemoryFileHelper", t);
                return null;
            } finally {
                // Releases the reader's handle after both successful and failed reads.
                mReadMemoryFile.release();
            }
        }
        return ret;
    }

}
