/*
 * Builds checks from mode bit flags, 0x1 adding MD5 and 0x10 adding the certificate check, with
 * MD5 first; mode 0x11 yields both, mode 0 an empty list.
 */
package com.dianping.mega.security;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据模式和参数获取校验实例
 */
public class VerifyFactory {
    static {
        com.meituan.android.paladin.b.a("81b9dd7bdef1fb6a766eb80187325943");
    }

    public static List<Verify> createVerifies(int mode, Context context) {
        List<Verify> verifies = new ArrayList<>();
        if ((mode & 0x1) == 0x1) {
            verifies.add(new MD5Verify());
        }
        if ((mode & 0x10) == 0x10) {
            verifies.add(new CertificateVerify(context));
        }
        return verifies;
    }
}
