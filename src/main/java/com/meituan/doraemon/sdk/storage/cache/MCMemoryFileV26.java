/*
 * Implements the memory file on API 26 and below with android.os.MemoryFile. The owner allocates a
 * named region; a receiver in another process, given a ParcelFileDescriptor or the owner's binder,
 * builds a one-byte MemoryFile as a shell, closes it, and uses reflection to swap in the received
 * descriptor and length and remap it with the requested protection. Reads and writes are
 * bounds-checked against mLength before reaching MemoryFile.
 */
package com.meituan.doraemon.sdk.storage.cache;

import android.os.IBinder;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.sdk.process.ipc.IMCMemoryFileDescriptor;
import com.sankuai.common.utils.ReflectUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * 基于MemoryFile的内存文件。
 * <p>
 * - 创建指定大小的内存缓冲区，并将其映射为文件描述符。 - 可以进行读写创建后的内存缓冲区。
 * <p>
 * - 若进程间共享，可以将文件描述符或IBinder传递给其他进程，对方通过反射替换fd并重新mmap。
 */
class MCMemoryFileV26 implements IMCMemoryFile {

    /**
     * Set only on the binder-connected receiver; release() uses it to tell the owner to release
     * too.
     */
    private IMCMemoryFileDescriptor fileDescriptorBinder = null;
    private MemoryFile memoryFile;
    private int mLength;//读写时，共享缓冲区内已知的长度信息，用于文件传递时 不用重复考虑起始位置和长度。

    static String TAG = "MCMemoryFile";

    static {
        PaladinResources.register("9690329fd196ace9052c47b2c302d7ae");

    }

    /**
     * 用于创建可读可写内存文件。
     */
    public MCMemoryFileV26(@NonNull String name, int length) {
        // On failure the error is logged and memoryFile stays null with mLength 0, so isValide()
        // returns false.
        try {
            memoryFile = new MemoryFile(name, length);
            mLength = length;
        } catch (IOException e) {
            MCLog.codeLog(TAG, e.getCause() == null ? new Throwable(name + "匿名内存创建失败了") : e.getCause());
        }
    }

    /**
     * 用于创建访问模式为readonly或writeable的内存文件。
     */
    public MCMemoryFileV26(Parcelable dstParcelFileDescriptor, @NonNull String name, int length, int prot) {
        if (dstParcelFileDescriptor instanceof ParcelFileDescriptor) {
            try {
                // One byte is enough: this MemoryFile is only a shell whose descriptor and mapping
                // are replaced below.
                memoryFile = new MemoryFile(name, 1);
                mLength = length;
            } catch (IOException e) {
                MCLog.codeLog(TAG, e.getCause() == null ? new Throwable("匿名内存创建失败了") : e.getCause());
            }

            FileDescriptor fd = ((ParcelFileDescriptor) dstParcelFileDescriptor).getFileDescriptor();
            if (memoryFile != null) {
                // Close the shell's own region first so it is released before its fields are
                // overwritten; setting mFD, mLength and mAddress then makes the object read and
                // write the received region, mapped for length bytes with the caller's prot.
                memoryFile.close();
                //替换fd，并重新mmap
                ReflectUtils.setField(memoryFile, "mFD", fd);
                ReflectUtils.setField(memoryFile, "mLength", length);
                long addr = (long) ReflectUtils.invokeMethod(memoryFile, "native_mmap", fd, length, prot);
                ReflectUtils.setField(memoryFile, "mAddress", addr);
            }

        }
    }

    /**
     * 用于创建访问模式为readonly或writeable的内存文件。
     */
    public MCMemoryFileV26(IBinder binder, @NonNull String name, int prot) {
        try {
            fileDescriptorBinder = IMCMemoryFileDescriptor.Stub.asInterface(binder);
            ParcelFileDescriptor fd = fileDescriptorBinder.getShareFile();
            // A null descriptor or a RemoteException leaves memoryFile null, so the object reports
            // invalid.
            if (fd == null) return;
            // Length comes from the owner over the binder, not from a parameter.
            mLength = fileDescriptorBinder.fileLength();
            try {
                memoryFile = new MemoryFile(name, 1);
            } catch (IOException e) {
                MCLog.codeLog(TAG, e.getCause() == null ? new Throwable("匿名内存创建失败了") : e.getCause());
            }

            FileDescriptor fileDescriptor = fd.getFileDescriptor();
            if (memoryFile != null) {
                memoryFile.close();
                //替换fd，并重新mmap
                ReflectUtils.setField(memoryFile, "mFD", fileDescriptor);
                ReflectUtils.setField(memoryFile, "mLength", mLength);
                long addr = (long) ReflectUtils.invokeMethod(memoryFile, "native_mmap", fileDescriptor, mLength, prot);
                ReflectUtils.setField(memoryFile, "mAddress", addr);
            }
        } catch (RemoteException e) {
            return;
        }
    }

