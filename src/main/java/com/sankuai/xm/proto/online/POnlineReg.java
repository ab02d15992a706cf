/*
 * Packet carrying one registration record: a loginId, a cluster id, int/short address pairs for
 * login and cluster, and two strings. marshall stamps URI_ONLINE_PONLINE_REG and writes the nine
 * fields in declaration order. unmarshall reads them back in that identical order, so adding,
 * removing or reordering a field must be done in both methods at once.
 */
package com.sankuai.xm.proto.online;

import com.sankuai.xm.protobase.ProtoPacket;

public class POnlineReg extends ProtoPacket {

    private long loginId; //gid=6, uri=16
    /**
     * Held as a raw int; toString prints it as one signed decimal number.
     */
    private int loginIp; //gid=6, uri=16
    /**
     * Java short is signed, so a value above 32767 reads back negative: 50000 stored here is
     * returned as 50000 - 65536 = -15536. The same holds for clusterPort and clusterWebPort.
     */
    private short loginPort; //gid=6, uri=16
    private int clusterId; //gid=6, uri=16
    private int clusterIp; //gid=6, uri=16
    private short clusterPort; //gid=6, uri=16
    private String idcName; //gid=6, uri=16
    private short clusterWebPort; //gid=6, uri=16
    private String clusterDomainName; //gid=6, uri=16

    public long getLoginId() {
        return loginId;
    }

    public void setLoginId(long loginId) {
        this.loginId = loginId;
    }

    public int getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(int loginIp) {
        this.loginIp = loginIp;
    }

    public short getLoginPort() {
        return loginPort;
    }

    public void setLoginPort(short loginPort) {
        this.loginPort = loginPort;
    }

    public int getClusterId() {
        return clusterId;
    }

    public void setClusterId(int clusterId) {
        this.clusterId = clusterId;
    }

    public int getClusterIp() {
        return clusterIp;
    }

    public void setClusterIp(int clusterIp) {
        this.clusterIp = clusterIp;
    }

    public short getClusterPort() {
        return clusterPort;
    }

    public void setClusterPort(short clusterPort) {
        this.clusterPort = clusterPort;
    }

    public String getIdcName() {
        return idcName;
    }

    public void setIdcName(String idcName) {
        this.idcName = idcName;
    }

    public short getClusterWebPort() {
        return clusterWebPort;
    }

    public void setClusterWebPort(short clusterWebPort) {
        this.clusterWebPort = clusterWebPort;
    }

    public String getClusterDomainName() {
        return clusterDomainName;
    }

    public void setClusterDomainName(String clusterDomainName) {
        this.clusterDomainName = clusterDomainName;
    }

    @Override
    public byte[] marshall() {
        // The uri is set before any push, so each call re-stamps it even if it was changed after
        // construction.
        setUri(OnlineUris.URI_ONLINE_PONLINE_REG);
        pushInt64(loginId);
        pushInt(loginIp);
        pushShort(loginPort);
        pushInt(clusterId);
        pushInt(clusterIp);
        pushShort(clusterPort);
        // idcName sits between clusterPort and clusterWebPort, not next to the other string, and
        // unmarshall expects it in exactly this position.
        pushString16(idcName);
        pushShort(clusterWebPort);
        pushString16(clusterDomainName);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        // The base class decodes the buffer first; the pops below then read the fields in
        // marshall's order.
        super.unmarshall(data);
        loginId = popInt64();
        loginIp = popInt();
        loginPort = popShort();
        clusterId = popInt();
        clusterIp = popInt();
        clusterPort = popShort();
        idcName = popString16();
        clusterWebPort = popShort();
        clusterDomainName = popString16();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("POnlineReg={");
        sb.append("loginId=").append(loginId);
        sb.append(" loginIp=").append(loginIp);
        sb.append(" loginPort=").append(loginPort);
        sb.append(" clusterId=").append(clusterId);
        sb.append(" clusterIp=").append(clusterIp);
        sb.append(" clusterPort=").append(clusterPort);
        sb.append(" idcName=").append(idcName);
        sb.append(" clusterWebPort=").append(clusterWebPort);
        sb.append(" clusterDomainName=").append(clusterDomainName);
        sb.append('}');
        return sb.toString();
    }
}
