package com.sankuai.meituan.android.knb.listener;

/**
 * What a screen hands its KNB page for the files the page downloads; the page keeps it.
 */
public interface DownloadCallback {
}
