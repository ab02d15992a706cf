/*
 * Base React Native view event that carries a JSON payload, converts it to a WritableMap only when
 * dispatched, and sends it under whatever name the subclass returns from getEventName.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.Event;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseEvent extends Event<BaseEvent> {
    private JSONObject mParams;

    static {
        b.a("8e231ecf26aad4d889b395e6182f24ac");
    }

    public BaseEvent(int viewTag, JSONObject jsonObject) {
        super(viewTag);
        mParams = jsonObject;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap writableMap = null;
        // A JSONException only prints its trace; the event is still sent, with a null map.
        try {
            writableMap = ConversionUtil.jsonToReact(mParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), writableMap);
    }

    @Override
    public String getEventName() {
        // Subclasses override this, since an empty name is sent otherwise.
        return "";
    }
}
