/*
 * Shows a voice message as a fixed text label. A tap on the content, unless the screen's common
 * adapter takes it, asks the presenter to play the message and marks the tapped view selected
 * until playback completes or fails.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.xm.base.voicemail.VoiceMailPlayerListener;
import com.sankuai.xm.im.message.bean.VoiceMessage;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.presenter.MsgPresenter;
import com.sankuai.xm.imui.session.view.adapter.IMsgAdapter;

/**
 * A voice message: the voice mark of the chat list; a tap plays it through the screen's presenter,
 * the content marked (selected) while it plays.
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
        // 0 means nothing is inflated; initViews builds the content instead.
        return 0;
    }

    @Override
    protected void initViews(View containerView, MessageItem<VoiceMessage> itemHolder) {
        TextView text = new TextView(context);
        text.setText(R.string.xm_sdk_msg_voice);
        ((ViewGroup) containerView).addView(text);
    }

    @Override
    protected void onItemClick(final View view) {
        // With no presenter set, or before any message is bound, a tap neither plays the message
        // nor marks the view.
        if (presenter == null || messageItem == null) {
            return;
        }
        view.setSelected(true);
        presenter.playVoice(messageItem.getMessage(), new VoiceMailPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopped(view);
            }

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // The mark is cleared on failure too, so a failed play does not leave the view
                // selected.
                stopped(view);
                return true;
            }
        });
    }

    /**
     * Posts to the main looper so the selected state is always changed on the UI thread, whichever
     * thread the listener is called on.
     */
    private static void stopped(final View view) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view.setSelected(false);
            }
        });
    }
}
