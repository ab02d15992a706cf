/*
 * Event raised when a cell disappears. It passes the cell index and remind info to BaseEvent and
 * reports its name as onDisappear.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class OnCellDisappearEvent extends BaseEvent {

    static {
        b.a("87e07ec2770a76ba2abed204b54b1f99");
    }

    public final static String EVENT_NAME = "onDisappear";

    public OnCellDisappearEvent(int cellIndex, JSONObject remindInfo) {
        super(cellIndex, remindInfo);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
