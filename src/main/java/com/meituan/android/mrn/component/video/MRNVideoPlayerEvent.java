/*
 * Carries one video-player event from native code to JavaScript. obtain creates the event and
 * binds it to a view tag through init. When the event system dispatches it, the name comes from
 * the event type and the optional map is sent as the payload.
 */
package com.meituan.android.mrn.component.video;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.paladin.PaladinResources;

/**
 * 视频事件类
 */
public class MRNVideoPlayerEvent extends Event<MRNVideoPlayerEvent> {
    static {
        PaladinResources.register("8b8a188d89741e5c3e0c5972e190b1d7");
    }

    /**
     * 事件类型
     */
    private MRNVideoPlayerEventType eventType;
    /**
     * 事件携带的数据
     */
    private WritableMap extraData;

    public MRNVideoPlayerEvent(MRNVideoPlayerEventType eventType, WritableMap extraData) {
        // A null type falls back to STATE_ERROR, so getEventName never dereferences null and JS
        // receives an error event instead.
        this.eventType = eventType == null ? MRNVideoPlayerEventType.STATE_ERROR : eventType;
        this.extraData = extraData;
    }

    /**
     * 获取事件的名字
     *
     * @return 事件名字
     */
    @Override
    public String getEventName() {
        return eventType.getJSEventName();
    }

    /**
     * 把携带的数据发生给JS端
     *
     * @param rctEventEmitter
     */
    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), extraData);
    }

    /**
     * 生成视频事件对象
     *
     * @param viewId    视频组建ID
     * @param eventType 事件类型
     * @param extraData 额外携带的数据
     * @return 视频事件对象
     */
    public static MRNVideoPlayerEvent obtain(int viewId, MRNVideoPlayerEventType eventType, @Nullable WritableMap extraData) {
        MRNVideoPlayerEvent event = new MRNVideoPlayerEvent(eventType, extraData);
        // init must run before dispatch, because the getViewTag call there returns the id set
        // here.
        event.init(viewId);
        return event;
    }
}
