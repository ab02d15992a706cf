/*
 * Decodes a sync-read response: parse lets UriHeader consume the data first, then reads one string
 * into msgUuid, which getMsgUuid exposes.
 */
package com.sankuai.xm.base.proto.syncread;

import com.sankuai.xm.base.proto.protobase.UriHeader;

public class PSyncReadRes extends UriHeader {
    private String msgUuid;

    static {
        com.meituan.android.paladin.b.a("888f7d741a63562bf5ee9ec8c95aa189");
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        msgUuid = readString();
    }

    @Override
    public String toString() {
        return "PSyncReadRes{" +
                "msgUuid=" + msgUuid +
                '}';
    }
}
