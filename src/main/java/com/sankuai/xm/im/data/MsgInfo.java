/*
 * Carries one stored message: routing ids, stamps, status fields, text content and reserve slots.
 * The UPDATE_ bit flags mark which fields a change touches, clone copies every field, and sortDesc
 * orders a list newest first by sstamp. ChatService reads the latest of these from the message
 * tables and turns it into a chat-list row through IMMsgHelper.
 */
package com.sankuai.xm.im.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MsgInfo {
    /**
     * Each constant is one bit, so masks combine with OR; for example, UPDATE_CONTENT |
     * UPDATE_SSTAMP is 0x8008.
     */
    public static final int UPDATE_MSG_ID       = 0x01;
    public static final int UPDATE_STATUS       = 0x02;
    public static final int UPDATE_FILE_STATUS  = 0x04;
    public static final int UPDATE_CONTENT      = 0x08;
    public static final int UPDATE_CONTENT1     = 0x10;
    public static final int UPDATE_CONTENT2     = 0x20;
    public static final int UPDATE_CONTENT3     = 0x40;
    public static final int UPDATE_RESERVE_STRING1 = 0x80;
    public static final int UPDATE_RESERVE_STRING2 = 0x100;
    public static final int UPDATE_RESERVE_STRING3 = 0x200;
    public static final int UPDATE_RESERVE32_1  = 0x400;
    public static final int UPDATE_RESERVE32_2  = 0x800;
    public static final int UPDATE_RESERVE32_3  = 0x1000;
    public static final int UPDATE_RESERVE32_4  = 0x2000;
    public static final int UPDATE_RESERVE64_1  = 0x4000;
    public static final int UPDATE_SSTAMP       = 0x8000;
    public static final int UPDATE_EXTENSION    = 0x10000;
    public static final int UPDATE_MSG_TYPE    = 0x20000;
    /**
     * As an int, 0xFFFFFFFF is -1 with all 32 bits set, so it includes every flag above.
     */
    public static final int UPDATE_ALL       = 0xFFFFFFFF;


    public short peerAppid      = 0;
    public int   category       = 0;
    public int   msgtype        = 0;
    public long  msgId          = 0L;
    public long  slId           = 0L;
    public long  sender         = 0L;
    public long  recver         = 0L;
    /**
     * The stamp that sortDesc orders by, and that a chat-list row copies as its own sstamp.
     */
    public long  sstamp         = 0L;
    public int   dir            = 0;
    public int   msgStatus      = 0;
    public int   fileStatus     = 0;
    public String fromName              = "";
    public String groupName             = "";
    public String msgUuid               = "";
    public String extension             = "";
    public String content               = "";
    public String content_reserve1      = "";
    public String content_reserve2      = "";
    public String content_reserve3      = "";
    public String reserve_string1       = "";
    public String reserve_string2       = "";
    public String reserve_string3       = "";
    public long  reserve64_1            = 0L;
    public long  reserve64_2            = 0L;
    public long  reserve64_3            = 0L;
    public long  reserve64_4            = 0L;
    public long  reserve64_5            = 0L;
    public int   reserve32_1            = 0;
    public int   reserve32_2            = 0;
    public int   reserve32_3            = 0;
    public int   reserve32_4            = 0;
    public int   reserve32_5            = 0;
    public int   flag                   = 0;
    /**
     * Unlike the other fields it has no initializer, so it starts at Java's default of 0.
     */
    public long  seqId;

    @Override
    public String toString() {
        return "MsgInfo{" +
                "peerAppid=" + peerAppid +
                ", category=" + category +
                ", msgtype=" + msgtype +
                ", msgId=" + msgId +
                ", slId=" + slId +
                ", sender=" + sender +
                ", recver=" + recver +
                ", sstamp=" + sstamp +
                ", dir=" + dir +
                ", msgStatus=" + msgStatus +
                ", fileStatus=" + fileStatus +
                ", fromName='" + fromName + '\'' +
                ", groupName='" + groupName + '\'' +
                ", msgUuid='" + msgUuid + '\'' +
                ", extension='" + extension + '\'' +
                ", content='" + content + '\'' +
                ", content_reserve1='" + content_reserve1 + '\'' +
                ", content_reserve2='" + content_reserve2 + '\'' +
                ", content_reserve3='" + content_reserve3 + '\'' +
                ", reserve_string1='" + reserve_string1 + '\'' +
                ", reserve_string2='" + reserve_string2 + '\'' +
                ", reserve_string3='" + reserve_string3 + '\'' +
                ", reserve64_1=" + reserve64_1 +
                ", reserve64_2=" + reserve64_2 +
                ", reserve64_3=" + reserve64_3 +
                ", reserve64_4=" + reserve64_4 +
                ", reserve64_5=" + reserve64_5 +
                ", reserve32_1=" + reserve32_1 +
                ", reserve32_2=" + reserve32_2 +
                ", reserve32_3=" + reserve32_3 +
                ", reserve32_4=" + reserve32_4 +
                ", reserve32_5=" + reserve32_5 +
                ", seqId=" + seqId +
                ", flag=" + flag +
                '}';
    }

    /**
     * Returns a new MsgInfo with every field copied one by one, including seqId, without calling
     * super.clone; String references are shared, which immutable Java strings allow.
     */
    public MsgInfo clone() {
        MsgInfo ret = new MsgInfo();
        ret.peerAppid = this.peerAppid;
        ret.category = this.category;
        ret.msgtype = this.msgtype;
        ret.msgId = this.msgId;
        ret.slId = this.slId;
        ret.sender = this.sender;
        ret.recver = this.recver;
        ret.sstamp = this.sstamp;
        ret.dir = this.dir;
        ret.msgStatus = this.msgStatus;
        ret.fileStatus = this.fileStatus;
        ret.fromName = this.fromName;
        ret.groupName = this.groupName;
        ret.msgUuid = this.msgUuid;
        ret.content = this.content;
        ret.content_reserve1 = this.content_reserve1;
        ret.content_reserve2 = this.content_reserve2;
        ret.content_reserve3 = this.content_reserve3;
        ret.reserve_string1 = this.reserve_string1;
        ret.reserve_string2 = this.reserve_string2;
        ret.reserve_string3 = this.reserve_string3;
        ret.reserve32_1 = this.reserve32_1;
        ret.reserve32_2 = this.reserve32_2;
        ret.reserve32_3 = this.reserve32_3;
        ret.reserve32_4 = this.reserve32_4;
        ret.reserve32_5 = this.reserve32_5;
        ret.reserve64_1 = this.reserve64_1;
        ret.reserve64_2 = this.reserve64_2;
        ret.reserve64_3 = this.reserve64_3;
        ret.reserve64_4 = this.reserve64_4;
        ret.reserve64_5 = this.reserve64_5;
        ret.extension = this.extension;
        ret.flag = this.flag;
        ret.seqId = this.seqId;
        return ret;
    }

    /**
     * A null argument becomes a new empty list; otherwise the given list is sorted in place and
     * the same object is returned, so callers see their own list reordered.
     */
    public static ArrayList<MsgInfo> sortDesc(ArrayList<MsgInfo> msgInfos)
	{
		if (msgInfos == null)
		{
			msgInfos = new ArrayList<MsgInfo>();
		}
		
		Collections.sort(msgInfos, new Comparator<MsgInfo>() {
			@Override
			public int compare(MsgInfo info1, MsgInfo info2) {
				// A larger sstamp sorts first, so stamps 5, 9, 7 become 9, 7, 5. Collections.sort
				// is stable, so messages with equal stamps keep their input order.
				return info1.sstamp < info2.sstamp ? 1 : info1.sstamp > info2.sstamp ? -1 : 0;
			}
		});
		return msgInfos;
	}
}
