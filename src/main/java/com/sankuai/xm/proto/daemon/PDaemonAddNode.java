/*
 * Daemon message announcing an added node: one NodeData sent under URI_DAE_ADD_NODE and embedded
 * with pushMarshall.
 */
package com.sankuai.xm.proto.daemon;

import com.sankuai.xm.protobase.ProtoPacket;

public class PDaemonAddNode extends ProtoPacket {
    public NodeData node;

    public NodeData getNode() {
        return node;
    }

    public void setNode(NodeData node) {
        this.node = node;
    }

    public byte[] marshall() {
        setUri(DaemonUris.URI_DAE_ADD_NODE);
        pushMarshall(node);
        return super.marshall();
    }

    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        node = new NodeData();
        // NodeData receives the whole buffer, so it runs its own ProtoPacket.unmarshall on it
        // before popping its fields.
        node.unmarshall(buf);
    }
}
