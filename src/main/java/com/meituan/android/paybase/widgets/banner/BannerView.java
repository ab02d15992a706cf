/*
 * A banner that inflates a ViewPager with a RadioGroup of page indicators, applies margins read
 * from XML attributes to them, and advances pages on a timer. The constructor reads the four
 * margins before onFinishInflate inflates the layout, so initViews can apply them. Auto-scroll is
 * a Runnable that reposts itself on a Handler created when first needed. Gaining window focus
 * starts it, while losing focus or detaching removes it, and a drag on the pager pauses it until
 * the finger lifts. When a page is selected, the checked indicator and the listener are given the
 * matching item index.
 */
package com.meituan.android.paybase.widgets.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.meituan.android.paybase.R;
import com.sankuai.xm.chatkit.util.DensityUtils;

import java.util.List;

public class BannerView<T extends BannerView.BannerItem> extends RelativeLayout {

    //自动滚动间隔, 毫秒
    private long autoScrollInterval = 4000;
    /**
     * Auto-scroll runs only when this is at least 2, so a single page never moves.
     */
    private int pageCount;

    private ViewPager viewPager;
    private RadioGroup indicatorGroup;


    private Handler handler;
    private List<T> items;
    private BannerAdapter<T> adapter;
    private BannerListener<T> listener;

    private int marginTop = 0;
    private int marginBottom = 0;
    private int marginLeft = 0;
    private int marginRight = 0;

    /**
     * Advances one page per run and reposts itself, so scrolling goes on until stopAutoScroll
     * removes it; if pageCount falls below 2 it returns without reposting, which ends the loop.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (pageCount < 2) {
                return;
            }
            if (viewPager != null && viewPager.getAdapter() != null) {
                int itemCount = viewPager.getAdapter().getCount();
                int nextPosition = viewPager.getCurrentItem() + 1;
                //滚动到末页会切换到第一页
                nextPosition = (viewPager.getCurrentItem() == itemCount - 1) ? 0 : nextPosition;
                viewPager.setCurrentItem(nextPosition);
            }
            // handler is non-null here because only startAutoScroll posts this runnable from
            // outside, and it creates the handler first.
            handler.postDelayed(autoScrollRunnable, autoScrollInterval);
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Missing attributes default to 0 px, and the array is recycled once the four values are
        // copied.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.paybase__Banner);
        marginTop = a.getDimensionPixelSize(R.styleable.paybase__Banner_bannerMarginTop, 0);
        marginBottom = a.getDimensionPixelSize(R.styleable.paybase__Banner_bannerMarginBottom, 0);
        marginLeft = a.getDimensionPixelSize(R.styleable.paybase__Banner_bannerMarginLeft, 0);
        marginRight = a.getDimensionPixelSize(R.styleable.paybase__Banner_bannerMarginRight, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must be attached to this view before initViews, which looks up the pager and
        // indicator group by id.
        LayoutInflater.from(getContext()).inflate(R.layout.paybase__banner_view, this, true);
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager)findViewById(R.id.vp_banner_item_container);
        indicatorGroup = (RadioGroup)findViewById(R.id.rg_banner_indicator);

        if(viewPager.getLayoutParams() != null) {
            // The margins are written into the existing params object, so they take effect at the
            // next layout pass.
            LayoutParams layoutParams = (LayoutParams) viewPager.getLayoutParams();
            layoutParams.topMargin = marginTop;
            layoutParams.bottomMargin = marginBottom;
            layoutParams.leftMargin = marginLeft;
            layoutParams.rightMargin = marginRight;
        }

        if(indicatorGroup.getLayoutParams() != null) {
            LayoutParams layoutParams = (LayoutParams) indicatorGroup.getLayoutParams();
            // Places the indicators above the banner's bottom margin by an extra 6dp, converted to
            // pixels by DensityUtils.
            layoutParams.bottomMargin = marginBottom + DensityUtils.dip2px(getContext(), 6);
        }
    }

    private boolean hasViews() {
        // False until onFinishInflate has found both views, which keeps startAutoScroll from
        // running on a banner that is not inflated yet.
        return viewPager != null && indicatorGroup != null;
    }

    /**
     *  设置翻页监听：同步指示器并通知监听器；同时设置触摸监听以控制自动滚动
     */
     private void setViewPagerListener(final ViewPager viewPager) {
        // Clearing first leaves a single page listener attached, even when this is called more
        // than once.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps a pager position onto an item index, e.g. with 3 items position 4 becomes
                // 1, and that index picks both the indicator child and the entry in items.
                position %= adapter.getItemCount();
                indicatorGroup.check(indicatorGroup.getChildAt(position).getId());
                if (listener != null) {
                    listener.onItemSelected(items.get(position), position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        //对viewpager进行touch控制
        viewPager.setOnTouchListener(this::onPagerTouch);
    }

    /**
     * Returns false so the pager still gets and handles the touch; a drag pauses auto-scroll, and
     * lifting the finger restarts the timer from a full interval.
     */
    final boolean onPagerTouch(View v, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            stopAutoScroll();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            startAutoScroll();
        }
        return false;
    }

    private void startAutoScroll() {
        if (!hasViews() || pageCount < 2) {
            return;
        }
        // Removing any pending post first keeps at most one scroll callback queued when focus and
        // touch events call this repeatedly.
        stopAutoScroll();
        if (handler == null) {
            // A Handler built without a Looper argument uses the calling thread's Looper, here the
            // UI thread that delivers these view events.
            handler = new Handler();
        }
        handler.postDelayed(autoScrollRunnable, autoScrollInterval);
    }

    private void stopAutoScroll() {
        if (handler != null) {
            handler.removeCallbacks(autoScrollRunnable);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Auto-scroll runs only while the window has focus.
        if (hasWindowFocus) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending callback so the runnable stops reposting itself once the view has
        // left the window.
        stopAutoScroll();
    }

    /**
     * Each banner item supplies the URL of the image its page shows.
     */
    public interface BannerItem {
        String getImageUrl();
    }

    /**
     * Callbacks for the banner's host; onItemSelected gets the item and its index after the modulo
     * mapping, and loadImage leaves image loading to the caller.
     */
    public interface BannerListener<T> {
        void onItemClick(T item, int position);
        void onItemSelected(T item, int position);
        void onItemBind(T item, int position);
        void loadImage(ImageView view, String url);
    }
}
