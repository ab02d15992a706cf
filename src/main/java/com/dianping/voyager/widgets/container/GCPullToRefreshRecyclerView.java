/*
 * A pull-to-refresh container whose scrolling content is a RecyclerView, either passed in or
 * created as a PageContainerRecyclerView from XML attributes. Every constructor runs the base
 * constructor, then reads the component config from the ComponentConfigManager singleton and
 * installs a header loading view made by its loading-view factory. isReadyForPullStart and
 * isReadyForPullEnd report whether the list sits at its top or bottom, so a pull can start at that
 * end. Scroll callbacks from this view and from the inner list go to one stored listener, and
 * reset clears that listener along with the sticky flag.
 */
package com.dianping.voyager.widgets.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.agentsdk.pagecontainer.FirstItemScrollListener;
import com.dianping.dppos.R;
import com.dianping.shield.component.utils.ComponentConfig;
import com.dianping.shield.component.utils.ComponentConfigManager;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.meituan.android.paladin.PaladinResources;

public class GCPullToRefreshRecyclerView extends GCPullToRefreshBase<RecyclerView> {

    /**
     * Holds the list given to the two-argument constructor or built by createRecyclerView.
     * isReadyForPullStart reads the layout manager through this field, while the other checks use
     * refreshableView.
     */
    private RecyclerView recyclerView;
    /**
     * Taken from the needMultiStickyTop attribute when it is present. It stays false otherwise and
     * returns to false on reset.
     */
    protected boolean multiStickyTop = false;

    public interface OnScrollChangedListener {
        public void onScrolled(int x, int y, int oldX, int oldY);
    }

    /**
     * Receives this view's own onScrollChanged calls. Once registered, it also receives the inner
     * PageContainerRecyclerView's scroll callbacks.
     */
    private OnScrollChangedListener scrollListener;
    private ComponentConfig componentConfig;

    // Registers this class with Paladin.
    static {
        PaladinResources.register("a23b5af41be74aa832fe6e3fdd9d5891");
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return createRecyclerView(context, attrs);
    }

    public GCPullToRefreshRecyclerView(Context context) {
        super(context);
        componentConfig = ComponentConfigManager.instance.getConfig().getComponentConfig();
        setHeaderLoadingView(componentConfig.getLoadingViewFactory().createLoadingView(context, null));
    }

    public GCPullToRefreshRecyclerView(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.recyclerView = recyclerView;
        init(context, null);
        componentConfig = ComponentConfigManager.instance.getConfig().getComponentConfig();
        setHeaderLoadingView(componentConfig.getLoadingViewFactory().createLoadingView(context, null));
    }

    public GCPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        componentConfig = ComponentConfigManager.instance.getConfig().getComponentConfig();
        setHeaderLoadingView(componentConfig.getLoadingViewFactory().createLoadingView(context, null));
    }

    public GCPullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
        componentConfig = ComponentConfigManager.instance.getConfig().getComponentConfig();
        setHeaderLoadingView(componentConfig.getLoadingViewFactory().createLoadingView(context, null));
    }


    protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        // The array requests a single attribute, so index 0 is needMultiStickyTop. The array is
        // recycled after the read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{R.attr.needMultiStickyTop});
        if (typedArray != null && typedArray.hasValue(0)) {
            multiStickyTop = typedArray.getBoolean(0, false);
        }
        if (typedArray != null) {
            typedArray.recycle();
        }
        // An existing list is reused, so a list supplied by the caller is never replaced here.
        if (recyclerView == null) {
            recyclerView = new PageContainerRecyclerView(context, attrs);
        }
        return recyclerView;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The inner list gets the same visibility as this container.
        this.getRefreshableView().setVisibility(visibility);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // An empty list counts as being at the top, so pulling is allowed.
        if (refreshableView.getChildCount() <= 0) {
            return true;
        }
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager)refreshableView.getLayoutManager();
            // Only a fully visible first item counts. If item 0 is scrolled 5 px off the top, it
            // is not completely visible and the method returns false.
            final int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            return firstVisibleItemPosition == 0;
        } else {
            // For other layout managers, the first child must be adapter position 0 and its top
            // must not be above the list's edge. A top of -3 returns false, and a top of 0 returns
            // true.
            if (refreshableView.getChildPosition(refreshableView.getChildAt(0)) == 0) {
                return refreshableView.getChildAt(0).getTop() < 0 ? false : true;
            }

            return false;
        }
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Ready for pull-end only when the last child is the adapter's last item and its bottom
        // does not extend past the list's bottom. An empty list counts as being at the end.
        if (refreshableView.getChildCount() <= 0) {
            return true;
        }
        // For example, with 10 items the last child must be at position 9 or later. With a child
        // bottom of 1200 and a list bottom of 1200, the method returns true.
        if (refreshableView.getChildPosition(refreshableView.getChildAt(refreshableView.getChildCount() - 1)) >= refreshableView.getAdapter().getItemCount() - 1) {
            return refreshableView.getChildAt(refreshableView.getChildCount() - 1).getBottom() <= refreshableView.getBottom();
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrolled(x, y, oldX, oldY);
        }
    }

    public void setOnScrollChangedListener(final OnScrollChangedListener listener) {
        scrollListener = listener;
        // Only a PageContainerRecyclerView reports inner scrolls. The wrapper reads the field on
        // each call, so after reset it forwards nothing.
        if (refreshableView instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) refreshableView).setOnScrollChangedListener(new PageContainerRecyclerView.PageContainerScrollListener() {
                @Override
                public void onScrolled(int x, int y, int oldX, int oldY) {
                    if (scrollListener != null) {
                        scrollListener.onScrolled(x, y, oldX, oldY);
                    }
                }
            });
        }
    }

    public void setFirstItemScrollListener(final FirstItemScrollListener listener) {
        // The wrapper null-checks the listener, so passing null installs a forwarder that does
        // nothing. For any other list type, the call has no effect.
        if (refreshableView instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) refreshableView).setFirstItemScrollListener(new FirstItemScrollListener() {

                @Override
                public void onFirstItemScrolled(int figureTop, int downDeltaY, boolean isLastPositionCompletlyVisible) {
                    if (listener != null) {
                        listener.onFirstItemScrolled(figureTop, downDeltaY, isLastPositionCompletlyVisible);
                    }
                }
            });
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
    }

    @Override
    public void reset() {
        super.reset();
        // Only a PageContainerRecyclerView has its own state reset. The inner scroll forwarder
        // stays installed but goes quiet once scrollListener is null.
        if (recyclerView instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) recyclerView).reset();
        }
        multiStickyTop = false;
        scrollListener = null;
    }
}
