/*
 * RecyclerView that switches between itself, a loading view and an empty view, based on the
 * adapter's item count, a forced-empty flag and a load-finished flag. It tells an optional
 * ListHelper whether the list is empty. An observer registered on the current adapter reruns
 * checkIfEmpty after changes, inserts and removals. The loading view must be set before any check
 * or setHasLoadFinish call, because both use it.
 */
package com.dianping.parrot.kit.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meituan.android.paladin.b;

public class RecyclerViewEmptySupport extends RecyclerView {
    static {
        b.a("c51afc7958f59cef715e38631f118b64");
    }

    /**
     * checkIfEmpty treats a list whose single item has view type LIST_HEADER as empty.
     */
    public static final int LIST_HEADER = -1;
    public static final int LIST_FOOTER = 0;
    public static final int LIST_CONTENT = 1;
    /**
     * When true, checkIfEmpty always shows the empty view whatever the adapter holds; only
     * setEmptyView sets it.
     */
    private boolean isForece = false;
    /**
     * isHasLoadFinish :
     * 【true】load data finished.
     * 【false】data still loading.
     */
    private boolean hasLoadFinish = false;
    private String loadFinishTips = loadEmptyTips;
    public static final String loadEmptyTips = "暂无相关数据,点击重试";
    public static final String loadFailedTips = "加载失败，点击重试";

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }


    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only full changes, inserts and removals trigger a re-check; range changes and moves do not.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {

        @Override
        public void onChanged() {

            checkIfEmpty(isForece);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {

            checkIfEmpty(isForece);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {

            checkIfEmpty(isForece);
        }
    };


    private View emptyView;
    ListHelper listHelper;
    private View loadingView;


    public void setLoadView(View loadView) {
        this.loadingView = loadView;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first stops the old adapter's updates from still driving this view's
        // visibility.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        // Evaluates the new adapter at once. With a null adapter and no forcing, nothing changes.
        checkIfEmpty(isForece);
    }

    public void setEmptyView(View emptyView, boolean isForceEmpty) {
        if (this.emptyView != null) {
            // The previous empty view is taken out of its parent before the new one replaces it.
            ViewGroup patentGroup = (ViewGroup) this.emptyView.getParent();
            patentGroup.removeView(this.emptyView);
        }
        this.emptyView = emptyView;
        this.isForece = isForceEmpty;
        checkIfEmpty(isForece);
        // A view that already has a parent, for example one declared in the layout, is not added
        // again, since addView would throw IllegalStateException. In a RelativeLayout it fills the
        // parent and is centered horizontally. In any other ViewGroup it gets default params. If
        // this view has no ViewGroup parent yet, it is not attached.
        if (emptyView.getParent() == null) {
            if (getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                ViewGroup group = (ViewGroup) getParent();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                group.addView(emptyView, params);
            } else if (getParent() instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) getParent();
                group.addView(emptyView);
            }

        }
    }

    /**
     * Any exception, for example from a null loading or empty view, is printed. Visibility changes
     * made before it stay in effect.
     */
    void checkIfEmpty(boolean isForece) {
        try {
            if (isForece) {
                RecyclerViewEmptySupport.this.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (listHelper != null) {
                    listHelper.onEmpty();
                }
            } else {
                // With no adapter and no forcing, the views keep their current state.
                if (getAdapter() != null) {
                    // Example: 0 items, or 1 item of type LIST_HEADER, count as empty; 2 items do
                    // not.
                    boolean isEmpty = getAdapter().getItemCount() == 0
                            || ((getAdapter().getItemCount() == 1 && getAdapter().getItemViewType(0) == LIST_HEADER));
                    if (isEmpty) {
                        RecyclerViewEmptySupport.this.setVisibility(View.GONE);
                    } else {
                        RecyclerViewEmptySupport.this.setVisibility(View.VISIBLE);
                    }
                    if (isEmpty) {
                        // Without an empty view, the loading view is shown whenever the list is
                        // empty, whether or not loading has finished.
                        if (this.emptyView == null) {
                            loadingView.setVisibility(VISIBLE);
                        } else {
                            loadingView.setVisibility(hasLoadFinish ? GONE : VISIBLE);
                            emptyView.setVisibility(hasLoadFinish ? VISIBLE : GONE);
                        }
                        // onEmpty is reported only once loading has finished. onEntry is reported
                        // on every check that finds items, so either callback can repeat.
                        if (listHelper != null) {
                            if (hasLoadFinish) {
                                listHelper.onEmpty();
                            }
                        }
                    } else {
                        loadingView.setVisibility(GONE);
                        if (emptyView != null)
                            emptyView.setVisibility(GONE);
                        if (listHelper != null) {
                            listHelper.onEntry();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @return the hasLoadFinish
     */
    public boolean isHasLoadFinish() {
        return hasLoadFinish;
    }

    /**
     * @param hasLoadFinish_ the hasLoadFinish to set
     */
    public void setHasLoadFinish(boolean hasLoadFinish_, String loadFinishTips) {
        // Setting false shows the loading view and hides the empty view at once. Setting true
        // changes nothing until the next checkIfEmpty, run by an adapter change, setAdapter or
        // setEmptyView.
        this.hasLoadFinish = hasLoadFinish_;
        this.loadFinishTips = loadFinishTips;
        if (!hasLoadFinish) {
            loadingView.setVisibility(View.VISIBLE);
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
        }
    }


    public void setListHelper(ListHelper listHelper) {
        this.listHelper = listHelper;
    }

    /**
     * Callbacks from checkIfEmpty: onEmpty for a forced or finished empty list, onEntry when items
     * are present.
     */
    public interface ListHelper {
        void onEmpty();

        void onEntry();
    }
}
