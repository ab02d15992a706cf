/*
 * Holds page-container settings (scroll and offset listeners, header view, title bar, auto offset,
 * pull-to-refresh mode, content inset, background color) and applies them to the delegate's
 * container. The container is either a GCPullToRefreshRecyclerView wrapping a
 * PageContainerRecyclerView, or a bare PageContainerRecyclerView, and setupContainer wires each
 * shape differently. Several setters push a value to the container at once when it has a matching
 * type, and also store it in a field so a later setupContainer call applies it again. The scroll
 * callbacks installed by setupContainer read the listener lists and the title bar when each event
 * fires, so those may change after setup. reset puts every stored setting back to its default.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.agentsdk.pagecontainer.AutoOffsetContainer;
import com.dianping.agentsdk.pagecontainer.FirstItemScrollListener;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.component.widgets.ScDampingEmptyHeaderView;
import com.dianping.shield.component.widgets.ScTitleBar;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.layoutmanager.TopLinearLayoutManager;
import com.dianping.shield.node.itemcallbacks.ContentOffsetListener;
import com.dianping.voyager.widgets.container.GCPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于配置PageContainer的Delegate类,本类用于对Container的排布方式进行管理,
 * 根据Container类型的变化进行一些相关的设置,方便统一逻辑
 */
public class PageContainerDelegate extends ViewGroupDelegate<ViewGroup> implements AutoOffsetContainer {

    /**
     * Last value given to setAutoOffset; setupContainer applies it again so a container attached
     * later still gets it.
     */
    private int autoOffset;
    /**
     * Only used for auto offset: applyAutoOffset forwards the offset to it when it is a
     * TopLinearLayoutManager.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Zero means "not set": setupContainer skips coloring when this is 0, so a fully transparent
     * color (0x00000000) is never applied through it.
     */
    private int backgroundColor;
    /**
     * Created on the first addContentOffsetListener call and null until then; the dispatch loops
     * check for null before iterating.
     */
    private List<ContentOffsetListener> contentOffsetListeners;
    /**
     * Read by the FirstItemScrollListener that setupContainer installs, every time a first-item
     * scroll event fires.
     */
    private List<FirstItemScrollListener> firstItemScrollListeners;
    private View headerView;
    private ScTitleBar titleBar;
    /**
     * Zero means "no inset": setupContainer passes it on only when it is non-zero.
     */
    private int contentInset;
    /**
     * In the pull-to-refresh branch this field is read on each event, so later changes take
     * effect; in the bare recycler branch the value held at setup time is passed straight to the
     * view.
     */
    private PageContainerRecyclerView.OnScrollChangedListener scrollChangedListener;
    private PageContainerRecyclerView.PullStateListener pullStateListener;
    private PageContainerRecyclerView.ContentSizeListener contentSizeListener;
    private ScDampingEmptyHeaderView.ViewHeightChangedAnimListener viewHeightChangedListener;

    /**
     * The default that reset restores; in this mode pull and extra pull are on and offset change
     * while scrolling is disabled is off.
     */
    private CommonPageContainer.PullToRefreshMode pullToRefreshMode = CommonPageContainer.PullToRefreshMode.PULL_UP_TO_REFRESH;

    public PageContainerDelegate(Context context) {
        super(context);
    }

