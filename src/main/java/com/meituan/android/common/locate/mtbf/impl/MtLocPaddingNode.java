/*
 * A chain node that edits the trace builder in place. The keyword match is case-insensitive, so
 * "Hardware" or "HARDWARE" also triggers the prefix, which is added as its own first line.
 */
package com.meituan.android.common.locate.mtbf.impl;

import android.text.TextUtils;

import com.meituan.android.common.locate.mtbf.spec.BasePaddingNode;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.b;

/**
 * 给包含hardware字样的trace加上Abort前缀。
 */
public class MtLocPaddingNode extends BasePaddingNode<StringBuilder> {

    static {
        b.a("92d60b9f86bec0570c0d3e74c811656a");
    }

    @Override public void proceed(StringBuilder item) {
        try {
            String ex = item == null ? null : item.toString();
            if(!TextUtils.isEmpty(ex) && ex.toLowerCase().contains("hardware")){
                item.insert(0, "Abort\n");
            }
        } catch (Throwable t) {
            LogUtils.log(t);
        }
    }
}
