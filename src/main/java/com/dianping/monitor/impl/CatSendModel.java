/*
 * Package-private holder pairing a content string with a URL string.
 */
package com.dianping.monitor.impl;

import com.meituan.android.paladin.b;

public class CatSendModel {
    String catContent;
    String url;

    static {
        b.a("32420cb5f1275b581fdb2455a05d5f37");
    }
}
