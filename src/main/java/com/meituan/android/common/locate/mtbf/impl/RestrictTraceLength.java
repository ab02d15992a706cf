/*
 * A chain node that truncates the trace builder in place to its first mTraceMaxLength characters
 * and leaves shorter content alone.
 */
package com.meituan.android.common.locate.mtbf.impl;

import com.meituan.android.common.locate.mtbf.spec.BasePaddingNode;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.b;

/**
 * 限制trace长度。
 */
public class RestrictTraceLength extends BasePaddingNode<StringBuilder> {

    private int mTraceMaxLength;

    static {
        b.a("97264b4e2da3ced54d1cbbaad327e7d3");
    }

    public RestrictTraceLength(int length) {
        mTraceMaxLength = length;
    }

    @Override
    public void proceed(StringBuilder content) {
        if (content == null) {
            return;
        }
        try {
            int length = content.length();
            if (length <= mTraceMaxLength) {
                return;
            }
            // Example: a length of 1200 with a limit of 1000 deletes indexes 1000 to 1199 and
            // keeps 1000 characters. A negative limit makes delete throw, and the exception is
            // logged.
            content.delete(mTraceMaxLength, length);
        } catch (Throwable t) {
            LogUtils.log(t);
        }
    }

}
