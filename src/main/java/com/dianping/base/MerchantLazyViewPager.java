/*
 * Displays PicassoModels as pages of a PicassoViewPager, with navigation dots over its bottom
 * edge. When looping, setPagerViews adds a copy of the last page in front and of the first page at
 * the end. The adapter creates one FrameLayout per position and keeps it in pageViews for reuse.
 * onPageSelected maps adapter positions to logical indexes, and when scrolling stops,
 * onPageScrollStateChanged jumps from a copy to its real page without animation. Auto play is a
 * handler message that re-arms itself, started on attach and stopped on detach, and touch handling
 * turns taps into clicks and claims horizontal drags from the parent.
 */
package com.dianping.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocommonmodules.widget.LazyViewPager;
import com.dianping.picassocommonmodules.widget.PicassoNavigationDot;
import com.dianping.picassocommonmodules.widget.PicassoViewPager;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager of Picasso models with optional looping, auto play and navigation dots.
 */
public class MerchantLazyViewPager extends FrameLayout implements ViewPager.OnPageChangeListener{

    private PicassoNavigationDot navigationDot;
    private boolean autoPlay;
    private boolean showPageControl;
    private View.OnClickListener clickListener;
    private PicassoViewPager viewPager;
    private PicassoView picassoView;
    private int direction;
    /**
     * Pages in adapter order, including the two loop copies when edgeOffset is 2.
     */
    protected List<PicassoModel> models = new ArrayList<PicassoModel>();
    /**
     * Page views keyed by adapter position; entries stay after destroyItem, so scrolling back
     * reuses the same FrameLayout.
     */
    protected Map<Integer, FrameLayout> pageViews = new HashMap<Integer, FrameLayout>();
    private long lastScrollTime;
    private LazyViewPager.OnPageChangedListener onPageChangedListener;
    private int autoPlayInterval;
    /**
     * 2 while looping is active and 0 otherwise; subtracting it from models.size() gives the
     * number of real pages.
     */
    private int edgeOffset = 0;
    /**
     * Adapter position the pager should settle on once scrolling stops.
     */
    private int targetIndex;
    /**
     * Logical index among the real pages, as shown by the dots and reported to the listener.
     */
    private int currentIndex;
    /**
     * Both start at -1, so the first setPagerViews call always moves the pager and then records
     * its positions.
     */
    private int lastTargetIndex = -1;
    private int lastIndex = -1;

    static {
        PaladinResources.record("21a941a803add061a3ee5aae59fa5d86");
    }

    public MerchantLazyViewPager(Context context) {
        this(context, null);
    }

