package com.dianping.picassomodule.protocols;

import com.dianping.shield.dynamic.protocols.c;

/**
 * Result type is IndexedProtocol, so further index-aware calls can follow.
 */
public interface IndexedProtocol extends c {
    IndexedProtocol withIndex(int index);
}
