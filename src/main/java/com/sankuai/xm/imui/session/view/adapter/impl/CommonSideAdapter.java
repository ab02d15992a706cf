/*
 * Supplies the default side-area layouts for message items. The inner side and bottom area each
 * return a fixed layout resource passed through b.a, and both ignore the context and item.
 * Subclasses override a method to vary the layout per message.
 */
package com.sankuai.xm.imui.session.view.adapter.impl;

import android.content.Context;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.ICommonSideAdapter;

public class CommonSideAdapter extends BaseMsgAdapter implements ICommonSideAdapter{

    static {
        b.a("849cd202f8afa4dde24a345a8529294d");
    }

    /**
     * 消息气泡区域边侧的默认布局
     */
    @Override
    public int getInnerSideLayout(Context context, MessageItem item) {
        return b.a(R.layout.xm_sdk_msg_side_inner_default);
    }

    /**
     * 消息底部区域的默认布局
     */
    @Override
    public int getBottomSideLayout(Context context, MessageItem item) {
        return b.a(R.layout.xm_sdk_msg_side_bottom_default);
    }
}
