package com.sankuai.xm.pub;

/**
 * <p>
 *  @hide
 */
public class PubChatList {

    /**
     * peerUid 0 兼容老版本系统消息 peerUid非0 公共号
     */
    public long pubUid = 0; // 公共号id
    public long peerUid = 0; // 公共号用户id
    public long sender = 0; // 发件人的用户id
    public long stamp = 0; // 时间戳

    public long msgId = 0; // 服务器消息id

    public int category = 0; // 消息分类
    /**
     * type shares its value space with PubMessage.type.
     */
    public int type = 0; // 会话类型, SysPubMsg的type类型，对应 PubMsgType或直播类型
    public int msgStatus = 0; // 消息状态

    /**
     * The string fields start as empty strings rather than null. unread has no initializer and
     * defaults to 0.
     */
    public String msgUuid = ""; // 消息uuid (这个uuid是唯一键)
    public String fromNick = ""; // 发件人的昵称
    public String extension = ""; // 扩展信息
    public int unread; // 未读消息
    /**
     * Account kinds are numbered from 1, so a zero value matches none of them.
     */
    public static final int TYPE_SYSTEM_NO = 1; //系统号
    public static final int TYPE_SUBSCRIBE_NO = 2; // 订阅号，被动接收
    public static final int TYPE_CUSTOMER_NO = 3; // 服号，主动发起

    // 消息类型的对应body, 为了点对点消息的显示，如PubTextMsg, PubImageMsg
    public Object body = null;

}
