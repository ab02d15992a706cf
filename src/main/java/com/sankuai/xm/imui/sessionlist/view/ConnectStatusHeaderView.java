package com.sankuai.xm.imui.sessionlist.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.im.connection.ConnectStatus;

public class ConnectStatusHeaderView extends LinearLayout {

    private TextView statusLabel;
    private ViewGroup errorBar;

    static {
        PaladinResources.record("91e0598c2f08d9c4980c4b878c1eff61");
    }

    public ConnectStatusHeaderView(Context context) {
        this(context, null);
    }

    public ConnectStatusHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectStatusHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, PaladinResources.getResId(R.layout.xm_sdk_network_status_layout), this);
        statusLabel = (TextView) findViewById(R.id.network_label);
        errorBar = (ViewGroup) findViewById(R.id.network_error_bar);
        errorBar.setVisibility(View.GONE);
    }

    public void setConnectStatus(ConnectStatus status) {
        int textRes = -1;
        switch (status) {
            case NONE_NET: {
                textRes = R.string.xm_sdk_network_not_available;
                break;
            }
            case DISCONNECTED: {
                textRes = R.string.xm_sdk_network_disconnect;
                break;
            }
            default:
                break;
        }
        if (textRes != -1) {
            statusLabel.setText(textRes);
            errorBar.setVisibility(View.VISIBLE);
        } else {
            errorBar.setVisibility(View.GONE);
        }
    }
}
