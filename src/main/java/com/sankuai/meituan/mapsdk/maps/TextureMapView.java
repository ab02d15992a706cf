/*
 * A map view that reports texture mode and lets callers watch raw touch events. AbstractMapView
 * does the map work through the matching constructors. This class only adds an optional listener
 * that is handed each MotionEvent before normal dispatch, and returns true from isTextureMode.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.meituan.android.paladin.PaladinResources;

public class TextureMapView extends AbstractMapView {

    static {
        PaladinResources.register("18b0b3add1d1377ecf3d766413c8c84f");
    }

    private OnMapTouchListener touchListener;

    @Deprecated
    public TextureMapView(@NonNull Context context) {
        super(context);
    }

    public TextureMapView(@NonNull Context context, int BizId) {
        super(context, BizId);
    }

    public TextureMapView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TextureMapView(@NonNull Context context, @Nullable AttributeSet attributeSet, @AttrRes int i) {
        super(context, attributeSet, i);
    }

    /**
     * 设置地图的触摸监听
     * @param listener
     */
    public void setOnMapTouchListener(OnMapTouchListener listener) {
        // Only one listener is kept: a new one replaces the old, and null removes it.
        this.touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener is told first but cannot consume the event, because the return value always
        // comes from the normal dispatch.
        if (null != touchListener) {
            touchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * This map view is texture based
     */
    @Override
    protected boolean isTextureMode() {
        return true;
    }

    public interface OnMapTouchListener {
        /**
         * onTouch
         * @param ev original motion event
         */
        void onTouch(MotionEvent ev);
    }

}
