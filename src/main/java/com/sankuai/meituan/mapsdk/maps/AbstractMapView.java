package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapAdapter;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapView;

/**
 * The map SDK's map view: it holds the view of the map engine that its selector picks and hands
 * the lifecycle on to it. Given a map type (0 Gaode, 1 Tencent, 2 Baidu; from the constructor or
 * the mtMapType attribute) the stored adapter config may still move it; without one the type comes
 * from the stored config or the one the SDK was initialised with.
 */
public abstract class AbstractMapView extends FrameLayout {

    private MapAdapterHolder mapAdapter;
    private int mapType = -1;

    @Deprecated
    public AbstractMapView(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public AbstractMapView(@NonNull Context context, int mapType) {
        super(context);
        this.mapType = mapType;
        init(context, null, 0);
    }

    public AbstractMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.mapType, R.attr.mtMapType});
            mapType = a.getInt(1, -1);
            a.recycle();
        }
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The engine adapter is built with the view's kind: a texture view or a plain one.
        mapAdapter = mapType == -1 ? new ConfigMapSelector(isTextureMode()) : new SpAdapterMapSelector(mapType, isTextureMode());
        View inner = attrs == null ? mapAdapter.getInnerMapView(context) : mapAdapter.getInnerMapView(context, attrs, defStyleAttr);
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Whether this map view is texture based. */
    protected boolean isTextureMode() {
        return false;
    }

    /** Whether the map keeps the touch events its children would get. */
    protected boolean shouldInterceptTouch() {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return shouldInterceptTouch() || super.onInterceptTouchEvent(ev);
    }

    public IMapAdapter getMapAdapter() {
        return mapAdapter;
    }

    public MTMap getMap() {
        return mapAdapter.getMap();
    }

    /** The map engine type asked for (0 Gaode, 1 Tencent, 2 Baidu). */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    private IMapView getInnerView() {
        return mapAdapter.getMapView();
    }

    public void onCreate(Bundle savedInstanceState) {
        getInnerView().onCreate(savedInstanceState);
    }

    public void onStart() {
        getInnerView().onStart();
    }

    public void onResume() {
        getInnerView().onResume();
    }

    public void onPause() {
        getInnerView().onPause();
    }

    public void onStop() {
        getInnerView().onStop();
    }

    public void onDestroy() {
        getInnerView().onDestroy();
    }

    public void onLowMemory() {
        getInnerView().onLowMemory();
    }

    public void onSaveInstanceState(Bundle outState) {
        getInnerView().onSaveInstanceState(outState);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getInnerView().onSizeChanged(w, h, oldw, oldh);
    }
}