    /**
     * @param dstOffset  内存中读取开始位置
     * @param srcOffset    读入到二进制字节流中的开始位置
     * @param count   读取的长度
     * @return number of bytes actually read
     */
    @Override
    public int readBytes(byte[] buffer, int dstOffset, int srcOffset, int count) throws IOException {
        // Rejects out-of-range requests by returning 0 without throwing; the subtraction form
        // avoids int overflow of offset plus count. Example: a buffer of 10 with srcOffset 4
        // allows count up to 6; with mLength 100 and memory offset dstOffset 98, count 3 fails
        // because 3 > 100 - 98.
        if ((srcOffset < 0 || srcOffset > buffer.length
                || count < 0 || count > buffer.length - srcOffset) || (
                dstOffset < 0 || dstOffset > mLength
                        || count > mLength - dstOffset
        )
                ) {
            return 0;
        }
        return memoryFile.readBytes(buffer, dstOffset, srcOffset, count);
    }

    /**
     * @param srcOffset  二进制字节流中的开始位置
     * @param dstOffset    写入到内存中的开始位置
     * @param count   写入的长度
     */
    @Override
    public void writeBytes(byte[] buffer, int srcOffset, int dstOffset, int count) throws IOException {
        // Same bounds rule as readBytes; an out-of-range write is dropped silently, so callers
        // cannot tell it from a successful one.
        if ((srcOffset < 0 || srcOffset > buffer.length
                || count < 0 || count > buffer.length - srcOffset) || (dstOffset < 0
                || dstOffset > mLength
                || count > mLength - dstOffset)
                ) {
            return;
        } else {
            memoryFile.writeBytes(buffer, srcOffset, dstOffset, count);
        }
    }

    /**
     * @return 内存文件长度
     */
    @Override
    public int getFileLength() {
        // Returns the stored length, which for a receiver is the length it mapped, not the size of
        // the shell.
        return mLength;
    }

    /**
     * @return 用于跨进程传输parcel数据。
     */
    @Override
    public Parcelable getParcelFileDescriptor() {
        ParcelFileDescriptor parcelFileDescriptor = null;
        if (memoryFile != null) {
            try {
                FileDescriptor fd = getFileDescriptor();
                if (fd == null) {
                    return null;
                }
                // dup gives the receiver its own descriptor, so each call returns a new one
                // independent of memoryFile's; failures are logged and null is returned.
                parcelFileDescriptor = ParcelFileDescriptor.dup(fd);
            } catch (Exception e) {
                MCLog.codeLog(TAG, e.getCause() == null ? new Throwable("getParcelFileDescriptor") : e.getCause());
            }

        }
        return parcelFileDescriptor;
    }

    private FileDescriptor getFileDescriptor() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (memoryFile == null) return null;
        // getFileDescriptor is looked up by reflection on MemoryFile; a missing method surfaces as
        // an exception caught by the caller.
        return (FileDescriptor) memoryFile.getClass().getMethod("getFileDescriptor").invoke(memoryFile);
    }

    /**
     * 释放内存
     */
    @Override
    public void release() {
        // Tells the owner to release first, ignoring a dead connection, then closes the local
        // mapping.
        if (fileDescriptorBinder != null) {
            try {
                fileDescriptorBinder.release();
            } catch (RemoteException e) {
            }
        }
        if (memoryFile != null) {
            memoryFile.close();
        }

    }

    /**
     * @return 用于跨进程传输IBinder。
     */
    @Override
    public IBinder obtainBinder() {
        // Each call makes a new stub backed by this object; getShareFile dups a fresh descriptor
        // per call, and a remote release() releases this owner.
        return new IMCMemoryFileDescriptor.Stub() {
            @Override
            public ParcelFileDescriptor getShareFile() throws RemoteException {
                return (ParcelFileDescriptor) getParcelFileDescriptor();
            }

            @Override
            public int fileLength() throws RemoteException {
                return getFileLength();
            }

            @Override
            public void release() throws RemoteException {
                MCMemoryFileV26.this.release();
            }
        };
    }

    @Override
    public boolean isValide() {
        // True when construction produced a MemoryFile.
        return memoryFile != null;
    }
}
