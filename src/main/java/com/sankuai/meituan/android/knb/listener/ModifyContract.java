package com.sankuai.meituan.android.knb.listener;

/**
 * A page's listener that steps along with the page's messages (KNB preload's step runner).
 */
public interface ModifyContract extends LoadListener {
}
