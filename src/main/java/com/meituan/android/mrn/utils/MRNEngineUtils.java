/*
 * Maps a React context back to the MRNInstance that owns it by scanning every instance from
 * MRNInstanceManager and comparing each one's current React context by identity. MRNSceneUtils
 * reuses reactContextEquals for the same check on an activity's own instance.
 */
package com.meituan.android.mrn.utils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.paladin.b;

public class MRNEngineUtils {
    static {
        b.a("a5ccf2958718c923448adc64e88f4073");
    }

    /**
     * get mrn instance associated with react context
     *
     * @return mrn instance
     */
    public static MRNInstance getCurrentMRNInstance(ReactApplicationContext context) {
        return getMRNInstanceByReactContext(context);
    }

    /**
     * Returns the first match in getAllInstances order, and null for a null context, when nothing
     * matches, or when the scan throws.
     */
    public static MRNInstance getMRNInstanceByReactContext(ReactContext context) {
        if (context == null) {
            return null;
        }
        try {
            for (MRNInstance instance : MRNInstanceManager.getInstance().getAllInstances()) {
                if (reactContextEquals(instance, context)) {
                    return instance;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static boolean reactContextEquals(MRNInstance instance, ReactContext reactApplicationContext) {
        if (instance == null || instance.getReactInstanceManager() == null) {
            return false;
        }
        // Reference comparison rather than equals: a reloaded instance holds a new context object,
        // so an older context no longer matches it.
        if (instance.getReactInstanceManager().getCurrentReactContext() == reactApplicationContext) {
            return true;
        }
        return false;
    }

}
