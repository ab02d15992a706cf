/*
 * Contract for running a MegaTask and exposing the MegaResult produced.
 */
package com.dianping.mega.core.executor;

import com.dianping.mega.core.MegaResult;
import com.dianping.mega.core.MegaTask;

public interface Executor {
    void execute(MegaTask task);

    MegaResult getResult();
}
