/*
 * One tab cell: a TextView with its icon above the text, plus a badge group. Both children are
 * looked up in onFinishInflate, so the setters work only on an inflated instance.
 */
package com.dianping.ktv.booking.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.ktv.base.view.KTVBadgeViewGroup;
import com.meituan.android.paladin.b;

public class KTVBadgeTabItemView extends FrameLayout {

    private int mImageMaxSize;

    private TextView mContentView;

    private KTVBadgeViewGroup mBadgeView;

    static {
        b.a("96c7fe5b2fdd552c77851065d8819244");
    }

    public KTVBadgeTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once and used as both the width and height of every icon.
        mImageMaxSize = (int) getResources().getDimension(R.dimen.ktv_bottom_tab_img_size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = (TextView) findViewById(R.id.ktv_badge_tab_item_view_content);
        mBadgeView = (KTVBadgeViewGroup) findViewById(R.id.ktv_badge_tab_item_view_badge);
    }

    /**
     * 设置需要显示的内容
     */
    public void setText(String text) {
        mContentView.setText(text);
    }

    /**
     * 设置需要显示的图标
     */
    public void setDrawable(Drawable drawable) {
        // A null drawable leaves the current icon in place rather than clearing it.
        if (drawable == null) {
            return;
        }
        // setCompoundDrawables uses the drawable's bounds as they are, so a square bounds box is
        // set first. The icon goes in the top position.
        drawable.setBounds(0, 0, mImageMaxSize, mImageMaxSize);
        mContentView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 展示需要显示的标记
     */
    public void showBadge(String text) {
        mBadgeView.showIcon(text);
    }

    /**
     * 将需要显示的标记做隐藏
     */
    public void hideBadge() {
        mBadgeView.hideIcon();
    }
}
