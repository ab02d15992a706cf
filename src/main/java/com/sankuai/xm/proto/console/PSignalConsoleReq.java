/*
 * Console request packet carrying a command string and a string-to-string map of extra options.
 * marshall writes the command and then the map; both unmarshall overloads, one for a byte array
 * and one for a ByteBuffer, read them back in that same order.
 */
package com.sankuai.xm.proto.console;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;
import java.util.Map;

public class PSignalConsoleReq extends ProtoPacket {
    private String command;
    private Map<String, String> extra;

    public void setCommand(final String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public byte[] marshall() {
        // The type code is a literal rather than a named constant, so UriResolver can name it only
        // if some scanned class defines the same value.
        setUri(65547);
        pushString16(command);
        pushMap(extra);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        command = popString16();
        // The two new String() arguments give popMap the key and value types to decode.
        extra = popMap(new String(), new String());
    }

    @Override
    public void unmarshall(ByteBuffer buf) {
        // Same decoding as the byte-array overload, starting from a ByteBuffer; the two overloads
        // must stay in step with marshall.
        super.unmarshall(buf);
        command = popString16();
        extra = popMap(new String(), new String());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PSignalConsoleReq{");
        sb.append("command=").append(command);
        sb.append("extra=").append(extra);
        sb.append('}');
        return sb.toString();
    }
}
