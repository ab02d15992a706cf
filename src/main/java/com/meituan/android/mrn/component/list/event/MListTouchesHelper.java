/*
 * Serializes an MListTouchEvent into the arrays a React Native JS touch handler receives and emits
 * them through RCTEventEmitter.receiveTouches. Each pointer of the stored MotionEvent becomes one
 * touch map. That map holds page and view-relative positions in dips, the JS target, the
 * timestamp, the pointer id and, when both are non-negative, the section and item index. A second
 * array lists which of those pointers changed, chosen by the event type.
 */
package com.meituan.android.mrn.component.list.event;

import android.view.MotionEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.TouchEventType;
import com.meituan.android.paladin.PaladinResources;

public class MListTouchesHelper {

    public static final String TOP_TOUCH_END_KEY = "topTouchEnd";
    public static final String TOP_TOUCH_CANCEL_KEY = "topTouchCancel";

    public static final String TARGET_KEY = "target";
    public static final String SECTION_INDEX = "sectionIndex";
    public static final String ITEM_INDEX = "itemIndex";
    public static final String CHANGED_TOUCHES_KEY = "changedTouches";
    public static final String TOUCHES_KEY = "touches";
    private static final String PAGE_X_KEY = "pageX";
    private static final String PAGE_Y_KEY = "pageY";
    private static final String LOCATION_X_KEY = "locationX";
    private static final String LOCATION_Y_KEY = "locationY";
    private static final String TIMESTAMP_KEY = "timestamp";
    private static final String POINTER_IDENTIFIER_KEY = "identifier";

    static {
        PaladinResources.record("367a8f57da1e554a576e66124f3662db");
    }

    /**
     * rootX and rootY are the target view's origin in root coordinates: the primary pointer's root
     * position minus its view-local position. Subtracting them from each pointer gives view-local
     * positions. Example: primary at root x 300 with view x 20 gives rootX 280, so a second
     * pointer at root x 350 has locationX 70 px.
     */
    private static WritableArray createsPointersArray(int jsEventTarget, MListTouchEvent touchEvent) {
        WritableArray touches = Arguments.createArray();
        MotionEvent motionEvent = touchEvent.getMotionEvent();
        float rootX = motionEvent.getX() - touchEvent.getViewX();
        float rootY = motionEvent.getY() - touchEvent.getViewY();

        // i is a pointer index that is valid only for this MotionEvent; the identifier key carries
        // the stable pointer id.
        for (int i = 0; i < motionEvent.getPointerCount(); i++) {
            WritableMap touch = Arguments.createMap();
            // pageX and pageY of touch are relative to the root view
            touch.putDouble(PAGE_X_KEY, PixelUtil.toDIPFromPixel(motionEvent.getX(i)));
            touch.putDouble(PAGE_Y_KEY, PixelUtil.toDIPFromPixel(motionEvent.getY(i)));

            // locationX and locationY of touch are relative to the react view that received the event
            float locationX = motionEvent.getX(i) - rootX;
            float locationY = motionEvent.getY(i) - rootY;
            touch.putDouble(LOCATION_X_KEY, PixelUtil.toDIPFromPixel(locationX));
            touch.putDouble(LOCATION_Y_KEY, PixelUtil.toDIPFromPixel(locationY));

            touch.putInt(TARGET_KEY, jsEventTarget);
            // The timestamp belongs to the event, so it is the same for every pointer.
            touch.putDouble(TIMESTAMP_KEY, touchEvent.getTimestampMs());
            touch.putDouble(POINTER_IDENTIFIER_KEY, motionEvent.getPointerId(i));

            // 注入列表数据
            if (touchEvent.getSectionIndex() >= 0 && touchEvent.getItemIndex() >= 0) {
                touch.putInt(SECTION_INDEX, touchEvent.getSectionIndex());
                touch.putInt(ITEM_INDEX, touchEvent.getItemIndex());
            }

            touches.pushMap(touch);
        }
        return touches;
    }

    public static void sendTouchEvent(
            RCTEventEmitter rctEventEmitter,
            TouchEventType eventType,
            int jsEventTarget,
            MListTouchEvent touchEventAndroid) {
        WritableArray touchArray = createsPointersArray(jsEventTarget, touchEventAndroid);
        MotionEvent motionEvent = touchEventAndroid.getMotionEvent();

        WritableArray changedTouchIndices = Arguments.createArray();
        if (eventType == TouchEventType.MOVE || eventType == TouchEventType.CANCEL) {
            // The 'changed' array will just contain all indices, but this still seems necessary to
            // populate.
            for (int i = 0; i < motionEvent.getPointerCount(); i++) {
                changedTouchIndices.pushInt(i);
            }
        } else if (eventType == TouchEventType.START || eventType == TouchEventType.END) {
            // START and END name only the pointer that went down or up; for example, a second
            // finger going down with action index 1 gives [1].
            changedTouchIndices.pushInt(motionEvent.getActionIndex());
        } else {
            // Any other type throws, so a new TouchEventType value would need its own branch here.
            throw new RuntimeException("Unknown touch type: " + eventType);
        }

        // jsEventTarget reaches JS only through each touch's target key; receiveTouches takes no
        // separate target argument.
        rctEventEmitter.receiveTouches(
                TouchEventType.getJSEventName(eventType),
                touchArray,
                changedTouchIndices);
    }
}
