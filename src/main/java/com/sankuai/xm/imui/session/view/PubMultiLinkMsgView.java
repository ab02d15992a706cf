/*
 * A MultiLinkMsgView whose only change is the adapter: its layout and binding come from the
 * parent, and decorateAdapter wraps the base adapter with a new PubMultiLinkMsgAdapter.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.meituan.android.paladin.b;
import com.sankuai.xm.imui.session.view.adapter.IMultiLinkMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.IPubMultiLinkMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.PubMultiLinkMsgAdapter;

/**
 * 订阅号消息类型
 */
public class PubMultiLinkMsgView extends MultiLinkMsgView {
    static {
        b.a("98e148a49bdf44dac0a6899af41c6dca");
    }

    public PubMultiLinkMsgView(Context context) {
        this(context, null);
    }

    public PubMultiLinkMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PubMultiLinkMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected IPubMultiLinkMsgAdapter decorateAdapter(IMultiLinkMsgAdapter base) {
        // The return type narrows to IPubMultiLinkMsgAdapter, which Java allows as a covariant
        // return of the overridden method; each call creates a fresh extension.
        return new PubMultiLinkAdapterDecorator(base, new PubMultiLinkMsgAdapter());
    }

    /**
     * Inherits all behaviour from MultiLinkAdapterDecorator and only adds the
     * IPubMultiLinkMsgAdapter interface.
     */
    private final class PubMultiLinkAdapterDecorator extends MultiLinkAdapterDecorator
            implements IPubMultiLinkMsgAdapter {
        PubMultiLinkAdapterDecorator(IMultiLinkMsgAdapter base, @NonNull IPubMultiLinkMsgAdapter extension) {
            super(base, extension);
        }
    }
}
