/*
 * Base event that carries a JSON object. On dispatch it converts that object into a React map and
 * hands it to the emitter under the view tag and the event name. Subclasses only override
 * getEventName; this class itself returns an empty name.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.mrn.utils.ConversionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带有Json Param的事件
 */
public class JsonViewEvent extends Event<JsonViewEvent> {
    /**
     * Payload captured at construction. It is converted on each dispatch call, not up front.
     */
    private JSONObject json;

    static {
        com.meituan.android.paladin.b.a("8e231ecf26aad4d889b395e6182f24ac");
    }

    public JsonViewEvent(int viewTag, JSONObject json) {
        super(viewTag);
        this.json = json;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap writableMap = null;
        try {
            // On a JSONException the payload stays null, and the event is still emitted on the
            // next line.
            writableMap = ConversionUtil.jsonToReact(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), writableMap);
    }

    @Override
    public String getEventName() {
        return "";
    }
}
