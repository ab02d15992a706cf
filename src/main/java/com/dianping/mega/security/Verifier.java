/*
 * Contract for one download check: a pass/fail test and its error code.
 */
package com.dianping.mega.security;

import com.dianping.mega.core.MegaTask;

/**
 * 验证模块
 * 1. Md5
 * 2. 签名校验
 */
public interface Verifier {

    public boolean verify(MegaTask request );

    //验证不通过的错误代码：
    public int getErrorCode();
}
