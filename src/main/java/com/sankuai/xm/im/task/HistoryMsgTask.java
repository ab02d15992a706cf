/*
 * Holds a protocol uri and a copy of its payload; when run, it logs the uri and hands both to the
 * manager's onProto.
 */
package com.sankuai.xm.im.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.protobase.ProtoLog;

import java.util.Arrays;

public class HistoryMsgTask implements Runnable {

    private IMMgr mImMgr = null;

    private int mUri = 0;
    private byte[] mBuf = null;

    public HistoryMsgTask(IMMgr mgr, int uri, byte[] buf) {
        mImMgr = mgr;
        mUri = uri;
        // Copying keeps later writes to the caller's buffer out of the queued payload; a null buf
        // throws on buf.length.
        mBuf = Arrays.copyOf(buf, buf.length);
    }

    @Override
    public void run() {
        ProtoLog.log("HistoryMsgTask.run, uri=" + mUri);
        mImMgr.onProto(mUri, mBuf);
    }
}
