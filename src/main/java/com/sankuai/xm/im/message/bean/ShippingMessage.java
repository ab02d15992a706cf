package com.sankuai.xm.im.message.bean;

/**
 * 物流消息
 */
public class ShippingMessage extends IMMessage {
}
