/*
 * Decodes a pushed notification batch: the uid, then a short count and that many PNotifyItem
 * entries, read one after another from the buffer the base class holds.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 服务器推送通知
 */
public class PPushNotify extends ProtoPacket {
    /**
     * 用于多账号与推送的uid是否一致
     */
    public int uid = 0;

    /**
     * 推送通知列表
     */
    public PNotifyItem[] notifies = null;

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt();
        short len = popShort();
        // A zero or negative count leaves notifies null instead of an empty array.
        if (len > 0) {
            notifies = new PNotifyItem[len];
            for (int i = 0; i < len; i++) {
                notifies[i] = new PNotifyItem();
                notifies[i].unmarshall(getBuffer());
            }
        }
    }
}
