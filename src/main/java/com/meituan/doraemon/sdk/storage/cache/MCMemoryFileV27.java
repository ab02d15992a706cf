/*
 * Implements the memory file from API 27 with android.os.SharedMemory, mapped into a ByteBuffer
 * that reads and writes go through. The owner creates and maps a named region read-write; a
 * receiver maps a SharedMemory passed directly or fetched over the owner's binder, read-only when
 * prot equals OPEN_READONLY and read-write otherwise. A non-null sharedMemory marks the file
 * usable.
 */
package com.meituan.doraemon.sdk.storage.cache;

import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.system.ErrnoException;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.log.MCLog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 基于SharedMemory的内存文件。
 * <p>
 * - 创建指定大小的内存缓冲区，并将其映射为ByteBuffer。 - 可以进行读写创建后的内存缓冲区。
 * <p>
 * - 若进程间共享，可以将SharedMemory或IBinder传递给其他进程。
 */
@RequiresApi(api = Build.VERSION_CODES.O_MR1)
class MCMemoryFileV27 implements IMCMemoryFile {

    /**
     * Set only on the binder-connected receiver, so release() can also release the owner.
     */
    private com.meituan.doraemon.sdk.process.ipc.IMCMemoryFile shareMemoryBinder;
    private SharedMemory sharedMemory;
    private ByteBuffer byteBuffer;
    private int mLength;//读写时，共享缓冲区内已知的长度信息，用于文件传递时 不用重复考虑起始位置和长度。

    static String TAG = "MCMemoryFile";

    static {
        PaladinResources.register("43d6a69e046c0d0ae76616f8cdf6dfed");

    }

    /**
     * 用于创建可读可写内存文件。
     */
    public MCMemoryFileV27(@NonNull String name, int length) {
        try {
            sharedMemory = SharedMemory.create(name, length);
            byteBuffer = sharedMemory.mapReadWrite();
            mLength = length;
        } catch (ErrnoException e) {
            // If mapping failed after creation, close the region and null it so isValide() is
            // false; byteBuffer stays null.
            if (sharedMemory != null) {
                sharedMemory.close();
                sharedMemory = null;
            }
            MCLog.codeLog(TAG, e.getCause() == null ? new Throwable(name + "匿名内存创建失败了") : e.getCause());
        }
    }

    /**
     * 用于创建访问模式为readonly或writeable的内存文件。
     */
    public MCMemoryFileV27(Parcelable dstParcelFileDescriptor, @NonNull String name, int length, int prot) {
        if (dstParcelFileDescriptor instanceof SharedMemory) {
            sharedMemory = (SharedMemory) dstParcelFileDescriptor;
            // Size comes from the SharedMemory itself; the length and name parameters are not used
            // here.
            mLength = sharedMemory.getSize();
            try {
                if (prot == MCMemoryFileCompat.OPEN_READONLY) {
                    byteBuffer = sharedMemory.mapReadOnly();
                } else {
                    byteBuffer = sharedMemory.mapReadWrite();
                }
            } catch (ErrnoException e) {
                sharedMemory.close();
                sharedMemory = null;
                MCLog.codeLog(TAG, e);
            }

        }
    }

    /**
     * 用于创建访问模式为readonly或writeable的内存文件。
     */
    public MCMemoryFileV27(IBinder binder, @NonNull String name, int prot) {
        try {
            shareMemoryBinder = com.meituan.doraemon.sdk.process.ipc.IMCMemoryFile.Stub.asInterface(binder);
            sharedMemory = shareMemoryBinder.getShareFile();
            // A null region or a RemoteException leaves sharedMemory null and the object invalid.
            if (sharedMemory == null) return;
            mLength = sharedMemory.getSize();
            try {
                if (prot == MCMemoryFileCompat.OPEN_READONLY) {
                    byteBuffer = sharedMemory.mapReadOnly();
                } else {
                    byteBuffer = sharedMemory.mapReadWrite();
                }
            } catch (ErrnoException e) {
                sharedMemory.close();
                sharedMemory = null;
                MCLog.codeLog(TAG, e);
                // The caller drops an invalid file without release, so the owner is released here.
                shareMemoryBinder.release();
            }
        } catch (RemoteException e) {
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
        // Same bounds rule as the API 26 backend: out-of-range requests return 0 without throwing,
        // and the subtraction avoids int overflow; for example, with mLength 64, dstOffset 60 and
        // count 8 is refused since 8 > 4.
        if ((srcOffset < 0 || srcOffset > buffer.length
                || count < 0 || count > buffer.length - srcOffset) || (
                dstOffset < 0 || dstOffset > mLength
                        || count > mLength - dstOffset
        )
                ) {
            return 0;
        }
        if (byteBuffer != null) {
            ((Buffer) byteBuffer).position(dstOffset);
            byteBuffer.get(buffer, srcOffset, count);
        } else {
            // Without a mapping nothing is copied and 0 is reported.
            count = 0;
        }
        return count;
    }

    /**
     * @param srcOffset  二进制字节流中的开始位置
     * @param dstOffset    写入到内存中的开始位置
     * @param count   写入的长度
     */
    @Override
    public void writeBytes(byte[] buffer, int srcOffset, int dstOffset, int count) throws IOException {
        if ((srcOffset < 0 || srcOffset > buffer.length
                || count < 0 || count > buffer.length - srcOffset) || (dstOffset < 0
                || dstOffset > mLength
                || count > mLength - dstOffset)
                ) {
            return;
        }
        if (byteBuffer != null) {
            ((Buffer) byteBuffer).position(dstOffset);
            // On a read-only mapping put throws ReadOnlyBufferException, which is unchecked and
            // not caught here.
            byteBuffer.put(buffer, srcOffset, count);
        }

    }

    /**
     * @return 内存文件长度
     */
    @Override
    public int getFileLength() {
        // Reads the live size rather than mLength, and 0 once no region is held.
        return sharedMemory != null ? sharedMemory.getSize() : 0;
    }

    /**
     * @return 用于跨进程传输parcel数据。
     */
    @Override
    public Parcelable getParcelFileDescriptor() {
        // SharedMemory is itself Parcelable, so the region object is returned as is for the binder
        // to send.
        return sharedMemory;
    }

    /**
     * 释放内存
     */
    @Override
    public void release() {
        // Owner first, then unmap the buffer before closing the region it came from.
        if (shareMemoryBinder != null) {
            try {
                shareMemoryBinder.release();
            } catch (RemoteException e) {
            }
        }
        if (byteBuffer != null) {
            SharedMemory.unmap(byteBuffer);
        }
        if (sharedMemory != null) {
            sharedMemory.close();
        }
    }

    /**
     * @return 用于跨进程传输IBinder。
     */
    @Override
    public IBinder obtainBinder() {
        // Each call makes a new stub backed by this object; a remote release() releases this owner
        // as well.
        return new com.meituan.doraemon.sdk.process.ipc.IMCMemoryFile.Stub() {
            @Override
            public SharedMemory getShareFile() throws RemoteException {
                return (SharedMemory) getParcelFileDescriptor();
            }

            @Override
            public int fileLength() throws RemoteException {
                return getFileLength();
            }

            @Override
            public void release() throws RemoteException {
                MCMemoryFileV27.this.release();
            }
        };
    }

    @Override
    public boolean isValide() {
        return sharedMemory != null;
    }
}
