/*
 * Builds a ViewPager whose pages each hold rowCount x colCount item views from the builder's view
 * provider, and reports page changes, item taps and drags onto the attach view. setBuilder works
 * out pageCount, sets margins, padding and the transformer, installs a new PageAdapter and jumps
 * to the start page. A looping pager has pageCount*2000 positions, which map back to real pages by
 * modulo. A non-looping pager with a normal attach view gets one extra, narrower page at the end.
 * The page change listener drives auto height, the view location processors, the page listener,
 * the trigger state and the bounce back off the attach page, while built item views are kept by
 * item index for the element container methods.
 */
package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dianping.picassomodule.widget.scroll.transformer.VerticalPagerTransformer;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.ViewLocationChangeProcessor;
import com.dianping.shield.node.adapter.status.ElementContainerCommonInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pager of a module's items: each page holds rows x columns of the items a {@link ViewProvider}
 * gives, apart by the gaps. It can loop, turn vertically, show its neighbours as a gallery, turn
 * by itself, and end in an attach view: dragging that view in by the trigger distance shows the
 * triggered view, and letting go there bounces back to the last page and tells the bouncy-back
 * listener. As an element container, its items are the elements whose sight the page tracks; a
 * page turn moves them.
 */
public class PagerView extends FrameLayout implements ElementContainerCommonInterface {

    /** Hears the page that is shown now (its index among the real pages). */
    public interface OnPageSelectedListener {
        void onPageSelected(int pageIndex);
    }

    /** Hears the attach view being let go of past the trigger distance. */
    public interface OnBouncyBackListener {
        void onBouncyBack();
    }

    /** Hears the attach view passing the trigger distance (true) or going back under it (false). */
    public interface OnTriggerStatusChangeListener {
        void triggerStatusChange(boolean isInShow);
    }

    /** What a pager shows and how; handed to {@link #setBuilder}. */
    public static class Builder {
        boolean loop;
        boolean vertical;
        boolean gallery;
        int galleryGap;
        /**
         * rowCount and colCount default to 1, and arrangement keeps both at least 1, so items per
         * page is never zero.
         */
        int rowCount = 1;
        int colCount = 1;
        /**
         * Pixels the attach page must be dragged into view to count as triggered. It is also the
         * least width that page takes.
         */
        int triggerDistance;
        /**
         * The real page to start on; setBuilder clamps it to 0..pageCount-1.
         */
        int initPosition;
        /**
         * padding and extraMargin hold left, top, right and bottom, in that order.
         */
        final int[] padding = new int[4];
        final int[] extraMargin = new int[4];
        View normalAttachView;
        View triggeredAttachView;
        ViewProvider viewProvider;
        OnTriggerStatusChangeListener triggerStatusChangeListener;

        public Builder isLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public Builder isVertical(boolean vertical) {
            this.vertical = vertical;
            return this;
        }

        public Builder arrangement(int rowCount, int colCount) {
            this.rowCount = Math.max(1, rowCount);
            this.colCount = Math.max(1, colCount);
            return this;
        }

        public Builder triggerDistance(int triggerDistance) {
            this.triggerDistance = triggerDistance;
            return this;
        }

        public Builder pagerPadding(int left, int top, int right, int bottom) {
            padding[0] = left;
            padding[1] = top;
            padding[2] = right;
            padding[3] = bottom;
            return this;
        }

        public Builder extraMargin(int left, int top, int right, int bottom) {
            extraMargin[0] = left;
            extraMargin[1] = top;
            extraMargin[2] = right;
            extraMargin[3] = bottom;
            return this;
        }

        public Builder setGallery(boolean gallery, int galleryGap) {
            this.gallery = gallery;
            this.galleryGap = galleryGap;
            return this;
        }

        public Builder bouncyView(View normalAttachView, View triggeredAttachView) {
            this.normalAttachView = normalAttachView;
            this.triggeredAttachView = triggeredAttachView;
            return this;
        }

        public Builder viewProvider(ViewProvider viewProvider) {
            this.viewProvider = viewProvider;
            return this;
        }

        public Builder initPosition(int initPosition) {
            this.initPosition = initPosition;
            return this;
        }

        public Builder triggerStatusChangeListener(OnTriggerStatusChangeListener listener) {
            this.triggerStatusChangeListener = listener;
            return this;
        }
    }

    /** How many times the pages repeat in a looping pager, to either side of the start. */
    private static final int LOOP_ROUNDS = 1000;

