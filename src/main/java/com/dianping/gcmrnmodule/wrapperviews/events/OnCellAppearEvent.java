/*
 * Event raised when a cell appears. It passes the cell index and remind info to BaseEvent and
 * reports its name as onAppear.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class OnCellAppearEvent extends BaseEvent {

    static {
        b.a("7b60739f4feec2de1bce794d4387b340");
    }

    public final static String EVENT_NAME = "onAppear";

    public OnCellAppearEvent(int cellIndex, JSONObject remindInfo) {
        super(cellIndex, remindInfo);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

}
