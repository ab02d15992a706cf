package com.sankuai.xm.im.compress;

import com.sankuai.xm.im.message.bean.CustomMessage;

/**
 * Compresses a custom message's content before it is sent, for the channel it is registered
 * under; 0 means it was compressed.
 */
public interface Compressor {
    int compress(CustomMessage message);
}
