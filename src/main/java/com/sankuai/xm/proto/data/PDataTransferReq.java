/*
 * Packet that carries a byte payload to a user, along with message id, service type, expiry and
 * device fields. Callers fill it through setters and call marshall, which stamps the
 * transfer-request URI, pushes the fields and returns the base marshall result. A receiver calls
 * unmarshall on those bytes to read the fields back in the same order. main round-trips random
 * data as a demonstration.
 */
package com.sankuai.xm.proto.data;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Random;

public class PDataTransferReq extends ProtoPacket {
    private long toUid;
    private byte device;
    private int svcType;
    private int expire;
    private byte[] data;
    private long messageId;

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public byte getDevice() {
        return device;
    }

    public void setDevice(byte device) {
        this.device = device;
    }

    public int getSvcType() {
        return svcType;
    }

    public void setSvcType(int svcType) {
        this.svcType = svcType;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public byte[] marshall() {
        setUri(DataUris.URI_DATA_TRANSFER_REQ);
        // The wire order is toUid, messageId, svcType, expire, device, data, which is not the
        // declaration order. unmarshall must pop in exactly this order, or every later field is
        // misread.
        pushInt64(toUid);
        pushInt64(messageId);
        pushInt(svcType);
        pushInt(expire);
        pushByte(device);
        pushBytes(data);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        toUid = popInt64();
        messageId = popInt64();
        svcType = popInt();
        expire = popInt();
        device = popByte();
        data = popBytes();
    }

    public static void main(String[] args) {
        byte[] data = new byte[128];
        new Random().nextBytes(data);
        String dataStr = new String(data);

        PDataTransferReq req = new PDataTransferReq();
        // Only toUid, app id and data are set here, so the other fields travel as zero through the
        // round trip.
        req.setToUid(11111111);
        req.setAppId((short) 1);
        req.setData(data);
        byte[] bytes = req.marshall();

        PDataTransferReq result = new PDataTransferReq();
        result.unmarshall(bytes);
        System.out.println(result.getToUid());
        System.out.println(result.getAppid());
        byte[] resultData = result.getData();
        String resultDataStr = new String(resultData);
        System.out.println(dataStr.equals(resultDataStr));
    }
}
