/*
 * Returns the passport UserCenter obtained with the Context from ContextHolder, so that Context
 * should be set before the first call.
 */
package com.meituan.android.singleton;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.UserCenter;

public class UserCenterProvider {

    public static UserCenter getUserCenter() {
        return UserCenter.getInstance(ContextHolder.getContext());
    }

    static {
        PaladinResources.register("1e2a3a99c5b798ef82efa6a13ce9be19");
    }
}
