package com.sankuai.xm.im.message.bean;

/**
 * How many of a sent message's receivers have read it (receipt) and how many have not yet.
 */
public interface ReceiptResult {
    String getMsgUuid();

    int getReceiptCount();

    int getUnReceiptCount();
}
