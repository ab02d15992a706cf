/*
 * Lays out one content child at its own size and floats a small TextView badge centered on the
 * content's top-left or top-right corner, shifted by configurable offsets. The badge is built and
 * added in the constructor from styled XML attributes, and it starts hidden unless
 * ktv_icon_visible is true. onMeasure picks the content child and sizes the group to it, onLayout
 * places both children, and getChildDrawingOrder draws the badge on top.
 */
package com.dianping.ktv.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

/**
 * 内容View角上的提示View
 * 默认隐藏
 */
public class KTVBadgeViewGroup extends ViewGroup {

    /**
     * Chosen in onMeasure and read by onLayout; null when the group has fewer than two children.
     */
    private View mContentView;
    private TextView mIconView;
    public static final int ICON_GRAVITY_LEFT = 0;
    public static final int ICON_GRAVITY_RIGHT = 1;

    private int mIconGravity;
    private int mIconOffsetX;
    private int mIconOffsetY;

    static {
        b.a("3a40daf2caccccd2a6b743e7def5223c");
    }

    public KTVBadgeViewGroup(Context context) {
        this(context, null);
    }

    public KTVBadgeViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        // The getX(n) calls below read by position in this array, e.g. index 1 is
        // ktv_icon_gravity, so its order must not change.
        TypedArray array = theme.obtainStyledAttributes(attrs,
                new int[]{
                        R.attr.ktv_icon_background,
                        R.attr.ktv_icon_gravity,
                        R.attr.ktv_icon_offset_x,
                        R.attr.ktv_icon_offset_y,
                        R.attr.ktv_icon_text,
                        R.attr.ktv_icon_text_color,
                        R.attr.ktv_icon_text_size,
                        R.attr.ktv_icon_visible}, 0, 0);
        mIconGravity = array.getInt(1, ICON_GRAVITY_RIGHT);
        mIconOffsetX = (int) array.getDimension(2, 0);
        mIconOffsetY = (int) array.getDimension(3, 0);
        mIconView = new TextView(context);
        mIconView.setText(array.getString(4));
        // With no attribute the size is 14 pixels, not sp, because the unit is COMPLEX_UNIT_PX.
        mIconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimension(6, 14f));
        mIconView.setTextColor(array.getColor(5, Color.WHITE));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mIconView.setBackground(array.getDrawable(0));
        } else {
            mIconView.setBackgroundDrawable(array.getDrawable(0));
        }
        if (!array.getBoolean(7, false)) {
            mIconView.setVisibility(View.GONE);
        }
        mIconView.setGravity(Gravity.CENTER);
        // mIconView is already assigned here, so the overridden addView keeps its WRAP_CONTENT
        // params.
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        array.recycle();
        setClipChildren(false);
        setChildrenDrawingOrderEnabled(true);
    }

    public void showIcon() {
        mIconView.setVisibility(View.VISIBLE);
    }

    public void showIcon(String text) {
        mIconView.setText(text);
        mIconView.setVisibility(View.VISIBLE);
    }

    public void hideIcon() {
        mIconView.setVisibility(View.GONE);
    }

    public void setIconText(String text) {
        mIconView.setText(text);
    }

    /**
     * Values other than the two constants are ignored, and an unchanged value skips the layout
     * request.
     */
    public void setIconGravity(int gravity) {
        if (gravity != ICON_GRAVITY_LEFT && gravity != ICON_GRAVITY_RIGHT) {
            return;
        }
        if (gravity == mIconGravity) {
            return;
        }
        mIconGravity = gravity;
        requestLayout();
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        // The params are rewritten after super.addView, so the content child is later measured as
        // MATCH_PARENT in both directions.
        LayoutParams lp = child.getLayoutParams();
        if (lp != null && child != mIconView) {
            // Every content child added here is made to fill the group.
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a content child beside the badge, the group takes no space and clears
        // mContentView so that onLayout returns early.
        if (getChildCount() < 2) {
            mContentView = null;
            setMeasuredDimension(0, 0);
            return;
        }
        mContentView = getChildAt(0);
        // The content is whichever of the first two children is not the badge; any further
        // children are never measured or laid out.
        if (mContentView == mIconView) {
            mContentView = getChildAt(1);
        }
        if (mContentView.getVisibility() == View.GONE) {
            setMeasuredDimension(0, 0);
            return;
        }
        measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
        if (mIconView.getVisibility() == View.VISIBLE) {
            measureChild(mIconView, widthMeasureSpec, heightMeasureSpec);
        }
        // The badge never enlarges the group, even where it reaches past the group's edges.
        setMeasuredDimension(mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mContentView == null || mContentView.getVisibility() == View.GONE) {
            return;
        }
        int contentWidth;
        int contentHeight;
        contentWidth = mContentView.getMeasuredWidth();
        contentHeight = mContentView.getMeasuredHeight();
        mContentView.layout(0, 0, contentWidth, contentHeight);

        int width = mIconView.getMeasuredWidth();
        int height = mIconView.getMeasuredHeight();
        int x, y;
        // Example: content 200 px wide with a 40×20 badge and right gravity gives x = 200 − 20 =
        // 180 and y = −10. The badge then spans 180–220 by −10–10, centered on the top-right
        // corner. Left gravity gives x = −20. The offsets are added afterwards.
        if (mIconGravity != ICON_GRAVITY_LEFT) {
            x = contentWidth - width / 2;
            y = -height / 2;
        } else {
            x = -width / 2;
            y = -height / 2;
        }
        x += mIconOffsetX;
        y += mIconOffsetY;
        mIconView.layout(x, y, x + width, y + height);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View childAt = getChildAt(i);
        if (childAt == mIconView) {
            return 1;
        } else {
            return 0;
        }
    }
}
