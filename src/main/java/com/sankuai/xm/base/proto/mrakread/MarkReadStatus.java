/*
 * Decodes a message's read status. parse walks the body after the header and takes the read time
 * and the send time as longs between the flag and the device-type byte; three getters expose those
 * values.
 */
package com.sankuai.xm.base.proto.mrakread;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

/**
 * 消息已读状态
 */
public class MarkReadStatus extends UriHeader {
    private long seqId;
    private byte flag;
    private long readTime;
    private long sendTime;
    private byte deviceType;
    private short channel;

    static {
        PaladinResources.record("18f546729fb4020b684abd47711a2647");
    }

    public long getReadTime() {
        return readTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        seqId = popLong(); //seqId;
        flag = popByte(); //抽样消息标记
        readTime = popLong(); //已读时间
        // The pops follow wire order, so swapping the two long reads would quietly exchange the
        // read time and the send time.
        sendTime = popLong();
        deviceType = popByte(); //发送时客户端类型(DeviceType)
        channel = popShort();
    }
}
