/*
 * Transport form of a read list, with the same body layout as MarkReadBatch: a sequence id, a
 * flag, then an array of byte entries, all decoded after the header.
 */
package com.sankuai.xm.base.proto.mrakread;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

/**
 * 已读列表（传输使用）
 */
public class MarkReadList extends UriHeader {

    private long seqId;
    private byte flag;
    private byte[][] items;

    static {
        PaladinResources.record("ee1edb758120283615f0abf5e441bc65");
    }

    /**
     * Returns the array reference that parse stored, which is null until parse runs.
     */
    public byte[][] getItems() {
        return items;
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        seqId = popLong(); //seqId;
        flag = popByte(); //抽样消息标记
        items = popBytesArray(); //自定义ARRAY数据
    }
}
