/*
 * A check a downloaded task must pass, plus its failure status code.
 */
package com.dianping.mega.security;

import com.dianping.mega.core.MegaTask;

public interface Verify {
    /**
     * 开始校验
     */
    boolean verify(MegaTask target);

    int getFailedCode();
}
