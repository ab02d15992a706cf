package com.dianping.picassomodule.widget.scroll.pager;

/** Why a page became the shown one: the user turned it, it turned by itself, or the page's data set it. */
public enum PageSelectReason {
    USER_SCROLL,
    AUTO_PLAY,
    UPDATE_PROPS,
}
