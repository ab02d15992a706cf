/*
 * Decodes a login address reply: an int ip, a short port, host and backup host strings, and an
 * ipv6 string, read in that order after the parent header. It has no serialize override, so this
 * class only parses.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

public class PLvsLoginAddr extends UriHeader {
    static {
        PaladinResources.register("6e03da9c8ed076a01ae229811a4e7e04");
    }

    public int ip;
    public short port;
    public String host;
    public String backupHost;
    public String ipv6;

    public PLvsLoginAddr() {
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        ip = readInt();
        port = readShort();
        host = readString();
        backupHost = readString();
        ipv6 = readString();
    }

    public String toString() {
        // Any exception raised while building the text is printed and turned into an empty string,
        // so toString itself does not throw.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("PLvsLoginAddr{");
            sb.append("ip=");
            sb.append(ip);

            sb.append(", port=");
            sb.append(port);

            sb.append(", ipv6");
            sb.append(ipv6);

            sb.append('}');
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
