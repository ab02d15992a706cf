/*
 * Parses a reply holding an int result code followed by a short count of address blocks, each of
 * which is handed to a new PIpPort.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;
import java.util.ArrayList;

public class PIpPortList extends UriHeader {
    static {
        PaladinResources.register("8b28938b2e238d671afddbb06a0d9ec8");
    }

    public int resCode;
    public ArrayList<PIpPort> addrs = new ArrayList<>();

    @Override
    public void parse(byte[] bytes) {
        super.parse(bytes);
        resCode = readInt();
        // A negative count skips the loop. Entries are appended to addrs, so a second parse on the
        // same object adds to the entries already there.
        int size = readShort();
        for (int i = 0; i < size; ++i) {
            PIpPort address = new PIpPort();
            address.parse(readBlock());
            addrs.add(address);
        }
    }
}
