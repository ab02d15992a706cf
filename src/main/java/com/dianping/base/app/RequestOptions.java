/*
 * Plain holder for request options: an enabled flag, a strict flag, multi-valued headers, and
 * header maps nested under an outer string key.
 */
package com.dianping.base.app;

import com.meituan.android.paladin.PaladinResources;

import java.util.List;
import java.util.Map;

public class RequestOptions {
    public boolean enabled;
    public Map<String, List<String>> headers;
    public Map<String, Map<String, List<String>>> domainHeaders;
    public boolean strict;

    static {
        PaladinResources.record("5395538134a3eb442537cdfc4f2bc083");
    }
}
