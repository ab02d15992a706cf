/*
 * A pull-to-refresh header that shows a prompt text and a spinning icon, switching between them as
 * RefreshHeader callbacks report the pull state. While the user pulls, the icon stays hidden and
 * the text fades in with pull distance. Once refreshing starts, the icon is shown and the text is
 * made invisible rather than removed, so it still keeps its space in the layout.
 */
package com.meituan.android.paybase.widgets.powerfulrecyclerview.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.widgets.CommonSpinLoadingView;
import com.meituan.android.paybase.widgets.powerfulrecyclerview.callback.RefreshHeader;

public class DefaultHeader extends RelativeLayout implements RefreshHeader {

    private CommonSpinLoadingView loadingView;
    private TextView titleView;

    public DefaultHeader(Context context) {
        this(context, null);
    }

    public DefaultHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.paybase__pull_to_refresh_default_header, this);
        loadingView = (CommonSpinLoadingView) findViewById(R.id.refreshing_icon);
        titleView = (TextView) findViewById(R.id.text);
    }

    @Override
    public void showPullToRefresh() {
        loadingView.hide();
        titleView.setText(getContext().getString(R.string.paybase__pull_to_refresh));
    }

    @Override
    public void showReleaseToRefresh() {
        loadingView.hide();
        titleView.setText(getContext().getString(R.string.paybase__release_to_refresh));
    }

    @Override
    public void showRefreshing() {
        loadingView.show();
        // Only onPullProgress makes the title visible again, so it reappears on the next pull.
        titleView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPullStart(float ratioX, float ratioY) {
        loadingView.hide();
    }

    @Override
    public void onPullProgress(float ratioX, float ratioY) {
        titleView.setVisibility(View.VISIBLE);
        loadingView.hide();
        //透明度渐变
        float trans = ratioY * 10;
        trans = (trans > 1 ? 1 : trans);
        ViewCompat.setAlpha(titleView, trans);
    }
}
