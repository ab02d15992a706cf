/*
 * Binds a decoded WaterfallModel to a PicassoWaterfallView and keeps the two in step across
 * updates. updateView registers the view with the PicassoViewController found through the model's
 * host id. It reuses or creates a PCSWaterfallAdapter, then applies layout, indicator colour,
 * refresh state, scroll position and scroll enabling in a fixed order. bindAction turns each named
 * action into a listener on the view or its inner RecyclerView; each listener calls callAction
 * with a JSON payload of dp offsets, visible item indices or item and section indices.
 * unbindActions clears those listeners. The adapter is stored on the model, so each later update
 * takes it over from the old model.
 */
package com.dianping.picassocommonmodules.views;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocommonmodules.widget.PCSWaterfallAdapter;
import com.dianping.picassocommonmodules.widget.WaterfallItemModel;
import com.dianping.picassocommonmodules.widget.WaterfallModel;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoHostRegistry;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.dianping.picassocontroller.widget.PCSSwipeLayout;
import com.dianping.util.CameraLogTag;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 瀑布流Wrapper
 */
public class WaterfallViewWrapper extends BaseViewWrapper<PicassoWaterfallView, WaterfallModel> {
    static {
        b.a("00e720f25e67278d45050e4a47c55a5c");
    }

    @Keep
    @Override
    public PicassoWaterfallView createView(Context context) {
        return new PicassoWaterfallView(context);
    }

    @Keep
    @Override
    public void updateView(final PicassoWaterfallView view, PicassoView pcsView, final WaterfallModel model, WaterfallModel oldModel) {
        // Everything below needs a PicassoViewController. If no host is found, or the host is of
        // another type, the update ends after logging and the view keeps its previous state.
        PicassoHost host = PicassoHostRegistry.getHost(model.hostId);
        if (host == null || !(host instanceof PicassoViewController)) {
            Log.e("WaterfallViewWrapper", "Cannot find host");
            return;
        }

        // The view's cached items are emptied on every update, before the adapter is reused or
        // created.
        view.getCachedItems().clear();
        final PicassoViewController controller = (PicassoViewController) host;
        controller.addView(view, model.viewId);


        // If the previous model already owns an adapter, that adapter moves onto the new model and
        // gets both models through updateModel, and the view keeps its current adapter. Only an
        // update without such an adapter builds a new one and installs it with setAdapter.
        if (oldModel != null && oldModel.adapter != null) {
            model.adapter = oldModel.adapter;
            // The pool limits are set before the adapter sees the new model, so views it creates
            // from here on fall under them.
            configureRecycledPool(view.getInnerView(), model);
            model.adapter.updateModel(model, oldModel);
            view.setNeedNotify(true);
        } else {
            model.adapter = new PCSWaterfallAdapter(controller, model);

            configureRecycledPool(view.getInnerView(), model);
            view.setAdapter(model.adapter);
        }


        view.setLayoutManagerAndDecoration(model, oldModel);
        view.attachStateListener();
        // The pull-down, load-more and notify flags go back to false on every update. The refresh
        // and load-more listeners from bindAction set the first two to true again when the user
        // triggers them.
        view.setPullDown(false);
        view.setLoadMore(false);
        view.setNeedNotify(false);
        view.setSectionIndicator(model.adapter);

        if (!TextUtils.isEmpty(model.indexColor)) {
            view.setIndicatorColor(model.indexColor);
        }

        // A negative initIndex skips this jump. The jump is never animated, unlike the later
        // initItem jump, which follows animationToIndexPath.
        if (model.initIndex >= 0) {
            view.scrollToItem(model.initIndex, false);
        }

        // A status of "loading" starts the refresh animation unless it is already running. Any
        // other status stops a running refresh, unless a stop is already under way, so stopRefresh
        // is not called twice.
        if ("loading".equals(model.refreshStatus)) {
            if (!view.isRefreshing()) {
                view.startRefresh();
            }
        } else if (view.isRefreshing() && !view.isStoppingRefresh()) {
            view.stopRefresh();
        }

        if (model.initItem >= 0)
            view.scrollToItem(model.initItem, model.animationToIndexPath);

        // Offsets arrive in dp and are converted to pixels: 10 dp on a screen of density 3 becomes
        // about 30 px. animationToOffset picks a smooth scroll or an immediate jump.
        if (model.toOffsetY != null) {
            if (model.animationToOffset) {
                view.smoothScrollToOffset(PicassoUtils.dip2px(view.getContext(), model.toOffsetX.intValue()),
                        PicassoUtils.dip2px(view.getContext(), model.toOffsetY.intValue()));
            } else {
                view.scrollToOffset(PicassoUtils.dip2px(view.getContext(), model.toOffsetX.intValue()),
                        PicassoUtils.dip2px(view.getContext(), model.toOffsetY.intValue()));
            }
        }

        view.setScrollEnabled(model.scrollEnable);
    }

