/*
 * A React Native view group for one list row that reports its row index to JavaScript and tells a
 * native listener when a touch on it ends. The owner calls setPosition with init true. That stores
 * the index, queues an onUpdateItemPosition event carrying it through the UI manager's event
 * dispatcher, and hides the row. The row stays invisible until its manager receives the
 * itemPositionInfo prop and makes it visible again. Its size comes from where its children already
 * sit rather than from the measure specs.
 */
package com.meituan.android.mrn.component.listview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.paladin.PaladinResources;

public class MRNListItemView extends ReactViewGroup {

    /**
     * Fetched once in the constructor and used for every position event this row sends.
     */
    private EventDispatcher eventDispatcher;

    private OnSelectIndex onSelectIndex;

    public static final String UPDATE_ITEM_POSITION_EVENT_NAME = "onUpdateItemPosition";

    /**
     * Stays -1 until setPosition is called with init true, so a touch before that reports -1.
     */
    private int position = -1;

    private int viewType ;

    static {
        PaladinResources.register("cbe279735710c6d8dff465a1e4eeee2d");
    }

    public MRNListItemView(Context context) {
        super(context);
        // The context must be a ReactContext with a UIManagerModule, or this cast or lookup fails
        // while the row is being built.
        eventDispatcher = ((ReactContext)getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Neither spec is read and children are not measured here; the size is the furthest right
        // and bottom edge of the existing child layouts. For example, a child at left 10 with
        // measured width 100 and padding 4 and 4 gives width 118, and with no children the row
        // measures 0 by 0.
        int width = 0;
        int height = 0;
        for(int i=0; i < getChildCount(); i++){
            View childView = getChildAt(i);
            int childWidth = childView.getLeft()+ childView.getMeasuredWidth()+childView.getPaddingLeft()+childView.getPaddingRight();
            width = Math.max(width,childWidth);
        }

        for(int i=0; i< getChildCount(); i++){
            View childView = getChildAt(i);
            int childHeight = childView.getTop()+ childView.getMeasuredHeight()+childView.getPaddingTop()+childView.getPaddingBottom();
            height = Math.max(height,childHeight);
        }

        setMeasuredDimension(width,height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Children handle the event first, and their result is returned unchanged, so the select
        // callback never consumes the touch.
        boolean flag = super.dispatchTouchEvent(ev);

        /**
         * 在ACTION_UP时回调点击位置
         */
        switch (ev.getAction()) {
            // The raw action is compared, so only a plain up fires the callback, and it fires even
            // when a child consumed the touch.
            case MotionEvent.ACTION_UP:
                if (onSelectIndex != null) {
                    onSelectIndex.onSelect(this, position);
                }
                break;
        }
        return flag;
    }

    /**
     * 定义接口，回调返回点击事件及点击位置
     *
     */
    public interface OnSelectIndex {

        void onSelect(MRNListItemView view, int position);
    }

    /**
     * 设置监听
     *
     * @param onSelectIndex
     *            接口实例
     */
    public void setOnSelectIndex(OnSelectIndex onSelectIndex) {

        this.onSelectIndex = onSelectIndex;
    }

    /**
     * With init false nothing changes. With init true the row is hidden right after the event is
     * queued, so it stays invisible until JavaScript answers through itemPositionInfo.
     */
    public void setPosition(int position, boolean init) {
        if(init){
            this.position = position;
            eventDispatcher.dispatchEvent(new UpdateItemPositionEvent(getId(), position));
            this.setVisibility(INVISIBLE);
        }
    }

    public void setViewType(int viewType){
        this.viewType = viewType;
    }

    public int getViewType(){
        return viewType;
    }

    /**
     * Carries a row index to JavaScript as a map with one integer entry, position.
     */
    private static class UpdateItemPositionEvent extends Event<UpdateItemPositionEvent> {

        private final int position;

        private UpdateItemPositionEvent(int viewTag,  int position) {
            super(viewTag);
            this.position = position;
        }

        @Override
        public String getEventName() {
            return UPDATE_ITEM_POSITION_EVENT_NAME;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putInt("position", position);
            // Delivered to the view whose tag was given at construction, which is the row's own
            // id.
            rctEventEmitter.receiveEvent(getViewTag(),getEventName(),writableMap);
        }
    }
}
