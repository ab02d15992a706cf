package com.meituan.android.paybase.widgets.tabView;

/** A tab of a TabRecycleView: shown as selected or not. */
public interface TabItem {
    void setTabSelected(boolean isSelected);
}
