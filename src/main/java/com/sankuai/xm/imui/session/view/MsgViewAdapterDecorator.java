package com.sankuai.xm.imui.session.view;

import android.support.annotation.NonNull;

import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.CommonAdapter;

/**
 * The session screen's message view adapters as the list asks for them: the app's
 * ({@link IMsgViewAdapter} of its session fragment), or the defaults where it gives none.
 */
public class MsgViewAdapterDecorator implements IMsgViewAdapter {

    private final IMsgViewAdapter base;

    public MsgViewAdapterDecorator(IMsgViewAdapter base) {
        this.base = base;
    }

    @Override
    public IMsgAdapter getMsgAdapter(int viewType, BaseCommonView view) {
        return base != null ? base.getMsgAdapter(viewType, view) : null;
    }

    @NonNull
    @Override
    public ICommonAdapter getCommonAdapter() {
        ICommonAdapter common = base != null ? base.getCommonAdapter() : null;
        return common != null ? common : new CommonAdapter();
    }

    /** The app's adapter of a view type that it adds to the base kinds (general messages), or null. */
    public IExtraAdapter getExtraAdapter(int viewType) {
        IMsgAdapter adapter = getMsgAdapter(viewType, null);
        return adapter instanceof IExtraAdapter ? (IExtraAdapter) adapter : null;
    }
}
