/*
 * Records start times keyed by a frame and page pair and hands each time back once. markStartEvent
 * stores a time or refreshes an existing one. popEventInfoTimeStamp removes the entry and returns
 * its time, or -1 when there is none. One lazily created instance, reached through self(), holds
 * the shared list.
 */
package com.sankuai.meituan.android.knb;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventReporter {

    List<EventInfo> mEventList = Collections.synchronizedList(new ArrayList<EventInfo>(4));

    private EventReporter() {
    }

    public static EventReporter self() {
        return EventReporterHolder.instance;
    }

    public void markStartEvent(String frame, String page) {
        EventInfo eventInfo = new EventInfo(frame, page);
        synchronized (mEventList) {
            // indexOf uses EventInfo.equals, which compares only frame and page, so marking the
            // same pair again refreshes the time instead of adding a second entry.
            int index = mEventList.indexOf(eventInfo);
            if (index != -1) {
                EventInfo oldEventInfo = mEventList.get(index);
                oldEventInfo.time = System.currentTimeMillis();
            } else {
                mEventList.add(eventInfo);
            }
        }
    }

    public long popEventInfoTimeStamp(String frame, String page) {
        EventInfo eventInfo = new EventInfo(frame, page);
        // Example: marking ("f", "p") at time 1000 and then popping it returns 1000; a second pop
        // returns -1.
        int index = mEventList.indexOf(eventInfo);
        if (index != -1) {
            return mEventList.remove(index).time;
        }
        return -1;
    }

    private static class EventReporterHolder {
        /**
         * Created when the holder class is first loaded, that is on the first call to self().
         */
        static EventReporter instance = new EventReporter();
    }

    private class EventInfo {
        String frame;
        String page;
        long time = System.currentTimeMillis();

        EventInfo(String frame, String page) {
            this.frame = frame;
            this.page = page;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // TextUtils.equals treats two nulls as equal, so entries with null frame or page still
            // match each other.
            if (!(o instanceof  EventInfo)) return super.equals(o);
            return !(!TextUtils.equals(frame, ((EventInfo) o).frame) || !TextUtils.equals(page, ((EventInfo) o).page));
        }
    }
}
