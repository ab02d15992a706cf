/*
 * A map view built on AbstractMapView that adds one optional touch listener. The listener is told
 * of every touch event that reaches the view, before normal dispatch goes on.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MapView extends AbstractMapView {

    private OnMapTouchListener mapTouchListener;

    static {
        com.meituan.android.paladin.b.a("dbe1c4f810213603109107e0e2defbdb");
    }

    /**
     * Passes only the context on to AbstractMapView, unlike the constructors taking a map type or
     * XML attributes.
     */
    @Deprecated
    public MapView(@NonNull Context context) {
        super(context);
    }

    public MapView(@NonNull Context context, int mapType) {
        super(context, mapType);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Interface definition for a callback to be invoked when touch event is dispatched.
     *
     */
    public interface OnMapTouchListener {
        /**
         * Callback method used when touch event is dispatched.
         *
         * @param motionEvent the MotionEvent object
         */
        void onTouch(MotionEvent motionEvent);
    }

    /**
     * Only one listener is kept: a new call replaces the previous one, and passing null stops the
     * notifications.
     */
    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The listener only observes the event, since its call returns nothing. The event is
        // always passed on to super afterwards, so the map still handles it whatever the listener
        // does.
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(motionEvent);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected boolean shouldInterceptTouch() {
        return false;
    }

}
