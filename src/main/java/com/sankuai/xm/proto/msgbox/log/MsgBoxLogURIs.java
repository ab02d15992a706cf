package com.sankuai.xm.proto.msgbox.log;

/**
 * URIs of the message-box log packets. This SDK has no such packets, so the table is empty.
 */
public class MsgBoxLogURIs {
}
