/*
 * Default global page filter: a URL passes when its host ends with one of the HOST suffixes or its
 * scheme exactly equals one of the SCHEME names.
 */
package com.meituan.doraemon.router;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

public class DefaultPageFilter implements IPageFilter {
    /**
     * Suffixes keep their leading dot, so "m.alpha.example" passes but the bare "alpha.example"
     * does not; the hosts constructor replaces this list but leaves SCHEME as it is.
     */
    protected String[] HOST = {".alpha.example", ".beta.example", ".gamma.example", ".delta.example"};
    protected String[] SCHEME = {"dp", "dpmer", "doraemon"};

    static {
        b.a("bf011aa5cd6668687a9c89f2c0d9a496");
    }

    public DefaultPageFilter() {
    }

    public DefaultPageFilter(String[] hosts) {
        HOST = hosts;
    }

    @Override
    public boolean process(String url) {
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }
        if (!TextUtils.isEmpty(uri.getHost())) {
            for (String host : HOST) {
                if (uri.getHost().endsWith(host)) {
                    return true;
                }
            }
        }

        if (!TextUtils.isEmpty(uri.getScheme())) {
            for (String scheme : SCHEME) {
                if (scheme.equals(uri.getScheme())) {
                    return true;
                }
            }
        }
        return false;
    }
}
