/*
 * Folder names for downloaded install zips and their unpacked code packages.
 */
package com.meituan.doraemon.sdk.install;

public final class InstallConst {
    public static final String INSTALL_PACKAGE_FOLDER = "MCPackages";
    public static final String CODE_PACKAGE_FOLDER = "MCAPPs";
}
