/*
 * Holds the notice sent after a user is unbound from an enterprise. Its body is the same four
 * fields as the bind notice (cid, cname, uid and cts), and it differs from that notice only in the
 * URI set in serialize. parse reads the fields in the order serialize writes them.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

/**
 * 用户从企业下解绑后的通知协议  PCorpUnbindFinish
 */
public class PCorpUnbindFinish extends UriHeader {

    static {
        PaladinResources.register("dd94b9c9858bae316662b49800d23e1b");
    }

    private int cid;
    private String cname;
    private long uid;
    private long cts;

    public PCorpUnbindFinish() {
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
        setUri(52494437);

        writeInt(cid);
        writeString(cname);
        writeLong(uid);
        writeLong(cts);

        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);

        // Reads must follow the write order of int, string, long, long, because a swap would shift
        // every later field.
        cid = readInt();
        cname = readString();
        uid = readLong();
        cts = readLong();
    }

    @Override
    public String toString() {
        return "PCorpUnbindFinish{" +
                "uid=" + uid +
                ", cid=" + cid +
                ", cname=" + cname +
                ", cts=" + cts +
                '}';
    }
}
