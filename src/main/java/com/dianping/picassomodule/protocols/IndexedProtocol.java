package com.dianping.picassomodule.protocols;

import com.dianping.shield.dynamic.protocols.c;

import org.json.JSONObject;

/**
 * Result type is IndexedProtocol, so further index-aware calls can follow.
 */
public interface IndexedProtocol extends c {
    IndexedProtocol withIndex(int index);

    /** The name of the module host, as its debug messages and statistics show it. */
    String getHostName();

    /** Hands an event the module's script sends to the page that paints it. */
    void sendEvent(JSONObject data);
}
