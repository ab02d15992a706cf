/*
 * Receipt codes: 1 and 2 are for one-to-one chat and 3 and 4 for groups, with the odd code of each
 * pair confirming a successful send.
 */
package com.sankuai.xm.proto.constant;

public class ReceiptType {
    // 单聊消息发送成功后的回执
    public static final int IM_RECEIPT_SEND_MSG = 1;
    // 单聊消息回执
    public static final int IM_RECEIPT_MSG = 2;
    // 群消息发送成功后的回执
    public static final int GIM_RECEIPT_SEND_MSG = 3;
    // 群消息回执
    public static final int GIM_RECEIPT_MSG = 4;
}
