package com.oliveapp.libcommon.utility;

/*
 * Stand-in for the YITU (Oliveapp) face liveness SDK, a vendor SDK that cannot be had: the camera
 * module shows no preview and the verification controller refuses to start (its detector engine is
 * absent), so the loan's face check runs to its failure path.
 */

/** The package name the SDK finds its resources under. */
public class PackageNameManager {
    private static String packageName;

    public static boolean isPackageNameSet() {
        return packageName != null;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getPackageName() {
        return packageName;
    }
}
