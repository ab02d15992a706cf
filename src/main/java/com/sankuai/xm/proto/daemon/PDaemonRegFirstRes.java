/*
 * Daemon reply to a first registration, sent under URI_DAE_REG_FIRST_RES. The body is a short
 * result code, the 64-bit id, an array of NodeData records and a 64-bit tsms value, in that order.
 */
package com.sankuai.xm.proto.daemon;

import com.sankuai.xm.protobase.IProtoPacket;
import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PDaemonRegFirstRes extends ProtoPacket {
    public short rescode;
    public long id;
    public NodeData[] nodes;
    public long tsms;

    public short getRescode() {
        return rescode;
    }

    public void setRescode(short rescode) {
        this.rescode = rescode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public NodeData[] getNodes() {
        return nodes;
    }

    public void setNodes(NodeData[] nodes) {
        this.nodes = nodes;
    }

    public long getTsms() {
        return tsms;
    }

    public void setTsms(long tsms) {
        this.tsms = tsms;
    }

    public byte[] marshall() {
        setUri(DaemonUris.URI_DAE_REG_FIRST_RES);
        pushShort(rescode);
        pushInt64(id);
        pushMarshallArray(nodes);
        pushInt64(tsms);
        return super.marshall();
    }

    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        rescode = popShort();
        id = popInt64();
        // popMarshallArray returns the records as IProtoPacket objects of class NodeData, and they
        // are copied into a typed array: with three records, nodes becomes a NodeData[3] that
        // holds the same three objects.
        IProtoPacket[] nodePackets = popMarshallArray(NodeData.class);
        // When the array comes back null, nodes keeps its earlier value, which is null on a new
        // instance.
        if(nodePackets != null) {
            nodes = new NodeData[nodePackets.length];
            for(int i = 0; i < nodes.length; ++i) {
                nodes[i] = (NodeData) nodePackets[i];
            }
        }
        // tsms is read after the node array, so it comes from the right offset only if
        // popMarshallArray has consumed every record.
        tsms = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PDaemonRegFirstRes{");
        sb.append("rescode=").append(rescode);
        sb.append(", id=").append(id);
        sb.append(", nodes=").append(Arrays.toString(nodes));
        sb.append(", tsms=").append(tsms);
        sb.append('}');
        return sb.toString();
    }

}
