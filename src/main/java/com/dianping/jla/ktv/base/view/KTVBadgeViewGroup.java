/*
 * Lays a badge TextView over the corner of one content child. The constructor reads the badge's
 * text, colour, size, background, gravity, offsets and visibility from styled attributes and adds
 * the badge as the first child. onMeasure picks the content child and sizes the group to it.
 * onLayout pins the content at the origin and centres the badge on the top-left or top-right
 * corner, plus the offsets. Custom drawing order puts the badge on top.
 */
package com.dianping.jla.ktv.base.view;

import android.content.Context;
import android.content.res.TypedArray;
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
 * 可以设置叠加子view的ViewGroup，支持任意两个子view。
 * 如果有更多子view，需要自定义onMeasure()和onLayout()方法进行测量和布局。
 */
public class KTVBadgeViewGroup extends ViewGroup {
    
    /**
     * These are the only two values setIconGravity accepts; any other integer is ignored.
     */
    public static final int ICON_GRAVITY_LEFT = 0;
    public static final int ICON_GRAVITY_RIGHT = 1;

    private View mContentView;
    private TextView mIconView;
    /**
     * This holds ICON_GRAVITY_LEFT or ICON_GRAVITY_RIGHT; the attribute default is right.
     */
    private int mIconGravity;
    /**
     * These are pixel offsets added to the badge's computed position after gravity is applied;
     * they may be negative.
     */
    private int mIconOffsetX;
    private int mIconOffsetY;

    static {
        b.a("202810847bc0ba94089ee8d5b4d82982");
    }
    
    public KTVBadgeViewGroup(Context context) {
        this(context, null);
    }

    public KTVBadgeViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Attribute indices used below follow this array order: 0 background, 1 gravity, 2 offset
        // x, 3 offset y, 4 text, 5 text colour, 6 text size, 7 visible.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, 
                new int[] { R.attr.ktv_icon_background, 
                        R.attr.ktv_icon_gravity, 
                        R.attr.ktv_icon_offset_x, 
                        R.attr.ktv_icon_offset_y, 
                        R.attr.ktv_icon_text, 
                        R.attr.ktv_icon_text_color, 
                        R.attr.ktv_icon_text_size, 
                        R.attr.ktv_icon_visible
                }, 0, 0);
        mIconGravity = a.getInt(1, ICON_GRAVITY_RIGHT);
        mIconOffsetX = (int) a.getDimension(2, 0.f);
        mIconOffsetY = (int) a.getDimension(3, 0.f);
        mIconView = new TextView(context);
        mIconView.setText(a.getString(4));
        // Text size is in raw pixels from a dimension; when the attribute is unset it is 14 px,
        // not 14 sp.
        mIconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(6, 14.f));
        mIconView.setTextColor(a.getColor(5, 0xffffffff));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mIconView.setBackground(a.getDrawable(0));
        } else {
            mIconView.setBackgroundDrawable(a.getDrawable(0));
        }
        // The badge starts hidden unless ktv_icon_visible is explicitly true.
        if (!a.getBoolean(7, false)) {
            mIconView.setVisibility(GONE);
        }
        mIconView.setGravity(Gravity.CENTER);
        // The badge is added here, before any inflated children, so it is normally child 0 and the
        // content is child 1.
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        a.recycle();
        // Clipping of children is turned off and drawing order is routed through
        // getChildDrawingOrder, so the badge can overhang the content and draw above it.
        setClipChildren(false);
        setChildrenDrawingOrderEnabled(true);
    }

    public void showIcon() {
        mIconView.setVisibility(VISIBLE);
    }
    
    public void showIcon(String text) {
        mIconView.setText(text);
        mIconView.setVisibility(VISIBLE);
    }

    public void hideIcon() {
        mIconView.setVisibility(GONE);
    }

    public void setIconText(String text) {
        mIconView.setText(text);
    }
    
    /**
     * An out-of-range value or the current gravity returns early without requesting a new layout.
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

    /**
     * After insertion, every content child's params are forced to match parent (-1); the icon
     * keeps its own.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The params are changed after super.addView, and measureChild later reads them, so
        // content is measured as match-parent against the group's own spec.
        super.addView(child, index, params);
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams != null && child != mIconView) {
            layoutParams.width = -1;
            layoutParams.height = -1;
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With fewer than two children there is no content/badge pair, so the group measures to
        // 0×0 and onLayout skips work because mContentView is null.
        int childCount = getChildCount();
        if (childCount < 2) {
            mContentView = null;
            setMeasuredDimension(0, 0);
            return;
        }
        // The content is whichever of the first two children is not the badge; further children
        // are never measured or laid out.
        mContentView = getChildAt(0);
        if (mContentView == mIconView) {
            mContentView = getChildAt(1);
        }
        if (mContentView.getVisibility() == GONE) {
            setMeasuredDimension(0, 0);
            return;
        }
        measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
        // A badge that is not VISIBLE is not re-measured, so onLayout uses whatever measured size
        // it last had.
        if (mIconView.getVisibility() == VISIBLE) {
            measureChild(mIconView, widthMeasureSpec, heightMeasureSpec);
        }
        // Only the content's size counts, so an overhanging badge never enlarges the group.
        setMeasuredDimension(mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mContentView == null || mContentView.getVisibility() == GONE) {
            return;
        }
        int contentViewWidth = mContentView.getMeasuredWidth();
        int contentViewHeight = mContentView.getMeasuredHeight();
        mContentView.layout(0, 0, contentViewWidth, contentViewHeight);
        int iconWidth = mIconView.getMeasuredWidth();
        int iconHeight = mIconView.getMeasuredHeight();
        int iconLeft;
        int iconTop;
        // For example, with content 100×40 and a 20×16 badge, right gravity gives left = 100 − 10
        // = 90 and top = −8. The badge then spans 90–110 by −8–8, centred on the top-right corner
        // before the offsets are added.
        if (mIconGravity == ICON_GRAVITY_LEFT) {
            iconLeft = -iconWidth / 2;
            iconTop = -iconHeight / 2;
        } else {
            iconLeft = contentViewWidth - iconWidth / 2;
            iconTop = -iconHeight / 2;
        }
        iconLeft += mIconOffsetX;
        iconTop += mIconOffsetY;
        mIconView.layout(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View child = getChildAt(i);
        if (child == mIconView) {
            return 1;
        }
        return 0;
    }
}
