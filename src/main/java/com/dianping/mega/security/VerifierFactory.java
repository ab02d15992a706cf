/*
 * Builds a fresh verifier list from task flags: bit 0x1 adds MD5 checking and bit 0x10 adds
 * signature checking, in that order.
 */
package com.dianping.mega.security;

import android.content.Context;

import com.meituan.android.paladin.Paladin;

import java.util.ArrayList;
import java.util.List;

/**
 * Verifier 生成工厂类： 在通过 FLAG 获得需要开启的校验器
 */
public class VerifierFactory {

    static {
        Paladin.record("81b9dd7bdef1fb6a766eb80187325943");
    }

    public static List<Verifier> createVerifiers(int flags,Context context){
        List<Verifier> result = new ArrayList<Verifier>();
        // Example: flags 0x11 yields both, so an MD5 failure reports -2001 before signatures are
        // checked.
        if ( (flags & 1) == 1 ) {
            result.add(new Md5Verifier());
        }
        if ( (flags & 0x10) == 0x10 ) {
            result.add(new SignatureVerifier(context));
        }

        return result;
    }

}
