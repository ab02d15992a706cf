/*
 * One item record: a uid, an appId, two strings, a deviceType and a loginTsms long. As a
 * ProtoPacket of its own, it is marshalled under URI_ONLINE_UITEM and serves as the element type
 * in the sync, sync-reply and route-report packets. marshall and both unmarshall overloads handle
 * the six fields in one fixed order.
 */
package com.sankuai.xm.proto.online;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class POnlineUItem extends ProtoPacket {

    private long uid; //gid=6, uri=21
    private short appId; //gid=6, uri=21
    private String deviceId; //gid=6, uri=21
    private String xsid; //gid=6, uri=21
    private short deviceType; //gid=6, uri=21
    private long loginTsms; //gid=6, uri=21

    /**
     * The other packets' decoding calls pass new POnlineUItem() as a sample element.
     */
    public POnlineUItem(){

    }

    /**
     * Fills only uid, appId and deviceType; deviceId and xsid stay null and loginTsms stays 0
     * until set.
     */
    public POnlineUItem(long uid, short appId, short deviceType)
    {
        this.uid = uid;
        this.appId = appId;
        this.deviceType = deviceType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public short getAppId() {
        return appId;
    }

    /**
     * Overrides the base class's setAppId, so a call through a ProtoPacket reference also lands in
     * this item's own appId field.
     */
    @Override
    public void setAppId(short appId) {
        this.appId = appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getxSid() {
        return xsid;
    }

    /**
     * The getter and setter are spelled xSid, while the field and the toString label are xsid.
     */
    public void setxSid(String xSid) {
        this.xsid = xSid;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public long getLoginTsms() {
        return loginTsms;
    }

    public void setLoginTsms(long loginTsms) {
        this.loginTsms = loginTsms;
    }

    @Override
    public byte[] marshall() {
        setUri(OnlineUris.URI_ONLINE_UITEM);
        pushInt64(uid);
        pushShort(appId);
        pushString16(deviceId);
        pushString16(xsid);
        pushShort(deviceType);
        pushInt64(loginTsms);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        uid = popInt64();
        appId = popShort();
        deviceId = popString16();
        xsid = popString16();
        deviceType = popShort();
        loginTsms = popInt64();
    }

    @Override
    public void unmarshall(ByteBuffer bb) {
        super.unmarshall(bb);
        uid = popInt64();
        appId = popShort();
        deviceId = popString16();
        xsid = popString16();
        deviceType = popShort();
        loginTsms = popInt64();
    }


    public String toString() {
        StringBuilder sb = new StringBuilder("POnlineUItem={");
        sb.append("uid=").append(uid);
        sb.append(" appId=").append(appId);
        sb.append(" deviceId=").append(deviceId);
        sb.append(" xsid=").append(xsid);
        sb.append(" deviceType=").append(deviceType);
        sb.append(" loginTsms=").append(loginTsms);
        sb.append('}');
        return sb.toString();
    }
}
