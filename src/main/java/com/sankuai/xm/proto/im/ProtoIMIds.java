/*
 * Collects the integer URIs that the packet classes pass to setUri at the start of marshall, for
 * example URI_IM_SEND_MSG_RES in PIMSendMsgRes. Every value shares the 0x191 prefix, and the low
 * bits tell the packet kinds apart.
 */
package com.sankuai.xm.proto.im;

/**
 * Holds only static constants and has no behaviour of its own.
 */
public class ProtoIMIds {
    // IM
    public final static int URI_IM_SEND_MSG                 = 0x1910001;
    /**
     * No two constants share a value, and a new entry must keep it that way. Listing order does
     * not follow numeric order: VIDEO_INFO at 0x191000b sits after IMAGE_INFO at 0x191000c, and
     * LINK_INFO at 0x191000e comes after EVENT_INFO at 0x1910014.
     */
    public final static int URI_IM_SEND_MSG_RES             = 0x1910002;
    public final static int URI_IM_SEND_GROUP_MSG           = 0x1910003;
    public final static int URI_IM_SEND_GROUP_MSG_RES       = 0x1910004;
    public final static int URI_IM_ACK_MSG                  = 0x1910005;
    public final static int URI_IM_DELETE_MSG               = 0x1910007;
    public final static int URI_IM_DELETE_MSG_RES           = 0x1910008;

    public final static int URI_IM_TEXT_INFO                = 0x1910009;
    public final static int URI_IM_AUDIO_INFO               = 0x191000a;
    public final static int URI_IM_IMAGE_INFO               = 0x191000c;
    public final static int URI_IM_VIDEO_INFO               = 0x191000b;
    public final static int URI_IM_CALENDAR_INFO            = 0x191000d;
    public final static int URI_IM_FILE_INFO                = 0x1910010;
    public final static int URI_IM_GPS_INFO                 = 0x1910011;
    public final static int URI_IM_VCARD_INFO               = 0x1910012;
    public final static int URI_IM_EMOTION_INFO             = 0x1910013;
    public final static int URI_IM_EVENT_INFO               = 0x1910014;
    public final static int URI_IM_LINK_INFO                = 0x191000e;
    public final static int URI_IM_MULTI_LINK_INFO          = 0x191000f;

    /**
     * The ack constants are also out of numeric order: ACK_GROUP_MSGS is 0x1910015, ACK_MSGS is
     * 0x1910016, and the sync pair is 0x191001a and 0x191001b.
     */
    public final static int URI_IM_ACK_MSGS                 = 0x1910016;
    public final static int URI_IM_ACK_SYNC_MSGS            = 0x191001b;
    public final static int URI_IM_ACK_GROUP_MSGS           = 0x1910015;
    public final static int URI_IM_ACK_SYNC_GROUP_MSGS      = 0x191001a;

    public final static int URI_IM_SYNC_READ_ITEM           = 0x1910017;
    public final static int URI_IM_SYNC_READ                = 0x1910018;
    public final static int URI_IM_SYNC_READ_GET            = 0x1910019;

    public final static int URI_IM_GROUP_NOTICE             = 0x191001c;
    public final static int URI_IM_CUSTOM_INFO              = 0x191001d;
    public final static int URI_IM_NOTICE                   = 0x191001e;

    public final static int URI_IM_RECEIPT_MSG              = 0x191001f;
    /**
     * RECEIPT_MSG_RES is 0x1910021, one above RECEIPT_GROUP_MSG at 0x1910020. The receipt request
     * and response pairs are interleaved rather than adjacent, unlike the send pairs.
     */
    public final static int URI_IM_RECEIPT_MSG_RES          = 0x1910021;
    public final static int URI_IM_RECEIPT_GROUP_MSG        = 0x1910020;
    public final static int URI_IM_RECEIPT_GROUP_MSG_RES    = 0x1910022;

    public final static int URI_IM_MARK_READ                = 0x1910023;

    // CANCEL
    public final static int URI_IM_CANCEL_MSG               = 0x191012d;
    /**
     * This group sits further up the range: 0x191012d is 0x1910000 plus 301, and the four values
     * run consecutively to 0x1910130.
     */
    public final static int URI_IM_CANCEL_MSG_RES           = 0x191012e;
    public final static int URI_IM_CANCEL_GROUP_MSG         = 0x191012f;
    public final static int URI_IM_CANCEL_GROUP_MSG_RES     = 0x1910130;

    // xm_msg
    public final static int URI_IM_XM_MSG_REQ               = 0x1910067;
    /**
     * 0x1910067 and 0x1910068 are 0x1910000 plus 103 and 104, and PROTO_ACK at 0x19100c8 is
     * 0x1910000 plus 200.
     */
    public final static int URI_IM_XM_MSG_RES               = 0x1910068;
    public final static int URI_IM_PROTO_ACK                = 0x19100c8;
}
