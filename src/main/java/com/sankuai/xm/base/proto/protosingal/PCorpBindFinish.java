/*
 * Holds the notice sent once a user is bound to an enterprise, as cid, cname, uid and cts.
 * serialize and parse handle the same four fields in the same order, so the two methods must
 * change together. cts has no getter and is shown only by toString.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

/**
 * 用户成功绑定某人企业后发来的通知
 */
public class PCorpBindFinish extends UriHeader {

    static {
        PaladinResources.register("b582bd695d9b64eb750cf694d49d53c3");
    }

    private int cid;
    private String cname;
    private long uid;
    private long cts;

    public PCorpBindFinish() {
    }

    public int getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public byte[] serialize() {
        // The URI is set before any field is written, and the bytes returned come from
        // super.serialize() once all fields are in.
        setUri(52494436);

        writeInt(cid);
        writeString(cname);
        writeLong(uid);
        writeLong(cts);

        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);

        cid = readInt();
        cname = readString();
        uid = readLong();
        cts = readLong();
    }

    @Override
    public String toString() {
        return "PCorpBindFinish{" +
                "uid=" + uid +
                ", cid=" + cid +
                ", cname=" + cname +
                ", cts=" + cts +
                '}';
    }
}