    private final WrapContentViewPager pager;
    private Builder builder = new Builder();
    private int xGap;
    private int yGap;
    /**
     * Real pages: the item count divided by rows*cols, rounded up. Only setBuilder sets it.
     */
    private int pageCount;
    private OnItemClickListener onItemClickListener;
    private OnPageSelectedListener onPageSelectedListener;
    private OnBouncyBackListener onBouncyBackListener;
    /**
     * Whether the attach page is dragged past triggerDistance. It chooses which attach view shows
     * and whether letting go reports a bounce back.
     */
    private boolean triggered;
    private int autoPlayInterval;
    private boolean autoHeight;
    private List<Integer> heightList;
    /**
     * Item index to the view last built for it. A rebuilt page replaces its entries, and
     * setBuilder clears them all.
     */
    private final Map<Integer, View> itemViews = new HashMap<>();
    private ArrayList<ViewLocationChangeProcessor<?>> viewLocationProcessors = new ArrayList<>();

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // When any check fails the task is not posted again; onAttachedToWindow starts it once
            // more.
            if (autoPlayInterval > 0 && pageCount > 1 && isAttachedToWindow()) {
                int next = pager.getCurrentItem() + 1;
                // Without looping, going past the last real page wraps to 0, which also skips the
                // attach page. A looping pager just takes the next position.
                if (!builder.loop && next >= pageCount) {
                    next = 0;
                }
                pager.setCurrentItem(next, true);
                postDelayed(this, autoPlayInterval);
            }
        }
    };

    public PagerView(Context context) {
        this(context, null);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new WrapContentViewPager(context);
        // Clipping is off so gallery neighbours and anything in the padding still draw.
        pager.setClipToPadding(false);
        pager.setClipChildren(false);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int lastPosition;

            @Override
            public void onPageSelected(int position) {
                // lastPosition starts at 0. The direction comes from comparing the new position
                // with the previous one.
                boolean forward = position > lastPosition;
                lastPosition = position;
                // Landing on the attach page reports nothing; onPageScrollStateChanged bounces
                // back from it.
                if (isAttachPage(position)) {
                    return;
                }
                applyAutoHeight();
                // A move to a higher position is reported as UP (vertical) or LEFT (horizontal); a
                // move to a lower one as DOWN or RIGHT.
                tellProcessors(builder.vertical ? (forward ? ScrollDirection.UP : ScrollDirection.DOWN)
                        : (forward ? ScrollDirection.LEFT : ScrollDirection.RIGHT));
                if (onPageSelectedListener != null) {
                    onPageSelectedListener.onPageSelected(realPage(position));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This runs only between the last real page and the attach page. positionOffset
                // times the pager's width gives the pixels dragged: 0.2 of 1000 px is 200, which
                // triggers when triggerDistance is 200 or less.
                if (hasAttachPage() && position == pageCount - 1) {
                    View attach = builder.normalAttachView;
                    int into = (int) (positionOffset * pager.getWidth());
                    setTriggered(attach != null && into > 0 && into >= builder.triggerDistance);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // triggered is read before it is reset. The pager then scrolls back to the last
                // real page, and the bounce is reported only if the drag had triggered.
                if (state == ViewPager.SCROLL_STATE_IDLE && hasAttachPage() && isAttachPage(pager.getCurrentItem())) {
                    boolean wasTriggered = triggered;
                    setTriggered(false);
                    pager.setCurrentItem(pageCount - 1, true);
                    if (wasTriggered && onBouncyBackListener != null) {
                        onBouncyBackListener.onBouncyBack();
                    }
                }
            }
        });
    }

    public void setGap(int xGap, int yGap) {
        this.xGap = xGap;
        this.yGap = yGap;
    }

    /** Shows what the builder says, from its first page (or its initial position). */
    public void setBuilder(Builder builder) {
        // A null builder becomes the defaults, with no provider and so 0 pages. triggered and
        // itemViews are reset because they belong to the old builder's views.
        this.builder = builder == null ? new Builder() : builder;
        triggered = false;
        itemViews.clear();
        int count = this.builder.viewProvider == null ? 0 : this.builder.viewProvider.getCount();
        int perPage = this.builder.rowCount * this.builder.colCount;
        // Ceiling division: 5 items at 1x2 give (5+1)/2 = 3 pages.
        pageCount = (count + perPage - 1) / perPage;

        // The cast relies on the FrameLayout params the constructor gave the pager.
        LayoutParams lp = (LayoutParams) pager.getLayoutParams();
        lp.setMargins(this.builder.extraMargin[0], this.builder.extraMargin[1], this.builder.extraMargin[2], this.builder.extraMargin[3]);
        pager.setLayoutParams(lp);
        int side = this.builder.gallery ? this.builder.galleryGap : 0;
        pager.setPadding(this.builder.padding[0] + side, this.builder.padding[1], this.builder.padding[2] + side, this.builder.padding[3]);
        // The page margin is xGap only in a gallery. It is read here alone, so a later setGap
        // reaches it only at the next setBuilder.
        pager.setPageMargin(this.builder.gallery ? xGap : 0);
        pager.setPageTransformer(false, this.builder.vertical ? new VerticalPagerTransformer() : null);
        // A new adapter makes the pager drop and rebuild every page.
        pager.setAdapter(new PageAdapter());
        // Clamps the start page: 3 pages with initPosition 7 give 2. With 0 pages, min gives -1,
        // and max lifts it to 0.
        int init = Math.max(0, Math.min(this.builder.initPosition, pageCount - 1));
        // A looping pager starts in the middle copy: 3 pages starting on 1 go to 3001.
        pager.setCurrentItem(isLooping() ? pageCount * LOOP_ROUNDS + init : init, false);
        applyAutoHeight();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.onPageSelectedListener = listener;
    }

    public void setOnBouncyBackListener(OnBouncyBackListener listener) {
        this.onBouncyBackListener = listener;
    }

    public void setUserScrollEnabled(boolean enabled) {
        pager.setUserScrollEnabled(enabled);
    }

    /** Turns to the real page (a looping pager takes the nearest copy of it). */
    public void setCurrentItem(int page) {
        if (page < 0 || page >= pageCount) {
            return;
        }
        int position = page;
        if (isLooping()) {
            int current = pager.getCurrentItem();
            // Stays in the current copy: at 3004 with 3 pages, realPage is 1, so page 0 goes to
            // 3003 and page 2 to 3005.
            position = current - realPage(current) + page;
        }
        pager.setCurrentItem(position, true);
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Turns the pages by themselves every interval (milliseconds) while the pager is shown. */
    public void setAutoPlay(boolean autoPlay, int interval) {
        removeCallbacks(autoPlayTask);
        // A zero or negative interval stops auto play without starting it again.
        autoPlayInterval = autoPlay ? interval : 0;
        if (autoPlayInterval > 0) {
            postDelayed(autoPlayTask, autoPlayInterval);
        }
    }

    /** A pager with auto height takes the height the list gives its current page. */
    public void setPagerAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
        applyAutoHeight();
    }

    public void setHeightList(List<Integer> heightList) {
        this.heightList = heightList;
        applyAutoHeight();
    }

    /** Lays the pages out again, as they are. */
    public void relayout() {
        if (pager.getAdapter() != null) {
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the
            // provider with the current gaps.
            pager.getAdapter().notifyDataSetChanged();
        }
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the chain that onDetachedFromWindow stopped, using the saved interval.
        setAutoPlay(autoPlayInterval > 0, autoPlayInterval);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The task is removed before detaching, so no turn runs while the pager is off the window.
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private boolean isLooping() {
        return builder.loop && pageCount > 1;
    }

    private boolean hasAttachPage() {
        // There is an attach page only when the pager does not loop, has at least one page and has
        // a normal attach view.
        return !isLooping() && pageCount > 0 && builder.normalAttachView != null;
    }

    private boolean isAttachPage(int position) {
        // The attach page sits at position pageCount, right after the last real page.
        return hasAttachPage() && position == pageCount;
    }

    private int realPage(int position) {
        return pageCount == 0 ? 0 : position % pageCount;
    }

    private void setTriggered(boolean triggered) {
        // Only real changes swap views and reach the listener, so onPageScrolled can call this on
        // every frame.
        if (this.triggered == triggered) {
            return;
        }
        this.triggered = triggered;
        if (builder.triggeredAttachView != null) {
            builder.triggeredAttachView.setVisibility(triggered ? VISIBLE : GONE);
            builder.normalAttachView.setVisibility(triggered ? GONE : VISIBLE);
        }
        if (builder.triggerStatusChangeListener != null) {
            builder.triggerStatusChangeListener.triggerStatusChange(triggered);
        }
    }

    private void applyAutoHeight() {
        // This needs auto height, a height list and at least one page. The height listed for the
        // real current page is used as it is, and a page beyond the list keeps its height.
        if (!autoHeight || heightList == null || pageCount == 0) {
            return;
        }
        int page = realPage(pager.getCurrentItem());
        if (page < heightList.size()) {
            ViewGroup.LayoutParams lp = pager.getLayoutParams();
            lp.height = heightList.get(page);
            pager.setLayoutParams(lp);
        }
    }

    private View buildPage(int page) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        int count = builder.viewProvider.getCount();
        for (int r = 0; r < builder.rowCount; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < builder.colCount; c++) {
                // Item index = (page*rows + r)*cols + c. Slots past the count get empty views,
                // which are neither recorded nor clickable.
                final int index = (page * builder.rowCount + r) * builder.colCount + c;
                View item = index < count ? builder.viewProvider.getView(index) : new View(getContext());
                if (index < count) {
                    // Recorded so that getElementChildLayoutPosition and getElementChildView can
                    // find the item.
                    itemViews.put(index, item);
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(v, index);
                            }
                        }
                    });
                }
                // A view that still sits in an older page is taken out of it first, since a view
                // with a parent cannot be added again.
                if (item.getParent() instanceof ViewGroup) {
                    ((ViewGroup) item.getParent()).removeView(item);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                lp.leftMargin = c == 0 ? 0 : xGap;
                row.addView(item, lp);
            }
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLp.topMargin = r == 0 ? 0 : yGap;
            column.addView(row, rowLp);
        }
        return column;
    }

    private void tellProcessors(ScrollDirection direction) {
        for (ViewLocationChangeProcessor<?> processor : viewLocationProcessors) {
            processor.onViewLocationChanged(direction);
        }
    }

    @Override
    public void setViewLocationProcessors(ArrayList<ViewLocationChangeProcessor<?>> processors) {
        // null becomes an empty list, so tellProcessors can always loop.
        viewLocationProcessors = processors == null ? new ArrayList<ViewLocationChangeProcessor<?>>() : processors;
    }

    @Override
    public void onAppear(ScrollDirection scrollDirection, Object data) {
        // Appearing and disappearing only pass the direction on to every processor.
        tellProcessors(scrollDirection);
    }

    @Override
    public void onDisappear(ScrollDirection scrollDirection, Object data) {
        tellProcessors(scrollDirection);
    }

    @Override
    public Rect getContainerEdgeRect() {
        // The edge is the whole pager, in its own coordinates.
        return new Rect(0, 0, getWidth(), getHeight());
    }

    /** Every item of the pager is an element, built or not. */
    @Override
    public int getElementChildCount() {
        return builder.viewProvider == null ? 0 : builder.viewProvider.getCount();
    }

    @Override
    public int getElementChildLayoutPosition(View view) {
        // A linear search by identity. It gives -1 for a view never recorded or already replaced.
        for (Map.Entry<Integer, View> entry : itemViews.entrySet()) {
            if (entry.getValue() == view) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /** The item's view as last built; an item not built yet gives a view that is not shown. */
    @Override
    public View getElementChildView(int childLayoutPosition) {
        View view = itemViews.get(childLayoutPosition);
        return view != null ? view : new View(getContext());
    }

    @Override
    public int getContainerSpanCount() {
        // The span is the number of columns per page.
        return builder.colCount;
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if (isLooping()) {
                // Looping pagers repeat the pages 2000 times, so 3 pages give 6000 positions.
                return pageCount * LOOP_ROUNDS * 2;
            }
            return pageCount + (hasAttachPage() ? 1 : 0);
        }

        @Override
        public float getPageWidth(int position) {
            if (isAttachPage(position)) {
                View attach = builder.normalAttachView;
                attach.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                int width = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
                // The attach page's width is the larger of its measured width and triggerDistance,
                // over the pager's content width, capped at 1: 150 px of 1000 gives 0.15. Before
                // layout the width is 0, so 0.25 is used.
                return width > 0 ? Math.min(1f, Math.max(attach.getMeasuredWidth(), builder.triggerDistance) / (float) width) : 0.25f;
            }
            return 1f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page;
            if (isAttachPage(position)) {
                FrameLayout attach = new FrameLayout(getContext());
                // Both attach views are stacked in one frame, each first taken out of any earlier
                // parent.
                for (View v : new View[]{builder.normalAttachView, builder.triggeredAttachView}) {
                    if (v != null) {
                        if (v.getParent() instanceof ViewGroup) {
                            ((ViewGroup) v.getParent()).removeView(v);
                        }
                        attach.addView(v);
                    }
                }
                if (builder.triggeredAttachView != null) {
                    // The rebuilt page shows the triggered view only while the drag is still past
                    // the trigger distance.
                    builder.triggeredAttachView.setVisibility(triggered ? VISIBLE : GONE);
                }
                page = attach;
            } else {
                // Each loop copy maps to its real page by modulo, so every copy builds the same
                // items.
                page = buildPage(realPage(position));
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop every page and build it again.
            return POSITION_NONE;
        }
    }
}
