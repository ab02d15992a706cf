package com.meituan.doraemon.api.router;

/**
 * 事件派发处理者，在事件分发前处理事件
 */
public interface IEventHandle {
    /**
     * @param record   消息事件
     * @return 事件是否有效
     */
    public boolean process(final MCEventRouter.RouterEventRecord record);
}
