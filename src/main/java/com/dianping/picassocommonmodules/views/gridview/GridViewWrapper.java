/*
 * Connects a GridViewModel to a PicassoGridView: createView builds the view, updateView applies
 * each new model, and bindAction and unbindActions attach and remove script callbacks. updateView
 * resolves the model's host, which must be a PicassoViewController, and registers the view with
 * it. It then creates or reuses the adapter before applying layout, offset and refresh state.
 * Bound listeners capture the model and action name and report back through callAction, sometimes
 * with JSON built from item indices and scroll offsets.
 */
package com.dianping.picassocommonmodules.views.gridview;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoHostRegistry;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.dianping.picassocontroller.widget.PCSSwipeLayout;
import com.dianping.util.CameraLogTag;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 视图操作类
 */

public class GridViewWrapper extends BaseViewWrapper<PicassoGridView, GridViewModel> {


    public static final String REFRESH_ITEM = "updateItemView";

    static {
        b.a("36558bdf4dddc6a78c2ef4ca02a2fbd9");
    }

    @Override
    @Keep
    public PicassoGridView createView(Context context) {
        return new PicassoGridView(context);
    }


    @Override
    @Keep
    public void updateView(PicassoGridView gridView, PicassoView picassoView, GridViewModel picassoModel, GridViewModel oldPicassoModel) {
        // Without a PicassoViewController host the error is logged and the method returns. Nothing
        // is done to the view: no cache clearing and no adapter change.
        PicassoHost host = PicassoHostRegistry.getHost(picassoModel.hostId);
        if (host == null || !(host instanceof PicassoViewController)) {
            Log.e("GridViewWrapper", "Cannot find host");
            return;
        }

        gridView.getCachedItems().clear();

        PicassoViewController controller = (PicassoViewController) host;
        controller.addView(gridView, picassoModel.viewId);

        // A new adapter is built on the first update, or when the view has no adapter. Otherwise
        // the existing adapter is kept and given the old and new models. needNotify is true during
        // the layout and offset calls below, then cleared again.
        if (oldPicassoModel == null || gridView.getAdapter() == null) {
            picassoModel.adapter = new PicassoGridViewAdapter(controller, picassoModel);
            gridView.setAdapter(picassoModel.adapter);
        } else {
            picassoModel.adapter = gridView.getAdapter();
            picassoModel.adapter.updateModel(controller, picassoModel, oldPicassoModel);
            gridView.setNeedNotify(true);
        }

        // Set layout manager
        gridView.setLayoutManagerAndDecoration(picassoModel, oldPicassoModel);
        setRecycledPool(gridView.getInnerView(),picassoModel);
        gridView.setContentOffset(picassoModel);

        gridView.addScrollTopListener();

        // The bound listeners set these flags to true when a refresh or load-more starts. Here
        // they are reset, so they stay true only until the next model arrives.
        gridView.setPullDown(false);
        gridView.setLoadMore(false);
        gridView.setNeedNotify(false);
        gridView.setGridViewModel(picassoModel);
        // When refreshStatus is "loading", a refresh starts only if one is not already running.
        // Any other value, null included, stops a running refresh unless a stop is already under
        // way. Repeated updates with the same status therefore change nothing.
        if ("loading".equals(picassoModel.refreshStatus)) {
            if (!gridView.isRefreshing()) {
                gridView.startRefresh();
            }
        } else {
            if (gridView.isRefreshing() && !gridView.isStoppingRefresh()) {
                gridView.stopRefresh();
            }
        }
    }

    /**
     * Sets the offscreen view cache to 4 entries, but only when both the recycler view and its
     * pool exist.
     */
    private void setRecycledPool(RecyclerView recyclerView, GridViewModel picassoModel) {
        if (recyclerView != null
                && recyclerView.getRecycledViewPool() != null) {
            recyclerView.setItemViewCacheSize(4);
        }
    }

    /**
     * Removes the load-more listener, disables refresh and clears every scroll listener on the
     * inner view, including those added for onScrollStart and onScrollEnd. The offset listener is
     * added after the clear, so the clear does not remove it.
     */
    @Override
    @Keep
    protected void unbindActions(PicassoGridView gridView, GridViewModel picassoModel) {
        gridView.setOnLoadMoreListener(null);
        gridView.setRefreshEnable(false);
        gridView.getInnerView().clearOnScrollListeners();
        gridView.addOffsetListener();
    }

    @Override
    @Keep
    public DecodingFactory<GridViewModel> getDecodingFactory() {
        return GridViewModel.PICASSO_DECODER;
    }

