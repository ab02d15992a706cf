/*
 * One server node record that converts itself to and from the wire format. marshall pushes the
 * fields in a fixed order and then calls ProtoPacket.marshall. Each unmarshall overload lets
 * ProtoPacket take the buffer first and then pops the same fields in the same order.
 * PDaemonAddNode embeds one record and PDaemonRegFirstRes embeds an array of them.
 */
package com.sankuai.xm.proto.daemon;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;
import java.util.Map;

public class NodeData extends ProtoPacket {
    public long id;
    public int type;
    public int ip;
    public int cluster;
    public int isp;
    /**
     * short is signed, so a port above 32767 is stored as a negative value, both here and in port:
     * 40000 is held as -25536, and masking with 0xFFFF gives back 40000.
     */
    public short console_port;
    public short port;
    public Map<Integer, String> extra_map;
    /**
     * Unlike the other fields, idc is private, so code outside the class reaches it only through
     * getIdc and setIdc.
     */
    private String idc;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    /**
     * This push order is the wire layout that both unmarshall overloads read back. Adding,
     * removing or reordering a field must be done in all three methods, or every later field is
     * read from the wrong offset.
     */
    public byte[] marshall() {
        pushInt64(id);
        pushInt(type);
        pushInt(ip);
        pushInt(cluster);
        pushInt(isp);
        pushShort(console_port);
        pushShort(port);
        pushMap(extra_map);
        pushString16(idc);
        return super.marshall();
    }

    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        id = popInt64();
        type = popInt();
        ip = popInt();
        cluster = popInt();
        isp = popInt();
        console_port = popShort();
        port = popShort();
        // popMap is passed an Integer instance and a String instance that match the key and value
        // types declared for extra_map.
        extra_map = popMap(new Integer(0), new String());
        idc = popString16();
    }

    /**
     * Pops the same field sequence as the byte[] overload, for callers that already hold a
     * ByteBuffer.
     */
    public void unmarshall(ByteBuffer buf) {
        super.unmarshall(buf);
        id = popInt64();
        type = popInt();
        ip = popInt();
        cluster = popInt();
        isp = popInt();
        console_port = popShort();
        port = popShort();
        extra_map = popMap(new Integer(0), new String());
        idc = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NodeData{");
        sb.append("id=").append(id);
        sb.append(", type=").append(type);
        sb.append(", ip=").append(ip);
        sb.append(", cluster=").append(cluster);
        sb.append(", isp=").append(isp);
        sb.append(", console_port=").append(console_port);
        sb.append(", port=").append(port);
        sb.append(", extra_map=").append(extra_map);
        sb.append(", idc=").append(idc);
        sb.append('}');
        return sb.toString();
    }

}
