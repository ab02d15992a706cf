/*
 * Sends the onAppear event to JavaScript for the view with the given tag. A JSON payload, if one
 * was given, is converted into a React map only when the event is dispatched. Without JSON the
 * event goes out with a null body; DisappearEvent reuses this dispatch logic and changes only the
 * event name.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.mrn.utils.ConversionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出现事件
 */
public class AppearEvent extends Event<AppearEvent> {

    /**
     * Optional payload. The one-argument constructor leaves it null, which makes dispatch send no
     * body.
     */
    private JSONObject json;

    static {
        com.meituan.android.paladin.b.a("679c69e164ca9945db691ee8b0673474");
    }

    /**
     * @param viewTag 发送事件的 native 组件 id
     */
    public AppearEvent(int viewTag) {
        super(viewTag);
    }

    public AppearEvent(int viewTag, JSONObject json) {
        super(viewTag);
        this.json = json;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // No JSON was supplied, so the emitter receives a null payload rather than an empty map.
        if (json == null) {
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
        } else {
            WritableMap writableMap = null;
            try {
                // If conversion throws, the stack trace is printed and the event is still emitted
                // below, with a null payload.
                writableMap = ConversionUtil.jsonToReact(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), writableMap);
        }
    }

    @Override
    public String getEventName() {
        return "onAppear";
    }
}
