package com.meituan.crashreporter;

/**
 * An activity that hosts a page names that page's class, so crash records name the page rather
 * than the host activity.
 */
public interface PaddingHolder {
    Class getPageClass();
}
