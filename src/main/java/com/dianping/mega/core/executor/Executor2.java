/*
 * Contract for an executor: execute runs a task, and getResult exposes its status object.
 */
package com.dianping.mega.core.executor;

import com.dianping.mega.core.MegaTask;
import com.dianping.mega.core.StatusInfo;

/**
 * 包管理模块： 描述下载任务的基本行为
 *  1. 执行
 */
public interface Executor2 {
    void execute(MegaTask request);
    StatusInfo getResult();
}