    @Override
    @Keep
    protected boolean bindAction(final PicassoGridView gridView, final GridViewModel picassoModel, final String action) {

        // 设置下拉刷新监听
        if ("onPullDown".equals(action) && !picassoModel.isCircleLayout()) {
            gridView.setOnRefreshListener(new PCSSwipeLayout.OnRefreshListener() {
                @Override
                public void onPullingDown(float offset, int type, float percent) {

                }

                @Override
                public void onRefresh() {

                    // The pull-down flag is set before the script is called, and the next
                    // updateView resets it.
                    gridView.setPullDown(true);
                    callAction(picassoModel, action, null);
                    gridView.initOffset();
                }
            });

            if (picassoModel.refreshView != null) {
                gridView.setHeaderViewModel(picassoModel.refreshView);
            }
            return true;
        }

        // 绑定加载更多行为
        if ("onLoadMore".equals(action)) {

            gridView.setOnLoadMoreListener(new PicassoGridView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    gridView.setLoadMore(true);
                    callAction(picassoModel, action, null);
                }
            });
            return true;
        }

        // 绑定获取items行为
        if ("getItems".equals(action)) {
            // Accepted without attaching anything, so the action counts as handled.
            return true;

        }

        // 绑定点击行为
        if ("onItemClick".equals(action)) {

            gridView.setItemClickListener(new PicassoGridViewAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int sectionIndex, int itemIndex) {

                    // If a put fails, the finally block still calls the action with whatever keys
                    // were stored before the failure.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("sectionIndex", sectionIndex);
                        params.put("itemIndex", itemIndex);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        callAction(picassoModel, action, params);
                    }
                }
            });


            return true;

        }

        // 绑定开始滚动
        if ("onScrollStart".equals(action)) {

            // Each call adds another listener rather than replacing one, and unbindActions removes
            // them all. The action fires each time the state changes to dragging.
            gridView.getInnerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        callAction(picassoModel, action, null);
                    }
                }
            });

            return true;

        }

        // 结束滚动监听
        if ("onScrollEnd".equals(action)) {
            gridView.getInnerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Runs when scrolling settles. x and y are the grid view's accumulated
                    // offsets, converted to dip and stored as numbers. offset.x and offset.y are
                    // the recycler view's computed scroll offsets, converted with
                    // PicassoUtils.px2dip and stored as strings.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        JSONObject params = new JSONObject();

                        try {
                            params.put("x", CameraLogTag.pxToDip(gridView.getContext(), gridView.getAllOffsetX()));
                            params.put("y", CameraLogTag.pxToDip(gridView.getContext(), gridView.getAllOffsetY()));

                            JSONObject offset = new JSONObject();
                            offset.put("x", "" + PicassoUtils.px2dip(recyclerView.getContext(), (recyclerView.computeHorizontalScrollOffset())));
                            offset.put("y", "" + PicassoUtils.px2dip(recyclerView.getContext(), (recyclerView.computeVerticalScrollOffset())));

                            params.put("offset", offset);


                            // Both arrays are read as inclusive first and last adapter positions.
                            // For example, {3, 6} yields four entries, for positions 3, 4, 5 and
                            // 6.
                            int[] visibleItems = gridView.getVisibleItems();

                            int[] completelyVisibleItems = gridView.getCompletelyVisibleItems();

                            JSONArray full = new JSONArray();

                            JSONArray part = new JSONArray();


                            for (int i = visibleItems[0]; i <= visibleItems[1]; i++) {
                                JSONObject position = new JSONObject();

                                // With an adapter, the flat position is mapped to its section and
                                // item index. If no ItemInfo is found, an empty object is still
                                // added, so the array keeps one entry per position. Without an
                                // adapter, the raw position is sent as itemIndex.
                                if (picassoModel.adapter != null) {

                                    PicassoGridViewAdapter.ItemInfo itemInfo = picassoModel.adapter.getItemInfo(i);

                                    if (itemInfo != null) {
                                        position.put("sectionIndex", itemInfo.sectionIndex);
                                        position.put("itemIndex", itemInfo.itemIndex);
                                    }
                                } else {
                                    position.put("itemIndex", i);
                                }


                                part.put(position);
                            }

                            for (int i = completelyVisibleItems[0]; i <= completelyVisibleItems[1]; i++) {
                                JSONObject position = new JSONObject();

                                if (picassoModel.adapter != null) {
                                    PicassoGridViewAdapter.ItemInfo itemInfo = picassoModel.adapter.getItemInfo(i);
                                    if (itemInfo != null) {
                                        position.put("sectionIndex", itemInfo.sectionIndex);
                                        position.put("itemIndex", itemInfo.itemIndex);
                                    }
                                } else {
                                    position.put("itemIndex", i);
                                }


                                full.put(position);
                            }


                            JSONObject visiblePositions = new JSONObject();

                            visiblePositions.put("half", part);
                            visiblePositions.put("full", full);


                            params.put("visibleItems", visiblePositions);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even after a JSONException, so the script is notified every
                            // time, possibly with partial params.
                            callAction(picassoModel, action, params);
                        }
                    }
                }

            });

            return true;
        }


        // Reached only for actions not handled above. Each such call adds the offset listener
        // before deferring to the superclass.
        gridView.addOffsetListener();

        return super.bindAction(gridView, picassoModel, action);
    }

    @Override
    @Keep
    public PicassoModel[] getSubModels(GridViewModel model) {
        List<PicassoModel> list = new ArrayList<>();
        list.add(model.loadingView);
        list.add(model.loadingMoreView);
        list.add(model.refreshView);
        return list.toArray(new PicassoModel[list.size()]);

    }

}
