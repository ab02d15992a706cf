/*
 * Holds the fields shared by send replies and exposes them through getters only. There is no parse
 * here, so each subclass fills these fields in its own parse. PimSendGroupMsgRes fills groupId and
 * groupType, which PimSendMsgRes and the Pkf and Ppub replies leave at 0.
 */
package com.sankuai.xm.base.proto.send;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

public class SendResBase extends UriHeader {
    static {
        PaladinResources.register("af84977be7113a325dbea65919d17ec9");
    }

    protected String msgUuid;
    protected long msgId;
    protected long cts;
    protected int rescode;
    protected byte deviceType;
    protected long groupId;
    protected int groupType;
    /**
     * Read by PimSendMsgRes, PimSendGroupMsgRes, PpubSendMsgKfRes and PpubSendMsgRes; in the other
     * replies it stays 0.
     */
    protected long sessionSeqId;

    public String getMsgUuid() {
        return msgUuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getCts() {
        return cts;
    }

    public int getRescode() {
        return rescode;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public long getSessionSeqId() {
        return sessionSeqId;
    }
}
