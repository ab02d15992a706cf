package com.sankuai.xm.imui.sessionlist.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.im.MainThreadResultCallback;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.common.processors.LinkProcessor;
import com.sankuai.xm.imui.common.processors.PaddingHolder;
import com.sankuai.xm.imui.common.processors.ProcessorChain;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.imui.session.entity.SessionViewEntry;
import com.sankuai.xm.integration.imageloader.ImageLoader2;
import com.sankuai.xm.integration.imageloader.shape.RoundCornerShape;

import java.util.Locale;

public class SessionItemView extends RelativeLayout {

    protected TextView nameView = null;

    protected TextView msgView = null;

    protected TextView timeView = null;

    protected ImageView sendFailedIcon = null;

    protected ProgressBar sendingProgress = null;

    protected TextView unreadCountView = null;

    protected View portraitView = null;

    protected ImageView notifyIcon = null;

    protected ImageView unreadIcon = null;

    protected ProcessorChain textProcessor = new ProcessorChain();

    private SessionViewEntry session;

    private MainThreadResultCallback<VCardInfo> vcardListener = new MainThreadResultCallback<VCardInfo>() {
        @Override
        public void deliverResult(VCardInfo vCardInfo) {
            if (vCardInfo != null && session != null && ActivityUtils.isActivityAlive((Activity)getContext())) {
                if(session.getSessionId().getChatId() != vCardInfo.id){
                    return;
                }
                session.setVcard(vCardInfo);
                bindHeader(session);
            }
        }
    };

    static {
        PaladinResources.record("339ef8e7817a376270999a4eb036b4fc");
    }

    public SessionItemView(Context context) {
        this(context, null);
    }

    public SessionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SessionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, PaladinResources.getResId(R.layout.xm_sdk_view_session_item), this);

        msgView = (TextView)findViewById(R.id.tv_session_item_msg);
        timeView = (TextView)findViewById(R.id.tv_session_item_time);
        nameView = (TextView)findViewById(R.id.tv_session_item_name);
        sendFailedIcon = (ImageView)findViewById(R.id.img_session_item_msg_send_failed);
        sendingProgress = (ProgressBar)findViewById(R.id.progress_bar_session_item_sending);
        portraitView = findViewById(R.id.img_session_item_portrait);
        unreadCountView = (TextView)findViewById(R.id.tv_message_num_notify);
        notifyIcon = (ImageView)findViewById(R.id.img_session_item_notify);
        unreadIcon = (ImageView)findViewById(R.id.img_session_item_unread_icon);
        LinkProcessor processor = new LinkProcessor();
        processor.setLinkColor(context.getResources().getColor(R.color.xm_sdk_text_color_dark_gray));
        processor.setUnderline(false);
        textProcessor.addProcessor(PaddingHolder.getInstance().createProcessor(context));
        textProcessor.addProcessor(processor);
    }

    public void bindSession(@NonNull SessionViewEntry entry) {
        session = entry;
        bindHeader(entry);
        bindDetails(entry);
        bindUnreadState(entry);
        SessionId sid = session.getSessionId();
        if (session.getVcard() == null) {
            IMUIClient.getInstance().queryVCard(sid.getChatId(), sid.getCategory(), sid.getChannel(), vcardListener);
        }
    }

    public SessionViewEntry getUISession() {
        return session;
    }

    protected void bindHeader(SessionViewEntry entry) {
        loadPortrait(entry);
        bindName(entry);
    }

    protected void loadPortrait(SessionViewEntry entry) {
        int resId = PaladinResources.getResId(R.drawable.xm_sdk_default_portrait);
        RoundCornerShape shape = new RoundCornerShape(getResources().getDimensionPixelOffset(R.dimen.xm_sdk_portrait_corner_radius));
        String url = (entry.getVcard() != null) ? entry.getVcard().avatarUrl : "";
        ImageLoader2.load(url)
                .loadMode(1)
                .shape(shape)
                .placeholder(resId)
                .error(resId)
                .into(portraitView);
    }

    protected void bindName(SessionViewEntry entry) {
        String name = null;
        if (entry.getVcard() != null) {
            name = entry.getVcard().name;
        }
        nameView.setText(name);
    }

    protected void bindMessage(SessionViewEntry entry) {
        int msgType = 0;
        if(entry.getMessage() != null) {
           msgType = entry.getMessage().getMsgType();
        }
        CharSequence text = entry.getDraft();
        // only these message types get link and emotion processing
        if (msgType == 1 || msgType == 12) {
            text = textProcessor.process(text);
        }
        msgView.setText(text);
    }

    protected void bindTime(SessionViewEntry entry) {
        Locale locale = com.sankuai.xm.base.util.locale.LocaleManager.getInstance(getContext()).getLocale();
        if (locale != null && locale.equals(com.sankuai.xm.base.util.locale.LocaleManager.FOLLOW_SYSTEM)) {
            locale = com.sankuai.xm.base.util.locale.LocaleUtils.getLocale(getContext().getResources().getConfiguration());
        }
        timeView.setText(ClipboardUtils.formatTime(getContext(), entry.getTime(), locale));
    }

    protected void bindUnreadState(SessionViewEntry entry) {
        boolean mute =  entry.getMute();
        if (!mute) {
            notifyIcon.setVisibility(GONE);
            if (entry.getUnreadCount() > 0) {
                unreadCountView.setVisibility(VISIBLE);
                String str = (entry.getUnreadCount() > 99) ? "99+" : String.valueOf(entry.getUnreadCount());
                unreadCountView.setText(str);
            } else {
                unreadCountView.setVisibility(GONE);
            }
            unreadIcon.setVisibility(GONE);
        } else {
            notifyIcon.setVisibility(VISIBLE);
            if (entry.getUnreadCount() > 0) {
                unreadIcon.setVisibility(VISIBLE);
            } else {
                unreadIcon.setVisibility(GONE);
            }
            unreadCountView.setVisibility(GONE);
        }
    }

    protected void bindDetails(SessionViewEntry entry) {
        bindSendStatus(entry);
        bindMessage(entry);
        bindTime(entry);
    }

    protected void bindSendStatus(SessionViewEntry entry) {
        int status = entry.getMessage() != null ? entry.getMessage().getMsgStatus() : 0;
        if (status == 4 || (status >= 900 && status <= 1000)) {
            // 发送失败
            sendFailedIcon.setVisibility(VISIBLE);
            sendingProgress.setVisibility(GONE);
        } else if (status == 3) {
            // 发送中
            sendFailedIcon.setVisibility(GONE);
            sendingProgress.setVisibility(VISIBLE);
        } else {
            sendFailedIcon.setVisibility(GONE);
            sendingProgress.setVisibility(GONE);
        }
    }

}
