package com.sankuai.xm.im.message.bean;

/**
 * 商户消息
 */
public class ShopMessage extends IMMessage {
}
