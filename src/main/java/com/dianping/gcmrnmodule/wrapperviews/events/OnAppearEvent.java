/*
 * Builds the React Native "onAppear" view event, optionally with a JSON payload. dispatch sends a
 * null map when no payload was given and otherwise converts the JSON to a WritableMap first.
 * OnDisappearEvent reuses this dispatch and changes only the returned name.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.Event;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class OnAppearEvent extends Event<OnAppearEvent> {

    public static final String EVENT_NAME = "onAppear";

    static {
        b.a("679c69e164ca9945db691ee8b0673474");
    }

    public OnAppearEvent(int viewTag) {
        super(viewTag);
    }

    private JSONObject mParams;

    public OnAppearEvent(int viewTag, JSONObject jsonObject) {
        super(viewTag);
        mParams = jsonObject;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The payload-less constructor leaves mParams null, so conversion is skipped entirely.
        if (mParams == null) {
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
        } else {
            WritableMap writableMap = null;
            try {
                // A conversion failure prints its trace and still dispatches, just with a null
                // map.
                writableMap = ConversionUtil.jsonToReact(mParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), writableMap);
        }
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
