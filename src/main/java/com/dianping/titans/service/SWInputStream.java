/*
 * Joins an optional in-memory buffer and an optional network stream into one stream that is read a
 * byte at a time. Buffered bytes come first, then network bytes, and each network byte is also
 * appended to an output buffer. close releases both inputs and hands that buffer to a weakly held
 * listener. The success flag is true only when every supplied source was read to its end. Only
 * read() is overridden, so bulk reads go through the default byte-by-byte loop of InputStream.
 */
package com.dianping.titans.service;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 只写一次输入流。关闭后会释放资源，并回调通知是否已完整读取。
 * 不支持Mark和Reset操作。
 * 先读取内存（之前的数据）输入流，读取完毕后再读取网络输入流，网络数据会同时写入内存输出流。
 */
public final class SWInputStream extends InputStream {

    interface OnCloseListener {
        void onClose(boolean success, ByteArrayOutputStream stream);
    }

    private BufferedInputStream mNetStream;
    private BufferedInputStream mMemStream;
    private ByteArrayOutputStream mOutputStream;
    /**
     * True means the source has nothing left. Both flags start true, so a missing source counts as
     * finished: with both sources null, the first read returns -1 and close reports success.
     */
    private boolean mMemReadOver = true;
    private boolean mNetReadOver = true;
    private WeakReference<OnCloseListener> mCallBack;

    public SWInputStream(InputStream netStream, ByteArrayOutputStream memStream, OnCloseListener delegate) {
        if (netStream != null) {
            mNetStream = new BufferedInputStream(netStream);
            mNetReadOver = false;
        }
        if (memStream != null) {
            mOutputStream = memStream;
            mMemReadOver = false;
            // Reads come from a snapshot taken here, while network bytes are appended to the
            // caller's own buffer. After a full read that buffer holds the old bytes followed by
            // the new ones.
            mMemStream = new BufferedInputStream(new ByteArrayInputStream(memStream.toByteArray()));
        } else {
            // Without a prior buffer, network bytes go into a fresh one with a 10 KB initial
            // capacity.
            mOutputStream = new ByteArrayOutputStream(1024 * 10);
        }

        // Held weakly, so close makes no callback once the listener has been garbage collected.
        mCallBack = new WeakReference<>(delegate);
    }

    @Override
    public void close() throws IOException {
        if (mMemStream != null) {
            mMemStream.close();
        }

        if (mNetStream != null) {
            mNetStream.close();
        }

        OnCloseListener listener = mCallBack.get();
        if (listener != null) {
            // Success false tells the listener the buffer may hold only part of the data.
            listener.onClose(mMemReadOver && mNetReadOver, mOutputStream);
        }
    }

    @Override
    public int read() throws IOException {
        int res = -1;

        if (null != mMemStream && !mMemReadOver) {
            res = mMemStream.read();
        }

        // When the memory part returns -1 or is already finished, the same call moves on to the
        // network part, so no -1 is returned at the switch between sources.
        if (-1 == res) {
            mMemReadOver = true;
            if (null != mNetStream && !mNetReadOver) {
                res = mNetStream.read();
                // 存入ByteArrayOutputStream
                if (-1 != res) {
                    if (null != mOutputStream) {
                        mOutputStream.write(res);
                    }
                } else {
                    mNetReadOver = true;
                }
            }
        }

        return res;
    }
}
