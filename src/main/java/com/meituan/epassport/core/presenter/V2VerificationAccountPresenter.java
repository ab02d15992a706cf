/*
 * Prepares account-and-password fields for a verification login on AbsAccountPresenter, which
 * supplies the request itself since none is overridden here. initPassportData refills mAccountMap
 * and stores the info. The base class's flag queries are answered with false for
 * isNeedWeakPassWord and true for isNeedYoda.
 */
package com.meituan.epassport.core.presenter;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

public class V2VerificationAccountPresenter extends AbsAccountPresenter {
    static {
        PaladinResources.register("f0ca2b1f672a1f4de13e8e91e9e290b2");
    }

    public V2VerificationAccountPresenter(ViewControllerOwner<BizApiResponse<User>> bizCallback) {
        super(bizCallback);
    }

    @Override
    protected boolean isNeedWeakPassWord() {
        return false;
    }

    @Override
    protected void initPassportData(@NonNull AccountLoginInfo loginInfo) {
        // Returns early on null despite the @NonNull annotation, keeping the previous map
        // contents.
        if (loginInfo == null) {
            return;
        }
        // Clearing first drops keys from an earlier call, such as isWaiMaiLogin, that this info
        // may not set.
        mAccountMap.clear();
        this.mLoginInfo = loginInfo;
        mAccountMap.put("login", loginInfo.getLogin().toString());
        mAccountMap.put("password", loginInfo.getPassword().toString());
        mAccountMap.put("remember_password", String.valueOf(loginInfo.getRememberPwd()));
        // part_type is fixed at 0 whatever the info holds, and dynamic_bg_source is "3", the value
        // both verification presenters send.
        mAccountMap.put("part_type", String.valueOf(0));
        mAccountMap.put("part_key", String.valueOf(loginInfo.getPartKey()));
        mAccountMap.put("dynamic_bg_source", "3");
        if (loginInfo.isWaiMaiLogin()) {
            mAccountMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    @Override
    protected boolean isNeedYoda() {
        return true;
    }
}
