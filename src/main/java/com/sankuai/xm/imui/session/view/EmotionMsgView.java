/*
 * Shows a message's digest text, with its emoji turned into spans by an optional processor;
 * without a processor the digest shows as plain text.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.common.processors.EmojiProcessor;
import com.sankuai.xm.imui.common.util.ImMessageUtils;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.IMsgAdapter;

/**
 * An emotion message: its text with the emoji as the send panel's pictures.
 */
public class EmotionMsgView extends BaseCommonView<IMMessage, IMsgAdapter> {

    private TextView text;
    private EmojiProcessor emotionProcessor;

    public EmotionMsgView(Context context) {
        super(context);
    }

    public void setEmotionProcessor(EmojiProcessor emotionProcessor) {
        this.emotionProcessor = emotionProcessor;
    }

    @Override
    protected int getContentLayoutResourceId() {
        return 0;
    }

    @Override
    protected void initViews(View containerView, MessageItem<IMMessage> itemHolder) {
        // The first bindMessage with adapters creates this through initViews before it calls
        // setMessage, so it exists before any bindData on that path.
        text = new TextView(context);
        ((ViewGroup) containerView).addView(text);
    }

    @Override
    public void bindData(MessageItem<IMMessage> itemHolder) {
        // The base bind runs first, so the row's side, avatar and status match this message before
        // the text changes.
        super.bindData(itemHolder);
        CharSequence digest = ImMessageUtils.getMessageDigest(itemHolder.getMessage(), context);
        text.setText(emotionProcessor != null ? emotionProcessor.applySpans(digest) : digest);
    }
}
