/*
 * Names a cache file after the MD5 of the whole URL, adding the URL's own extension when that
 * extension is short.
 */
package com.dianping.videocache.cache.file;

import android.text.TextUtils;

import com.dianping.videocache.cache.ProxyCacheUtils;
import com.meituan.android.paladin.b;

public class Md5FileNameGenerator implements FileNameGenerator {

    static {
        b.a("f30959ded5633f58749cbf4c8a74175f");
    }

    //扩展名最大长度
    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        String extension = getExtension(url);
        String name = ProxyCacheUtils.computeMD5(url);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    //思路：url最后一个点之后（且位于最后一个斜杠之后）的部分为扩展名
    private String getExtension(String url) {
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/'); // 返回指定字符在此字符串中最后一次出现处的索引
        // Takes the text after the last dot only when that dot follows the last slash and at most
        // four characters follow it: "a/v.mp4" (length 7, dot at 3) passes, since 3+6 > 7.
        return dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length() ?
                url.substring(dotIndex + 1, url.length()) : "";
    }

}
