/*
 * Data holder for a share redirect payload: a nested redirect object carrying one public url
 * string.
 */
package com.sankuai.android.share.redirect;

import com.sankuai.model.NoProguard;

@NoProguard
public class ShareRedirectBean {
    public RedirectTarget redirect;

    static {
        com.meituan.android.paladin.b.a("33d757b2d442fdd402227eaba0112937");
    }

    @NoProguard
    public class RedirectTarget {
        public String url;
    }
}
