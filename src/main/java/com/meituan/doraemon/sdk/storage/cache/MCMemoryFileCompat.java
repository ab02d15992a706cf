/*
 * Picks a shared-memory backend by API level and forwards every call to it: MemoryFile with
 * reflective remapping up to API 26, SharedMemory from API 27. An owner creates it by name and
 * length and hands obtainBinder() to another process, which rebuilds it from that binder; release
 * on the receiving side also releases the owner through the binder.
 */
package com.meituan.doraemon.sdk.storage.cache;

import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;

import java.io.IOException;

/**
 * 此类用于创建可匿名共享内存，用于进程间数据交互。
 * 可跨进程传递，可读 可写。
 * <p>
 * note：必须释放，否则内存泄露。
 **/
public class MCMemoryFileCompat {
    /**
     * Bit values used as the protection argument of the remapping in the API 26 backend;
     * OPEN_READWRITE is their union, 0x1 | 0x2 = 0x3. The API 27 backend maps read-only only when
     * prot equals OPEN_READONLY.
     */
    private static final int PROT_READ = 0x1;
    private static final int PROT_WRITE = 0x2;
    public static final int OPEN_READONLY = PROT_READ;
    public static final int OPEN_READWRITE = PROT_READ | PROT_WRITE;
    private IMCMemoryFile memoryFile;

    static {
        PaladinResources.register("d7873b822ba0649d0b7e94718ba3a9aa");
    }

    /**
     * 用于创建可读可写内存文件。
     */
    public MCMemoryFileCompat(@NonNull String name, int length) {
        // O is API 26, so 26 and below use MemoryFile and 27 and up use SharedMemory, which the
        // V27 class requires.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            memoryFile = new MCMemoryFileV26(name, length);
        } else {
            memoryFile = new MCMemoryFileV27(name, length);
        }
    }

    /**
     * 用于创建访问模式为readonly或writeable的内存文件。
     */
    public MCMemoryFileCompat(Parcelable dstParcelFileDescriptor, @NonNull String name, int length, int prot) {
        // The Parcelable must match the backend: a ParcelFileDescriptor on API 26 and below, a
        // SharedMemory above; anything else leaves the file invalid.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            memoryFile = new MCMemoryFileV26(dstParcelFileDescriptor, name, length, prot);
        } else {
            memoryFile = new MCMemoryFileV27(dstParcelFileDescriptor, name, length, prot);
        }
    }

    /**
     * 用于创建访问模式为readonly或writeable的内存文件。
     */
    public MCMemoryFileCompat(IBinder binder, @NonNull String name, int prot) {
        // The binder must come from obtainBinder() on the owning side; isValide() reports whether
        // the connection and mapping succeeded.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            memoryFile = new MCMemoryFileV26(binder, name, prot);
        } else {
            memoryFile = new MCMemoryFileV27(binder, name, prot);
        }
    }


    /**
     * @param dstOffset  内存中读取开始位置
     * @param srcOffset    读入到字节流中的开始位置
     * @param count   读取的长度
     * @return number of bytes actually read
     */
    public int readBytes(byte[] buffer, int dstOffset, int srcOffset, int count) throws IOException {
        return memoryFile.readBytes(buffer, dstOffset, srcOffset, count);
    }

    /**
     * @param dstOffset  二进制字节流开始位置
     * @param srcOffset    写入到内存地址開始位置
     * @param count   复制的长度
     */
    public void writeBytes(byte[] buffer, int dstOffset, int srcOffset, int count) throws IOException {
        memoryFile.writeBytes(buffer, dstOffset, srcOffset, count);
    }

    /**
     * @return 内存文件长度
     */
    public int getFileLength() {
        return memoryFile.getFileLength();
    }

    /**
     * 释放内存
     */
    public void release() {
        memoryFile.release();
    }

    /**
     * @return 用于跨进程传输IBinder。
     */
    public IBinder obtainBinder() {
        return memoryFile.obtainBinder();
    }

    /**
     * @return 内存文件是否有效
     */
    public boolean isValide() {
        return memoryFile.isValide();
    }
}
