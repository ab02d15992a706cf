/*
 * Call-invitation packet with a vlid, the inviter's uid and device type, the invited peer uids, an
 * audio-only flag and a timestamp. Callers fill it through the setters and call marshall, which
 * stamps URI_MEDIA_PVL_INVITE and pushes the six fields in a fixed order. The receiver calls
 * unmarshall, which pops them back in that same order after base parsing. A change to field order
 * or width must be made in both methods at once, or every later field is misread.
 */
package com.sankuai.xm.proto.media;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PVLInvite extends ProtoPacket {

    private int vlid; // vlid close的时候，使用

    private long uid; // 邀请者

    private byte deviceType; // 邀请者

    private long[] peerUids; // 被邀请者

    private boolean audioOnly; // true为语音通话，false为视频通话

    private long timestamp;

    public PVLInvite() {
    }

    public int getVlid() {
        return vlid;
    }

    public void setVlid(int vlid) {
        this.vlid = vlid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in the next
     * marshall.
     */
    public long[] getPeerUids() {
        return peerUids;
    }

    public void setPeerUids(long[] peerUids) {
        this.peerUids = peerUids;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public byte[] marshall() {
        setUri(ProtoMediaIds.URI_MEDIA_PVL_INVITE);
        // Wire order is int vlid, int64 uid, byte deviceType, int64 array peerUids, bool
        // audioOnly, int64 timestamp; unmarshall mirrors it exactly.
        pushInt(vlid);
        pushInt64(uid);
        pushByte(deviceType);
        pushInt64Array(peerUids);
        pushBool(audioOnly);
        pushInt64(timestamp);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Base parsing must come first, because the pops below read the bytes that follow it.
        super.unmarshall(buf);
        vlid = popInt();
        uid = popInt64();
        deviceType = popByte();
        peerUids = popInt64Array();
        audioOnly = popBool();
        timestamp = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PVLInvite{");
        sb.append("vlid=").append(vlid);
        sb.append(", uid=").append(uid);
        sb.append(", deviceType=").append(deviceType);
        // Arrays.toString prints the ids themselves, for example [7, 8], and prints null when
        // peerUids was never set.
        sb.append(", peerUids=").append(Arrays.toString(peerUids));
        sb.append(", audioOnly=").append(audioOnly);
        sb.append(", timestamp=").append(timestamp);
        sb.append('}');
        return sb.toString();
    }
}
