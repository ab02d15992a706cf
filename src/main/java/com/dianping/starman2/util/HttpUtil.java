/*
 * Static helpers that classify an HTTP status code and read a CDN cache-lookup response header.
 */
package com.dianping.starman2.util;

import com.dianping.starman2.Headers2;
import com.meituan.android.paladin.b;

import java.util.List;

public class HttpUtil {

    static {
        b.a("bcbdfae87f30584035db03a88839e5cc");
    }

    /** 判断是否请求成功 */
    public static boolean isSuccessCode(int code) {
        // Integer division keeps the hundreds digit: 204 gives 2 and true, while 304 gives 3 and
        // false.
        return code / 100 == 2;
    }

    /**
     * 检测 CDN 的缓存命中情况
     * @param url 请求链接
     * @param header 响应头
     * @return true-命中缓存，false-没有命中
     */
    public static boolean isQcloudCacheHit(String url, Headers2 header) {
        // Other URLs and a missing header give false. Any first X-Cache-Lookup value except Hit
        // From Upstream counts as a hit.
        if(url!=null && url.contains("cdn.images.example")) {
            List<String> list = header.get("X-Cache-Lookup");
            if(list!=null && list.size()>0){
                String tag = list.get(0);
                if (tag != null && !tag.equals("Hit From Upstream")){
                   return true;
                }
            }
        }
        return false;
    }
}
