/*
 * Plain result holder with no behaviour: an int sourceType and a js map that starts as an empty
 * HashMap instead of null.
 */
package com.dianping.picassoclient.model;

import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

public class PicassoJsResultModel {

    //    当前获取的来源类型
    public int sourceType;

//    批量请求的JS的脚本集合
    public Map<String, String> js = new HashMap<>();

    static {
        b.a("b393993283845ca09aaae53187ec778b");
    }

    public PicassoJsResultModel() {
    }

}
