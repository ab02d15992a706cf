/*
 * Reports whether Android's Color.parseColor accepts a string; null or empty input and any
 * exception thrown while parsing count as invalid.
 */
package com.dianping.util;

import android.graphics.Color;

/**
 * 颜色值处理的工具类
 */
public class ColorUtils {

    static {
        com.meituan.android.paladin.b.a("d16962a3571559b24bc6543ddc28cc3c");
    }

    /**
     * 判断一个颜色字符串是否能够被解读为有效的颜色值
     * （比如："#FF1234"、"#f1f1f1"都是有效的颜色值）
     * @param colorStr 需要检查的颜色字符串
     * @return 如果这个颜色字符串有效则返回true
     */
    public static boolean isValidColor(String colorStr){
        if(android.text.TextUtils.isEmpty(colorStr))
            return false;
        try{
            // The parsed value is thrown away; only whether parsing throws matters.
            Color.parseColor(colorStr);
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
