package com.dianping.bizcomponent.widgets.container.headview.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 业务实现的pagerAdapter
 */
public abstract class BizHeaderPagerAdapter {

    /**
     * 返回pagerView的数量
     * @return
     */
    public abstract int getCount();

    /**
     * 是否有头部view
     * @return
     */
    public abstract boolean hasHeader();

    /**
     * 是否有底部view
     * @return
     */
    public abstract boolean hasFooter();

    /**
     * 实例化头部view
     * @param container
     * @return
     */
    public abstract View getHeaderView(ViewGroup container);

    /**
     * 获取底部view
     * @param container
     * @return
     */
    public abstract View getFooterView(ViewGroup container);

    /**
     * 添加上下滑item的方法
     * @param container
     * @param position
     * @return
     */
    public abstract View instantiateItemView(ViewGroup container, int position);

    /**
     * 设置page被删除的回调
     * 可以回收资源
     * @param container
     * @param position
     * @param object
     */
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    /**
     * 设置Page被选中的回调
     * @param position
     */
    public abstract void onPageSelected(int position);

    /**
     * 当页面被完全滑动出去的状态
     * @param position
     */
    public void onPageCurrent(int position) {

    }

    /**
     * 下拉头部滑动到磁铁位置
     * @param viewPager
     */
    public abstract void onHeaderEvent(ViewGroup viewPager);

    /**
     * 底部向上拉磁铁
     * @param viewPager
     */
    public abstract void onFooterEvent(ViewGroup viewPager);

    /**
     * 上下滑时，下面ViewPager需要具有的动画效果
     * 和ViewPager具有相同的动画效果
     * @param view
     * @param v
     */
    public abstract void transformPage(View view, float v);

    /**
     * 触发滚动事件的offset值
     * @return
     */
    public abstract float eventOffsetPosition();

    /**
     * 返回实际使用的OffSetEvent的临界值
     * @return
     */
    public float getEventOffsetPosition() {
        /**
         * 默认情况下为0.75
         */
        if (eventOffsetPosition() < 1.0f && eventOffsetPosition() > 0) {
            // Only a value strictly inside (0, 1) is used. eventOffsetPosition() is called up to
            // three times here, so it should return the same value on each call.
            return eventOffsetPosition();
        }
        // This is the fallback for 0, values of 1 and above, negatives and NaN, because every
        // comparison with NaN is false.
        return 0.75f;
    }

    /**
     * 返回footer是否使用卡片化风格
     * @return
     */
    public abstract boolean isCardType();
}
