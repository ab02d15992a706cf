/*
 * Reads the current environment name, which LogoutUtils compares with "ppe" to choose the login
 * page.
 */
package com.dianping.utils;

import com.dianping.app.DPApplication;
import com.meituan.android.cipstorage.k;
import com.meituan.android.paladin.b;

public class MerDomainUtils {
    static {
        b.a("1f7487a2483a0f988068b37eed2f0de1");
    }

    public static String getDomian() {
        k cipStorageCenter = k.a(DPApplication.instance(), "environment", 2);
        // Calls b on the object from k.a with "net" and "product" and returns the result
        // unchanged.
        String domian = cipStorageCenter.b("net", "product");

        return domian;
    }

}
