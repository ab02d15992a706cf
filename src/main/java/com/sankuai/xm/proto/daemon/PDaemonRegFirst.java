/*
 * Node registration request sent to the daemon. Compared with NodeData, the layout has no id and
 * adds the subscribes array after port. marshall(int) holds the only field layout and takes the
 * URI as a parameter: the no-argument marshall passes URI_DAE_REG_FIRST, and PDaemonRegAgain
 * passes URI_DAE_REG_AGAIN. unmarshall pops the fields back in the same order for either URI.
 */
package com.sankuai.xm.proto.daemon;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Map;

public class PDaemonRegFirst extends ProtoPacket {
    public int node_type;
    public int ip;
    public int cluster;
    public int isp;
    /**
     * Both ports are signed shorts, so a port of 40000 is sent as -25536 and needs & 0xFFFF to be
     * read as 40000.
     */
    public short console_port;
    public short port;
    public int[] subscribes;
    public Map<Integer, String> extra_map;
    public String idc;

    public int getNodeType() {
        return node_type;
    }

    public void setNodeType(int node_type) {
        this.node_type = node_type;
    }

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public int getCluster() {
        return cluster;
    }

    public void setCluster(int cluster) {
        this.cluster = cluster;
    }

    public int getIsp() {
        return isp;
    }

    public void setIsp(int isp) {
        this.isp = isp;
    }

    public short getConsolePort() {
        return console_port;
    }

    public void setConsolePort(short console_port) {
        this.console_port = console_port;
    }

    public short getPort() {
        return port;
    }

    public void setPort(short port) {
        this.port = port;
    }

    public int[] getSubscribes() {
        return subscribes;
    }

    public void setSubscribes(int[] subscribes) {
        this.subscribes = subscribes;
    }

    public Map<Integer, String> getExtraMap() {
        return extra_map;
    }

    public void setExtraMap(Map<Integer, String> extra_map) {
        this.extra_map = extra_map;
    }

    public String getIdc() {
        return idc;
    }

    public void setIdc(String idc) {
        this.idc = idc;
    }

    public byte[] marshall() {
        return marshall(DaemonUris.URI_DAE_REG_FIRST);
    }

    /**
     * A field change here must also be made in unmarshall, which PDaemonRegAgain inherits, or both
     * request kinds will misread every later field.
     */
    public byte[] marshall(int uri) {
        setUri(uri);
        pushInt(node_type);
        pushInt(ip);
        pushInt(cluster);
        pushInt(isp);
        pushShort(console_port);
        pushShort(port);
        pushIntArray(subscribes);
        pushMap(extra_map);
        pushString16(idc);
        return super.marshall();
    }

    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        node_type = popInt();
        ip = popInt();
        cluster = popInt();
        isp = popInt();
        console_port = popShort();
        port = popShort();
        subscribes = popIntArray();
        // popMap is passed an Integer instance and a String instance that match the key and value
        // types declared for extra_map.
        extra_map = popMap(new Integer(0), new String());
        idc = popString16();
    }
}
