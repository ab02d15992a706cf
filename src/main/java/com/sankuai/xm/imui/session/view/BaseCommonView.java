package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.IMsgAdapter;

/**
 * A message row: the content a subclass lays out (from its layout, or built by its adapter),
 * put at the end of the row for the signed-in user's own messages and at the start for others'.
 */
public abstract class BaseCommonView<M extends IMMessage, A extends IMsgAdapter> extends LinearLayout {

    protected final Context context;
    protected A adapter;
    protected MessageItem<M> itemHolder;
    private final FrameLayout contentContainer;

    public BaseCommonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        contentContainer = new FrameLayout(context);
        addView(contentContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The content's layout, or 0 when the adapter builds it. */
    protected abstract int getContentLayoutResourceId();

    protected abstract void initViews(View containerView, MessageItem<M> itemHolder);

    /** The adapter the view uses in place of the one it is given. */
    protected A decorateAdapter(A base) {
        return base;
    }

    /** Sets the view up for its first message, with the adapter the app gives (or null). */
    public void bindMessage(MessageItem<M> item, A msgAdapter) {
        adapter = decorateAdapter(msgAdapter);
        if (adapter != null) {
            adapter.init(context);
        }
        int layout = getContentLayoutResourceId();
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, contentContainer, true);
        }
        initViews(contentContainer, item);
        setMessage(item);
    }

    public void setMessage(MessageItem<M> item) {
        bindData(item);
    }

    public void bindData(MessageItem<M> itemHolder) {
        this.itemHolder = itemHolder;
        boolean self = itemHolder.getMessage().getFromUid() == IMUIClient.getInstance().getCurrentUid();
        setGravity(self ? Gravity.END : Gravity.START);
    }

    public MessageItem<M> getMessage() {
        return itemHolder;
    }
}
