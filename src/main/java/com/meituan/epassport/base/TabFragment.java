package com.meituan.epassport.base;

/**
 * A tab's fragment that handles a tap on its tab while it is already shown.
 */
public interface TabFragment {

    void onTabReselected();
}
