package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.util.DensityUtils;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitAudioInfo;

/**
 * @description: 语音消息
 */
public class ChatVoiceMsgView extends BaseChatMsgView<ChatVoiceMsgView.VoiceCustomizing> {
    public ImageView voiceIcon = null;
    public TextView durationView = null;
    public ImageView unreadIcon = null;
    public RelativeLayout contentLayout = null;

    public boolean playing = false;

    /**
     * Assumes message is set and its attachment is a ChatKitAudioInfo; otherwise the cast below
     * throws.
     */
    private void refreshContent() {
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.width = (int) getVoiceWidth();
        // Only the width field of the existing params is changed; the params object is not
        // replaced.
        durationView.setText(formatDuration(((ChatKitAudioInfo) message.attachment).duration));
    }

    public ChatVoiceMsgView(Context context) {
        this(context, null);
    }

    /**
     * Style is assigned before initViews so that the views built there see it; setStyle keeps the
     * same order.
     */
    public ChatVoiceMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initViews();
    }

    public ChatVoiceMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatVoiceMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        super.inflateFrame();
        contentView.setPadding(0, 0, 0, 0);
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.xmui_rl_chat_msg_voice_content);
        voiceIcon = (ImageView) contentView.findViewById(R.id.xmui_img_chat_msg_voice);
        durationView = (TextView) contentView.findViewById(R.id.xmui_tv_chat_voice_dur);
        unreadIcon = (ImageView) contentView.findViewById(R.id.xmui_iv_chat_voice_unread);

        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onMsgClick(ChatVoiceMsgView.this);
                }
            }
        });
        // A long press that a listener handled is consumed, so the normal click listener does not
        // also fire when the finger lifts.
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMsgLongClick(ChatVoiceMsgView.this);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Renders seconds as minutes and seconds, for example 45 -> "45''", 60 -> "1'" and 75 ->
     * "1'15''".
     */
    public String formatDuration(short duration) {
        int minute = duration / 60;
        if (minute <= 0) {
            return (int) duration + "''";
        }

        int seconds = duration % 60;
        if (seconds == 0) {
            return minute + "'";
        }

        return minute + "'" + seconds + "''";
    }

    @Override
    public void setSendStatus(int sendStatus) {
        if (message != null) {
            message.sendStatus = sendStatus;
            updateSendStatus();
        }
    }

    /**
     * Only style 0 shows the unread marker; it stays visible until sendStatus becomes 3.
     */
    @Override
    protected void updateSendStatus() {
        super.updateSendStatus();
        if (style == 0) {
            if (message.sendStatus != 3) {
                unreadIcon.setVisibility(VISIBLE);
            } else {
                unreadIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * 开始播放语音动画，左侧消息同时标记为已读
     */
    public void initSendFailedViews() {
        if (!playing) {
            if (style == 4) {
                voiceIcon.setImageResource(R.drawable.xmui_selector_chat_voice_anim_right);
            } else {
                voiceIcon.setImageResource(R.drawable.xmui_selector_chat_voice_anim_left);
                // For any style other than 4, starting playback also marks the message read by
                // setting sendStatus to 3, which keeps the unread icon hidden on later refreshes.
                unreadIcon.setVisibility(GONE);
                message.sendStatus = 3;
            }
            // The selector set above must resolve to an AnimationDrawable, or this cast throws.
            AnimationDrawable animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
            animationDrawable.start();

            // The running drawable is kept in the tag because stopPlayAnimation stops it from
            // there.
            voiceIcon.setTag(animationDrawable);
            playing = true;
        }
    }

    /**
     * Only acts after a start, so it never reads a missing tag. It resets the icon to its fixed
     * final frame.
     */
    public void stopPlayAnimation() {
        if (playing) {
            AnimationDrawable animationDrawable = (AnimationDrawable) voiceIcon.getTag();
            animationDrawable.stop();
            if (style == 4) {
                voiceIcon.setImageResource(R.drawable.xmui_chat_voice_playing_right_f3);
            } else {
                voiceIcon.setImageResource(R.drawable.xmui_chat_voice_playing_left_f3);
            }
            playing = false;
        }
    }

    /**
     * A calculator in the customizing config, when present, replaces this whole computation.
     */
    private double getVoiceWidth() {
        if (getCustomizingConfig() != null && getCustomizingConfig().getCalculator() != null) {
            return getCustomizingConfig().getCalculator().calculate(this);
        }

        if (message != null && message.attachment instanceof ChatKitAudioInfo) {
            short duration = ((ChatKitAudioInfo) message.attachment).duration;
            //录音时长≥10s且≤60s时，录音长度= Xs ×（菜单宽的 50%）/50s 。
            int defaultWidth;
            if (DensityUtils.getDensity(context) < 2.0f) {
                defaultWidth = DensityUtils.dpToPx(context, getResources().getDimensionPixelSize(R.dimen.xmui_voice_width_low_density));
            } else {
                defaultWidth = DensityUtils.dpToPx(context, getResources().getDimensionPixelSize(R.dimen.xmui_voice_width_high_density));
            }

            // The extra width grows linearly from 0 at 10 s to half the screen width at 60 s. For
            // example, 35 s on a 1080 px wide screen gives (25 / 50) * 540 = 270 px plus
            // defaultWidth.
            int maxDelta = (int) (getResources().getDisplayMetrics().widthPixels * 0.5f);
            //录音时长＜10s时，气泡的长度为默认长度
            if (duration < 10) {
                return defaultWidth;
            }
            //录音时长≥60s 时，气泡长度为默认长度加菜单宽的50%
            if (duration >= 60) {
                return maxDelta + defaultWidth;
            }
            return ((duration - 10) / 50.0) * maxDelta + defaultWidth;
        }

        // Messages without a voice attachment get the low-density default width.
        return DensityUtils.dpToPx(context, getResources().getDimensionPixelSize(R.dimen.xmui_voice_width_low_density));
    }

    /**
     * Customization for voice bubbles. Only the width calculator is read here.
     */
    public static class VoiceCustomizing extends BaseChatMsgView.CustomizingConfig {
        private VoiceWidthCalculator calculator;

        public VoiceWidthCalculator getCalculator() {
            return calculator;
        }

        public interface VoiceWidthCalculator {
            double calculate(ChatVoiceMsgView voiceMsgView);
        }
    }

    /**
     * Style 0 uses the left layout; every other style uses the right one.
     */
    @Override
    public int getContentLayoutResource() {
        if (style == 0) {
            return R.layout.xmui_chatmsg_voice_left;
        } else {
            return R.layout.xmui_chatmsg_voice_right;
        }
    }

    public void setMessage(ChatKitMessage msg) {
        if (msg != null) {
            this.message = msg;
            refreshContent();
        }
    }

    /**
     * Only styles 0 and 4 are accepted; any other value is ignored and nothing is rebuilt. The
     * child views are cleared and inflated again for the new style.
     */
    public void setStyle(int style) {
        if (style != 0 && style != 4) {
            return;
        }
        this.style = style;
        this.removeAllViewsInLayout();
        initViews();
    }
}
