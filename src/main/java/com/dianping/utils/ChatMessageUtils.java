/*
 * Defines the integer action codes carried as userAction in live-room chat messages, and turns a
 * code, a sender and some text into a ChatEntity whose context is the line to display.
 * ChatRoomManager imports these same codes when it builds outgoing messages and decodes incoming
 * ones. Changing a value here therefore changes what is both sent and accepted.
 */
package com.dianping.utils;

import com.dianping.module.ChatEntity;
import com.dianping.module.ChatUserInfo;

public class ChatMessageUtils {
    /**
     * Both sending and receiving compare these codes by value, so a client with different values
     * would misread messages; no code 6 is defined.
     */
    public static final int IMCMD_PAILN_TEXT = 1; // 文本
    public static final int IMCMD_ENTER_LIVE = 2; // 进入直播间
    public static final int IMCMD_EXIT_LIVE = 3; // 退出直播间
    public static final int IMCMD_PRAISE = 4; // 点赞
    public static final int IMCMD_DANMU = 5; // 弹幕

    public static final int IMCMD_SYSTEM = 7; // 系统消息
    public static final int IMCMD_SYSTEM_HOST_LEAVE = 8; // 主播离开
    public static final int IMCMD_SYSTEM_HOST_BACK = 9; // 主播回来
    public static final int IMCMD_SYSTEM_HALT = 10; // 系统提示
    public static final int IMCMD_SYSTEM_HOST_STOP = 11;
    public static final int IMCMD_HOST_STOP = 12;
    public static final int IMCMD_SYSTEM_UPDATE_VISITOR_COUNT = 13; //更新访客数
    public static final int IMCMD_START_TO_GIVE_RED_PACKET = 14; //开始发红包
    public static final int IMCMD_RED_PACKET_OPENED = 15;//红包已被抢完

    /**
     * Sender fields are copied only when userInfo is non-null. The type is stored as given, so an
     * unknown code still yields an entity, just without a context.
     */
    public static ChatEntity getChatEntity(int type, ChatUserInfo userInfo, String msg) {
        ChatEntity chatEntity = new ChatEntity();
        chatEntity.setType(type);
        if (userInfo != null) {
            chatEntity.setSenderName(userInfo.nickname);
            chatEntity.setSenderAvatar(userInfo.headpic);
            chatEntity.setUserId(userInfo.userid);
        }
        // Only IMCMD_PAILN_TEXT joins the sender and msg, so sender u1 with msg hi gives "u1: hi".
        // The user actions append fixed text to the sender name, host leave and back use fixed
        // text alone, and the system-style codes use msg unchanged.
        switch (chatEntity.getType()) {
            case IMCMD_PAILN_TEXT:
                chatEntity.setContext(chatEntity.getSenderName() + ": " + msg);
                break;
            case IMCMD_ENTER_LIVE:
                chatEntity.setContext(chatEntity.getSenderName() + "进入了直播间");
                break;
            case IMCMD_EXIT_LIVE:
                chatEntity.setContext(chatEntity.getSenderName() + "离开了直播间");
                break;
            case IMCMD_PRAISE:
                chatEntity.setContext(chatEntity.getSenderName() + "给主播点了赞");
                break;
            case IMCMD_SYSTEM_HOST_LEAVE:
                chatEntity.setContext("主播离开");
                break;
            case IMCMD_SYSTEM_HOST_BACK:
                chatEntity.setContext("主播回来");
                break;
            case IMCMD_SYSTEM_HALT:
                chatEntity.setContext(msg);
                break;
            case IMCMD_SYSTEM:
                chatEntity.setContext(msg);
                break;
            case IMCMD_SYSTEM_UPDATE_VISITOR_COUNT:
                chatEntity.setContext(msg);
                break;
            case IMCMD_START_TO_GIVE_RED_PACKET:
                chatEntity.setContext(msg);
                break;
            case IMCMD_RED_PACKET_OPENED:
                chatEntity.setContext(msg);
                break;
            // IMCMD_DANMU, IMCMD_SYSTEM_HOST_STOP, IMCMD_HOST_STOP and any unknown code leave the
            // context unset.
            default:
                break;
        }
        return chatEntity;
    }


}
