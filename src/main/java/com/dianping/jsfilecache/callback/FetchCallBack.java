package com.dianping.jsfilecache.callback;

/**
 * 下载js回调
 */
public interface FetchCallBack {
    //成功
    void fetch(String result);

    //错误
    void error(String error);
}
