/*
 * Event carrying a single public url string, kept from shrinking by @Keep.
 */
package com.meituan.fd.xiaodai.base.event;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class ResultEvent {
    static{
        b.a("b3fe4e8df914388f95fe429f0f079d4c");
    }
    public String url;
}
