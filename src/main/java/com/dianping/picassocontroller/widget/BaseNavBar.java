/*
 * Builds a navigation bar from an inflated layout that holds a back button, a title view, and left
 * and right item containers. Callers fill the title and the side items through the INavBar
 * methods, and each of those calls ends with requestLayout. Every onLayout pass then recomputes
 * the title's horizontal padding from the measured widths of the two sides. When there is room,
 * the title is centered with equal padding on both sides; otherwise it is padded by each side's
 * actual width, and it is hidden when the two sides alone overflow the bar. The back button
 * finishes the host Activity.
 */
package com.dianping.picassocontroller.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.module.NavigatorModule;
import com.meituan.android.paladin.b;

public class BaseNavBar extends FrameLayout implements INavBar {
    /**
     * Set once in initView from the inflated layout; later methods use them without null checks,
     * except backIcon.
     */
    private ViewGroup mLeftContainer;
    private ViewGroup mRightContainer;
    private NavigationItemView mTitleContainer;
    private TextView backIcon;

    static {
        b.a("81557c04bd049da8dfe39429514575c0");
    }

    public BaseNavBar(@NonNull Context context) {
        this(context, null);
    }

    public BaseNavBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseNavBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(b.a(R.layout.pcs_navigator), this);
        mTitleContainer = ((NavigationItemView) findViewById(R.id.title_container));
        mLeftContainer = (ViewGroup) findViewById(R.id.left_container);
        mRightContainer = (ViewGroup) findViewById(R.id.right_container);
        backIcon = (TextView)findViewById(R.id.tv_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Only an Activity context is finished; with any other context the click does
               // nothing.
               if(getContext() instanceof Activity){
                   ((Activity) getContext()).finish();
               }
            }
        });
    }

    /**
     * 隐藏返回按钮
     */
    public void hideBackIcon() {
        if (backIcon != null) {
            backIcon.setVisibility(GONE);
        }
    }

    /**
     * 设置返回icon
     */
    public void setBackIconDrawable(Drawable drawable) {
        if (backIcon != null && drawable != null) {
            backIcon.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    @Override
    public boolean isHidden() {
        // INVISIBLE also counts as hidden here, while setHidden(true) uses GONE.
        return getVisibility() != VISIBLE;
    }

    @Override
    public void setHidden(boolean hidden) {
        setVisibility(hidden ? GONE : VISIBLE);
    }
    /**
     * Worked example: maxSpace 300, left 40 and right 60 give allocatedSpace 60. A 150-wide title
     * fits, since 300 - 120 = 180 is at least 150, so it gets 60/60 padding and stays centered. A
     * 200-wide title does not fit that way, so it gets 40/60 padding instead.
     */
    private void updateTitleMargins() {
        try {
            int maxSpace = mRightContainer.getRight() - mLeftContainer.getLeft(); //最大可分配的空间长度
            int leftSpace = mLeftContainer.getWidth(); //左边实际占用的空间
            int rightSpace = mRightContainer.getWidth(); //右边实际占用的空间
            int allocatedSpace = Math.max(leftSpace, rightSpace);//单边分配的空间
            if (leftSpace + rightSpace > maxSpace) { //title会被遮蔽，则隐藏title
                mTitleContainer.setVisibility(GONE);
            } else {//title没有被遮蔽
                mTitleContainer.setVisibility(VISIBLE);
                StaticLayout ss = new StaticLayout(mTitleContainer.getText(), mTitleContainer.getTextPaint(), Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                float titleWidth = ss.getLineCount() > 0 ? ss.getLineWidth(0) : 0; //title的实际长度
                if (maxSpace - allocatedSpace * 2 >= titleWidth) {//拆分可用空间，可以满足两边拆分需求
                    mTitleContainer.setPadding(allocatedSpace, 0, allocatedSpace, 0);
                } else {//可用空间无法两边对称拆分，两边各按实际宽度分配
                    mTitleContainer.setPadding(leftSpace, 0, rightSpace, 0);
                }
            }
        } catch (Exception e) {
            // On any failure the error is only printed, and the title keeps its previous
            // visibility and padding.
            e.printStackTrace();
        }
    }

    @Override
    public void setTitle(NavigatorModule.NavItemArgument title, OnClickListener onNavItemClickListener) {
        mTitleContainer.bindModel(title);
        mTitleContainer.setOnClickListener(onNavItemClickListener);
        // Triggers onLayout, so the title padding is recomputed for the new text.
        requestLayout();
    }

    @Override
    public void setRightItems(NavigatorModule.NavItemArgument[] navItemArgument, OnClickListener onNavItemClickListener) {
        // Old items are cleared first, so a null or empty array leaves the side empty.
        mRightContainer.removeAllViews();
        if (navItemArgument == null || navItemArgument.length == 0) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object with an 8dp left margin is shared by every added item.
        layoutParams.leftMargin = PicassoUtils.dip2px(getContext(), 8.0F);
        // Items are added from the last array entry to the first, so they sit in reverse array
        // order in the container. The tag keeps each item's array index, because the same listener
        // is set on every item.
        for (int i = navItemArgument.length - 1; i >= 0; i--) {//从左至右分配
            NavigationItemView navigationItemView = new NavigationItemView(getContext());
            navigationItemView.setOnClickListener(onNavItemClickListener);
            navigationItemView.setTag(R.id.id_picasso_index, i);
            navigationItemView.bindModel(navItemArgument[i]);
            mRightContainer.addView(navigationItemView, layoutParams);
        }
        requestLayout();
    }

    @Override
    public void setLeftItems(NavigatorModule.NavItemArgument[] navItemArgument, OnClickListener onNavItemClickListener) {
        // Same steps as setRightItems, applied to the left container.
        mLeftContainer.removeAllViews();
        if (navItemArgument == null || navItemArgument.length == 0) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = PicassoUtils.dip2px(getContext(), 8.0F);
        for (int i = navItemArgument.length - 1; i >= 0; i--) {//从左至右分配
            NavigationItemView navigationItemView = new NavigationItemView(getContext());
            navigationItemView.setOnClickListener(onNavItemClickListener);
            navigationItemView.setTag(R.id.id_picasso_index, i);
            navigationItemView.bindModel(navItemArgument[i]);
            mLeftContainer.addView(navigationItemView, layoutParams);
        }
        requestLayout();
    }

    @Override
    public void setShadowColor(int color) {
        // The shadow view is looked up on each call rather than cached in a field.
        View shadowView = findViewById(R.id.iv_title_shadow);
        shadowView.setBackgroundColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super.onLayout so that the containers' positions and widths reflect the
        // current layout pass.
        updateTitleMargins();
    }
}
