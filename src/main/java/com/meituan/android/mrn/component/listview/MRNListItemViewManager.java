/*
 * Exposes the row view to JavaScript as ListItemView. It creates rows, maps the itemPositionInfo
 * and viewType props onto them, and registers onUpdateItemPosition as a direct event, so
 * JavaScript handlers receive it under that same name.
 */
package com.meituan.android.mrn.component.listview;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.paladin.PaladinResources;

import java.util.Map;

public class MRNListItemViewManager extends ViewGroupManager<MRNListItemView> {

    static {
        PaladinResources.register("0d01e3410ca7c75f71f72c1c830568fe");
    }

    @Override
    public MRNListItemView createViewInstance(ThemedReactContext reactContext) {
        return new MRNListItemView(reactContext);
    }

    @ReactProp(name = "itemPositionInfo")
    public void setItemPositionInfo(MRNListItemView rootView, ReadableMap data) {
        // The map must hold an integer position entry. Passing false leaves the stored index
        // unchanged and sends no event, so the visible effect of this prop is to show the row that
        // setPosition hid.
        int position = data.getInt("position");
        rootView.setPosition(position,false);
        rootView.setVisibility(View.VISIBLE);
    }

    @ReactProp(name = "viewType")
    public void setViewType(MRNListItemView rootView, int viewType) {
        // Only stored on the row; getViewType returns it unchanged.
        rootView.setViewType(viewType);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // The registrationName is the same as the event name, so the JavaScript handler prop is
        // also called onUpdateItemPosition.
        return MapBuilder.builder()
                .put(MRNListItemView.UPDATE_ITEM_POSITION_EVENT_NAME,
                        MapBuilder.of("registrationName", MRNListItemView.UPDATE_ITEM_POSITION_EVENT_NAME))
                .build();
    }

    @Override
    public String getName() {
        return "ListItemView";
    }
}
