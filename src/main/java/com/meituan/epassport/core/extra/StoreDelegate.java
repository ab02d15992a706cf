/*
 * Persists login results through BizPersistUtil: the user or token model is saved as the current
 * account, and the login name is added to the account history.
 */
package com.meituan.epassport.core.extra;

import android.content.Context;

import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.BizPersistUtil;

public class StoreDelegate {

    static {
        b.a("67b392d1342e58f5c2dfa9505e78fe05");
    }

    public static void saveUserInfo(Context context, User user) {
        BizPersistUtil.saveAccountInfo(context, user);
        BizPersistUtil.saveAccountToHistory(context, user.getLogin());
    }

    public static void saveTokenInfo(Context context, TokenBaseModel biz) {
        BizPersistUtil.saveAccountInfoV2(context, biz);
        // A token model may carry no business account, so history is written only when one is
        // present, whereas saveUserInfo always reads user.getLogin().
        if (biz.getBizAcct() != null)
            BizPersistUtil.saveAccountToHistory(context, biz.getBizAcct().getLogin());
    }

}
