/*
 * Exposes MRNListView to JS as "ListView". JS children go through addView: item views are handed
 * to the list's pool, and any other kind of child is rejected. Props set row types, pull refresh
 * and loading data; two commands scroll to a row or rebind all rows; five direct events are
 * registered for JS.
 */
package com.meituan.android.mrn.component.listview;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MRNListViewManager extends ViewGroupManager<MRNListView> {

    public static final int SCROLL_TO_INDEX_WITH_OFFSET_ID = 1;

    public static final int RELOAD_DATA_ID = 2;

    static {
        b.a("6e2ec01270115cc0e5c49611731fa86f");
    }

    @Override
    protected MRNListView createViewInstance(ThemedReactContext context) {
        MRNListView listView = new MRNListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return listView;
    }

    @Override
    public void addView(MRNListView parent, View child, int index) {
        if (child instanceof MRNListItemView) {
            parent.addItemView((MRNListItemView) child);
        } else {
            // Any child that is not an MRNListItemView throws.
            throw new RuntimeException("MRNListView子控件必须是MRNListItemView");
        }
    }

    @ReactProp(name = "dataViewTypeList")
    public void setDataViewTypeList(MRNListView listView, ReadableArray dataIndexList) {
        // A null prop is ignored, leaving the current rows in place.
        if (dataIndexList != null) {
            List<Integer> viewTypeList = new ArrayList<>();
            for (int i = 0; i < dataIndexList.size(); i++) {
                viewTypeList.add(dataIndexList.getInt(i));
            }
            listView.setDataViewTypeList(viewTypeList);
        }
    }

    @ReactProp(name = "enablePullRefresh")
    public void setEnablePullRefresh(MRNListView listView, Boolean enablePullRefresh) {
        // True enables pull-down refresh; false or null disables it.
        listView.setMode(Boolean.TRUE.equals(enablePullRefresh) ? MRNListPullToRefreshBaseLayout.Mode.PULL_DOWN_TO_REFRESH : MRNListPullToRefreshBaseLayout.Mode.DISABLED);
    }

    @ReactProp(name = "refreshing")
    public void setRefreshing(MRNListView listView, Boolean refreshing) {
        // Only a false or null value ends the refresh; true does nothing here.
        if (!Boolean.TRUE.equals(refreshing)) {
            listView.onRefreshComplete();
        }
    }

    @ReactProp(name = "loadingData")
    public void setLoadingData(MRNListView listView, ReadableMap loadingDataMap) {
        listView.setLoadingData(loadingDataMap);
    }

    @Override
    public int getChildCount(MRNListView listView) {
        // Returns the list's own child count, not the number of pooled item views.
        return listView.getChildCount();
    }

    @Override
    public void removeAllViews(MRNListView listView) {
        listView.removeAllView();
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // Maps the command names JS uses to the ids handled in receiveCommand.
        return MapBuilder.of("scrollToIndexWithOffset", SCROLL_TO_INDEX_WITH_OFFSET_ID, "reloadData", RELOAD_DATA_ID);
    }

    @Override
    public void receiveCommand(MRNListView parent, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case SCROLL_TO_INDEX_WITH_OFFSET_ID:
                // Arguments are the row index and an offset in dp, e.g. 10 dp at density 2 becomes
                // 20 px from the list's top edge.
                int index = args.getInt(0);
                int offsetDip = args.getInt(1);
                int offset = (int) PixelUtil.toPixelFromDIP(offsetDip);
                parent.scrollToPositionWithOffset(index, offset);
                break;
            case RELOAD_DATA_ID:
                parent.reloadData();
                break;
            // Unknown command ids are ignored.
            default:
                break;
        }
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each event is registered as a direct event whose JS prop name equals the event name.
        return MapBuilder.builder()
                .put(MRNListView.PULL_REFRESH_EVENT_NAME, MapBuilder.of("registrationName", MRNListView.PULL_REFRESH_EVENT_NAME))
                .put(MRNListView.END_REACHED_EVENT_NAME, MapBuilder.of("registrationName", MRNListView.END_REACHED_EVENT_NAME))
                .put(MRNListView.SCROLL_EVENT_NAME, MapBuilder.of("registrationName", MRNListView.SCROLL_EVENT_NAME))
                .put(MRNListView.SELECT_INDEX_EVENT_NAME, MapBuilder.of("registrationName", MRNListView.SELECT_INDEX_EVENT_NAME))
                .put(MRNListView.REINFORCE_VIEW_LIST_EVENT_NAME, MapBuilder.of("registrationName", MRNListView.REINFORCE_VIEW_LIST_EVENT_NAME))
                .build();
    }

    @Override
    public boolean needsCustomLayoutForChildren() {
        // The list places its children itself, so React Native does not lay them out.
        return true;
    }

    @Override
    public String getName() {
        return "ListView";
    }
}
