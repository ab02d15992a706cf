/*
 * Runs the verifiers chosen by the task's flags in order and stops at the first failure, writing
 * that verifier's error code into the result. With no verifiers enabled, for example flags 0, the
 * request passes.
 */
package com.dianping.mega.security;

import com.dianping.mega.core.Mega;
import com.dianping.mega.core.MegaTask;
import com.dianping.mega.core.StatusInfo;
import com.meituan.android.paladin.Paladin;

import java.util.List;

/**
 * 校验模块最外层，动态配置每个需要开启的校验
 */
public class SecurityChecker {

    static {
        Paladin.record("d093fa01a65eada4f0c58e5948ef69db");
    }

    public static boolean verifyRequest(MegaTask request, StatusInfo result) {
        List<Verifier> verifiers = VerifierFactory.createVerifiers(request.getFlags(), Mega.appContext);//工厂模式获取开启的校验器
        if (verifiers == null || verifiers.size() == 0) {
            return true;
        }
        for (Verifier mVerifier : verifiers) {
            if (!mVerifier.verify(request)) {
                result.setCode(mVerifier.getErrorCode());
                return false;
            }
        }
        return true;
    }


}
