/*
 * Gives each executor one StatusInfo that subclasses fill and getResult returns.
 */
package com.dianping.mega.core.executor;

import com.dianping.mega.core.StatusInfo;

public abstract class BaseExecutor implements Executor2{
    protected StatusInfo result = new StatusInfo();

    @Override
    public StatusInfo getResult() {
        return result;
    }
}
