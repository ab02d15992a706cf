/*
 * Default header and footer for the paging container: builds both from layouts, keeps their arrow
 * and text views in one shared holder, and on each transformPage call turns the arrows by the
 * scroll offset and applies the subclass's text and colour. Subclasses supply the text, colours,
 * footer offset and card style by overriding hooks that return empty defaults. getHeaderView or
 * getFooterView must run before transformPage does anything.
 */
package com.dianping.bizcomponent.widgets.container.headview.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.bizcomponent.widgets.container.headview.BizRotateImageView;
import com.dianping.bizcomponent.widgets.container.roundgroup.BizRoundedCornerLinearLayout;
import com.dianping.dppos.R;
import com.dianping.util.CameraLogTag;
import com.meituan.android.paladin.b;

/**
 * 默认的下拉逻辑adapter
 */
public abstract class BizDefaultHeaderPagerAdapter extends BizHeaderPagerAdapter {

    /**
     * Shared by header and footer; each get*View call replaces that side's references with the
     * newest views.
     */
    private ViewHolder mViewHolder = null;

    @Override
    public void transformPage(View view, float offset) {
        if (mViewHolder == null) {
            return;
        }
        if (mViewHolder.headerRotateImg != null) {
            // The arrow holds at 540 until |offset| reaches 0.75, then rises to 720 at |offset| 1.
            // For example, offset 0.5 gives 360, clamped to 540 (drawn as 180°), and 0.9 gives 648
            // (drawn as 288°).
            int angle = Math.abs((int) (offset * 720));
            if (angle < 540) {
                angle = 540;
            }
            mViewHolder.headerRotateImg.setAngle(angle);
        }
        if (mViewHolder.footerRotateImg != null) {
            int angle = Math.abs((int) (offset * 720));
            if (angle < 540) {
                angle = 540;
            }
            mViewHolder.footerRotateImg.setAngle(angle);
        }
        // Text is applied only when non-empty, so the default empty text leaves the layout's text
        // alone.
        if (mViewHolder.headerTv != null && !TextUtils.isEmpty(getHeaderText())) {
            if (!TextUtils.isEmpty(getHeaderTvColor())) {
                // A colour string Color.parseColor rejects is only logged, and the text is still
                // set in the previous colour.
                try {
                    mViewHolder.headerTv.setTextColor(Color.parseColor(getHeaderTvColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mViewHolder.headerTv.setText(getHeaderText());
        }
        if (mViewHolder.footerTv != null && !TextUtils.isEmpty(getFooterText())) {
            if (!TextUtils.isEmpty(getFooterTvColor())) {
                try {
                    mViewHolder.footerTv.setTextColor(Color.parseColor(getFooterTvColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mViewHolder.footerTv.setText(getFooterText());
        }
    }

    @Override
    public View getHeaderView(ViewGroup container) {
        // With a null root, the layout root's own layout attributes are not applied.
        View view = LayoutInflater.from(container.getContext()).inflate(b.a(R.layout.biz_widget_pager_header), null);
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
            setHeaderHolder(view);
        } else {
            setHeaderHolder(view);
        }
        return view;
    }

    private void setHeaderHolder(View view) {
        if (view == null) {
            return;
        }
        // Either lookup may return null if the id is absent; transformPage checks both.
        mViewHolder.headerRotateImg = view.findViewById(R.id.biz_pager_image_header_arrow);
        mViewHolder.headerTv = view.findViewById(R.id.biz_pager_header_text_content);
    }

    @Override
    public View getFooterView(ViewGroup container) {
        // The footer layout's root must be a BizRoundedCornerLinearLayout for this cast.
        BizRoundedCornerLinearLayout view = (BizRoundedCornerLinearLayout) LayoutInflater.from(container.getContext()).inflate(b.a(R.layout.biz_widget_pager_footer), null);
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
            setFooterHolder(view);
        } else {
            setFooterHolder(view);
        }
        // Sets all four paddings, so any left, top or right padding from the layout becomes 0.
        setPaddings(view, 0, 0, 0, getFooterViewOffset());
        return view;
    }

    private void setFooterHolder(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof BizRoundedCornerLinearLayout) {
            mViewHolder.footerLayout = (BizRoundedCornerLinearLayout) view;
            // Card style gives the footer a gray background, a radius computed by dip2px from 20,
            // and background clipping.
            if (isCardType()) {
                mViewHolder.footerLayout.setBackgroundResource(R.color.biz_gray_f0);
                mViewHolder.footerLayout.setRadius(CameraLogTag.dip2px(view.getContext(), 20.0F));
                mViewHolder.footerLayout.setClipBackground(true);
            }
        }
        mViewHolder.footerRotateImg = view.findViewById(R.id.biz_pager_image_footer_arrow);
        mViewHolder.footerTv = view.findViewById(R.id.pager_footer_text_content);
    }

    private void setPaddings(View view, int lef, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(lef, top, right, bottom);
        }
    }

    /**
     * 触发滚动事件的offset值，默认为0.75
     * @return
     */
    @Override
    public float eventOffsetPosition() {
        // getEventOffsetPosition in the base class uses this only when it lies strictly between 0
        // and 1, otherwise 0.75.
        return 0.75f;
    }

    /**
     * 返回footer是否使用卡片化风格
     * @return
     */
    @Override
    public boolean isCardType() {
        return false;
    }

    /**
     * 当footer包括刷新时，需要触发一次本地操作
     * @param viewPager
     */
    @Override
    public void onFooterEvent(ViewGroup viewPager) {
        // do nothing
    }

    /**
     * 当header包括刷新时，需要触发一次本地操作
     * @param viewPager
     */
    @Override
    public void onHeaderEvent(ViewGroup viewPager) {
        // do nothing
    }

    /**
     * page被选中的回调
     * @param position
     */
    @Override
    public void onPageSelected(int position) {

    }

    /**
     * 需要显示的Header的文字
     * @return
     */
    public String getHeaderText() {
        // Empty means transformPage leaves the header text unchanged.
        return "";
    }

    /**
     * 需要显示的Header的文字颜色
     * @return
     */
    public String getHeaderTvColor() {
        // Null means no colour is applied.
        return null;
    }

    /**
     * 需要显示的Footer的文字
     * @return
     */
    public String getFooterText() {
        return "";
    }

    /**
     * 需要显示的Footer的文字颜色
     * @return
     */
    public String getFooterTvColor() {
        return null;
    }

    /**
     * 返回footer图标距离viewPager bottom部分的offset值
     * @return
     */
    public int getFooterViewOffset() {
        // Applied as the footer's bottom padding in pixels.
        return 0;
    }

    private static class ViewHolder {
        protected BizRoundedCornerLinearLayout footerLayout;
        protected BizRotateImageView headerRotateImg;
        protected BizRotateImageView footerRotateImg;
        protected TextView headerTv;
        protected TextView footerTv;
    }
    /**
     * Both header and footer are always reported present, matching the views this class builds.
     */
    @Override
    public boolean hasHeader(){
        return true;
    }
    @Override
    public boolean hasFooter(){
        return true;
    }
}
