/*
 * Routes a result to a Callback2: code 0 delivers the value through onSuccess, any other code goes
 * to onFailure with its message, and a null callback drops it.
 */
package com.sankuai.xm.imui.controller.group.db;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.callback.Callback2;

public class DBCallbackHelper {
    static {
        PaladinResources.register("2b8fb961c99ff31d11d7699614b5f4e5");
    }

    public <T> void dispatchResult(Callback2<T> callback, T t, int resultCode, String resultMsg) {
        if (callback == null) {
            return;
        }
        if (resultCode == 0) {
            callback.onSuccess(t);
        } else {
            callback.onFailure(resultCode, resultMsg);
        }
    }
}
