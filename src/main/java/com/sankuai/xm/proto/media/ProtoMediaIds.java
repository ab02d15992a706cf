/*
 * Holds the media URI that PVLInvite stamps onto its packets in marshall.
 */
package com.sankuai.xm.proto.media;

public class ProtoMediaIds {
    // 通话邀请
    public static final int URI_MEDIA_PVL_INVITE = 72089621;
}
