package com.dianping.shield.dynamic.protocols;

import com.dianping.picassomodule.widget.tab.TabSelectReason;

/**
 * A module agent whose tabs can be selected from outside (the MRN module page's selectTab).
 */
public interface TabSelectable {
    void selectTab(int index, TabSelectReason reason);
}