    /**
     * Does nothing when there is no RecyclerView or it has no recycled-view pool. Otherwise it
     * tunes caching for the view types found among the first items.
     */
    private void configureRecycledPool(RecyclerView recyclerView, WaterfallModel model) {
        if (recyclerView == null || recyclerView.getRecycledViewPool() == null)
            return;

        // Keeps up to 4 off-screen item views ready to rebind before they go to the shared pool.
        recyclerView.setItemViewCacheSize(4);
        // Only the first five items are checked: with 8 items, indices 0 to 4 are read. Each
        // WaterfallItemModel there gives its reuseId view type a pool of 20. A repeated reuseId
        // just sets the same cap again.
        for (int i = 0; i < (model.items.length > 5 ? 5 : model.items.length); i++) {
            if (model.items[i] instanceof WaterfallItemModel)
                recyclerView.getRecycledViewPool().setMaxRecycledViews(((WaterfallItemModel) model.items[i]).reuseId, 20);
        }
    }

    /**
     * Removes what bindAction installed: the load-more callback, refresh, and every scroll and
     * child-attach listener on the inner RecyclerView.
     */
    @Keep
    @Override
    protected void unbindActions(PicassoWaterfallView view, WaterfallModel model) {
        view.setOnLoadMoreListener(null);
        view.setRefreshEnable(false);
        view.getInnerView().clearOnScrollListeners();
        view.getInnerView().clearOnChildAttachStateChangeListeners();
        // Runs after the clears, so whatever attachOffsetListener registers is not removed by
        // them.
        view.attachOffsetListener();
    }

    @Keep
    @Override
    public DecodingFactory<WaterfallModel> getDecodingFactory() {
        return WaterfallModel.PICASSO_DECODER;
    }

    /**
     * Returns true for each action handled here; the waterfall actions are handled without calling
     * super. Every listener shares the model and action captured at bind time, so a rebind after
     * unbindActions is needed to change them.
     */
    @Keep
    @Override
    protected boolean bindAction(final PicassoWaterfallView view, final WaterfallModel model, final String action) {

        if ("onPullDown".equals(action)) {
            view.setOnRefreshListener(new PCSSwipeLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The pull-down flag is set before the action reaches the script, and the
                    // tracked scroll offsets are reset after it.
                    view.setPullDown(true);
                    callAction(model, action, null);
                    view.resetScrollOffsets();
                }

                @Override
                public void onPullingDown(float fraction, int MaxDistance, float downDistance) {

                }
            });

            // A custom header for the refresh area is installed only when the model carries a
            // refreshView.
            if (model.refreshView != null)
                view.setHeaderViewModel(model.refreshView);

