/*
 * A chain node that edits the trace builder in place. The prefix goes on its own line ahead of the
 * content, and a null or empty builder is left untouched.
 */
package com.meituan.android.common.locate.mtbf.impl;

import android.text.TextUtils;

import com.meituan.android.common.locate.mtbf.spec.BasePaddingNode;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.b;

/**
 * 给非空的trace加上FMT前缀。
 */
public class FmtPaddingNode extends BasePaddingNode<StringBuilder>{
    static {
        b.a("938567745a07d76586d3b58d058285bc");
    }

    @Override
    public void proceed(StringBuilder item) {

        try {
            String ex = item == null ? null : item.toString();
            if(!TextUtils.isEmpty(ex)){
                item.insert(0,"FMT\n");
            }
        } catch (Throwable t) {
            LogUtils.log(t);
        }
    }
}
