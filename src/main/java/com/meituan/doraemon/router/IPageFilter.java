package com.meituan.doraemon.router;

/**
 * Check that MCPageRouter runs on a URL string in each filter tier.
 */
public interface IPageFilter {
    /**
     * 概述：校验url是否允许打开，返回true表示校验通过
     */
    boolean process(String url);
}
