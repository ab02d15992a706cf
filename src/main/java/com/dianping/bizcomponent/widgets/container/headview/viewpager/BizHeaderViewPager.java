/*
 * Shows a horizontal pager whose pages come from a BizHeaderPagerAdapter, with an optional extra
 * header page before the content and an optional footer page after it. StandPagerAdapter adds
 * those pages to the count and shifts positions. The outer methods translate between pager indexes
 * and content indexes. A page-change listener keeps the header and footer from becoming the
 * settled page: it pins the pager to the nearest content page, and when a drag far enough into
 * them is released it fires the wrapped adapter's header or footer event. setAdapter must run
 * before anything reads the wrapped adapter, since it stays null until then.
 */
package com.dianping.bizcomponent.widgets.container.headview.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.bizcomponent.widgets.container.headview.adapter.BizHeaderPagerAdapter;
import com.dianping.dppos.R;
import com.dianping.util.CameraLogTag;
import com.meituan.android.paladin.b;

public class BizHeaderViewPager extends LinearLayout {

    protected ViewPager viewPager;
    protected StandPagerAdapter standPagerAdapter;


    private static final int INVALID_POSITION = -1;

    /**
     * Pager index, header page included, captured when a drag begins and handed to onPageCurrent.
     */
    private int mViewPagerIndex = 0;

    static {
        b.a("b2c0e333ba7cc9971b6ef190116a2de7");
    }

    public BizHeaderViewPager(Context context) {
        this(context, null);
    }

