package com.sankuai.meituan.android.knb.listener;

/**
 * What a screen hands its KNB page for its error view; the page keeps it.
 */
public interface ErrorListener {
}
