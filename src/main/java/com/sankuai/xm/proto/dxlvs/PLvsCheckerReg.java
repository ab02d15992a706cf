/*
 * Checker registration packet carrying an IP, a network-status flag, idcName, and a reference IP
 * and domain. marshall stamps the checker-registration URI and pushes the five fields. unmarshall
 * pops them back in the same order after the base call, and toString prints all five.
 */
package com.sankuai.xm.proto.dxlvs;

import com.sankuai.xm.protobase.ProtoPacket;

public class PLvsCheckerReg extends ProtoPacket {
    private int ip;
    private boolean netStatus;
    private String idcName;
    private int refIP;
    private String refDomain;

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public boolean isNetStatus() {
        return netStatus;
    }

    public void setNetStatus(boolean netStatus) {
        this.netStatus = netStatus;
    }

    public String getIdcName() {
        return idcName;
    }

    public void setIdcName(String idcName) {
        this.idcName = idcName;
    }

    public int getRefIP() {
        return refIP;
    }

    public void setRefIP(int refIP) {
        this.refIP = refIP;
    }

    public String getRefDomain() {
        return refDomain;
    }

    public void setRefDomain(String refDomain) {
        this.refDomain = refDomain;
    }

    @Override
    public byte[] marshall() {
        setUri(DxlvsUris.URI_DXLVS_PLVS_CHECKER_REG);
        // The wire order is ip, netStatus, idcName, refIP, refDomain, and both strings use the
        // string16 form. unmarshall mirrors this sequence; changing one side alone shifts every
        // later field.
        pushInt(ip);
        pushBool(netStatus);
        pushString16(idcName);
        pushInt(refIP);
        pushString16(refDomain);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        ip = popInt();
        netStatus = popBool();
        idcName = popString16();
        refIP = popInt();
        refDomain = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PLvsCheckerReg={");
        sb.append("ip=").append(ip);
        sb.append(", netStatus=").append(netStatus);
        sb.append(", idcName=").append(idcName);
        // The label reads refIp while the field is refIP, so anything parsing this text must match
        // the lowercase form.
        sb.append(", refIp=").append(refIP);
        sb.append(", refDomain=").append(refDomain);
        sb.append('}');
        return sb.toString();
    }
}
