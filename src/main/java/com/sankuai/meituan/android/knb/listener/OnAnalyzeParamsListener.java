package com.sankuai.meituan.android.knb.listener;

/**
 * Rewrites the url a container is about to load (adds its parameters, points it at a debug
 * host) and hands back the url to load.
 */
public interface OnAnalyzeParamsListener {
    String analyzeParams(String url);
}
