/*
 * Keeps the set of open request ids and stays registered with the shared LiveIMPushManager only
 * while that set is not empty: the first new id adds the listener and removing the last id takes
 * it away. Each push message or error becomes a map that is sent to JS as an event. When the React
 * instance is torn down, the set is cleared and the listener removed, whatever ids are still open.
 */
package com.dianping.live.im.mrn;

import com.dianping.live.im.mrn.utils.LiveIMLogan;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.utils.ReactUtil;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The live room's IM channel for a live page's JS: a page creates it with its request id and from
 * then on hears each message pushed on the live push topic as an event, until it destroys it (or
 * its React context goes away).
 */
public class LiveIMModule extends ReactContextBaseJavaModule implements LiveIMListener {
    static final String NAME = "LiveIMModule";
    static final String EVENT_MESSAGE = "LiveIMMessage";
    static final String EVENT_ERROR = "LiveIMError";

    /**
     * A thread-safe set that ignores duplicates, so creating the same id twice needs only one
     * destroy to remove it.
     */
    private final Set<String> requestIds = new CopyOnWriteArraySet<>();

    public LiveIMModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void create(String requestId) {
        LiveIMLogan.loganWrite(LiveIMLogan.LOGAN_IM_CREATE_TAG + requestId);
        // Only an id that is new and makes the size 1 registers the listener: create("a"),
        // create("a"), create("b") registers once.
        if (requestIds.add(requestId) && requestIds.size() == 1) {
            LiveIMPushManager.getInstance().addListener(this);
        }
    }

    @ReactMethod
    public void destroy(String requestId) {
        LiveIMLogan.loganWrite(LiveIMLogan.LOGAN_IM_DESTROY_TAG + requestId);
        // Removing an unknown id does nothing; the listener goes only when the last id leaves.
        if (requestIds.remove(requestId) && requestIds.isEmpty()) {
            LiveIMPushManager.getInstance().removeListener(this);
        }
    }

    @Override
    public void onReceive(String command, byte[] data) {
        WritableMap message = Arguments.createMap();
        message.putString("command", command);
        // Null data reaches JS as null, not as an empty string.
        message.putString("data", data == null ? null : new String(data, StandardCharsets.UTF_8));
        ReactUtil.sendEvent(getReactApplicationContext(), EVENT_MESSAGE, message);
    }

    @Override
    public void onError(String command, int errorCode, String errorMsg) {
        WritableMap error = Arguments.createMap();
        error.putString("command", command);
        error.putInt("code", errorCode);
        error.putString("message", errorMsg);
        ReactUtil.sendEvent(getReactApplicationContext(), EVENT_ERROR, error);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Cleared first, so any later destroy finds no id and does not remove the listener a
        // second time.
        requestIds.clear();
        LiveIMPushManager.getInstance().removeListener(this);
    }
}
