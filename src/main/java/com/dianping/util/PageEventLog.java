package com.dianping.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages the app showed, newest last: each page opened by a URL schema ("StartPage") and each
 * time a page came to the front ("Resumed"), for crash and monitor reports. Keeps the latest 50.
 */
public class PageEventLog {

    private static final int MAX = 50;

    /** One event: its kind and the page's URL schema. */
    public static class Entry {
        public final String event;
        public final String message;

        public Entry(String event, String message) {
            this.event = event;
            this.message = message;
        }
    }

    public static final List<Entry> entries = new ArrayList<Entry>();

    public static synchronized void logStartPage(String url) {
        add(new Entry("StartPage", url));
        SchemaHelper.putUrlSchema(url);
    }

    public static synchronized void logResumed(String url) {
        add(new Entry("Resumed", url));
        synchronized (SchemaHelper.class) {
            SchemaHelper.pageHistory.add(new SchemaHelper.PageInfo("Resumed", url));
            while (SchemaHelper.pageHistory.size() > MAX) {
                SchemaHelper.pageHistory.remove(0);
            }
        }
    }

    private static void add(Entry entry) {
        entries.add(entry);
        while (entries.size() > MAX) {
            entries.remove(0);
        }
    }
}
