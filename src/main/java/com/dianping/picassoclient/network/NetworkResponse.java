/*
 * Holds a response's raw body bytes and its message as a JSON string.
 */
package com.dianping.picassoclient.network;

import com.meituan.android.paladin.PaladinResources;

public class NetworkResponse {
    public byte[] data;
    public String json;

    static {
        PaladinResources.register("ef1755c68f2f3f4d39805ea20d20163a");
    }
}
