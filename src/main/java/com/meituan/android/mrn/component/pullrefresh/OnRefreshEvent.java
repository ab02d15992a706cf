/*
 * Sends a pull-to-refresh trigger from a native view to JavaScript as an onRefresh event.
 * emitEvent builds the event for the view's id and queues it on the UI manager's event dispatcher.
 * The dispatcher later calls dispatch, which delivers an empty payload keyed by the view tag.
 */
package com.meituan.android.mrn.component.pullrefresh;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.paladin.PaladinResources;

final class OnRefreshEvent extends Event<OnRefreshEvent> {
    static {
        PaladinResources.record("477092b3f56837807b4cf29fa9df7982");
    }

    public static final String EVENT_NAME = "onRefresh";

    OnRefreshEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap args = Arguments.createMap();
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), args);
    }

    public static void emitEvent(View refreshView) {
        final OnRefreshEvent event = new OnRefreshEvent(refreshView.getId());
        // The cast requires the view to have been created with a ReactContext; any other Context
        // throws ClassCastException here.
        ReactContext ctx = (ReactContext) refreshView.getContext();
        ctx.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(event);
    }
}
