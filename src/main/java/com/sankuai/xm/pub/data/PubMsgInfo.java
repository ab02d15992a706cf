/*
 * Holds one stored public-account message, with fields matching the pub_msg_info columns: ids,
 * direction, message and file status, sender name, summary text and reserve slots. The UPDATE_ bit
 * masks name which fields a change touches. clone makes a field-by-field copy. sortDesc orders a
 * list with the newest server timestamp first.
 */
package com.sankuai.xm.pub.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PubMsgInfo {
    /**
     * These are single bits meant to be OR-ed together. For example, UPDATE_STATUS |
     * UPDATE_FILE_STATUS = 0x2 | 0x4 = 0x6; a field is selected when (mask & UPDATE_STATUS) != 0.
     */
    public static final int UPDATE_MSG_ID = 0x1;
    public static final int UPDATE_STATUS = 0x1 << 1;
    public static final int UPDATE_FILE_STATUS = 0x1 << 2;
    public static final int UPDATE_CONTENT = 0x1 << 3;
    public static final int UPDATE_CONTENT1 = 0x1 << 4;
    public static final int UPDATE_CONTENT2 = 0x1 << 5;
    public static final int UPDATE_CONTENT3 = 0x1 << 6;
    public static final int UPDATE_RESERVE_STRING1 = 0x1 << 7;
    public static final int UPDATE_RESERVE_STRING2 = 0x1 << 8;
    public static final int UPDATE_RESERVE_STRING3 = 0x1 << 9;
    public static final int UPDATE_SSTAMP = 0x1 << 10;
    /**
     * 0xFFF sets bits 0 through 11, which includes all eleven single-bit constants above.
     */
    public static final int UPDATE_ALL = 0xFFF;

    public int      category;       // 分类
    public int      msgtype;        // 类型
    public long     msgId;          // 消息id
    public long     pubUid;         // 公共号id
    public long     peerUid;        // 对方id
    public long     sender;         // 消息发送者
    public long     sstamp;         // 服务器时间戳
    public int      dir;            // 消息的方向
    public int      msgStatus;      // 消息状态
    public int      fileStatus;     // 文件状态
    public String   fromName;       // 冗余的发送者名字
    public String   msgUuid;        // 消息UUID
    public String   content;        // 消息摘要
    public String   content_reserve1;
    public String   content_reserve2;
    public String   content_reserve3;
    public String   reserve_string1;
    public String   reserve_string2;
    public String   reserve_string3;
    public long     reserve64_1;
    public long     reserve64_2;
    public long     reserve64_3;
    public long     reserve64_4;
    public long     reserve64_5;
    public int      reserve32_1;
    public int      reserve32_2;
    public int      reserve32_3;
    public int      reserve32_4;
    public int      reserve32_5;
    public int      flag;
    /**
     * extension is the only string field the constructor does not assign. It stays null until set,
     * and toString then prints null for it.
     */
    public String   extension;

    /**
     * Numbers start at 0 and strings at empty, except extension, which is left untouched.
     */
    public PubMsgInfo(){
        category = 0;
        msgtype = 0;
        msgId = 0;
        pubUid = 0;
        peerUid = 0;
        sender = 0;
        sstamp = 0;
        dir = 0;
        msgStatus = 0;
        fileStatus = 0;
        fromName = "";
        msgUuid = "";
        content = "";
        content_reserve1 = "";
        content_reserve2 = "";
        content_reserve3 = "";
        reserve_string1 = "";
        reserve_string2 = "";
        reserve_string3 = "";
        reserve64_1 = 0;
        reserve64_2 = 0;
        reserve64_3 = 0;
        reserve64_4 = 0;
        reserve64_5 = 0;
        reserve32_1 = 0;
        reserve32_2 = 0;
        reserve32_3 = 0;
        reserve32_4 = 0;
        reserve32_5 = 0;
        flag = 0;
    }


    @Override
    public String toString() {
        // Lists every field in declaration order and quotes the string fields, except extension.
        return "PubMsgInfo{" +
                "category=" + category +
                ", msgtype=" + msgtype +
                ", msgId=" + msgId +
                ", pubUid=" + pubUid +
                ", peerUid=" + peerUid +
                ", sender=" + sender +
                ", sstamp=" + sstamp +
                ", dir=" + dir +
                ", msgStatus=" + msgStatus +
                ", fileStatus=" + fileStatus +
                ", fromName='" + fromName + '\'' +
                ", msgUuid='" + msgUuid + '\'' +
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
                ", flag=" + flag +
                ", extension=" + extension +
                '}';
    }

    @Override
    public PubMsgInfo clone(){
        PubMsgInfo ret = new PubMsgInfo();
        ret.category = category;
        ret.msgtype  = msgtype;
        ret.msgId = msgId;
        ret.pubUid = pubUid;
        ret.peerUid = peerUid;
        ret.sender = sender;
        ret.sstamp = sstamp;
        ret.dir = dir;
        ret.msgStatus = msgStatus;
        ret.fileStatus = fileStatus;
        ret.fromName = fromName;
        ret.msgUuid = msgUuid;
        ret.content = content;
        ret.content_reserve1 = content_reserve1;
        ret.content_reserve2 = content_reserve2;
        ret.content_reserve3 = content_reserve3;
        ret.reserve_string1 = reserve_string1;
        ret.reserve_string2 = reserve_string2;
        ret.reserve_string3 = reserve_string3;
        ret.reserve32_1 = reserve32_1;
        ret.reserve32_2 = reserve32_2;
        ret.reserve32_3 = reserve32_3;
        ret.reserve32_4 = reserve32_4;
        ret.reserve32_5 = reserve32_5;
        ret.reserve64_1 = reserve64_1;
        ret.reserve64_2 = reserve64_2;
        ret.reserve64_3 = reserve64_3;
        ret.reserve64_4 = reserve64_4;
        ret.reserve64_5 = reserve64_5;
        ret.flag = flag;
        ret.extension = extension;
        return ret;
    }

    /**
     * 根据sstamp时间戳降序排列公共号消息
     * @param pubMsgInfoList 公共号消息列表
     * @return 降序排列的公共号消息列表
     */
    public static ArrayList<PubMsgInfo> sortDesc(ArrayList<PubMsgInfo> pubMsgInfoList) {
        // A null argument is replaced by a new empty list, so the caller always gets a non-null
        // list back. Otherwise the given list is sorted in place and that same list is returned,
        // not a copy.
        if (pubMsgInfoList == null) {
            pubMsgInfoList = new ArrayList<>();
        }
        // Collections.sort is stable, so messages with equal sstamp keep their original relative
        // order.
        Collections.sort(pubMsgInfoList, new Comparator<PubMsgInfo>() {
            @Override
            public int compare(PubMsgInfo pubMsgInfo, PubMsgInfo other) {
                // Returns 1 when the first message is older, which puts larger sstamp values
                // first; sstamps 5, 9, 7 come out as 9, 7, 5. It compares with < and > instead of
                // subtracting, so any pair of long values compares correctly.
                int larger = pubMsgInfo.sstamp < other.sstamp ? 1 : (pubMsgInfo.sstamp > other.sstamp ? -1 : 0);
                return larger;
            }
        });
        return pubMsgInfoList;
    }
}