    /**
     * Wires stored settings into the current container; the pull-to-refresh branch only relays
     * scroll, content size, first-item and offset events, while pull mode, inset, header and
     * pull-state setup run only for a bare PageContainerRecyclerView.
     */
    @Override
    public void setupContainer() {
        if (getContainer() instanceof GCPullToRefreshRecyclerView) {
            GCPullToRefreshRecyclerView pullToRefreshRecyclerView = (GCPullToRefreshRecyclerView) getContainer();
            // Adapts the wrapper's scroll callback to the delegate's own listener type, checking
            // the field for null on each event.
            pullToRefreshRecyclerView.setOnScrollChangedListener(new GCPullToRefreshRecyclerView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int dx, int dy, int scrollX, int scrollY) {
                    if (null != scrollChangedListener) {
                        scrollChangedListener.onScrollChanged(dx, dy, scrollX, scrollY);
                    }
                }
            });
            // Resolves the inner PageContainerRecyclerView; it stays null if the refreshable view
            // has another type, and then no content-size, first-item or offset listeners are
            // installed.
            PageContainerRecyclerView pageContainerRecyclerView = null;
            ViewGroup container = getContainer();
            if (container instanceof GCPullToRefreshRecyclerView) {
                View refreshableView = ((GCPullToRefreshRecyclerView) container).getRefreshableView();
                if (refreshableView instanceof PageContainerRecyclerView) {
                    pageContainerRecyclerView = (PageContainerRecyclerView) refreshableView;
                }
            } else if (container instanceof PageContainerRecyclerView) {
                pageContainerRecyclerView = (PageContainerRecyclerView) container;
            }
            if (null != pageContainerRecyclerView) {
                if (null != contentSizeListener) {
                    pageContainerRecyclerView.addContentSizeListener(contentSizeListener);
                }
                // Fans each first-item scroll out to every non-null registered listener, then to
                // the title bar if one is set.
                pageContainerRecyclerView.setFirstItemScrollListener(new FirstItemScrollListener() {
                    @Override
                    public void onFirstItemScroll(int scrollY, int maxTopY, boolean isAutoOffsetEnable) {
                        if (null != firstItemScrollListeners) {
                            for (FirstItemScrollListener listener : firstItemScrollListeners) {
                                if (null != listener) {
                                    listener.onFirstItemScroll(scrollY, maxTopY, isAutoOffsetEnable);
                                }
                            }
                        }
                        // The title bar gets the scroll value negated here, while in the bare
                        // recycler branch it is driven by content offset dy instead.
                        if (null != titleBar) {
                            titleBar.setFirstItemScrollY(-scrollY, maxTopY, isAutoOffsetEnable);
                        }
                    }
                });
                // Relays content offset changes to every non-null registered listener; null
                // entries in the list are skipped.
                pageContainerRecyclerView.setContentOffsetListener(new ContentOffsetListener() {
                    @Override
                    public void onContentOffsetChanged(int dx, int dy) {
                        if (null != contentOffsetListeners) {
                            for (ContentOffsetListener listener : contentOffsetListeners) {
                                if (null != listener) {
                                    listener.onContentOffsetChanged(dx, dy);
                                }
                            }
                        }
                    }
                });
            }
        } else if (getContainer() instanceof PageContainerRecyclerView) {
            // Same mode logic as setPullToRefreshMode. Trace for DISABLED_NUM_CHANGE: this first
            // check turns extra pull and pull on, then the second check turns extra pull back off
            // and enables offset change while scrolling is disabled. Pull itself stays enabled.
            if (pullToRefreshMode == CommonPageContainer.PullToRefreshMode.DISABLED) {
                ((PageContainerRecyclerView) getContainer()).setPullExtraEnable(false);
                ((PageContainerRecyclerView) getContainer()).disablePull();
            } else {
                ((PageContainerRecyclerView) getContainer()).setPullExtraEnable(true);
                ((PageContainerRecyclerView) getContainer()).enablePull();
            }
            if (pullToRefreshMode == CommonPageContainer.PullToRefreshMode.DISABLED_NUM_CHANGE) {
                ((PageContainerRecyclerView) getContainer()).setPullExtraEnable(false);
                ((PageContainerRecyclerView) getContainer()).setOffsetChangeWithDisableScrollEnable(true);
            } else {
                ((PageContainerRecyclerView) getContainer()).setOffsetChangeWithDisableScrollEnable(false);
            }
            ((PageContainerRecyclerView) getContainer()).setFirstItemScrollListener(new FirstItemScrollListener() {
                @Override
                public void onFirstItemScroll(int scrollY, int maxTopY, boolean isAutoOffsetEnable) {
                    if (null != firstItemScrollListeners) {
                        for (FirstItemScrollListener listener : firstItemScrollListeners) {
                            if (null != listener) {
                                listener.onFirstItemScroll(scrollY, maxTopY, isAutoOffsetEnable);
                            }
                        }
                    }
                }
            });
            ((PageContainerRecyclerView) getContainer()).setOnScrollChangedListener(scrollChangedListener);
            ((PageContainerRecyclerView) getContainer()).setContentOffsetListener(new ContentOffsetListener() {
                @Override
                public void onContentOffsetChanged(int dx, int dy) {
                    if (null != contentOffsetListeners) {
                        for (ContentOffsetListener listener : contentOffsetListeners) {
                            if (null != listener) {
                                listener.onContentOffsetChanged(dx, dy);
                            }
                        }
                    }
                    // The title bar follows the content offset dy, with a range of 80 dp converted
                    // to pixels for the current context.
                    if (null != titleBar) {
                        titleBar.setScrollY(dy, ViewUtils.dip2px(getContext(), 80.0f));
                    }
                }
            });
            // An inset of 0 is left out, so the view keeps whatever inset it already has.
            if (0 != contentInset) {
                ((PageContainerRecyclerView) getContainer()).setContentInset(contentInset);
            }
            // Attaches the stored header on top of the recycler content; this only happens for a
            // bare PageContainerRecyclerView.
            addHeaderView(headerView);
            if (null != pullStateListener) {
                ((PageContainerRecyclerView) getContainer()).addPullStateListener(pullStateListener);
            }
            if (null != contentSizeListener) {
                ((PageContainerRecyclerView) getContainer()).addContentSizeListener(contentSizeListener);
            }
            if (null != viewHeightChangedListener) {
                ((PageContainerRecyclerView) getContainer()).setViewHeightChangedAnimListener(viewHeightChangedListener);
            }
        }
        // Runs for every container type, so a stored auto offset reaches the layout manager even
        // when the container matches neither branch.
        applyAutoOffset(autoOffset);

        // Colors getView(), which may be a different view from getContainer().
        if (0 != backgroundColor) {
            getView().setBackgroundColor(backgroundColor);
        }
    }

    /**
     * 获取LayoutManager实例
     *
     * @return LayoutManager实例
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Set the layout manager before setupContainer or setAutoOffset; applyAutoOffset reads it
     * through getLayoutManager at call time.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }


    /**
     * Empties the list but keeps the list object, so listeners added later go into the same list.
     */
    public void clearFirstItemScrollListeners() {
        if (null != firstItemScrollListeners) {
            firstItemScrollListeners.clear();
        }
    }

    /**
     * 添加内容偏移监听
     *
     * @param listener 监听器
     */
    public void addContentOffsetListener(ContentOffsetListener listener) {
        // Duplicates are allowed: a listener added twice is called twice per event, and one remove
        // call takes away a single occurrence.
        if (null == contentOffsetListeners) {
            contentOffsetListeners = new ArrayList<>();
        }
        contentOffsetListeners.add(listener);
    }

    public void removeContentOffsetListener(ContentOffsetListener listener) {
        if (null != contentOffsetListeners) {
            contentOffsetListeners.remove(listener);
        }
    }

    /**
     * Applied at once only to a bare PageContainerRecyclerView; the stored value is used again by
     * the next setupContainer.
     */
    public void setContentInset2(int contentInset) {
        this.contentInset = contentInset;
        if (null != getContainer() && getContainer() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) getContainer()).setContentInset(contentInset);
        }
    }

    /**
     * 设置下拉刷新状态
     *
     * @param enabled 是否可使用
     */
    public void setPullEnabled(boolean enabled) {
        // Has an effect only when the container is a bare PageContainerRecyclerView; a wrapped
        // recycler is not reached.
        if (null != getContainer() && getContainer() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) getContainer()).setPullEnabled(enabled);
        }
    }


    /**
     * 设置头部
     *
     * @param view 头布局
     */
    public void setHeaderView(View view) {
        // The old header is detached first while the field still points to it, because
        // removeHeaderView finds the view through that field.
        removeHeaderView();
        headerView = view;
        addHeaderView(view);
    }

    /**
     * 增加header view
     */
    private void addHeaderView(View headerView) {
        // Only a FrameLayout host is supported; for other view types the header is stored but
        // never shown.
        if (getView() instanceof FrameLayout) {
            if (null != headerView) {
                // A view can have only one parent in Android, so the header is detached from any
                // current parent before being added here. It is added last, with full width and
                // its own height, so it draws above earlier children.
                if (headerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) headerView.getParent()).removeView(headerView);
                }
                ((FrameLayout) getView()).addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private void removeHeaderView() {
        if (getView() instanceof FrameLayout) {
            // Removes the header only if it is still a child of this view, so a header moved
            // elsewhere is left alone.
            if (null != headerView && headerView.getParent() == getView()) {
                ((FrameLayout) getView()).removeView(headerView);
            }
        }
    }

    /**
     * 返回头部view
     */
    public View getHeaderView() {
        return headerView;
    }

    /**
     * 如果外部需要根据dy改变titlebar状态，需要传入titlebar到pagecontainer
     *
     * @param scTitleBar 标题栏
     */
    public void setTitleBar(ScTitleBar scTitleBar) {
        this.titleBar = scTitleBar;
    }

    public boolean canScroll() {
        // Returns false for a GCPullToRefreshRecyclerView container, even when it wraps a
        // scrollable PageContainerRecyclerView.
        if (null != getContainer() && getContainer() instanceof PageContainerRecyclerView) {
            return ((PageContainerRecyclerView) getContainer()).canScroll();
        }
        return false;
    }

    /**
     * 设置下拉刷新的模式
     *
     * @param mode PullToRefreshMode
     */
    public void setPullToRefreshMode(CommonPageContainer.PullToRefreshMode mode) {
        // The mode is stored first, so the next setupContainer applies it even when no matching
        // container is attached yet.
        pullToRefreshMode = mode;
        /**
         * 如果disable mode的话，就直接将开关关掉
         * disable_num_change模式下也需要将开关关掉，并开启禁止滚动时的偏移变化
         */
        if (getContainer() instanceof PageContainerRecyclerView) {
            if (pullToRefreshMode == CommonPageContainer.PullToRefreshMode.DISABLED) {
                ((PageContainerRecyclerView) getContainer()).setPullExtraEnable(false);
                ((PageContainerRecyclerView) getContainer()).disablePull();
            } else {
                ((PageContainerRecyclerView) getContainer()).setPullExtraEnable(true);
                ((PageContainerRecyclerView) getContainer()).enablePull();
            }
            // DISABLED_NUM_CHANGE overrides the extra-pull flag set just above; every other mode
            // turns offset change while scrolling is disabled off.
            if (pullToRefreshMode == CommonPageContainer.PullToRefreshMode.DISABLED_NUM_CHANGE) {
                ((PageContainerRecyclerView) getContainer()).setPullExtraEnable(false);
                ((PageContainerRecyclerView) getContainer()).setOffsetChangeWithDisableScrollEnable(true);
            } else {
                ((PageContainerRecyclerView) getContainer()).setOffsetChangeWithDisableScrollEnable(false);
            }
        }
    }


    /**
     * Stored for setupContainer, and also registered at once on the bare recycler or on the
     * recycler inside the wrapper, whichever is present.
     */
    public void setContentSizeListener(PageContainerRecyclerView.ContentSizeListener contentSizeListener) {
        this.contentSizeListener = contentSizeListener;
        if (getContainer() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) getContainer()).addContentSizeListener(contentSizeListener);
        }
        if (getContainer() instanceof GCPullToRefreshRecyclerView) {
            View refreshableView = ((GCPullToRefreshRecyclerView) getContainer()).getRefreshableView();
            if (refreshableView instanceof PageContainerRecyclerView) {
                ((PageContainerRecyclerView) refreshableView).addContentSizeListener(contentSizeListener);
            }
        }
    }

    private void applyAutoOffset(int offset) {
        // Pushes the offset to both the layout manager and the recycler view, so the two stay in
        // step.
        if (null != getLayoutManager() && getLayoutManager() instanceof TopLinearLayoutManager) {
            ((TopLinearLayoutManager) getLayoutManager()).setAutoOffset(offset);
        }
        if (null != getContainer()) {
            if (getContainer() instanceof PageContainerRecyclerView) {
                ((PageContainerRecyclerView) getContainer()).setAutoOffset(offset);
            } else if (getContainer() instanceof GCPullToRefreshRecyclerView) {
                View refreshableView = ((GCPullToRefreshRecyclerView) getContainer()).getRefreshableView();
                if (refreshableView instanceof PageContainerRecyclerView) {
                    ((PageContainerRecyclerView) refreshableView).setAutoOffset(offset);
                }

            }
        }
    }

    public void setHeaderTopMargin(int topMargin) {
        if (headerView != null) {
            // The header must already have FrameLayout.LayoutParams, as addHeaderView gives it;
            // setting the params again triggers a new layout with the new top margin.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
            layoutParams.topMargin = topMargin;
            headerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setAutoOffset(int offset) {
        // Stored before applying so setupContainer can apply it again to a container attached
        // later.
        autoOffset = offset;
        applyAutoOffset(offset);
    }

    @Override
    public int getAutoOffset() {
        // Reads the value back from the recycler view, not from the stored field.
        if (getContainer() instanceof PageContainerRecyclerView) {
            return ((PageContainerRecyclerView) getContainer()).getAutoOffset();
        } else if (getContainer() instanceof GCPullToRefreshRecyclerView) {
            View refreshableView = ((GCPullToRefreshRecyclerView) getContainer()).getRefreshableView();
            if (refreshableView instanceof PageContainerRecyclerView) {
                return ((PageContainerRecyclerView) refreshableView).getAutoOffset();
            }
        }
        // Returns 0 when no PageContainerRecyclerView can be reached, even if setAutoOffset stored
        // a non-zero value.
        return 0;
    }

    @Override
    public void reset() {
        // The header is detached from the view before the reference is dropped; in the other order
        // removeHeaderView would find no header to remove.
        removeHeaderView();
        headerView = null;
        scrollChangedListener = null;
        autoOffset = 0;
        layoutManager = null;
        backgroundColor = 0;
        contentInset = 0;
        // The list is emptied and then dropped, so the next addContentOffsetListener creates a new
        // one.
        if (contentOffsetListeners != null) {
            contentOffsetListeners.clear();
            contentOffsetListeners = null;
        }
        titleBar = null;

        // Reapplying the default mode turns pull and extra pull back on and turns offset change
        // off on a bare PageContainerRecyclerView that is still attached.
        pullToRefreshMode = CommonPageContainer.PullToRefreshMode.PULL_UP_TO_REFRESH;
        setPullToRefreshMode(pullToRefreshMode);

        pullStateListener = null;
        contentSizeListener = null;
        viewHeightChangedListener = null;

        // The parent's reset runs last, after this class has cleared its own state.
        super.reset();
    }
}
