/*
 * Wraps one MRNModuleView in a public field, whose height MrnInputViewData reads for sizing.
 */
package com.dianping.gcmrnmodule.objects;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleView;
import com.meituan.android.paladin.b;

public class MRNModuleViewInput {
    public MRNModuleView view;

    static {
        b.a("08b0bc9a686bd4fe680e224b426a7d56");
    }
}
