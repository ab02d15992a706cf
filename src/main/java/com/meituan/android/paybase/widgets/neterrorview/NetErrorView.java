/*
 * Shows a network-failure placeholder made of an icon, a hint text and a refresh button, all
 * inflated from one layout. The constructor inflates the layout, caches the three views and
 * registers this view as the button's click handler. Taps therefore reach onClick, which forwards
 * them to whatever RefreshListener was set last. The setters override the layout defaults only
 * when given non-empty text or a non-zero resource id.
 */
package com.meituan.android.paybase.widgets.neterrorview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.paybase.R;

/**
 * 网络异常展示页<br>
 * 显示内容：<br>
 * <ul>
 * <li>错误icon</li>
 * <li>错误文案</li>
 * <li>刷新按钮</li>
 * </ul>
 */
public class NetErrorView extends LinearLayout implements View.OnClickListener {

    private TextView hintView;
    private ImageView iconView;
    private Button refreshButton;

    /**
     * Null until setNetworkErrorRefresh is called, and clicks are ignored while it is null.
     */
    private RefreshListener refreshListener;

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * 构造方法
     */
    public NetErrorView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {

        // Inflating with this view as root attaches the layout's views as children of this
        // LinearLayout.
        View view = LayoutInflater.from( context ).inflate( R.layout.paybase__network_error, this );

        this.hintView = (TextView) view.findViewById(R.id.network_error_hint);
        this.iconView = (ImageView) view.findViewById(R.id.network_error_icon);
        this.refreshButton = (Button) view.findViewById(R.id.click_to_refresh);

        this.refreshButton.setOnClickListener(this);
    }

    @Override // OnClickListener
    public void onClick(View v) {
        // Only clicks from the refresh button are forwarded, and only when a listener is present.
        if (v.getId() == R.id.click_to_refresh && this.refreshListener != null) {
            this.refreshListener.onRefresh();
        }
    }

    // --------------------------------------------------
    // 配置方法
    // --------------------------------------------------

    /**
     * 提示语（例如：网络不给力哦）
     */
    public void setHintText(String text) {
        if (this.hintView != null && !TextUtils.isEmpty(text)) {
            this.hintView.setText(text);
        }
    }

    /**
     * 按钮文案（例如：点击重新加载）
     */
    public void setButtonText(String text) {
        if (this.refreshButton != null && !TextUtils.isEmpty(text)) {
            this.refreshButton.setText(text);
        }
    }

    /**
     * icon<br>
     *
     * @param resId 资源文件id，为0时不做处理
     */
    @SuppressWarnings("deprecation")
    public void setIcon(int resId) {
        if (this.iconView != null && resId != 0) {
            this.iconView.setImageDrawable( getResources().getDrawable( resId ) );
        }
    }

    /**
     * 添加点击刷新监听<br>
     *
     * @param listener RefreshListener
     */
    public void setNetworkErrorRefresh( RefreshListener listener ) {

        // Passing null detaches the listener, after which taps do nothing.
        this.refreshListener = listener;
    }
}
