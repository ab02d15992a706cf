/*
 * Mutable record for one public-account message, with numeric fields defaulting to 0, strings to
 * "", and body to null. The factory fills in only the type. body holds the type-specific content
 * object, and toString prints every field, including body through its own toString.
 */
package com.sankuai.xm.pub;

public class PubMessage {

    /**
     * Sets only type; pubUid, msgUuid and the other fields keep their defaults until the caller
     * assigns them.
     */
    public static PubMessage createIMMessage(int type) {
        PubMessage imMessage = new PubMessage();
        imMessage.type = type;
        return imMessage;
    }

    /**
     * peerUid 0 兼容老版本系统消息 peerUid非0 公共号
     */
    public long pubUid = 0; // 公共号id
    public long peerUid = 0; // 公共号用户id
    public long sender = 0; // 发件人的用户id
    public long stamp = 0; // 时间戳

    public long msgId = 0; // 服务器消息id

    public int category = 0; // 消息分类
    public int type = 0; // 消息类型, SysPubMsg的type类型，对应 PubMsgType或直播类型
    public int msgStatus = 0; // 消息状态
    /**
     * Its default of 0 equals PubConst.FileStatus.STATUS_DEFAULT.
     */
    public int fileStatus = 0;

    public String msgUuid = ""; // 消息uuid
    public String fromNick = ""; // 发件人的昵称
    public String extension = ""; // 扩展信息

    // 消息类型的对应body, 为了点对点消息的显示，如PubTextMsg, PubImageMsg
    public Object body = null;

    /**
     * A null body prints as "null" through string concatenation, so logging a partly filled
     * message does not throw.
     */
    @Override
    public String toString() {
        return "PubMessage{" + "pubUid=" + pubUid + ", peerUid=" + peerUid + ", sender=" + sender + ", stamp="
                + stamp + ", msgId=" + msgId + ", category=" + category + ", type=" + type + ", msgStatus="
                + msgStatus + ", fileStatus=" + fileStatus + ", msgUuid='" + msgUuid + '\'' + ", fromNick='"
                + fromNick + '\'' + ", extension='" + extension + '\'' + ", body=" + body + '}';
    }
}
