/*
 * Opens a share screen for a title, description, link and image, through one of two intents picked
 * by brand checks. The first branch packs the fields into a Bundle with the share type and flags
 * and keeps the listener in the singleton's map, passing its key with the intent; the second
 * builds its payload by reflection and starts an activity in this app's package.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import com.dianping.shield.dynamic.utils.BrandUtils;
import com.dianping.shield.dynamic.utils.DMUtils;

public class ShareManager {
    private static ShareManager instance;

    private Map<String, Object> extras;

    static {
        com.meituan.android.paladin.b.a("808cea52c2c38ee12bb438cf919a94bb");
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * The dp brand is checked first, then the alternate one. If neither holds, nothing is shared and the listener is
     * not registered.
     */
    public void share(Context context, int type, String title, String description, String url, String imageUrl, boolean isDirect, boolean animated, ShareListener listener) {
        if (DMUtils.isDP()) {
            Bundle data = new Bundle();
            data.putString("share_data_title", title);
            data.putString("share_data_desc", description);
            data.putString("share_data_img", imageUrl);
            data.putString("share_data_url", url);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dianping://pmshare"));
            intent.putExtra("share_data", data);
            intent.putExtra("isdirect", isDirect);
            intent.putExtra("share_type", type);
            intent.putExtra("animated", animated);
            if (null != listener) {
                // The key is the listener's hashCode in decimal, e.g. 12345 becomes "12345"; a
                // listener with an equal hash code replaces the earlier entry.
                String key = "" + listener.hashCode();
                ShareManager.getInstance().registerListener(key, listener);
                intent.putExtra("listenercode", key);
            }
            context.startActivity(intent);
        } else if (BrandUtils.isAlternateBrand()) {
            try {
                Class clazz = Class.forName("com.meituan.android.generalcategories.model.ShareBeanInfo");
                // The payload comes from a static getShareBean taking four strings, in the order
                // title, description, url, image url, and must be Parcelable.
                Method method = clazz.getMethod("getShareBean", new Class[]{String.class, String.class, String.class, String.class});
                Object infoObj = method.invoke(null, new Object[]{title, description, url, imageUrl});

                Intent intent = new Intent();
                intent.setData(Uri.parse("imeituan://www.meituan.com/shareActivity"));
                intent.putExtra("extra_share_data", (Parcelable) infoObj);
                // NEW_TASK lets startActivity run from a non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(context.getPackageName());
                context.startActivity(intent);
            } catch (Exception e) {
                // Any failure here, from a missing class to a failed cast or start, is printed and
                // nothing is shared; the first branch has no such catch.
                e.printStackTrace();
            }
        }
    }

    public synchronized void registerListener(String key, Object value) {
        if (TextUtils.isEmpty(key) || null == value) {
            return;
        }
        if (null == extras) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
    }
}
