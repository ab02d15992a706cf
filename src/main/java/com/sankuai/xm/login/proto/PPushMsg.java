/*
 * Decodes a pushed message batch: the uid first, then a short count and that many PMsgItem
 * entries, read one after another from the shared buffer.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 服务器推送消息
 */
public class PPushMsg extends ProtoPacket {
    /**
     * 用于多账号与推送的uid是否一致
     */
    public int uid = 0;

    /**
     * 推送消息列表
     */
    public PMsgItem[] msgs = null;

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt();
        short len = popShort();
        // A count of zero or less leaves msgs null.
        if (len > 0) {
            msgs = new PMsgItem[len];
            for (int i = 0; i < len; i++) {
                msgs[i] = new PMsgItem();
                msgs[i].unmarshall(getBuffer());
            }
        }
    }
}
