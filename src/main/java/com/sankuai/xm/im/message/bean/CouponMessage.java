package com.sankuai.xm.im.message.bean;

/**
 * 优惠券消息
 */
public class CouponMessage extends IMMessage {
}
