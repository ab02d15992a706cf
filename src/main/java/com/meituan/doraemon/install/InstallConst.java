/*
 * Folder names: one holds the app's outer install zips, and the outer zips are unzipped into the
 * other, where each app gets a code folder.
 */
package com.meituan.doraemon.install;

import com.meituan.android.paladin.b;

public final class InstallConst {
     public static final String INSTALL_PACKAGE_FOLDER = "MCPackages";
     public static final String CODE_PACKAGE_FOLDER = "MCAPPs";

     static {
          b.a("1572e8e1a2825ed067ec0106dc942ac6");
     }
}