    public MerchantLazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Called from the constructor, so direction still holds its default 0 here; setDirection
     * passes later changes on to the pager.
     */
    protected void initViews() {
        viewPager = new PicassoViewPager(getContext());
        viewPager.setDirection(direction);
        viewPager.setOffscreenPageLimit(6);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return models.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A page is created only for a valid position with a non-null model; otherwise the
                // cached entry is used as it is.
                FrameLayout pageView = pageViews.get(position);
                if (pageViews.get(position) == null){
                    if(position >= 0 && position < models.size() && models.get(position) != null) {
                        pageView = createPage(getContext(), models.get(position), picassoView);
                        pageViews.put(position, pageView);
                    }
                }
                container.addView(pageView);
                // Only an Activity context has a postponed enter transition to start on Lollipop and up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getContext() instanceof Activity) {
                    ((Activity)getContext()).startPostponedEnterTransition();
                }
                return pageView;
            }

            @Override
            public void destroyItem(ViewGroup container,int position,Object object){
                // Only detaches the view; pageViews keeps it for the next instantiateItem.
                container.removeView((View) object);
            }


            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Pages are their own keys, since instantiateItem returns the view it added.
                return arg0 == arg1;
            }
        });
        viewPager.setOnTouchListener(new OnTouchListener() {

            // moved is 0 while the finger stays within the paging touch slop of where it went
            // down, and -1 once it leaves it. A move back inside resets it to 0, so only the last
            // move before ACTION_UP decides.
            int moved = 0;
            float downX = 0;
            float downY = 0;
            int touchSlop;

            {
                this.touchSlop = ViewConfiguration
                        .get(MerchantLazyViewPager.this.getContext()).getScaledPagingTouchSlop();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        this.moved = 0;
                        this.downX = event.getX();
                        this.downY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float x = Math.abs(event.getX() - this.downX);
                        float y = Math.abs(event.getY() - this.downY);

                        if (x >= (float)this.touchSlop || y >= (float)this.touchSlop) {
                            this.moved = -1;
                        } else {
                            this.moved = 0;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A release counts as a click only when the last move ended within the
                        // slop; for example, with a 16 px slop a 10 px wobble still clicks.
                        if (this.moved == 0 && clickListener != null) {
                            clickListener.onClick(v);
                        }
                        break;
                    }
                }
                // Returning false leaves every event to the pager, so swipes keep working while
                // clicks are detected.
                return false;
            }
        });
        addView(viewPager);
        navigationDot = new PicassoNavigationDot(getContext());

        LayoutParams navigationDotLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        navigationDotLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        navigationDotLayoutParams.bottomMargin = PicassoUtils.dip2px(getContext(), 6);
        addView(navigationDot, navigationDotLayoutParams);
        setShowDot();
    }

    FrameLayout createPage(Context context, PicassoModel model, PicassoView view) {
        FrameLayout pageView = new FrameLayout(context);
        bindPage(pageView, model, view);
        return pageView;
    }

    /**
     * Builds the model's view tree into the page and stretches its first child to fill the page,
     * whatever size the tree gave it.
     */
    private void bindPage(ViewGroup pageView, PicassoModel model, PicassoView view) {
        PicassoUtils.createViewTree(model, pageView, 0, view);
        if (pageView.getChildCount() > 0){
            View childView = pageView.getChildAt(0);
            if (childView != null && childView.getLayoutParams() != null) {
                ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
                layoutParams.width = LayoutParams.MATCH_PARENT;
                layoutParams.height = LayoutParams.MATCH_PARENT;
                childView.setLayoutParams(layoutParams);
            }
        }
    }

    public void setShowPageControl(boolean showPageControl){
        if(showPageControl != this.showPageControl) {
            this.showPageControl = showPageControl;
            setShowDot();
        }
    }

    public void setDirection(int direction){
        if (direction != this.direction){
            this.direction = direction;
            viewPager.setDirection(direction);
            setShowDot();
        }
    }

    public void setDisableScroll(boolean disableScroll){
        viewPager.setDisableScroll(disableScroll);
    }


    /**
     * Replaces the page list and moves to a logical index. For example, models A, B, C with
     * looping give rows C, A, B, C, A, edgeOffset 2, three dots, and targetIndex 2 for
     * currentIndex 1. Cached page views are not cleared; refreshPages, posted so that it runs
     * after the pager has handled the new data, rebinds them to the new models.
     */
    public void setPagerViews(final PicassoModel[] models, boolean autoLoop, PicassoView picassoView, int currentIndex){
        List<PicassoModel> rows = buildModels(models, autoLoop);
        this.picassoView = picassoView;

        // looping adds a copy of the last page in front and of the first page at the end
        edgeOffset = (autoLoop && rows != null && rows.size() > 3) ? 2 : 0;
        this.models.clear();
        if (rows != null){
            this.models.addAll(rows);
        }

        this.currentIndex = currentIndex;
        this.targetIndex = currentIndex + (edgeOffset == 2 ? 1 : 0);
        navigationDot.setTotalDot(this.models.size() - edgeOffset);
        navigationDot.setCurrentIndex(this.currentIndex);
        setShowDot();
        viewPager.getAdapter().notifyDataSetChanged();
        // The pager moves only when the logical index differs from the one last recorded; on the
        // first call lastIndex is -1, so it always moves.
        if (this.lastIndex != this.currentIndex)
            viewPager.setCurrentItem(this.targetIndex);
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                refreshPages();
            }
        });
        // Only the first call seeds these; after that, onPageSelected and the idle scroll state
        // keep them current.
        if(this.lastIndex == -1) {
            this.lastIndex = this.currentIndex;
            this.lastTargetIndex = this.targetIndex;
        }
    }

    public void setPager(){
    }

    public void refreshPages(){
        for(int i =0; i < models.size(); i++){
            refreshPage(i);
        }
    }

    public void setOnPageChangedListener(LazyViewPager.OnPageChangedListener onPageChangedListener){
        this.onPageChangedListener = onPageChangedListener;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener){
        this.clickListener = onClickListener;
    }


    public void setShowDot(){
        // The count here includes loop copies, so a single real page without looping hides the
        // dots.
        if (showPageControl && direction == 0 && models.size() > 1){
            navigationDot.setVisibility(View.VISIBLE);
        } else {
            navigationDot.setVisibility(View.GONE);
        }
    }


    /**
     * Starts or stops only when the flag changes; the stored flag also decides whether
     * onAttachedToWindow restarts playback.
     */
    public void setAutoPlay(boolean autoPlay){
        if (autoPlay != this.autoPlay){
            if (autoPlay){
                startAutoPlay();
            } else {
                stopAutoPlay();
            }
        }
        this.autoPlay = autoPlay;
    }

    public void setAutoPlayTimeInteval(int autoPlayTimeInterval){
        // Converts seconds to milliseconds; for example, 3 becomes 3000. The value is both the
        // message delay and the minimum gap checked in scrollToNext.
        this.autoPlayInterval = autoPlayTimeInterval * 1000;
    }

    public void startAutoPlay(){
        // Removing any pending message first keeps at most one auto-play message queued.
        stopAutoPlay();
        // With fewer than two pages there is nothing to rotate, so no message is queued.
        if(models.size() < 2){
            return;
        }
        autoPlayHandler.sendEmptyMessageDelayed(1001, autoPlayInterval);
    }

    public void stopAutoPlay() {
        autoPlayHandler.removeMessages(1001);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before detach keeps a queued message from scrolling a pager that has left the
        // window.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    public void setDotNormalColor(int dotNormalColor){
        navigationDot.setDotNormalColor(dotNormalColor);
    }

    public void setDotPressedColor(int dotPressedColor){
        navigationDot.setDotPressedColor(dotPressedColor);
    }

    public void setDotNormalDrawable(int dotNormalDrawable){
        navigationDot.setDotNormalId(dotNormalDrawable);
    }

    public void setDotPressedDrawable(int dotPressedDrawable){
        navigationDot.setDotPressedId(dotPressedDrawable);
    }

    public void setDotLayoutParams(LayoutParams layoutParams){
        navigationDot.setLayoutParams(layoutParams);
    }


    /**
     * Advances one adapter position and wraps to 0 after the last. With looping, the last position
     * is a copy, which onPageSelected and the idle jump turn into the first real page. Nothing
     * happens unless the context is an Activity, or when less than autoPlayInterval ms have passed
     * since lastScrollTime.
     */
    void scrollToNext() {
        if (getContext() != null && getContext() instanceof Activity) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastScrollTime < autoPlayInterval)
                return;
            int index = viewPager.getCurrentItem() + 1;
            if (index >= viewPager.getAdapter().getCount()){
                index = 0;
            }
            viewPager.setCurrentItem(index);
        }
    }

    public void refreshPage(int position){
        // Only pages already created are rebound; other positions get their model when
        // instantiateItem builds them.
        if (position >= 0 && pageViews.get(position) != null){
            if(position >= 0 && position < models.size() && models.get(position) != null) {
                bindPage(pageViews.get(position), models.get(position), picassoView);
            }
        }
    }


    /**
     * Bound to the looper of the thread that constructs the view. Each message 1001 advances one
     * page and queues the next. Play continues until stopAutoPlay removes the pending message or
     * fewer than two pages remain.
     */
    private Handler autoPlayHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1001){
                scrollToNext();
                startAutoPlay();
            }
        };
    };

    /**
     * Returns null for null input. Looping needs at least two items: A, B, C gives C, A, B, C, A,
     * while a single item gives just that item.
     */
    List<PicassoModel> buildModels(PicassoModel[] items, boolean isAutoLoop) {
        if (items == null) {
            return null;
        }
        List<PicassoModel> models = new ArrayList<PicassoModel>();

        boolean autoLoop = isAutoLoop && items.length > 1;

        if (autoLoop) {
            PicassoModel picassoModel = items[items.length - 1];
            models.add(picassoModel);
        }
        for (PicassoModel m : items) {
            models.add(m);
        }
        if (autoLoop) {
            PicassoModel picassoModel = items[0];
            models.add(picassoModel);
        }
        return models;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When scrolling stops on a loop copy, the pager jumps without animation to targetIndex;
        // for example, it moves from position 4 (copy of A) to position 1 in C, A, B, C, A. The
        // previously settled page and the current one are then rebound, and refreshPage ignores
        // the initial -1.
        if(state == ViewPager.SCROLL_STATE_IDLE){
            if(viewPager.getCurrentItem() != targetIndex){
                viewPager.setCurrentItem(targetIndex, false);
            }
            refreshPage(lastTargetIndex);
            refreshPage(viewPager.getCurrentItem());
            lastTargetIndex = viewPager.getCurrentItem();
            if(lastIndex != currentIndex){
                lastIndex = currentIndex;
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {

        // Maps the adapter position to targetIndex and currentIndex. With rows C, A, B, C, A,
        // position 0 gives targetIndex 3 and currentIndex 2, position 4 gives 1 and 0, and
        // position 2 gives 2 and 1.
        targetIndex = i;
        currentIndex = i;
        if(edgeOffset == 2){
            if(i == 0){
                targetIndex = models.size() - edgeOffset;
            } else if(i == models.size() - 1){
                targetIndex = 1;
            }
            currentIndex = targetIndex - 1;
        }

        navigationDot.setCurrentIndex(currentIndex);
        // The listener hears only logical changes. After position 4 is selected, the silent jump
        // to position 1 selects again with currentIndex still 0, so no second callback follows.
        if(onPageChangedListener != null && lastIndex != currentIndex) {
            onPageChangedListener.onChanged(currentIndex);
        }

        lastIndex = currentIndex;
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setUpdating(boolean isUpdating) {
        // Only stored here and read back by isUpdating.
        this.updating = isUpdating;
    }

    public boolean isUpdating() {
        return updating;
    }

    private int lastX;
    private int lastY;
    private boolean updating;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = 0;
        int x = 0;
        int y = 0;
        ViewParent parent = getParent();
        if (parent == null) {
            return super.dispatchTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Asks the parent not to intercept from the first touch, before the gesture's
                // direction is known.
                parent.requestDisallowInterceptTouchEvent(true);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                x += action;
                y += action;
                // keep horizontal drags for this pager, hand vertical ones back to the parent
                if (Math.abs(x - lastX) + action >= Math.abs(y - lastY) + action) {
                    parent.requestDisallowInterceptTouchEvent(true);
                } else {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                // Positions are updated on every move, so each decision compares only the step
                // since the previous move, and equal steps count as horizontal.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
