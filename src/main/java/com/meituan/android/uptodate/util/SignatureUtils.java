/*
 * Reads the signing certificates of an APK file on disk through the package manager and reduces
 * them to one MD5 hex string. getApkSignature chains getSignatures and signaturesToMd5 and returns
 * the empty string if either step throws.
 */
package com.meituan.android.uptodate.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;

public class SignatureUtils {

    static String TAG;

    static {
        com.meituan.android.paladin.b.a("11f7cb6f573edb2404ad008f354b7e6e");
        TAG = "FileSignatureUtils ";
    }

    /**
     * 通过ApkFile路径，得到签名Md5值
     * @param context
     * @return
     */
    public static String getApkSignature(Context context, File file) {
        String flag = "";
        try {
            Signature[] signatures = getSignatures(context, file);
            // When getSignatures returns null, iterating over it throws inside signaturesToMd5 and
            // the empty string results; md5Bytes itself can still return null.
            flag = signaturesToMd5(signatures);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return flag;
    }

    private static String signaturesToMd5(Signature[] signatures) {
        String flag = "";
        try {
            // Only the first signature with bytes is hashed. If an exception occurs, the empty
            // string is returned.
            for (Signature signature : signatures) {
                byte[] mdtData = signature.toByteArray();
                if (mdtData != null)
                    return Md5Utils.md5Bytes(mdtData);
            }
        } catch(Exception e) {
            e.printStackTrace();
            flag = "";
        }
        return flag;
    }

    /**
     * ApkFile解析签名Signature数组值
     * @param context
     * @return
     */
    public static Signature[] getSignatures(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        // A missing file yields null without consulting the package manager.
        if (!file.exists()) {
            return null;
        }
        try {
            String archiveFilePath = file.getAbsolutePath();
            // If the archive cannot be parsed and info comes back null, the exception that follows
            // is caught below and null is returned.
            PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_SIGNATURES);
            info.applicationInfo.sourceDir = archiveFilePath;
            info.applicationInfo.publicSourceDir = archiveFilePath;

            return info.signatures;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
