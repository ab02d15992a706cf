package com.facebook.react.log;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Stands in for the maker's React Native fork addition (React Native 0.59 has no such class): the
 * stack of React pages shown, the newest first. MRN's containers add their page when it shows
 * and remove it when it goes; pages are held weakly.
 */
public class ReactPageManager {

    private static final ReactPageManager INSTANCE = new ReactPageManager();

    private final LinkedList<ReactPageEntry> stack = new LinkedList<>();

    public static ReactPageManager sharedInstance() {
        return INSTANCE;
    }

    /** A copy of the stack, the newest page first; pages that are gone are left out. */
    public synchronized LinkedList<ReactPageEntry> getReactPageStack() {
        LinkedList<ReactPageEntry> copy = new LinkedList<>();
        for (ReactPageEntry entry : stack) {
            if (entry.getPage() != null) {
                copy.add(entry);
            }
        }
        return copy;
    }

    public synchronized void addPage(b page) {
        if (page != null) {
            removePage(page);
            stack.addFirst(new ReactPageEntry(page));
        }
    }

    public synchronized void removePage(b page) {
        for (Iterator<ReactPageEntry> it = stack.iterator(); it.hasNext(); ) {
            b held = it.next().getPage();
            if (held == null || held == page) {
                it.remove();
            }
        }
    }

    public static class ReactPageEntry {
        private final WeakReference<b> page;

        ReactPageEntry(b page) {
            this.page = new WeakReference<>(page);
        }

        public b getPage() {
            return page.get();
        }
    }
}
