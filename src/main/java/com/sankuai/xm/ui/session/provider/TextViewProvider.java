package com.sankuai.xm.ui.session.provider;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.chatkit.provider.MessageProvider;
import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * The chat kit's default bubble content for a message kind: a text view showing what
 * {@link #text} makes of the message (the bubble's content is the SDK's message). The bubble sits
 * on the right (style 4) for the signed-in user's messages, on the left (0) for the others'.
 */
abstract class TextViewProvider implements MessageProvider<Object> {

    /** What the bubble shows for the message. */
    protected abstract CharSequence text(IMMessage message);

    @Override
    public EmotionInfo getEmotionInfo(Object content, long uid) {
        if (!(content instanceof IMMessage)) {
            return null;
        }
        return new EmotionInfo(((IMMessage) content).getFromUid() == uid ? 4 : 0, 0);
    }

    @Override
    public View createView(Context context, ViewGroup parent, int style) {
        TextView view = new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    @Override
    public void bindView(View view, int position, Object content) {
        if (view instanceof TextView && content instanceof IMMessage) {
            ((TextView) view).setText(text((IMMessage) content));
        }
    }

    @Override
    public void refreshView(View view, int sendStatus, Object content) {
    }

    @Override
    public void onClick(View view, Object content) {
    }

    @Override
    public void onLongClick(View view, Object content) {
    }
}
