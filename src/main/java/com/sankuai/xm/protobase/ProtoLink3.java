/*
 * Wraps one NetMgr link, sending bytes out and rebuilding received bytes into length-prefixed
 * frames for an IProtoLinkHandler. The constructor registers the object with NetMgr, which then
 * calls onConnected, onData, onDisconnected and onTimer, and each of these updates link state
 * before passing the event to the handler. connect arms a 10-second timer that onTimer uses to
 * notice a connect with no reply. When the cipher is on, send2 encrypts and onData decrypts with
 * RC4 objects built on first use from the same per-instance key. Received bytes sit in mRecvBuffer
 * between mStart and mStart+mLen, and shuffer compacts them.
 */
package com.sankuai.xm.protobase;

import com.sankuai.xm.net.INetLinkHandler;
import com.sankuai.xm.net.NetMgr;
import com.sankuai.xm.protobase.utils.Rc4Cipher;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

public class ProtoLink3 implements INetLinkHandler {

    /**
     * Id returned by NetMgr.create; every NetMgr call and handler callback for this link uses it.
     */
    private int mLinkId = 0;
    private IProtoLinkHandler mHandler = null;
    /**
     * Records whether the constructor called enterHPMode, so close calls exitHPMode only in that
     * case.
     */
    private boolean mHP = false;
    private ByteBuffer mRecvBuffer = null;
    /**
     * Offset in mRecvBuffer of the first unread byte; mLen counts the unread bytes after it.
     */
    private int mStart = 0;
    private int mLen = 0;
    /**
     * Set true once connect gets an outcome, either connected or disconnected; onTimer reads it to
     * decide whether the connect timed out.
     */
    private boolean mConnectRes = false;
    private boolean mConnected = false;
    /**
     * Current size of mRecvBuffer, also used as the default size when compacting.
     */
    private int mCapacity = 0;
    private long mLastStamp = 0;
    private long mTotalSent = 0;
    private long mTotalRecv = 0;
    private boolean mUseCipher = false;
    private Rc4Cipher mEncrypt = null;
    private Rc4Cipher mDecrypt = null;
    private byte[] mRc4Key = null;

    /**
     * Timer id used only for the connect timeout; onTimer handles it itself instead of forwarding
     * it.
     */
    public static int TIMER_CONNECT = 0xFFF0;

    public ProtoLink3(boolean tcp, IProtoLinkHandler handler, boolean hp) {
        mHandler = handler;
        mHP = hp;
        mLinkId = NetMgr.getInstance().create(tcp, this);
        // TCP links get 2 * 128 * 1024 = 262144 bytes of receive space, other links 131072.
        if (tcp) {
            mCapacity = 2 * 128 * 1024;
        } else {
            mCapacity = 128 * 1024;
        }
        mRecvBuffer = ByteBuffer.allocate(mCapacity);

        if (hp) {
            NetMgr.getInstance().enterHPMode();
        }
        // Bytes of a random UUID string; both the encrypt and decrypt ciphers are keyed from this
        // one array.
        mRc4Key = UUID.randomUUID().toString().getBytes();
    }

    public byte[] getRc4Key() {
        return mRc4Key;
    }

    public void useCipher(boolean enable) {
        mUseCipher = enable;
    }

    public void connect(String ip, int port) {
        ProtoLog.log("ProtoLink.connect, linkid/ip/port=" + mLinkId + "," + ip + "," + port);
        // Cleared so that a timer firing before any connect callback counts as no response.
        mConnectRes = false;
        NetMgr.getInstance().connect(mLinkId, ip, port);
        NetMgr.getInstance().addTimer(mLinkId, TIMER_CONNECT, 10000);
    }

    public void close() {
        NetMgr.getInstance().removeTimer(mLinkId);
        NetMgr.getInstance().close(mLinkId);
        mConnected = false;
        if (mHP) {
            NetMgr.getInstance().exitHPMode();
        }
    }

    /**
     * Plain send when the cipher is off; otherwise copies the slice, encrypts it with a cipher
     * created once and reused, and sends the result. Any exception is logged and that data is not
     * sent.
     */
    public void send2(byte[] buf, int offset, int len) {
        if (!mUseCipher) {
            mTotalSent += len;
            NetMgr.getInstance().send(mLinkId, buf, offset, len);
        } else {
            try {
                if (mEncrypt == null) {
                    mEncrypt = new Rc4Cipher();
                    mEncrypt.setKey(getRc4Key());
                }
                byte[] encryptBuf = mEncrypt.encrypt(Arrays.copyOfRange(buf, offset, offset + len));
                mTotalSent += encryptBuf.length;
                NetMgr.getInstance().send(mLinkId, encryptBuf, 0, encryptBuf.length);
            } catch (Exception e) {
                e.printStackTrace();
                ProtoLog.error("ProtoLink3.send2, catch exception=" + e.toString());
            }
        }
    }

    /**
     * Never encrypts, whatever useCipher was given.
     */
    public void send(byte[] buf, int offset, int len) {
        mTotalSent += len;
        NetMgr.getInstance().send(mLinkId, buf, offset, len);
    }

    public void addTimer(int timerId, int interval) {
        NetMgr.getInstance().addTimer(mLinkId, timerId, interval);
    }

    public void removeTimer(int timerId) {
        NetMgr.getInstance().removeTimer(mLinkId, timerId);
    }

    public int getLinkId() {
        return mLinkId;
    }

