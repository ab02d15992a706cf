/*
 * Shows a React Native list whose rows are item views rendered by JS, placed by type into empty
 * RecyclerView placeholder rows. The manager passes each JS child to addItemView, which pools it
 * and keeps it as the size sample for its view type, while setDataViewTypeList gives the view type
 * of every row. Creating a placeholder sizes it from that sample and counts one more needed view
 * of its type; the counts reach JS in one debounced reinforceViewList event. Binding reuses the
 * holder's attached item view or takes a free one from the pool. Scrolling, reaching the last row,
 * pulling to refresh and selection are sent to JS as events.
 */
package com.meituan.android.mrn.component.listview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MRNListView extends MRNListPullToRefreshRecyclerView {
    /**
     * Row height in dp, turned into pixels in the constructor and used when no sample view of a
     * type exists yet.
     */
    public static final int DEFAULT_ITEM_HEIGHT = 80;
    /**
     * Debounce delay in milliseconds for both the data-change rebind and the reinforce event.
     */
    public static final int DELAY = 100;
    public static final String END_REACHED_EVENT_NAME = "onEndReached";
    public static final String PULL_REFRESH_EVENT_NAME = "onPullRefresh";
    public static final String SCROLL_EVENT_NAME = "onScroll";
    public static final String REINFORCE_VIEW_LIST_EVENT_NAME = "reinforceViewList";
    public static final String SELECT_INDEX_EVENT_NAME = "onSelectIndex";
    /**
     * Maximum number of recycled holders kept in the pool for each view type.
     */
    public static final int RECYELER_VIEW_MAX_SCRAP = 30;
    private int defaultItemHeight;
    /**
     * The most recently added item view for each view type; its measured height sizes new
     * placeholders and the scroll offset estimate.
     */
    private Map<Integer, View> viewType2ViewMap;
    /**
     * Placeholders created per view type since the last reinforce event was sent.
     */
    private Map<Integer, Integer> viewType2CountReinforceMap;
    private Runnable reinforceRunable = new Runnable() {
        @Override
        public void run() {
            // A copy goes into the event because the event is dispatched later, after the clear
            // below has emptied the shared map.
            Map<Integer, Integer> map = new HashMap<>(viewType2CountReinforceMap);
            eventDispatcher.dispatchEvent(new ReinforceViewListEvent(getId(), map));
            viewType2CountReinforceMap.clear();
        }
    };
    private Runnable notifyDataChangedRunable = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };
    private RecyclerView recyclerView;
    private MRNListAdapter adapter;
    //当前可复用的itemview
    private List<MRNListItemView> itemViewList;
    private LinearLayoutManager linearLayoutManager;
    private EventDispatcher eventDispatcher;
    /**
     * The last measure specs and layout bounds are kept so requestLayout can replay them.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;
    private int left;
    private int top;
    private int right;
    private int bottom;

    static {
        b.a("e54b849188af324fff2debf88dc8b959");
    }

    public MRNListView(Context context) {
        super(context);
        viewType2ViewMap = new HashMap<>();
        defaultItemHeight = (int) PixelUtil.toPixelFromDIP(DEFAULT_ITEM_HEIGHT);
        viewType2CountReinforceMap = new HashMap<>();
        recyclerView = getRefreshableView();
        linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Asks the layout manager to lay out one extra view height of rows beyond the
                // visible area, so placeholders (and reinforce requests) are created ahead of
                // scrolling.
                return getMeasuredHeight();
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        linearLayoutManager.setInitialPrefetchItemCount(10);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemViewCacheSize(10);
        adapter = new MRNListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at -1 so the first scroll callback always counts as a change.
            private int lastVisibleItemIndex = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int currentLastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // End reached fires only when the last visible position changes to itemCount - 1,
                // e.g. with 20 rows it fires once when row 19 appears, not on every scroll while
                // row 19 stays visible.
                if (lastVisibleItemIndex != currentLastVisibleItem) {
                    lastVisibleItemIndex = currentLastVisibleItem;
                    if (lastVisibleItemIndex + 1 == linearLayoutManager.getItemCount()) {
                        eventDispatcher.dispatchEvent(new OnEndReachedEvent(getId()));
                    }
                }
                // A scroll event is sent on every scroll callback, carrying the estimated offset
                // in pixels.
                eventDispatcher.dispatchEvent(new OnScrollEvent(getId(), compulateScrollDelta()));
            }
        });

        itemViewList = new ArrayList<>();
        // The context must be a ReactContext, otherwise this cast throws.
        eventDispatcher = ((ReactContext) getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher();
        setOnRefreshListener(new MRNListPullToRefreshBaseLayout.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(MRNListPullToRefreshBaseLayout<RecyclerView> refreshView) {
                eventDispatcher.dispatchEvent(new OnPullRefreshEvent(getId()));
            }
        });
    }

    /**
     * Estimates the content offset as the hidden part of the first visible row plus the sample
     * heights of every row above it, e.g. first visible row 3 with top at -20 px and rows 0 to 2
     * of types sized 100, 50 and 100 px gives 20 + 250 = 270 px. With no visible row the position
     * is -1 and the loop does not run.
     */
    private int compulateScrollDelta() {
        int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int delta = 0;
        View view = linearLayoutManager.findViewByPosition(firstItemPosition);
        if (view != null) {
            delta = -view.getTop();
        }
        for (int i = 0; i < firstItemPosition; i++) {
            int viewType = adapter.dataViewTypeList.get(i);
            delta += getItemDefaultHeight(viewType);
        }
        return delta;
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        mRefreshableView = new RecyclerView(context, attrs) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                try {
                    if (super.onInterceptTouchEvent(ev)) {
                        // Tells React Native a native gesture has started, so JS touch handling
                        // lets go of the touch the list now owns.
                        NativeGestureUtil.notifyNativeGestureStarted(this, ev);
                        return true;
                    }
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException from the superclass is logged and treated as not
                    // intercepting.
                    Log.w("ReactNative", "Error intercepting touch event.", e);
                }
                return false;
            }
        };
        return mRefreshableView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.left = l;
        this.top = t;
        this.right = r;
        this.bottom = b;
        super.onLayout(changed, l, t, r, b);
    }

    //重写requestLayout，用上次的测量参数和位置重新测量和布局
    @Override
    public void requestLayout() {
        super.requestLayout();
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    forceLayout();
                    measure(widthMeasureSpec, heightMeasureSpec);
                    layout(left, top, right, bottom);
                }
            });
        }
    }

    /**
     * Selecting inside the item view is forwarded as an onSelectIndex event. A later child of the
     * same type replaces the earlier one as the height sample. The rebind is debounced, so a burst
     * of added children causes one notifyDataSetChanged 100 ms after the last one.
     */
    public void addItemView(MRNListItemView listItemView) {
        listItemView.setOnSelectIndex(new MRNListItemView.OnSelectIndex() {
            @Override
            public void onSelect(MRNListItemView listItemView, int index) {
                eventDispatcher.dispatchEvent(new OnSelectIndexEvent(getId(), index));
            }
        });
        itemViewList.add(listItemView);
        int viewType = listItemView.getViewType();
        viewType2ViewMap.put(viewType, listItemView);
        removeCallbacks(notifyDataChangedRunable);
        postDelayed(notifyDataChangedRunable, DELAY);
    }

    public void scrollToPositionWithOffset(int index, int offset) {
        linearLayoutManager.scrollToPositionWithOffset(index, offset);
    }

    /**
     * Clears the pool and all rows; the per-type height samples are kept.
     */
    public void removeAllView() {
        if (itemViewList != null) {
            itemViewList.clear();
        }
        adapter.setDataViewTypeList(null);
    }

    /**
     * The list must not be null, because size() is called on it. Each type found in the list
     * raises its recycled-view limit; a repeated type only sets the same limit again.
     */
    public void setDataViewTypeList(List<Integer> dataViewTypeList) {
        adapter.setDataViewTypeList(dataViewTypeList);
        int length = dataViewTypeList.size();
        for (int i = 0; i < length; i++) {
            mRefreshableView.getRecycledViewPool().setMaxRecycledViews(dataViewTypeList.get(i), RECYELER_VIEW_MAX_SCRAP);
        }
    }

    public void reloadData() {
        adapter.notifyDataSetChanged();
    }

    //循环回收可用的view
    private MRNListItemView getRecycleItemView(int viewType) {
        MRNListItemView result = null;
        for (int i = 0; i < itemViewList.size(); i++) {
            MRNListItemView listItemView = itemViewList.get(i);
            if (listItemView.getViewType() == viewType) {
                result = listItemView;
                break;
            }
        }
        if (result != null) {
            itemViewList.remove(result);
        }
        return result;
    }

    /**
     * Returns the sample's last measured height, which is 0 if it has not been measured yet, and
     * falls back to the dp default only when no sample of that type exists.
     */
    private int getItemDefaultHeight(int viewType) {
        View view = viewType2ViewMap.get(viewType);
        if (view != null) {
            return view.getMeasuredHeight();
        }
        return defaultItemHeight;
    }

    /**
     * Counts are merged across a burst, e.g. 5 placeholders of type 2 and 3 of type 7 created
     * within 100 ms of each other give one event with {"2": 5, "7": 3}.
     */
    private void dispatchReinforceViewListEvent(int viewType) {
        int count = 0;
        if (viewType2CountReinforceMap.containsKey(viewType)) {
            count = viewType2CountReinforceMap.get(viewType);
        }
        viewType2CountReinforceMap.put(viewType, ++count);
        removeCallbacks(reinforceRunable);
        postDelayed(reinforceRunable, DELAY);
    }

    private class MRNListAdapter extends RecyclerView.Adapter<ListItemPlaceholderViewHolder> {
        private List<Integer> dataViewTypeList;

        public MRNListAdapter() {
            // After a full data change the inner list is asked to lay out again.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    recyclerView.requestLayout();
                }
            });
        }

        public void setDataViewTypeList(List<Integer> dataViewTypeList) {
            this.dataViewTypeList = dataViewTypeList;
            notifyDataSetChanged();
        }

        @Override
        public ListItemPlaceholderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MRNListItemPlaceholderView listItemPlaceholderView = new MRNListItemPlaceholderView(getContext());
            // A placeholder's height is fixed when it is created, from the sample known at that
            // moment.
            int height = getItemDefaultHeight(viewType);
            listItemPlaceholderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            // Every new placeholder counts as one more view of this type that JS should provide.
            dispatchReinforceViewListEvent(viewType);
            return new ListItemPlaceholderViewHolder(listItemPlaceholderView);
        }

        @Override
        public void onBindViewHolder(ListItemPlaceholderViewHolder holder, int position) {
            MRNListItemView listItemView = holder.getListItemView();
            // RecyclerView hands a holder back only for rows of the same view type, so an attached
            // item view already matches and only needs its new position.
            if (listItemView != null) {
                listItemView.setPosition(position, true);
            } else {
                // If the pool has no view of this type, the placeholder stays empty until a later
                // bind finds one.
                listItemView = getRecycleItemView(getItemViewType(position));
                if (listItemView != null) {
                    listItemView.setPosition(position, true);
                    holder.setListItemView(listItemView);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list means no rows, which also keeps getItemViewType from being called on it.
            return dataViewTypeList != null ? dataViewTypeList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type of a row is the integer JS gave for that position.
            return dataViewTypeList.get(position);
        }
    }

    private static class ListItemPlaceholderViewHolder extends RecyclerView.ViewHolder {

        public ListItemPlaceholderViewHolder(MRNListItemPlaceholderView listItemPlaceholderView) {
            super(listItemPlaceholderView);
        }

        public MRNListItemView getListItemView() {
            // The item view is stored in the placeholder itself, not in the holder, so it stays
            // attached across rebinds.
            MRNListItemPlaceholderView listItemPlaceholderView = (MRNListItemPlaceholderView) itemView;
            return listItemPlaceholderView.getItemView();
        }

        public void setListItemView(MRNListItemView listItemView) {
            MRNListItemPlaceholderView listItemPlaceholderView = (MRNListItemPlaceholderView) itemView;
            listItemPlaceholderView.setItemView(listItemView);
        }
    }

    private static class OnPullRefreshEvent extends Event<OnPullRefreshEvent> {

        private OnPullRefreshEvent(int viewTag) {
            super(viewTag);
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap params = Arguments.createMap();
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), params);
        }

        @Override
        public String getEventName() {
            return PULL_REFRESH_EVENT_NAME;
        }
    }

    private static class OnEndReachedEvent extends Event<OnEndReachedEvent> {

        private OnEndReachedEvent(int viewTag) {
            super(viewTag);
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap params = Arguments.createMap();
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), params);
        }

        @Override
        public String getEventName() {
            return END_REACHED_EVENT_NAME;
        }
    }

    private static class OnScrollEvent extends Event<OnScrollEvent> {

        private int delta;

        private OnScrollEvent(int viewTag, int delta) {
            super(viewTag);
            this.delta = delta;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap params = Arguments.createMap();
            // The offset is sent in dp, converted from the pixel estimate.
            params.putDouble("delta", PixelUtil.toDIPFromPixel(delta));
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), params);
        }

        @Override
        public String getEventName() {
            return SCROLL_EVENT_NAME;
        }
    }

    private static class OnSelectIndexEvent extends Event<OnSelectIndexEvent> {

        private int index;

        private OnSelectIndexEvent(int viewTag, int index) {
            super(viewTag);
            this.index = index;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap params = Arguments.createMap();
            params.putInt("index", index);
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), params);
        }

        @Override
        public String getEventName() {
            return SELECT_INDEX_EVENT_NAME;
        }
    }

    private static class ReinforceViewListEvent extends Event<OnSelectIndexEvent> {

        private Map<Integer, Integer> viewType2CountReinforceMap;

        private ReinforceViewListEvent(int viewTag, Map<Integer, Integer> viewType2CountReinforceMap) {
            super(viewTag);
            this.viewType2CountReinforceMap = viewType2CountReinforceMap;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap params = Arguments.createMap();
            // Each view type becomes a string key whose value is its count.
            for (Integer viewType : viewType2CountReinforceMap.keySet()) {
                Integer count = viewType2CountReinforceMap.get(viewType);
                params.putInt(String.valueOf(viewType), count);
            }
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), params);
        }

        @Override
        public String getEventName() {
            return REINFORCE_VIEW_LIST_EVENT_NAME;
        }
    }
}
