/*
 * Holds the single result string of a WX binding; with only a getter, the field is filled from
 * outside this class.
 */
package com.meituan.epassport.libcore.modules.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.PaladinResources;

/**
 * 微信绑定结果
 */

@Keep
public class WXBindResult {
    private String result;

    static {
        PaladinResources.register("871d9205d301183857dc36d6c1d32728");
    }

    public String getResult() {
        return result;
    }
}
