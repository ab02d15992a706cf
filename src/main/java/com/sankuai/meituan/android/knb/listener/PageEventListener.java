package com.sankuai.meituan.android.knb.listener;

/**
 * What a screen hands its KNB page to hear of the page's events; the page keeps it.
 */
public interface PageEventListener {
}
