/*
 * Hosts a message whose content is built entirely by the adapter: getContentLayoutResourceId
 * returns 0 and wrapAdapter hands back the adapter unchanged, with no default behind it. initViews
 * asks the adapter to create the content view and attaches it to the container if needed;
 * bindMessage then passes each item to the adapter's bindView on that same view. With no adapter,
 * nothing is shown.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.common.util.UiUtils;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.IGeneralMsgAdapter;

public class GeneralMsgView extends BaseCommonView<GeneralMessage, IGeneralMsgAdapter> {

    private View contentView;

    static {
        PaladinResources.register("6413741be128056e625a9fdbba161cbb");
    }

    public GeneralMsgView(Context context) {
        this(context, null);
    }

    public GeneralMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(View containerView, MessageItem<GeneralMessage> generalMsgItem) {
        // Without an adapter, contentView keeps its previous value, which is null on the first
        // build.
        if (adapter != null) {
            contentView = adapter.createView(context, generalMsgItem, (ViewGroup) containerView);
        }
        // The view is added only when it has no parent and is not already under the container,
        // since addView throws for a child that already has a parent.
        if (contentView != null && contentView.getParent() == null
                && !UiUtils.isDescendantOf(containerView, contentView)) {
            ((ViewGroup) containerView).addView(contentView);
        }
    }

    @Override
    public void bindMessage(MessageItem<GeneralMessage> generalMsgItem) {
        super.bindMessage(generalMsgItem);

        // adapter is not checked again here; a non-null contentView can only come from
        // adapter.createView, so an adapter was present when the views were built.
        if (contentView != null) {
            adapter.bindView(contentView, generalMsgItem);
        }
    }

    @Override
    protected int getContentLayoutResourceId() {
        // Returns 0 because no layout resource is used; the content comes from the adapter.
        return 0;
    }

    @Override
    protected IGeneralMsgAdapter wrapAdapter(IGeneralMsgAdapter adapter) {
        return adapter;
    }
}
