/*
 * Holds a named feedback event with an optional bundle of details. The one-argument constructor
 * leaves details null, so readers must allow for that.
 */
package com.soldedor.ad.feedback.event;

import java.util.List;
import java.util.Map;

public class FeedbackEvent {

    private EventDetails details;
    private String eventName;

    public FeedbackEvent(String eventName) {
            this.eventName = eventName;
    }

    public FeedbackEvent(String eventName, EventDetails d) {
            this.eventName = eventName;
            this.details = d;
    }

    /**
     * Public-field holder with Java defaults only: params and tags start null, type and count
     * start at zero.
     */
    public static class EventDetails {
            public Map<String, String> params;
            public List<String> tags;
            public int type;
            public String message;
            public int count;
    }
}
