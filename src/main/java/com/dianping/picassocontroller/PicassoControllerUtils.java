/*
 * Static helpers for registering bridge module classes and JavaScript bundles, plus deriving a
 * short JS name from a bundle name. Bundle registration delegates to JSBundleManager; module
 * registration also re-injects modules into the main JS engine.
 */
package com.dianping.picassocontroller;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PicassoModuleUtil;
import com.dianping.picassocontroller.jse.PicassoJSEngineManager;
import com.meituan.android.paladin.b;

public class PicassoControllerUtils {

    static {
        b.a("9d65e8803e466f6991eb71b7650c6443");
    }

    @Deprecated
    public static void registerBridgeModule(Context context, Class clazz) {
        PicassoModuleUtil.registerModuleClass(clazz);
        // Injecting into the main engine after registering the class makes the new module visible
        // to already-running scripts on that engine.
        PicassoJSEngineManager.getInstance(context).getMainEngine().injectModule();
    }


    @Deprecated
    public static void registerJSBundle(Context context, String key, String jsBundle) {
        registerJSBundle(key, jsBundle);
    }
    public static void registerJSBundle(String key, String jsBundle) {
        JSBundleManager.registerJSBundle(key,jsBundle);
    }

    /**
     * Names without '@' come back unchanged. Otherwise the last '/' segment is returned, e.g.
     * "x@y/z/card" gives "card". An '@' name with no '/' (such as "card@1"), or a null or empty
     * name, gives "".
     */
    public static String obtainJSName(String bundleName){
        if(!TextUtils.isEmpty(bundleName)) {
            if(!bundleName.contains("@")) return bundleName;
            String[] parts = bundleName.split("/");
            if (parts.length > 1) {
                return parts[parts.length-1];
            }
        }
        return "";
    }
}
