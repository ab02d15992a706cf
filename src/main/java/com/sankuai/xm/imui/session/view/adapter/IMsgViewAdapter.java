package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.imui.session.view.BaseCommonView;

/**
 * What a session screen asks for each message view it makes: the adapter of that view type, or
 * null for the view's own default.
 */
public interface IMsgViewAdapter {

    IMsgAdapter getMsgAdapter(int viewType, BaseCommonView view);

    /** The adapter every message view shares (its avatar's taps). */
    ICommonAdapter getCommonAdapter();
}
