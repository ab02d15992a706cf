package com.meituan.doraemon.router;

/**
 * Hook that MCEventRouter runs on each locally sent event before delivery.
 */
public interface IEventHandle {
    /**
     * 概述：在事件分发之前对事件进行外部处理
     */
    boolean process(MCEventRouter.RouterEventRecord event);
}
