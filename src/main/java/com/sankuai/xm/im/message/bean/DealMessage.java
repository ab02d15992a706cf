package com.sankuai.xm.im.message.bean;

/**
 * 团购消息
 */
public class DealMessage extends IMMessage {
}
