/*
 * Renders an event message as one line of link-enabled text inside the common message frame from
 * BaseCommonView. initViews finds the text view in the given container and registers it through
 * bindLinkTextView. Each bindMessage call then writes the message text into it through
 * setLinkText, so initViews must have run first or the field is still null. wrapAdapter puts the
 * caller's adapter in front of a default EventMsgAdapter.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.IEventMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.EventMsgAdapter;

public class EventMsgView extends BaseCommonView<EventMessage, IEventMsgAdapter> {

    private LinkTextView eventTextView;

    static {
        // Runs once when the class is loaded, before any instance exists.
        PaladinResources.register("b59349a3221f65063a79734b8aeab26a");
    }

    /**
     * The one- and two-argument constructors chain down with null attributes and a default style
     * of 0.
     */
    public EventMsgView(Context context) {
        this(context, null);
    }

    public EventMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getContentLayoutResourceId() {
        return PaladinResources.getResourceId(R.layout.xm_sdk_chat_event_msg);
    }

    @Override
    protected void initViews(View containerView, MessageItem<EventMessage> extraMsgItem) {
        // The cast requires the view with this id to be a LinkTextView, or it throws
        // ClassCastException.
        eventTextView = (LinkTextView) containerView.findViewById(R.id.xm_sdk_tv_chat_event_text);

        bindLinkTextView(eventTextView, extraMsgItem);
    }

    @Override
    protected IEventMsgAdapter wrapAdapter(IEventMsgAdapter adapter) {
        // The caller's adapter is the outer one and a new default EventMsgAdapter the inner one,
        // which must be non-null; each call builds a fresh default.
        return new EventMsgAdapterDecorator(adapter, new EventMsgAdapter());
    }

    @Override
    public void bindMessage(MessageItem<EventMessage> messageItem) {
        // The text below is read from this.messageItem, not the parameter, so this super call has
        // to come first.
        super.bindMessage(messageItem);

        // 文本显示
        setLinkText(eventTextView, this.messageItem.getMessage().getText());
    }

    /**
     * Adds no members of its own; it exists only so the decorator's type satisfies
     * IEventMsgAdapter.
     */
    private final class EventMsgAdapterDecorator extends ExtraMsgAdapterDecorator<IEventMsgAdapter>
            implements IEventMsgAdapter {

        EventMsgAdapterDecorator(IEventMsgAdapter outerAdapter, @NonNull IEventMsgAdapter innerAdapter) {
            super(outerAdapter, innerAdapter);
        }
    }
}
