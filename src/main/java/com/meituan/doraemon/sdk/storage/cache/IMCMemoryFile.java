package com.meituan.doraemon.sdk.storage.cache;

import android.os.IBinder;
import android.os.Parcelable;

import java.io.IOException;

/**
 * A shared memory region that can go to another process as a Parcelable or an IBinder. Offsets
 * plus count must fit both the array and the file length.
 */
public interface IMCMemoryFile {
    /**
     * @param srcOffset  内存中读取开始位置
     * @param dstOffset    二进制字节流接受空间的开始位置
     * @return number of bytes actually read
     */
    int readBytes(byte[] buffer, int srcOffset, int dstOffset, int count) throws IOException;

    /**
     * @param srcOffset  二进制字节流开始位置
     * @param dstOffset    写入到内存地址開始位置
     */
    void writeBytes(byte[] buffer, int srcOffset, int dstOffset, int count) throws IOException;


    /**
     * @return 内存文件长度
     */
    int getFileLength();

    /**
     * @return 用于跨进程传输ParcelFileDescriptor。
     */
    Parcelable getParcelFileDescriptor();

    /**
     * 释放内存文件
     */
    void release();

    /**
     * @return 用于跨进程传输IBinder。
     */
    IBinder obtainBinder();

    boolean isValide();
}
