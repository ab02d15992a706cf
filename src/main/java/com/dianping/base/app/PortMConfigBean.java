/*
 * Carries configuration in public fields: two switches, string lists keyed by page, and string
 * lists keyed first by URL and then by an inner key.
 */
package com.dianping.base.app;

import com.meituan.android.paladin.b;

import java.util.List;
import java.util.Map;

/**
 * Portm 配置项
 */
public class PortMConfigBean {

    static {
        b.a("5395538134a3eb442537cdfc4f2bc083");
    }

    public boolean enable;
    public boolean enableScreenshot;
    public Map<String, List<String>> pageConfig;
    public Map<String, Map<String, List<String>>> urlConfig;
}
