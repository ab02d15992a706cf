/*
 * Decodes a batch of mark-read entries. After the UriHeader part, the body is read as a sequence
 * id, then a one-byte flag, then an array of raw byte entries.
 */
package com.sankuai.xm.base.proto.mrakread;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

public class MarkReadBatch extends UriHeader {

    private long seqId;
    private byte flag;
    private byte[][] items;

    static {
        PaladinResources.record("5b668b72b16de7f99e61a0ae44907503");
    }

    /**
     * Returns the same array reference that parse stored, and null before parse has run.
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
