/*
 * Gives each executor a fresh MegaResult at construction, which subclasses fill during execute and
 * getResult returns.
 */
package com.dianping.mega.core.executor;

import com.dianping.mega.core.MegaResult;

public abstract class ResultInitExecutor implements Executor {

    protected MegaResult result;

    public ResultInitExecutor() {
        result = new MegaResult();
    }

    @Override
    public MegaResult getResult() {
        return result;
    }
}
