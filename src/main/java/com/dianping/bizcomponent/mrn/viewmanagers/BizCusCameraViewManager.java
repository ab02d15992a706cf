/*
 * Registers the GCMRNCameraView React Native component, creating BizCusCameraLayerView instances,
 * passing the focusedRectInfo prop to the view and exporting the onTake direct event. Commands
 * from JavaScript use CommandDispatcher's name-to-id map; receiveCommand hands each id back to
 * this class, which starts a capture or resets the preview. React children are read, added and
 * removed on the layer view's first child when that child is a ReactViewGroup, and ignored
 * otherwise.
 */
package com.dianping.bizcomponent.mrn.viewmanagers;

import android.util.Log;
import android.view.View;

import com.dianping.bizcomponent.mrn.interfaces.CommandDispatcher;
import com.dianping.bizcomponent.mrn.views.BizCusCameraLayerView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.paladin.b;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * @Description ReactNative camera组件
 */
public class BizCusCameraViewManager extends ViewGroupManager<BizCusCameraLayerView> implements
        CommandDispatcher.CommandListener<BizCusCameraLayerView> {
    private static final String REACT_CLASS = "GCMRNCameraView";
    private static final String EVENT_NAME = "onTakeCallback";
    /**
     * Holds the context of the most recently created view; each createViewInstance call overwrites
     * it.
     */
    private ReactContext mContext = null;

    static {
        b.a("a2191494bb45fff8e7c1ff54e6f26a0a");
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected BizCusCameraLayerView createViewInstance(ThemedReactContext reactContext) {
        mContext = reactContext;
        return new BizCusCameraLayerView(reactContext);
    }


    @ReactProp(name = "rectX", defaultDouble = 0d)
    public void setRextx(BizCusCameraLayerView view, double offset) {
        Log.e(REACT_CLASS, "rectX:" + offset);
    }

    /**
     * 设置聚焦框信息
     */
    @ReactProp(name = "focusedRectInfo")
    public void setFocusedRectInfo(BizCusCameraLayerView view,@Nullable ReadableMap map){
        // A null map is passed straight to the view.
        view.setFocusedRectInfo(map);
    }



    @Override
    public
    @Nullable
    Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // JavaScript receives this event through the onTake prop.
        return MapBuilder.<String, Object>builder()
                .put("onTake", MapBuilder.of("registrationName", "onTake"))
                .build();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return CommandDispatcher.getCommandIds();
    }


    @Override
    public void receiveCommand(
            BizCusCameraLayerView view,
            int commandType,
            @Nullable ReadableArray args) {
        // The base implementation runs first, then the id goes through CommandDispatcher, which
        // throws for any id outside its three commands.
        super.receiveCommand(view, commandType, args);

        CommandDispatcher.dispatchCommand(this, view, commandType, args);
    }

    @Override
    public void takePhoto(BizCusCameraLayerView view) {
        // Handles the takePhoto command by starting a capture on the layer view.
        view.startCapture();
    }

    @Override
    public void confirm(BizCusCameraLayerView view) {

    }

    @Override
    public void reTake(BizCusCameraLayerView view) {
        // Handles the reTake command by resetting the camera preview.
        view.resetPreview();
    }


    @Override
    public View getChildAt(BizCusCameraLayerView parent, int index) {
        // React child indexes refer to the inner ReactViewGroup, not the layer view; without that
        // group every child is reported as null.
        View child = parent.getChildAt(0);
        if (child instanceof ReactViewGroup) {
            return ((ReactViewGroup) child).getChildAt(index);
        }
        return null;
    }

    @Override
    public int getChildCount(BizCusCameraLayerView parent) {
        // Reports 0 children when the first child is not a ReactViewGroup, matching getChildAt.
        View child = parent.getChildAt(0);
        if (child instanceof ReactViewGroup) {
            return ((ReactViewGroup) child).getChildCount();
        }
        return 0;
    }

    @Override
    public void addView(BizCusCameraLayerView parent, View child, int index) {
        View view = parent.getChildAt(0);
        // An index past the inner group's child count makes addView throw, so the view is appended
        // at the end and the stack trace is logged, e.g. index 5 with 3 children adds it as the
        // fourth.
        if (view instanceof ReactViewGroup) {
            try {
                ((ReactViewGroup) view).addView(child, index);
            } catch (IndexOutOfBoundsException e) {
                ((ReactViewGroup) view).addView(child, -1);
                Babel.logRT("mrn_MRNShadowViewManager_addView", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void removeViewAt(BizCusCameraLayerView parent, int index) {
        // Removal also targets the inner group, using the same index as getChildAt.
        View view = parent.getChildAt(0);
        if (view instanceof ReactViewGroup) {
            ((ReactViewGroup) view).removeViewAt(index);
        }
    }


    @Override
    public void removeAllViews(BizCusCameraLayerView parent) {
        // Clears only the inner group's children; the layer view's own first child stays.
        View view = parent.getChildAt(0);
        if (view instanceof ReactViewGroup) {
            ((ReactViewGroup) view).removeAllViews();
        }
    }

}
