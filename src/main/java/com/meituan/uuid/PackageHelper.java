package com.meituan.uuid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The sibling apps that share the device uuid: those installed with a uuid provider
 * ("PACKAGE.UUIDprovider"), and the known family when none is found.
 */
public class PackageHelper {

    public static final List<String> DEFAULT_PACKAGES = Collections.unmodifiableList(Arrays.asList(
            "com.dianping.dppos", "com.dianping.v1", "com.sankuai.meituan", "com.sankuai.meituan.takeoutnew"));

    private PackageHelper() {
    }

    /**
     * Installed apps that declare a uuid provider (this app included).
     */
    public static List<String> getPackageNameList(Context context) {
        List<String> packages = new ArrayList<>();
        List<PackageInfo> infos;
        try {
            infos = context.getPackageManager().getInstalledPackages(android.content.pm.PackageManager.GET_PROVIDERS);
        } catch (RuntimeException e) {
            return packages;
        }
        for (PackageInfo info : infos) {
            if (info.providers == null) {
                continue;
            }
            for (ProviderInfo provider : info.providers) {
                if ((info.packageName + ".UUIDprovider").equals(provider.authority)) {
                    packages.add(info.packageName);
                    break;
                }
            }
        }
        return packages;
    }

    /**
     * The known family first, in its order, then the other apps as found.
     */
    public static List<String> sortPackagesByPriority(Context context, List<String> packages) {
        List<String> sorted = new ArrayList<>();
        for (String known : DEFAULT_PACKAGES) {
            if (packages.contains(known)) {
                sorted.add(known);
            }
        }
        for (String app : packages) {
            if (!sorted.contains(app)) {
                sorted.add(app);
            }
        }
        return sorted;
    }
}
