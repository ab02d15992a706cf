/*
 * Short constants that tag a chat as a peer chat, a group chat or one of two public-account kinds.
 */
package com.sankuai.xm.ui.entity;

public class UIChatFormat {
    public static final short PEER_CHAT = 1; // 个人聊天
    public static final short GROUP_CHAT = 2; // 讨论组聊天
    public static final short PUB_CHAT_PUBLIC = 3; // 公众号公有
    public static final short PUB_CHAT_KF = 4; // 公众号客服
}
