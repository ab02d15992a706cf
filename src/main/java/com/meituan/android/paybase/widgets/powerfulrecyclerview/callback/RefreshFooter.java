package com.meituan.android.paybase.widgets.powerfulrecyclerview.callback;

/** The footer of a list that loads more at its end: told when loading starts. */
public interface RefreshFooter {
    void startLoading();
}
