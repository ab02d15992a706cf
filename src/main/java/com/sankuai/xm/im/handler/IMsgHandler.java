package com.sankuai.xm.im.handler;

import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.data.MsgInfo;

/**
 * One message kind (text, voice, image, ...): sends it, sends it again, takes it in when it
 * arrives from a user or a group, and acknowledges it to the server once it is kept.
 */
public interface IMsgHandler {
    /** 0 when the message went out; else the handler's error code. */
    int sendMessage(IMMessage msg);

    int resendMessage(MsgInfo info);

    void onRecvMessage(MsgInfo info);

    void onRecvGrpMessage(MsgInfo info);

    /** sessionType 1 a chat between users, 2 a group. */
    void onAckMessage(int sessionType, long msgId);
}
