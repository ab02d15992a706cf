/*
 * Data holder for one cached script: its name, hash code, update version, content, and whether it
 * came from preloading.
 */
package com.dianping.picassocache;

import com.meituan.android.paladin.b;

public class PicassoJsModel {
    public String name;
    public String hashCode;
    public String jsUpdateVersion;

    //js内容
    public String content;

    //标识该数据是否是预加载缓存
    public boolean isPreLoadCache;

    static {
        b.a("05c09579a741de9207a7c14c6e53b04c");
    }
}
