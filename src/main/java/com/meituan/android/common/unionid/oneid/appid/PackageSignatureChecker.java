/*
 * Decides whether an installed package is signed with one of a fixed set of certificates. getSign
 * takes the package's first non-null signature from the package manager. checkSign turns those
 * bytes into a string, hashes it with TomDigest.getStringMd5, and looks the hash up in SIGN_MD5S.
 */
package com.meituan.android.common.unionid.oneid.appid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.meituan.android.common.unionid.TomDigest;
import com.meituan.android.paladin.b;

import java.util.Arrays;
import java.util.List;

class PackageSignatureChecker {

    static {
        b.a("6f50aa062a5ec1f2199672281030ca11");
    }

    /**
     * Hex digests compared in checkSign; a match on any one of the four accepts the package.
     */
    private static final List<String> SIGN_MD5S = Arrays.asList("69898dff4a7be36cf36a49cf9970d19a"
            , "e5c418104f3e3e404b254ebcd484bc8a"
            , "70e6aa01811e50d4f114125e9a0e09d9"
    , "c5004af5f0b10acbcb031e9e61df2fd8");

    @SuppressLint("PackageManagerGetSignatures")
    static byte[] getSign(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            int N = pi.signatures.length;
            for (int i = 0; i < N; i++) {
                Signature sig = pi.signatures[i];
                byte[] signBs = sig.toByteArray();
                if (signBs == null) {
                    continue;
                }
                return signBs;
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }
        // Reached when the package is not installed or none of its signatures yields bytes.
        return null;
    }

    static boolean checkSign(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            byte[] sign = getSign(context, packageName);
            // A null from getSign makes this line throw, and the catch below turns that into
            // false.
            String md5 = TomDigest.getStringMd5(new String(sign));
            if (SIGN_MD5S.contains(md5)) {
                return true;
            }
        } catch (Exception ignore) {
            return false;
        }
        return false;
    }
}
