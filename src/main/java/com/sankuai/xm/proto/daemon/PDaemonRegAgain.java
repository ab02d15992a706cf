/*
 * Re-registration request that uses the same body as PDaemonRegFirst but is sent under
 * URI_DAE_REG_AGAIN.
 */
package com.sankuai.xm.proto.daemon;

public class PDaemonRegAgain extends PDaemonRegFirst {
    public byte[] marshall() {
        return marshall(DaemonUris.URI_DAE_REG_AGAIN);
    }

    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
    }
}
