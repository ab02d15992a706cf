/*
 * Snapshots an Android MotionEvent into a RecordMotionEvent that holds its event-level values plus
 * one RecordPointer for each pointer index, kept in pointer index order.
 */
package com.meituan.android.hplus.overwatch.track.event;

import android.view.MotionEvent;

import java.util.LinkedList;

public final class MotionEventConverter {
    static {
        com.meituan.android.paladin.b.a("060d10266ec01c45c1516dafe056ed79");
    }

    private MotionEventConverter() {
    }

    public static RecordMotionEvent toRecordMotionEvent(MotionEvent event) {
        RecordMotionEvent recordMotionEvent = new RecordMotionEvent();
        // getAction returns the action combined with the pointer index bits, unlike
        // getActionMasked, so multi-pointer down and up events keep which pointer changed.
        recordMotionEvent.action = event.getAction();
        recordMotionEvent.eventTime = event.getEventTime();
        // These are raw screen coordinates, while each pointer's x and y below are in the event's
        // own coordinate space; percentX, percentY and xPath are left at their defaults here.
        recordMotionEvent.x = event.getRawX();
        recordMotionEvent.y = event.getRawY();
        recordMotionEvent.buttonState = event.getButtonState();
        recordMotionEvent.deviceId = event.getDeviceId();
        recordMotionEvent.pointers = new LinkedList<>();

        // The pointer id, not the index, is what stays stable for one finger across events.
        for (int i = 0; i < event.getPointerCount(); i++) {
            RecordPointer pointer = new RecordPointer();
            pointer.id = event.getPointerId(i);
            pointer.x = event.getX(i);
            pointer.y = event.getY(i);
            pointer.toolType = event.getToolType(i);
            recordMotionEvent.pointers.add(pointer);
        }
        return recordMotionEvent;
    }
}
