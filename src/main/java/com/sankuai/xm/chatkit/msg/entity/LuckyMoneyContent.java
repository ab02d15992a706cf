package com.sankuai.xm.chatkit.msg.entity;

/**
 * A red-packet message's attachment: the greeting its bubble shows.
 */
public class LuckyMoneyContent {
    public String greetings;
}
