/*
 * Takes a copy of a list of received messages, so a later run can pass that copy to the SDK
 * listener's onRecvMessage.
 */
package com.sankuai.xm.im.task;

import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;

import java.util.ArrayList;

public class CBOnRecvMessageTask implements Runnable {

    private IMMgr mIMMgr = null;
    private ArrayList<IMMessage> mMsgList = null;

    public CBOnRecvMessageTask(IMMgr mgr, ArrayList<IMMessage> msgs) {
        mIMMgr = mgr;
        // A null input becomes an empty list, so the listener never gets null; a non-null list is
        // copied, so later changes to the caller's list don't reach the listener.
        if (msgs != null) {
            mMsgList = new ArrayList<IMMessage>(msgs);
        } else {
            mMsgList = new ArrayList<IMMessage>();
        }
    }

    @Override
    public void run() {
        mIMMgr.getSDK().getListener().onRecvMessage(mMsgList);
    }
}
