package com.dianping.picasso;

/**
 * Stand-in for the Picasso renderer's notification center (the maker's renderer, not in the
 * tree): where a page's views tell their listeners of an event (its kind, the view's name, the
 * event's name and its parameters as JSON text).
 */
public class PicassoNotificationCenter {

    public interface NotificationListener {
        void notificationName(int type, String name, String eventName, String params);
    }
}
