package com.sankuai.xm.imui.common.panel;

import android.content.Context;
import android.widget.FrameLayout;

import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.processors.EmojiProcessor;
import com.sankuai.xm.imui.common.processors.ProcessorFactory;

/**
 * The session screen's send panel: holds the input bar its adapter makes, and the emoji processor
 * that turns the emoji written in it into pictures (the message list shows the same emoji).
 */
public class SendPanel extends FrameLayout {

    private EmojiProcessor emotionProcessor;

    public SendPanel(Context context, ISendPanelAdapter adapter) {
        super(context);
        addView(adapter.createView(context, this));
    }

    public EmojiProcessor getEmotionProcessor() {
        if (emotionProcessor == null) {
            emotionProcessor = ProcessorFactory.getInstance().createEmojiProcessor(getContext());
        }
        return emotionProcessor;
    }
}