    public BizHeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, b.a(R.layout.biz_widget_header_view_pager), this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        standPagerAdapter = new StandPagerAdapter();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Set to 1 once a drag into the header passes its threshold; cleared when the pager
            // goes idle.
            int fristPosition = INVALID_POSITION;
            // Holds the pinned last content index once a drag into the footer passes its
            // threshold; cleared on release or idle.
            int lastPosition = INVALID_POSITION;
            // Last content index reported through onPageSelected; starting at -1 makes the first
            // scroll event report the current page.
            int prePosition = INVALID_POSITION;
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Position 0 with a header means the header is partly on screen, so the pager is
                // pushed back to page 1. Example: if eventOffsetPosition returns 0.3, offsets
                // below 0.3 (header more than 70% visible) arm the header event.
                if (standPagerAdapter.headerAdapter.hasHeader() && i == 0) {
                    //从左往右 滑动第一个时候 跳转
                    viewPager.setCurrentItem(1);
                    if (v < standPagerAdapter.headerAdapter.eventOffsetPosition()) {
                        fristPosition = 1;
                    } else {
                        fristPosition = INVALID_POSITION;
                    }
                } else if (i == standPagerAdapter.getCount() - 2 &&
                        standPagerAdapter.headerAdapter.hasFooter()) {
                    //从右往左滑动到 最后一个时候 跳转
                    viewPager.setCurrentItem(i);
                    // Here i is the last content page and the footer is coming in from the right,
                    // so the pager is pinned to i. Example with 3 items plus header and footer
                    // (count 5): i is 3, and if getEventOffsetPosition returns 0.3, offsets above
                    // 0.7 store 3.
                    if (v > (1 - standPagerAdapter.headerAdapter.getEventOffsetPosition()) ) {
                        lastPosition = i;
                    } else {
                        lastPosition = INVALID_POSITION;
                    }
                }
                // Until some page has been reported, every scroll event reports the current item
                // so the wrapped adapter learns the starting page.
                if (prePosition == INVALID_POSITION) {
                    onPageSelected(viewPager.getCurrentItem());
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Header and footer pages are never reported. With a header, content pages are
                // shifted down by one. prePosition suppresses repeats from the repeated
                // setCurrentItem calls during scrolling.
                if (standPagerAdapter.headerAdapter.hasHeader() && i == 0) {
                    //头尾页不回调选中
                } else if (standPagerAdapter.headerAdapter.hasFooter() && i == standPagerAdapter.getCount() - 1) {

                } else if (standPagerAdapter.headerAdapter.hasHeader()){
                    if (prePosition != i - 1) {
                        prePosition = i - 1;
                        standPagerAdapter.headerAdapter.onPageSelected(prePosition);
                    }

                } else if (!standPagerAdapter.headerAdapter.hasHeader()) {
                    if (prePosition != i) {
                        prePosition = i;
                        standPagerAdapter.headerAdapter.onPageSelected(prePosition);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // State 2 is settling after release, and an armed threshold fires the header or
                // footer event. fristPosition stays set for the idle snap below. lastPosition is
                // cleared, so its idle snap runs only if settling scrolls arm it again.
                if (i == 2) {
                    //松手
                    if (fristPosition != INVALID_POSITION) {
                        standPagerAdapter.headerAdapter.onHeaderEvent(BizHeaderViewPager.this);
                    };
                    if (lastPosition != INVALID_POSITION) {
                        lastPosition = INVALID_POSITION;
                        standPagerAdapter.headerAdapter.onFooterEvent(BizHeaderViewPager.this);
                    };
                }
                // State 1 is the start of a drag; the raw pager index, not the content index, goes
                // to onPageCurrent.
                if (i == 1) {
                    //开始滑动
                    mViewPagerIndex = viewPager.getCurrentItem();
                    standPagerAdapter.headerAdapter.onPageCurrent(mViewPagerIndex);
                }
                // State 0 is idle; the pager is set back onto the content page saved when the
                // threshold was crossed.
                if (i == 0) {
                    //回滚到底
                    if (fristPosition != INVALID_POSITION) {
                        viewPager.setCurrentItem(1);
                        fristPosition = INVALID_POSITION;
                    }
                    if (lastPosition != INVALID_POSITION) {
                        viewPager.setCurrentItem(lastPosition);
                        lastPosition = INVALID_POSITION;
                    }
                }
            }
        });
        // Reverse drawing order is requested, and each page's transform is delegated to the
        // wrapped adapter.
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float v) {
                standPagerAdapter.getHeaderAdapter().transformPage(view, v);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes a content index. Example with a header: content page 0 becomes pager item 1.
     */
    public void setCurrentPage(int currentPage) {
        if (standPagerAdapter.getHeaderAdapter().hasHeader()) {
            viewPager.setCurrentItem(currentPage + 1);
        } else {
            viewPager.setCurrentItem(currentPage);
        }
    }

    /**
     * Inverse of setCurrentPage. With a header, pager item 1 reads as 0, and the header page
     * itself would read as -1.
     */
    public int getCurrentPage () {
        if (standPagerAdapter.getHeaderAdapter().hasHeader()) {
            return viewPager.getCurrentItem() - 1;
        } else {
            return viewPager.getCurrentItem();
        }
    }

    /**
     * The wrapped adapter is stored before the pager is attached, because getCount reads it. With
     * a header, the pager starts on item 1, the first content page.
     */
    public void setAdapter(BizHeaderPagerAdapter adapter) {
        standPagerAdapter.setHeaderAdapter(adapter);
        viewPager.setAdapter(standPagerAdapter);
        if (adapter.hasHeader()) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Only a true argument changes anything, and nothing here undoes it. Child clipping is turned
     * off so neighbouring pages show in the side margins; the sizes 10 and 20 pass through
     * CameraLogTag.dip2px.
     */
    public void setCradType(boolean isCradType) {
        if (!isCradType || null == viewPager) {
            return;
        }
        if (isCradType) {
            viewPager.setClipChildren(false);
            setClipChildren(false);
            viewPager.setPageMargin(CameraLogTag.dip2px(getContext(), 10.0F));
            // Side margins apply only when the pager's params are LinearLayout.LayoutParams, the
            // type LayoutParams names inside this subclass.
            if (viewPager.getLayoutParams() != null &&
                    viewPager.getLayoutParams() instanceof LayoutParams) {
                LayoutParams layoutParams = (LayoutParams) viewPager.getLayoutParams();
                layoutParams.setMargins(CameraLogTag.dip2px(getContext(), 20.0F), 0, CameraLogTag.dip2px(getContext(), 20.0F), 0);
                viewPager.setLayoutParams(layoutParams);
            }
        }
    }

    public void updateAdapter(BizHeaderPagerAdapter adapter) {
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page and re-reads the
        // count, header and footer included.
        standPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // Touch listeners go to the inner pager, which receives the page touches, rather than to
        // this layout.
        viewPager.setOnTouchListener(onTouchListener);
    }

    private class StandPagerAdapter extends PagerAdapter {

        private BizHeaderPagerAdapter headerAdapter;


        @Override
        public int getCount() {
            // Example: 3 content items with header and footer give 5 pages: 0 is the header, 1 to
            // 3 are content items 0 to 2, and 4 is the footer.
            int viewCount = headerAdapter.getCount();
            if (headerAdapter.hasHeader()) {
                viewCount++;
            }
            if (headerAdapter.hasFooter()) {
                viewCount++;
            }
            return viewCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by their own view, which is what instantiateItem returns.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View item = null;
            if (position == 0 && headerAdapter.hasHeader()) {
                //第一个是头
                item = headerAdapter.getHeaderView(container);
            } else if(position == getCount() - 1 && headerAdapter.hasFooter()) {
                //最后一个是尾
                item = headerAdapter.getFooterView(container);
            } else {
                if (headerAdapter.hasHeader()) {
                    item = headerAdapter.instantiateItemView(container, position - 1);
                } else {
                    item = headerAdapter.instantiateItemView(container, position);
                }
            }
            // The view is added to the container here and removed in destroyItem.
            container.addView(item, 0);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The wrapped adapter receives the raw pager position, not the header-shifted content
            // index.
            headerAdapter.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every existing page count as gone after
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        public BizHeaderPagerAdapter getHeaderAdapter() {
            return headerAdapter;
        }

        public void setHeaderAdapter(BizHeaderPagerAdapter headerAdapter) {
            this.headerAdapter = headerAdapter;
        }
    }

}
