/*
 * A footer view for a pull-to-refresh list: it inflates a layout holding a spinning loading icon
 * and starts that icon spinning when the RefreshFooter callback asks it to load.
 */
package com.meituan.android.paybase.widgets.powerfulrecyclerview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.widgets.CommonSpinLoadingView;
import com.meituan.android.paybase.widgets.powerfulrecyclerview.callback.RefreshFooter;

public class DefaultFooter extends FrameLayout implements RefreshFooter {

    private CommonSpinLoadingView loadingView;

    public DefaultFooter(Context context) {
        this(context, null);
    }

    public DefaultFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.paybase__pull_to_refresh_default_footer, this);
        // The cast requires the layout's refreshing_icon view to be a CommonSpinLoadingView, and
        // startLoading relies on this field being set here.
        loadingView = (CommonSpinLoadingView) findViewById(R.id.refreshing_icon);
    }

    @Override
    public void startLoading() {
        loadingView.startSpin();
    }
}
