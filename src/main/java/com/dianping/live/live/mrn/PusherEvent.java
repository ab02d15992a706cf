/*
 * Carries one pusher event to JavaScript. create binds the event to a view tag, the JS event name
 * comes from the MLivePusherEventType, and dispatch hands the tag, name and payload to the
 * RCTEventEmitter.
 */
package com.dianping.live.live.mrn;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PusherEvent extends Event<PusherEvent> {
	private MLivePusherEventType eventType;
	private WritableMap payload;

	private PusherEvent(MLivePusherEventType eventType, WritableMap payload) {
		// A null type falls back to STATE_ERROR, so getEventName never dereferences null.
		this.eventType = eventType == null ? MLivePusherEventType.STATE_ERROR : eventType;
		this.payload = payload;
	}
	@Override
	public String getEventName() {
		return eventType.getJSEventName();
	}

	@Override
	public void dispatch(RCTEventEmitter rctEventEmitter) {
		rctEventEmitter.receiveEvent(getViewTag(), getEventName(), payload);
	}

	static PusherEvent create(int viewTag, MLivePusherEventType type, @Nullable WritableMap payload) {
		PusherEvent event = new PusherEvent(type, payload);
		// init must run before dispatch so that getViewTag returns the target view's tag.
		event.init(viewTag);
		return event;
	}
}
