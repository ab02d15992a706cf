package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.common.processors.ProcessorChain;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.common.view.message.IMsgSideView;
import com.sankuai.xm.imui.common.view.message.StatusMsgSideView;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A message row: the sender's avatar and the content a subclass lays out (from its layout, or
 * built by its adapter), put at the end of the row for the signed-in user's own messages and at
 * the start for others'. A tap on the avatar goes to the screen's common adapter, a tap on the
 * content to {@link #openLink}.
 * <p>
 * Each message is bound through setMessage, bindMessage, bindView and bindData in turn, so a
 * subclass overrides the step its kind needs; itemHolder, messageItem and mMessageInfo all hold
 * the message bound last.
 */
public abstract class BaseCommonView<M extends IMMessage, A extends IMsgAdapter> extends LinearLayout {

    protected final Context context;
    protected A adapter;
    protected ICommonAdapter commonAdapter;
    protected MessageItem<M> itemHolder;
    protected MessageItem<M> messageItem;
    protected MessageItem<M> mMessageInfo;
    /** The views shown beside the content (status, read state), refreshed with the message. */
    protected final List<IMsgSideView> mSideViews = new ArrayList<>();
    /** The space between the content and the views beside it. */
    protected int mSideMargin;
    private final FrameLayout contentContainer;
    private final ImageView avatar;
    private final LinearLayout row;
    /** Holds the sending / failed mark beside one's own messages. */
    private final RelativeLayout statusHolder;
    private final TextView timeStamp;
    private boolean showTimeStamp;
    private ProcessorChain markupParser;

    public BaseCommonView(Context context) {
        this(context, null);
    }

    public BaseCommonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCommonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        timeStamp = new TextView(context);
        timeStamp.setId(R.id.xm_sdk_msg_time);
        timeStamp.setVisibility(GONE);
        addView(timeStamp, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        avatar = new ImageView(context);
        avatar.setId(R.id.xm_sdk_msg_avatar);
        avatar.setImageResource(R.drawable.xm_sdk_default_portrait);
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonAdapter != null && itemHolder != null) {
                    commonAdapter.onAvatarClick(v, itemHolder);
                }
            }
        });
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        row.addView(avatar, new LayoutParams(size, size));
        contentContainer = new FrameLayout(context);
        contentContainer.setId(R.id.xm_sdk_msg_content);
        contentContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonAdapter != null && itemHolder != null && commonAdapter.onClick(v, itemHolder)) {
                    return;
                }
                onContentClick(v);
            }
        });
        contentContainer.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return commonAdapter != null && itemHolder != null && commonAdapter.onLongClick(v, itemHolder);
            }
        });
        row.addView(contentContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        statusHolder = new RelativeLayout(context);
        StatusMsgSideView status = new StatusMsgSideView(context);
        statusHolder.addView(status, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        mSideViews.add(status);
    }

    /** The content's layout, or 0 when the adapter builds it. */
    protected abstract int getContentLayoutResourceId();

    protected abstract void initViews(View containerView, MessageItem<M> itemHolder);

    /** The adapter the view uses in place of the one it is given. */
    protected A decorateAdapter(A base) {
        return base;
    }

    /** The adapter the view uses in place of the one it is given (the kinds that pair it with their default). */
    protected A wrapAdapter(A base) {
        return base;
    }

    /** A tap on the content: a kind that links somewhere opens it. */
    protected void onContentClick(View view) {
        onItemClick(view);
    }

    /** A tap on the content (the kinds that open their message, a file, override it). */
    protected void onItemClick(View view) {
        openLink(view);
    }

    /** The message's state changed (sending, failed, ...): the views beside it show it. */
    public void setStatus(int status) {
        if (messageItem == null) {
            return;
        }
        messageItem.getMessage().setMsgStatus(status);
        for (IMsgSideView sideView : mSideViews) {
            sideView.updateStatus(messageItem);
        }
    }

    /** The transfer progress of the message's file, 0 to 100. */
    public void updateProgress(int progress) {
        if (messageItem != null) {
            messageItem.setProgress(progress);
        }
    }

    protected void openLink(View view) {
    }

    /** The processors the text this view shows goes through (the emoji as pictures). */
    public void setMarkupParser(ProcessorChain markupParser) {
        this.markupParser = markupParser;
    }

    /** Whether the row shows its message's time above it. */
    public void setShowTimeStamp(boolean show) {
        showTimeStamp = show;
    }

    /**
     * Sets the view up for its first message, with the screen's common adapter and the adapter
     * the app gives for this kind (or null).
     */
    public void bindMessage(MessageItem<M> item, ICommonAdapter commonAdapter, A msgAdapter) {
        this.commonAdapter = commonAdapter;
        if (commonAdapter != null) {
            commonAdapter.init(context);
        }
        adapter = decorateAdapter(wrapAdapter(msgAdapter));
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
        bindMessage(item);
    }

    public void bindMessage(MessageItem<M> item) {
        bindView(item);
    }

    public void bindView(MessageItem<M> item) {
        bindData(item);
    }

    public void bindData(MessageItem<M> itemHolder) {
        this.itemHolder = itemHolder;
        this.messageItem = itemHolder;
        this.mMessageInfo = itemHolder;
        boolean self = itemHolder.getMessage().getFromUid() == IMUIClient.getInstance().getCurrentUid();
        setGravity(self ? Gravity.END : Gravity.START);
        // the avatar stands outside the content: after it for one's own messages, before it for others'
        row.removeView(avatar);
        row.addView(avatar, self ? row.getChildCount() : 0);
        // one's own message shows how its sending went before its content
        row.removeView(statusHolder);
        row.addView(statusHolder, self ? 0 : row.getChildCount(),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        statusHolder.setVisibility(self ? VISIBLE : GONE);
        for (IMsgSideView sideView : mSideViews) {
            sideView.bindMessage(itemHolder);
            sideView.updateStatus(itemHolder);
        }
        timeStamp.setVisibility(showTimeStamp ? VISIBLE : GONE);
        if (showTimeStamp) {
            timeStamp.setText(DateFormat.format("yyyy-MM-dd HH:mm", itemHolder.getMessage().getSts()));
        }
    }

    /** Lets the text view open the links its text holds. */
    protected void bindLinkTextView(LinkTextView textView, MessageItem<M> item) {
        textView.setLinksClickable(true);
    }

    protected void setLinkText(LinkTextView textView, CharSequence text) {
        textView.setLinkText(markupParser != null ? markupParser.process(text) : text);
    }

    public MessageItem<M> getMessage() {
        return itemHolder;
    }
}
