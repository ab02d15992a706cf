/*
 * Decodes one login server address, an int ip then a short port, and prints both as raw numbers in
 * toString.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * LBS返回的单个登录服务器
 */
public class PLvsLoginAddr extends ProtoPacket {
    /**
     * IP
     */
    public int ip;

    /**
     * 端口号
     */
    public short port;

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        ip = popInt();
        port = popShort();
    }

    @Override
    public String toString() {
        // The ip is printed as a raw int, not in dotted form; DnsTestTask.intToIp turns 0x0100007F
        // into 127.0.0.1.
        return "PLvsLoginAddr{"
                + "ip="
                + this.ip
                + ", port="
                + this.port
                + "}";
    }
}
