package com.dianping.util;

import java.io.InputStream;

/**
 * A request body read from several streams one after another (e.g. the parts of a multipart
 * upload).
 */
public class ChainInputStream extends ConcatInputStream {
    public ChainInputStream(InputStream... streams) {
        super(streams);
    }
}
