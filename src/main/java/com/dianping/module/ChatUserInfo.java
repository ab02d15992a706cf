package com.dianping.module;

/**
 * A member of a live room's chat: user id, nickname and avatar URL.
 */
public class ChatUserInfo {

    public String userid;
    public String nickname;
    public String headpic;

    public ChatUserInfo(String userid, String nickname, String headpic) {
        this.userid = userid;
        this.nickname = nickname;
        this.headpic = headpic;
    }
}
