package com.dianping.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.base.widget.BadgeView;
import com.dianping.base.widget.NetworkThumbView;
import com.dianping.chat.entity.ChatListItemEntity;
import com.dianping.chat_dppos.R;

public class ChatListItemLayout extends RelativeLayout {
    private NetworkThumbView avatar;
    private BadgeView tip;
    private TextView nickname;
    private TextView updateTime;
    private TextView latest;
    private TextView shopName;
    private View spliter;
    private ChatListItemEntity data;
    private String mbranchName;

    public ChatListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    /**
     * Also run from the constructor before children exist, so fields set there may be null until
     * onFinishInflate.
     */
    private void initViews() {
        this.avatar = (NetworkThumbView) findViewById(R.id.avatar);
        this.tip = (BadgeView) findViewById(R.id.tip);
        this.nickname = (TextView) findViewById(R.id.nickname);
        this.updateTime = (TextView) findViewById(R.id.update_time);
        this.latest = (TextView) findViewById(R.id.latest);
        this.shopName = (TextView) findViewById(R.id.shop_name);
        this.spliter = findViewById(R.id.spliter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.initViews();
    }

    /**
     * Zero hides the badge; counts of 100 or more are capped, so 150 shows "99+".
     */
    public void setTip(int num) {
        if (num == 0) {
            tip.setVisibility(GONE);
        } else {
            if (num >= 100) {
                tip.setText("99+");
            } else {
                tip.setText(num + "");
            }
            tip.setVisibility(VISIBLE);
        }
    }

    public void clearTip() {
        setTip(0);
    }

    public void enableSpliter(boolean enable) {
        if (enable) {
            spliter.setVisibility(VISIBLE);
        } else {
            spliter.setVisibility(GONE);
        }
    }

    public void setData(ChatListItemEntity object) {
        data = object;
        // Null or empty face URLs fall back to the default avatar.
        if (TextUtils.isEmpty(data.userFace)) {
            avatar.setImageResource(R.drawable.wedmer_icon_userdefault);
        } else {
            avatar.setImage(data.userFace);
        }
        nickname.setText(data.userName);
        updateTime.setText(data.lastMessageTimeStr);
        latest.setText(data.lastMessage);
        // A branch is appended in full-width parentheses, so shop "A" with branch "B" reads
        // "A（B）"; without a branch only the shop shows.
        if (data.branchName == null) {
            mbranchName = "";
        } else {
            mbranchName = "（" + data.branchName + "）";
        }
        shopName.setText(data.fromShop + mbranchName);
        // Zero or negative unread counts hide the badge.
        if (data.unReadNum > 0) {
            this.setTip(data.unReadNum);
        } else {
            this.clearTip();
        }
    }

    public Object getData() {
        return data;
    }
}
