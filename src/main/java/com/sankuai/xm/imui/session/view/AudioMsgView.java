package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.xm.im.message.bean.VoiceMessage;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.presenter.MsgPresenter;
import com.sankuai.xm.imui.session.view.adapter.IMsgAdapter;

/**
 * A voice message: the voice mark of the chat list.
 */
public class AudioMsgView extends BaseCommonView<VoiceMessage, IMsgAdapter> {

    private MsgPresenter presenter;

    public AudioMsgView(Context context) {
        super(context);
    }

    public void setPresenter(MsgPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getContentLayoutResourceId() {
        return 0;
    }

    @Override
    protected void initViews(View containerView, MessageItem<VoiceMessage> itemHolder) {
        TextView text = new TextView(context);
        text.setText(R.string.xm_sdk_msg_voice);
        ((ViewGroup) containerView).addView(text);
    }
}
