package com.dianping.picassomodule.widget.tab;

/** Why a tab became the selected one: the user tapped it, or the page's data set it. */
public enum TabSelectReason {
    USER_CLICK,
    UPDATE_PROPS,
}