            return true;
        } else if ("onLoadMore".equals(action)) {
            view.setOnLoadMoreListener(new PicassoWaterfallView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Marks loading in progress before notifying, so updateView can reset it once
                    // new data arrives.
                    view.setLoadMore(true);
                    callAction(model, action, null);
                }
            });
            return true;
        } else if ("getItems".equals(action)) {
            // 不需要监听此事件
            return true;
        } else if ("onScrollStart".equals(action)) {
            // Fires only when the user starts dragging. Scrolls started from code or flings that
            // begin without a drag do not trigger it.
            view.getInnerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        callAction(model, action, null);
                    }
                }
            });
            return true;
        } else if ("onScroll".equals(action)) {
            // Sends the RecyclerView's computed scroll offsets, converted to dp, on every scroll
            // step.
            view.getInnerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    JSONObject option = new JSONObject();
                    try {
                        option.put("x", PicassoUtils.px2dip(recyclerView.getContext(), recyclerView.computeHorizontalScrollOffset()));
                        option.put("y", PicassoUtils.px2dip(recyclerView.getContext(), recyclerView.computeVerticalScrollOffset()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs from finally, so the action is sent even if filling the JSON fails,
                        // possibly with fewer fields.
                        callAction(model, action, option);
                    }
                }
            });
            return true;
        } else if ("onScrollEnd".equals(action)) {
            view.getInnerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Reports only when scrolling comes to rest.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        JSONObject option = new JSONObject();
                        try {
                            // Top-level x and y come from the view's accumulated offsets. The
                            // nested "offset" object holds the RecyclerView's computed offsets,
                            // converted as strings.
                            option.put("x", CameraLogTag.pxToDip(view.getContext(), view.getAllOffsetX()));
                            option.put("y", CameraLogTag.pxToDip(view.getContext(), view.getAllOffsetY()));

                            JSONObject offset = new JSONObject();
                            offset.put("x", "" + PicassoUtils.px2dip(recyclerView.getContext(), recyclerView.computeHorizontalScrollOffset()));
                            offset.put("y", "" + PicassoUtils.px2dip(recyclerView.getContext(), recyclerView.computeVerticalScrollOffset()));
                            option.put("offset", offset);

                            int[] rangeHalf = view.getVisibleItems();
                            int[] rangeComplete = view.getCompletelyVisibleItems();

                            // right range, set 0, when totalItem is 0
                            int startHalf = Math.max(0, rangeHalf[0] - 1);
                            // Both ends are shifted down by one and clamped at 0: a half-visible
                            // range of {3, 7} gives item indices 2 to 6, and {0, 0} gives 0 to 0.
                            int endHalf = Math.max(0, rangeHalf[1] - 1);
                            int startComplete = Math.max(0, rangeComplete[0] - 1);
                            int endComplete = Math.max(0, rangeComplete[1] - 1);

                            JSONArray visibleItemsComplete = new JSONArray();
                            JSONArray visibleItemsHalf = new JSONArray();
                            // Both bounds are inclusive, so a range of 2 to 6 adds five entries.
                            for (int start = startHalf; start <= endHalf; start++) {
                                JSONObject item = new JSONObject();
                                item.put("itemIndex", start);
                                visibleItemsHalf.put(item);
                            }

                            for (int start = startComplete; start <= endComplete; start++) {
                                JSONObject item = new JSONObject();
                                item.put("itemIndex", start);
                                visibleItemsComplete.put(item);
                            }

                            JSONObject visible = new JSONObject();
                            visible.put("half", visibleItemsHalf);
                            visible.put("full", visibleItemsComplete);
                            option.put("visibleItems", visible);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            callAction(model, action, option);
                        }
                    }
                }
            });
            return true;
        } else if ("onItemAppear".equals(action)) {
            view.getInnerView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view1) {
                    callItemAction(view.getInnerView(), view1, model, action);
                }

                @Override
                public void onChildViewDetachedFromWindow(View view1) {

                }
            });
            return true;
        } else if ("onItemDisappear".equals(action)) {
            view.getInnerView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view1) {

                }

                @Override
                public void onChildViewDetachedFromWindow(View view1) {
                    callItemAction(view.getInnerView(), view1, model, action);
                }
            });
            return true;
        }

        // Actions not matched above reattach the offset listener and go to the base wrapper.
        view.attachOffsetListener();
        return super.bindAction(view, model, action);
    }

    /**
     * Reports the item and section index of a child view that just attached or detached. Children
     * the adapter does not treat as waterfall items are skipped.
     */
    private void callItemAction(RecyclerView recy, View view, PicassoModel model, String action) {
        if (recy == null || recy.getAdapter() == null)
            return;

        // The cast assumes the inner RecyclerView holds a PCSWaterfallAdapter, as updateView
        // installs.
        PCSWaterfallAdapter adapter = (PCSWaterfallAdapter) recy.getAdapter();
        // getChildAdapterPosition gives -1 for a view with no adapter position, and the check
        // below drops that case.
        int position = recy.getChildAdapterPosition(view);
        if (position >= 0 && adapter != null && adapter.checkIsWaterFallItem(position)) {
            // params[0] is read as the item index and params[1] as the section index.
            int[] params = adapter.getItemSection(position);
            try {
                JSONObject option = new JSONObject();
                option.put("itemIndex", params[0]);
                option.put("sectionIndex", params[1]);

                callAction(model, action, option);
            } catch (Exception e) {
                // Any failure while building or sending the payload is logged here and not passed
                // to the RecyclerView callback.
                NovaCodeLog.e(WaterfallViewWrapper.class, e.getMessage());
            }
        }
    }

    @Keep
    @Override
    public PicassoModel[] getSubModels(WaterfallModel model) {
        // Builds the list in a fixed order: loadingView, then refreshView, then every item. The
        // first two are added even when null.
        List<PicassoModel> data = new ArrayList<>();
        data.add(model.loadingView);
        data.add(model.refreshView);
        Collections.addAll(data, model.items);
        return data.toArray(new PicassoModel[data.size()]);
    }
}
