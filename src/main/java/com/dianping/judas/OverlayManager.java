package com.dianping.judas;

import android.view.View;

import com.dianping.judas.interfaces.GAViewDotter;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;

import java.util.EnumMap;

/**
 * Holds the statistics data of one view for the views that report taps and exposures (the
 * GAViewDotter ones): its statistics id, element id, user info, and the bid and event info per
 * event type.
 */
public class OverlayManager {

    private final View view;
    private final GAUserInfo gaUserInfo;
    private String gaString;
    private String elementId;
    private final EnumMap<GAViewDotter.EventType, String> bids =
            new EnumMap<GAViewDotter.EventType, String>(GAViewDotter.EventType.class);
    private final EnumMap<GAViewDotter.EventType, EventInfo> eventInfos =
            new EnumMap<GAViewDotter.EventType, EventInfo>(GAViewDotter.EventType.class);

    public OverlayManager(View view, GAUserInfo gaUserInfo) {
        this.view = view;
        this.gaUserInfo = gaUserInfo == null ? new GAUserInfo() : gaUserInfo;
    }

    public View getView() {
        return view;
    }

    public void setGAString(String gaString) {
        this.gaString = gaString;
    }

    public void setGAString(String gaString, String elementId) {
        this.gaString = gaString;
        this.elementId = elementId;
    }

    public void setGAString(String gaString, String elementId, int index) {
        setGAString(gaString, elementId);
        gaUserInfo.index = index;
    }

    /** Sets the id and takes the values of the given user info. */
    public void setGAString(String gaString, GAUserInfo info) {
        this.gaString = gaString;
        if (info != null && info != gaUserInfo) {
            gaUserInfo.deepClone(info);
        }
    }

    public String getGAString() {
        return gaString;
    }

    public String getElementId() {
        return elementId;
    }

    public GAUserInfo getGAUserInfo() {
        return gaUserInfo;
    }

    public void setBid(String bid, GAViewDotter.EventType eventType) {
        bids.put(eventType, bid);
    }

    public String getBid(GAViewDotter.EventType eventType) {
        return bids.get(eventType);
    }

    public void setEventInfo(EventInfo eventInfo, GAViewDotter.EventType eventType) {
        eventInfos.put(eventType, eventInfo);
    }

    public EventInfo getEventInfo(GAViewDotter.EventType eventType) {
        return eventInfos.get(eventType);
    }
}
