/*
 * Defines fixed host-name sets, one for each environment, which FileProxyConfig copies into the
 * proxy host filter during init.
 */
package com.sankuai.xm.file.proxy;

import java.util.HashSet;
import java.util.Set;

import com.meituan.android.paladin.b;
import com.sankuai.xm.base.util.CollectionUtils2;

/**
 * 适配环境Host白名单
 */
public class HostWhitelists {
    static {
        b.a("53b56fe4820d71a1eea634b886abd42b");
    }

    /**
     * The fields are final, but each refers to a mutable HashSet built from the array, so code
     * with access can still change its contents. This set also serves any environment not matched
     * as dev, test or staging.
     */
    public final static Set<String> releaseHosts = new HashSet<String>(CollectionUtils2.arrayToList(new String[]{
            "file.chatcorp.example",
            "file.corpnet.example",
            "file.vip.chatcorp.example",
            "pan.chatcorp.example",
            "file2.corpnet.example",
            "api.chatcorp.example",
            "dxw.corpnet.example",
            "file-st.chatcorp.example",
            "mbox.xm.st.corpnet.example",
            "api.st.chatcorp.example",
            "api.xm.st.corpnet.example"
    }));

    /**
     * Holds the same eleven names as the release set.
     */
    public final static Set<String> stagingHosts = new HashSet<String>(CollectionUtils2.arrayToList(new String[]{
            "file.chatcorp.example",
            "file.corpnet.example",
            "file.vip.chatcorp.example",
            "pan.chatcorp.example",
            "file2.corpnet.example",
            "api.chatcorp.example",
            "dxw.corpnet.example",
            "file-st.chatcorp.example",
            "mbox.xm.st.corpnet.example",
            "api.st.chatcorp.example",
            "api.xm.st.corpnet.example"
    }));

    /**
     * The test and dev sets each hold a single API host.
     */
    public final static Set<String> testHosts = new HashSet<String>(CollectionUtils2.arrayToList(new String[]{
            "api.xm.test.corpnet.example"
    }));

    public final static Set<String> devHosts = new HashSet<String>(CollectionUtils2.arrayToList(new String[]{
            "api.xm.dev.corpnet.example"
    }));
}
