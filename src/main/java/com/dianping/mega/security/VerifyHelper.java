/*
 * Runs the checks chosen by the task's verify mode in order, stopping at the first failure and
 * writing its code into the result's status; no checks means success. A new CertificateVerify,
 * with its signature lookup, is built on every call.
 */
package com.dianping.mega.security;

import com.dianping.mega.core.Mega;
import com.dianping.mega.core.MegaResult;
import com.dianping.mega.core.MegaTask;

import java.util.List;

public class VerifyHelper {
    static {
        com.meituan.android.paladin.b.a("d093fa01a65eada4f0c58e5948ef69db");
    }

    public static boolean doVerify(MegaTask task,MegaResult megaResult){
        List<Verify> verifies = VerifyFactory.createVerifies(
                task.getVerifyMode(),
                Mega.appContext);
        if (verifies == null || verifies.size() == 0) {
            return true;
        }
        for (Verify verify : verifies) {
            if (!verify.verify(task)) {
                megaResult.setStatus(verify.getFailedCode());
                return false;
            }
        }
        return true;
    }
}
