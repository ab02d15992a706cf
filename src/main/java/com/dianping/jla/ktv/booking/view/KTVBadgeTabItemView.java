/*
 * A tab cell that shows a label with an icon above it and a badge overlay. It must be inflated
 * from a layout that holds the two child ids, because onFinishInflate binds them and every setter
 * uses them without checks.
 */
package com.dianping.jla.ktv.booking.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.jla.ktv.base.view.KTVBadgeViewGroup;
import com.meituan.android.paladin.b;

public class KTVBadgeTabItemView extends FrameLayout {
    private TextView mContentView;
    private KTVBadgeViewGroup mBadgeView;
    private int mImageMaxSize;

    public KTVBadgeTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here, this size becomes the square edge of every drawable passed to
        // setDrawable.
        mImageMaxSize = (int) getResources().getDimension(R.dimen.ktv_bottom_tab_img_size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = (TextView) findViewById(R.id.ktv_badge_tab_item_view_content);
        mBadgeView = (KTVBadgeViewGroup) findViewById(R.id.ktv_badge_tab_item_view_badge);
    }

    public void setText(String text) {
        mContentView.setText(text);
    }

    public void setDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // Compound drawables are drawn within bounds already set on them, so fixing both sides to
        // one size makes icons of any intrinsic size equally square.
        drawable.setBounds(0, 0, mImageMaxSize, mImageMaxSize);
        mContentView.setCompoundDrawables(null, drawable, null, null);
    }

    public void showBadge(String content) {
        mBadgeView.showIcon(content);
    }

    public void hideBadge() {
        mBadgeView.hideIcon();
    }

    static {
        b.a("c0821b569d8372566370e7313e9e1c64");
    }
}
