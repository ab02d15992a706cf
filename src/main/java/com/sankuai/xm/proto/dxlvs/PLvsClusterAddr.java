/*
 * Packet describing a cluster address as an integer IP, a short port and a domain name. It can be
 * built empty or from all three values, compared field by field with equals, and sent or read
 * through marshall and unmarshall under the cluster-address URI. toString prints all three fields.
 */
package com.sankuai.xm.proto.dxlvs;

import com.sankuai.xm.protobase.ProtoPacket;

public class PLvsClusterAddr extends ProtoPacket{

    /**
     * These fields are package-private, so equals reads another instance's values directly.
     */
    int clusterIP;
    short clusterPort;
    String clusterDomainName;

    public PLvsClusterAddr() {
        clusterIP = 0;
        clusterPort = 0;
        // The name starts non-null, so equals, which calls clusterDomainName.equals, works on a
        // default-built instance.
        clusterDomainName = "";
    }

    public PLvsClusterAddr(int clusterIP, short clusterPort, String clusterDomainName) {
        this.clusterIP = clusterIP;
        this.clusterPort = clusterPort;
        this.clusterDomainName = clusterDomainName;
    }

    /**
     * @return the clusterIP
     */
    public int getClusterIP() {
        return clusterIP;
    }

    /**
     * @param clusterIP the clusterIP to set
     */
    public void setClusterIP(int clusterIP) {
        this.clusterIP = clusterIP;
    }

    /**
     * @return the clusterPort
     */
    public short getClusterPort() {
        return clusterPort;
    }

    /**
     * @param clusterPort the clusterPort to set
     */
    public void setClusterPort(short clusterPort) {
        this.clusterPort = clusterPort;
    }
    
    

    /**
     * @return the clusterDomainName
     */
    public String getClusterDomainName() {
        return clusterDomainName;
    }

    /**
     * @param clusterDomainName the clusterDomainName to set
     */
    public void setClusterDomainName(String clusterDomainName) {
        this.clusterDomainName = clusterDomainName;
    }

    @Override
    public boolean equals(Object arg0) {
        // instanceof is false for null, so equals(null) returns false before any cast.
        if (!(arg0 instanceof PLvsClusterAddr)) {
            return false;
        }
        PLvsClusterAddr clusterAddress = (PLvsClusterAddr)arg0;
        // This object's clusterDomainName must be non-null. If the other object's name is null,
        // the result is simply false.
        return clusterIP == (clusterAddress.clusterIP) &&  clusterPort==clusterAddress.clusterPort && clusterDomainName.equals(clusterAddress.clusterDomainName);
    }

    @Override
    public byte[] marshall() {
        setUri(DxlvsUris.URI_DXLVS_PLVS_CLUSTER_ADDR);
        pushInt(clusterIP);
        // The port goes as a short, between the int IP and the string16 name, and unmarshall pops
        // in the same order.
        pushShort(clusterPort);
        pushString16(clusterDomainName);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        clusterIP = popInt();
        clusterPort = popShort();
        clusterDomainName = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PLvsClusterAddr={");
        sb.append("clusterIP=").append(clusterIP);
        sb.append(", clusterPort=").append(clusterPort);
        sb.append(", clusterDomainName=").append(clusterDomainName);
        sb.append('}');
        return sb.toString();
    }
}
