/*
 * Checker ping packet carrying a network-status flag, an integer IP and a domain string. marshall
 * stamps the checker-ping URI and pushes the three fields. unmarshall pops them back in the same
 * order after the base call, and toString lists them.
 */
package com.sankuai.xm.proto.dxlvs;

import com.sankuai.xm.protobase.ProtoPacket;

public class PLvsCheckerPing extends ProtoPacket {
    private boolean netStatus;
    private int refIp;
    private String refDomain;

    public boolean isNetStatus() {
        return netStatus;
    }

    public void setNetStatus(boolean netStatus) {
        this.netStatus = netStatus;
    }

    public int getRefIp() {
        return refIp;
    }

    public void setRefIp(int refIp) {
        this.refIp = refIp;
    }

    public String getRefDomain() {
        return refDomain;
    }

    public void setRefDomain(String refDomain) {
        this.refDomain = refDomain;
    }

    @Override
    public byte[] marshall() {
        setUri(DxlvsUris.URI_DXLVS_PLVS_CHEKCER_PING);
        // The order bool, int, string16 must match the pops in unmarshall exactly, or later fields
        // shift.
        pushBool(netStatus);
        pushInt(refIp);
        pushString16(refDomain);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        netStatus = popBool();
        refIp = popInt();
        refDomain = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PLvsCheckerPing={");
        sb.append("netStatus=").append(netStatus);
        sb.append(", refIp=").append(refIp);
        // An unset refDomain prints as "null", since StringBuilder.append renders a null String
        // that way.
        sb.append(", refDomain=").append(refDomain);
        sb.append('}');
        return sb.toString();
    }
}
