package com.dianping.parrot.kit.commons;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import com.dianping.parrot.kit.adapter.MessageAdapter;
import com.dianping.parrot.kit.commons.interfaces.IImageLoader;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A chat row: its side (sent or received), and what the message list hands it before each bind
 * (context, image loader, click listeners).
 */
public abstract class BaseMessageViewHolder<MESSAGE extends BaseMessage> extends ViewHolder<MESSAGE> {

    public int position;
    public Context context;
    public float density;
    public boolean isSelected;
    public IImageLoader imageLoader;
    public MediaPlayer mediaPlayer;
    public MessageAdapter.OnMsgClickListener<MESSAGE> msgClickListener;
    public MessageAdapter.OnMsgLongClickListener<MESSAGE> msgLongClickListener;
    public MessageAdapter.OnAvatarClickListener<MESSAGE> avatarClickListener;
    public MessageAdapter.OnMsgResendListener<MESSAGE> msgResendListener;
    protected boolean mIsSender;

    public BaseMessageViewHolder(View itemView, boolean isSender) {
        super(itemView);
        this.mIsSender = isSender;
    }

    /**
     * Reports that a message about a business item (deal, case, card...) was shown in the chat.
     */
    protected void processPv(MESSAGE message) {
        if (message == null || context == null || TextUtils.isEmpty(message.getBizId())) {
            return;
        }
        try {
            Map<String, Object> lab = new HashMap<>();
            lab.put("account_id", BellKit.getInstance().getAccountId());
            lab.put("biz_id", message.getBizId());
            lab.put("type", message.getType());
            Statistics.getChannel("cbg").writeModelView(AppUtil.generatePageInfoKey(context), "b_cbg_message_mv", lab, "c_klntexcw");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public IImageLoader getImageLoader() {
        return imageLoader;
    }
}
