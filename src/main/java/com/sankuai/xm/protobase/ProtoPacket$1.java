package com.sankuai.xm.protobase;

class ProtoPacket$1 extends ThreadLocal<Boolean> {
    final ProtoPacket owner;
    ProtoPacket$1(ProtoPacket packet) {
        owner = packet;
    }

    @Override
    protected Boolean initialValue() {
        return false;
    }
}
