package com.meituan.doraemon.router;

/**
 * Callback that reports a result code and a JSON string parameter.
 */
public interface IRouterCallback {
    /**
     * 状态返回
     */
    void onComplete(int ruleCode, String jsonStrParam);
}
