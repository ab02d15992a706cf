/*
 * Reports a pull gesture to JavaScript as onPull, with a scroll-style payload: offset, content and
 * viewport sizes, velocity, the target tag and a zero inset. Instances are pooled. Callers get one
 * from obtain, which reuses a released instance when one exists and fills it through setup;
 * onDispose hands it back to the pool once the event system is done with it. Because instances are
 * reused, each obtain overwrites every field, so no value carries over from an earlier pull.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import android.support.v4.util.Pools;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Pull event carrying scroll position, size and velocity information.
 */
public class PullEvent extends Event<PullEvent> {

    /**
     * Scroll offset in raw pixels. It is converted to density-independent units only when the
     * payload is built.
     */
    private int x;
    private int y;
    /**
     * Velocities are passed to JavaScript unchanged, with no pixel conversion, unlike the position
     * and size fields.
     */
    private double velocityX;
    private double velocityY;
    /**
     * Sizes of the scrolled content and of the visible layout, both in pixels.
     */
    private int contentWidth;
    private int contentHeight;
    private int layoutWidth;
    private int layoutHeight;

    static {
        com.meituan.android.paladin.b.a("508664935d9b64c6d260153b839eb4b8");
    }

    /**
     * Shared across threads and keeps at most three idle instances. A release into a full pool is
     * not kept, and that object is left to the garbage collector.
     */
    private static final Pools.SynchronizedPool<PullEvent> pool = new Pools.SynchronizedPool<>(3);

    public static PullEvent obtain(
            int viewTag,
            int x,
            int y,
            float velocityX,
            float velocityY,
            int contentWidth,
            int contentHeight,
            int layoutWidth,
            int layoutHeight) {
        // acquire returns null when the pool is empty, so a fresh instance is created in that
        // case.
        PullEvent event = pool.acquire();
        if (event == null) {
            event = new PullEvent();
        }
        event.setup(
                viewTag,
                x,
                y,
                velocityX,
                velocityY,
                contentWidth,
                contentHeight,
                layoutWidth,
                layoutHeight);
        return event;
    }

    @Override
    public void onDispose() {
        try {
            // Returns this instance so a later obtain can hand it out again. It must not be used
            // after this point.
            pool.release(this);
        }catch (Throwable e) {

        }
    }

    /**
     * Private, so instances come only from obtain and always take part in pooling.
     */
    private PullEvent() {
    }

    private void setup(
            int viewTag,
            int x,
            int y,
            float velocityX,
            float velocityY,
            int contentWidth,
            int contentHeight,
            int layoutWidth,
            int layoutHeight) {
        // Re-initialises the base event with the new view tag. This is needed because a pooled
        // instance still holds the tag from its previous use.
        super.init(viewTag);
        this.x = x;
        this.y = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The payload map is built fresh on each dispatch from the current field values.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), createPayload());
    }

    private WritableMap createPayload() {
        // The inset is always reported as zero on all four sides.
        WritableMap contentInset = Arguments.createMap();
        contentInset.putDouble("top", 0);
        contentInset.putDouble("bottom", 0);
        contentInset.putDouble("left", 0);
        contentInset.putDouble("right", 0);

        WritableMap contentOffset = Arguments.createMap();
        // toDIPFromPixel divides by the screen density. For example, y = 300 px at density 3.0
        // becomes 100.0.
        contentOffset.putDouble("x", com.facebook.react.uimanager.PixelUtil.toDIPFromPixel(x));
        contentOffset.putDouble("y", com.facebook.react.uimanager.PixelUtil.toDIPFromPixel(y));

        WritableMap contentSize = Arguments.createMap();
        contentSize.putDouble("width", com.facebook.react.uimanager.PixelUtil.toDIPFromPixel(contentWidth));
        contentSize.putDouble("height", com.facebook.react.uimanager.PixelUtil.toDIPFromPixel(contentHeight));

        WritableMap layoutMeasurement = Arguments.createMap();
        layoutMeasurement.putDouble("width", com.facebook.react.uimanager.PixelUtil.toDIPFromPixel(layoutWidth));
        layoutMeasurement.putDouble("height", com.facebook.react.uimanager.PixelUtil.toDIPFromPixel(layoutHeight));

        WritableMap velocity = Arguments.createMap();
        velocity.putDouble("x", velocityX);
        velocity.putDouble("y", velocityY);

        WritableMap event = Arguments.createMap();
        event.putMap("contentInset", contentInset);
        event.putMap("contentOffset", contentOffset);
        event.putMap("contentSize", contentSize);
        event.putMap("layoutMeasurement", layoutMeasurement);
        event.putMap("velocity", velocity);
        // target repeats the view tag so the JavaScript handler receives the source view inside
        // the payload.
        event.putInt("target", getViewTag());
        event.putBoolean("responderIgnoreScroll", true);
        return event;
    }

    @Override
    public String getEventName() {
        return "onPull";
    }


}