    public long getTotalSent() {
        return mTotalSent;
    }

    public long getTotalRecv() {
        return mTotalRecv;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public long getLastStamp() {
        return mLastStamp;
    }

    @Override
    public void onConnected() {
        mConnected = true;
        mConnectRes = true;
        mHandler.onConnected(mLinkId);
    }

    @Override
    public void onData(ByteBuffer buffer) {
        if (mUseCipher) {
            try {
                if (mDecrypt == null) {
                    mDecrypt = new Rc4Cipher();
                    mDecrypt.setKey(getRc4Key());
                }
                // Reads every remaining byte, restores the input position, and wraps the decrypted
                // bytes in a new buffer at position 0, so the code below reads it like plain
                // input.
                int pos = buffer.position();
                byte[] encryBuf = new byte[buffer.remaining()];
                buffer.get(encryBuf);
                ((Buffer) buffer).position(pos);
                byte[] decryBuf = mDecrypt.decrypt(encryBuf);
                ByteBuffer tmpBuf = ByteBuffer.allocate(decryBuf.length);
                ((Buffer) tmpBuf).position(0);
                tmpBuf.put(decryBuf);
                ((Buffer) tmpBuf).position(0);
                buffer = tmpBuf;
            } catch (Exception ex) {
                ProtoLog.error("ProtoLink3.onData, ex=" + ex.getMessage());
                // On failure the data is dropped and neither the stamp nor the receive count
                // changes.
                return;
            }
        }
        mLastStamp = System.currentTimeMillis();
        mTotalRecv += buffer.limit();
        int new_len = buffer.remaining();
        // Grows by compacting into double the capacity when the free tail is too small, e.g.
        // capacity 131072, mStart 100000, mLen 20000 leaves 11072 bytes, so 20000 incoming bytes
        // trigger a move into 262144 bytes.
        if (mRecvBuffer.capacity() - mStart - mLen < buffer.limit()) {
            shuffer(mRecvBuffer.capacity() * 2);
        }
        ((Buffer) mRecvBuffer).position(mStart + mLen);
        mRecvBuffer.put(buffer);
        ((Buffer) mRecvBuffer).position(mStart);
        mLen += new_len;

        while (true) {
            // Each pass needs the 8-byte header; fewer unread bytes wait for the next onData.
            if (mLen >= 8) {
                // each frame starts with its total length followed by its uri
                int len = mRecvBuffer.getInt();
                int uri = mRecvBuffer.getInt();

                // A length outside 1 to 8388608 is treated as corrupt: the handler gets a copy of
                // the whole backing array and every buffered byte is discarded.
                if (len > 8 * 1024 * 1024 || len < 0 || len == 0) {
                    ProtoLog.log("ProtoLink.onData, len>8M!!!, mLinkId/len=" + mLinkId + "," + len);
                    mHandler.onParseError(mRecvBuffer.array().clone());
                    ((Buffer) mRecvBuffer).clear();
                    mLen = 0;
                    mStart = 0;
                    break;
                }

                // The length includes the header, so with len 20 and mLen 12 the frame is
                // incomplete; parsing rewinds to mStart and compacts to keep the partial frame.
                if (len > mLen) {
                    ((Buffer) mRecvBuffer).position(mStart);
                    shuffer(mCapacity);
                    break;
                }

                ((Buffer) mRecvBuffer).position(mStart);
                // The handler receives the whole frame, header included; after the get, the
                // position already sits at the next frame.
                byte[] buf = new byte[len];
                mRecvBuffer.get(buf);
                mHandler.onData(uri, buf);
                mStart += len;
                mLen -= len;
                // Fully consumed data resets the buffer; otherwise, once more than 8192 bytes are
                // consumed at the front, they are compacted away, keeping at least mCapacity bytes
                // of space.
                if (mLen == 0) {
                    ((Buffer) mRecvBuffer).clear();
                    mStart = 0;
                } else if (mStart > 8 * 1024) {
                    shuffer(Math.max(mLen, mCapacity));
                }
            } else {
                break;
            }

            continue;
        }
    }

    @Override
    public void onDisconnected() {
        mConnected = false;
        // Marking the outcome here stops a pending connect timer from reporting a timeout.
        mConnectRes = true;
        mHandler.onDisconnected(mLinkId);
    }

    @Override
    public void onTimer(int linkId, int timerId) {
        // With no outcome by the time the timer fires, the link is closed and the handler told it
        // disconnected; with an outcome the timer is just removed. Other timer ids go to the
        // handler.
        if (timerId == TIMER_CONNECT) {
            if (!mConnectRes) {
                ProtoLog.error("ProtoLink.onTimer, TIMER_CONNECT, no response.");
                close();
                mHandler.onDisconnected(mLinkId);
            } else {
                NetMgr.getInstance().removeTimer(mLinkId, TIMER_CONNECT);
            }
        } else {
            mHandler.onTimer(linkId, timerId);
        }
    }

    // moves the unread bytes to the start of a new buffer of the given size
    private void shuffer(int size) {
        // size must be at least mLen or put throws BufferOverflowException; mCapacity follows the
        // new size for later growth and compaction.
        ByteBuffer buf = ByteBuffer.allocate(size);
        buf.put(mRecvBuffer.array(), mStart, mLen);
        ((Buffer) buf).position(0);
        mStart = 0;
        mRecvBuffer = buf;
        mCapacity = size;
    }

}
