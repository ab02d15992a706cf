/*
 * Describes one scroll-related event of a list view for the React Native event system, recycled
 * through a small synchronized pool. obtain takes an instance from the pool or allocates one and
 * fills it. The dispatcher later calls dispatch, which serializes the stored offsets, sizes and
 * velocities into the ScrollView-style payload that JS scroll handlers read. onDispose then
 * returns the instance to the pool. Only ON_SCROLL events may be merged with one another; drag and
 * momentum events are delivered one by one.
 */
package com.meituan.android.mrn.component.list.event;

import android.support.v4.util.Pools;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.paladin.PaladinResources;

public class MListScrollEvent extends Event<MListScrollEvent> {

    static {
        PaladinResources.record("788c14e0c40e2cd1adab4ecccacad26a");
    }

    /**
     * Pooled instances keep every field from their previous use, so init overwrites all of them
     * before the event is returned.
     */
    public static MListScrollEvent obtain(
            int viewTag,
            MListEventType mListEventType,
            int scrollX,
            int scrollY,
            float xVelocity,
            float yVelocity,
            int contentWidth,
            int contentHeight,
            int scrollViewWidth,
            int scrollViewHeight) {
        MListScrollEvent scrollEvent = EVENTS_POOL.acquire();
        // acquire returns null when the pool is empty, for example while more events are in flight
        // than the pool holds.
        if (scrollEvent == null) {
            scrollEvent = new MListScrollEvent();
        }
        scrollEvent.init(
                viewTag,
                mListEventType,
                scrollX,
                scrollY,
                xVelocity,
                yVelocity,
                contentWidth,
                contentHeight,
                scrollViewWidth,
                scrollViewHeight);
        return scrollEvent;
    }

    @Override
    public void onDispose() {
        // release throws IllegalStateException if this instance is already in the pool; that and
        // any other throw is swallowed so disposal never fails.
        super.onDispose();
        try {
            EVENTS_POOL.release(this);
        } catch (Throwable th) {
            //不重要
        }
    }

    /** The types of scroll events. */
    public enum MListEventType {
        /**
         * Each constant carries the JS event name that getEventName reports, which is the name the
         * event is delivered under.
         */
        ON_SCROLL("onScroll"),
        BEGIN_DRAG("onScrollBeginDrag"),
        END_DRAG("onScrollEndDrag"),
        MOMENTUM_BEGIN("onMomentumScrollBegin"),
        MOMENTUM_END("onMomentumScrollEnd"),
        ;

        private final String mJSEventName;

        MListEventType(String jsEventName) {
            this.mJSEventName = jsEventName;
        }

        public String getJSEventName() {
            return mJSEventName;
        }
    }

    /**
     * Keeps at most four idle instances; releases beyond that are dropped and left to garbage
     * collection.
     */
    private static final Pools.SynchronizedPool<MListScrollEvent> EVENTS_POOL =
            new Pools.SynchronizedPool<>(4);

    private MListEventType mListEventType;
    private int mScrollX;
    private int mScrollY;
    /**
     * Velocities are stored as double and sent to JS as given, without the pixel-to-dip conversion
     * applied to offsets and sizes.
     */
    private double mXVelocity;
    private double mYVelocity;
    private int mContentWidth;
    private int mContentHeight;
    private int mScrollViewWidth;
    private int mScrollViewHeight;

    /**
     * Private, so instances come only from obtain.
     */
    private MListScrollEvent() {}

    private void init(
            int viewTag,
            MListEventType mListEventType,
            int scrollX,
            int scrollY,
            float xVelocity,
            float yVelocity,
            int contentWidth,
            int contentHeight,
            int scrollViewWidth,
            int scrollViewHeight) {
        // The base init records the view tag and a timestamp used by the event dispatcher.
        super.init(viewTag);
        this.mListEventType = mListEventType;
        this.mScrollX = scrollX;
        this.mScrollY = scrollY;
        this.mXVelocity = xVelocity;
        this.mYVelocity = yVelocity;
        this.mContentWidth = contentWidth;
        this.mContentHeight = contentHeight;
        this.mScrollViewWidth = scrollViewWidth;
        this.mScrollViewHeight = scrollViewHeight;
    }

    @Override
    public String getEventName() {
        return mListEventType.getJSEventName();
    }

    @Override
    public boolean canCoalesce() {
        // Only scroll events can be coalesced, so a burst of ON_SCROLL events for one view may
        // reach JS as just the latest; drag and momentum events are never merged.
        return mListEventType == MListEventType.ON_SCROLL;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // Delivered to the view's tag, under the type's JS name, with a freshly built payload.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        // 1原点边距数据
        WritableMap contentInset = Arguments.createMap();
        // Insets are always zero; padding is not reported.
        contentInset.putDouble("top", 0);
        contentInset.putDouble("bottom", 0);
        contentInset.putDouble("left", 0);
        contentInset.putDouble("right", 0);

        // 2原点坐标数据
        WritableMap contentOffset = Arguments.createMap();
        // Native pixel offsets are converted to the density-independent units JS works in; for
        // example, 300 px at density 2 becomes 150.
        contentOffset.putDouble("x", PixelUtil.toDIPFromPixel(mScrollX));
        contentOffset.putDouble("y", PixelUtil.toDIPFromPixel(mScrollY));

        // 3列表宽高数据
        WritableMap contentSize = Arguments.createMap();
        contentSize.putDouble("width", PixelUtil.toDIPFromPixel(mContentWidth));
        contentSize.putDouble("height", PixelUtil.toDIPFromPixel(mContentHeight));

        // 4容器位置宽高
        WritableMap layoutMeasurement = Arguments.createMap();
        layoutMeasurement.putDouble("width", PixelUtil.toDIPFromPixel(mScrollViewWidth));
        layoutMeasurement.putDouble("height", PixelUtil.toDIPFromPixel(mScrollViewHeight));

        // 5速度参数
        WritableMap velocity = Arguments.createMap();
        velocity.putDouble("x", mXVelocity);
        velocity.putDouble("y", mYVelocity);

        WritableMap eventData = Arguments.createMap();
        eventData.putMap("contentInset", contentInset);
        eventData.putMap("contentOffset", contentOffset);
        eventData.putMap("contentSize", contentSize);
        eventData.putMap("layoutMeasurement", layoutMeasurement);
        eventData.putMap("velocity", velocity);

        // target repeats the view tag, and responderIgnoreScroll is always true in the payload.
        eventData.putInt("target", getViewTag());
        eventData.putBoolean("responderIgnoreScroll", true);

        return eventData;
    }

    @Override
    public short getCoalescingKey() {
        // All coalescible events of one view share key 0, so any two ON_SCROLL events for that
        // view are candidates to merge.
        return 0;
    }
}
