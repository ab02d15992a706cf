package com.sankuai.xm.network.http;

import java.io.OutputStream;

/**
 * Writes a request's body when the connection is ready for it.
 */
public interface RequestBodyWriter {
    void write(OutputStream out);
}
