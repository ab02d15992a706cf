package com.sankuai.xm.imui.session.view.adapter.impl;

import com.sankuai.xm.imui.session.view.BaseCommonView;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;

/**
 * The session screen's default: every message view keeps its own adapter. An app's session
 * fragment returns a subclass from getMsgViewAdapter to put its own in.
 */
public class MsgViewAdapter implements IMsgViewAdapter {

    @Override
    public IMsgAdapter getMsgAdapter(int viewType, BaseCommonView view) {
        return null;
    }

    @Override
    public ICommonAdapter getCommonAdapter() {
        return new CommonAdapter();
    }
}
