/*
 * Small static helpers for ad loading: the signed-in user's id as text, the ids of a list of
 * adverts, an id lookup that accepts a null list, and an installed-package check through the
 * package manager.
 */
package com.meituan.adview;

import android.content.Context;
import android.content.pm.PackageManager;

import com.meituan.adview.bean.Advert;
import com.meituan.android.singleton.UserCenterProvider;
import com.meituan.passport.UserCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the ad loaders: the signed-in user, advert ids and installed apps.
 */
public class AdvertUtils {

    /** The signed-in user's id, or null when no one is signed in. */
    public static String getUserId() {
        UserCenter userCenter = UserCenterProvider.getUserCenter();
        // Any missing link (no user center, not logged in, no user object) gives null rather than
        // an id.
        if (userCenter == null || !userCenter.isLogin() || userCenter.getUser() == null) {
            return null;
        }
        return String.valueOf(userCenter.getUser().id);
    }

    public static List<Long> getAdvertIds(List<Advert> adverts) {
        if (adverts == null) {
            // A null list gives null, and an empty list gives an empty list; otherwise ids keep
            // the adverts' order, duplicates included.
            return null;
        }
        List<Long> ids = new ArrayList<>();
        for (Advert advert : adverts) {
            ids.add(advert.getId());
        }
        return ids;
    }

    public static boolean containsId(long id, List<Long> ids) {
        return ids != null && ids.contains(id);
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
