/*
 * A text message view whose content is created and bound by its adapter instead of a layout
 * resource. initViews asks the adapter for the content view and attaches it to the container at
 * most once. bindData runs the base binding first and then has the adapter bind that view. The
 * decorator forwards createView and bindView to getDelegate(), so the delegate it returns does all
 * the work.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.paladin.b;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.common.util.UiUtils;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.ITextMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.TextMsgAdapter;

/**
 * 文本消息View
 */

public class TextMsgView extends BaseCommonView<TextMessage, ITextMsgAdapter> {

    /**
     * Only ever assigned from adapter.createView, so when it is non-null an adapter existed at
     * initViews; bindData calls adapter without a null check only in that case.
     */
    private View contentView;

    static {
        b.a("3ab464c28bb2868ca42d63615eb77224");
    }

    public TextMsgView(Context context) {
        this(context, null);
    }

    public TextMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getContentLayoutResourceId() {
        //利用BaseCommonView的基础功能，布局由adapter控制
        return 0;
    }

    @Override
    protected void initViews(View containerView, MessageItem<TextMessage> itemHolder) {
        // With no adapter, contentView is not reassigned and keeps any view from an earlier call.
        if (adapter != null) {
            // addView throws when the child already has a parent, which is why the check below
            // requires the view to have no parent as well as not already be inside containerView.
            contentView = adapter.createView(context, itemHolder, (ViewGroup) containerView);
        }
        //保证只添加一次view
        if (contentView != null && contentView.getParent() == null && !UiUtils.isDescendantOf(containerView, contentView)) {
            ((ViewGroup) containerView).addView(contentView);
        }
    }

    @Override
    protected ITextMsgAdapter decorateAdapter(ITextMsgAdapter base) {
        // Each call wraps the base adapter with a new TextMsgAdapter as the extension.
        return new TextMsgAdapterDecorator(base, new TextMsgAdapter());
    }

    private final class TextMsgAdapterDecorator extends ExtraMsgAdapterDecorator<ITextMsgAdapter>
            implements ITextMsgAdapter {

        TextMsgAdapterDecorator(ITextMsgAdapter base, @NonNull ITextMsgAdapter extension) {
            super(base, extension);
        }

        @NonNull
        @Override
        public View createView(Context context, MessageItem<TextMessage> itemHolder, ViewGroup containerView) {
            return getDelegate().createView(context, itemHolder, containerView);

        }

        @Override
        public void bindView(View containerView, MessageItem<TextMessage> itemHolder) {
            getDelegate().bindView(containerView, itemHolder);
        }
    }

    @Override
    public void bindData(final MessageItem<TextMessage> itemHolder) {
        super.bindData(itemHolder);
        if (contentView != null) {
            adapter.bindView(contentView, itemHolder);
        }
    }

}
