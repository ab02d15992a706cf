/*
 * Standard account-and-password login presenter. It turns an `AccountLoginInfo` into the request
 * map and turns on both the weak-password and Yoda checks.
 */
package com.meituan.epassport.core.presenter;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

public class V2LoginAccountPresenter extends AbsAccountPresenter {

    static {
        PaladinResources.register("30d3321a81e110de5ed643a08e177f5c");
    }

    public V2LoginAccountPresenter(@NonNull ViewControllerOwner<BizApiResponse<User>> context) {
        super(context);
    }

    @Override
    public void initPassportData(@NonNull AccountLoginInfo loginInfo) {
        // The null guard keeps the previous map and info if a null slips past the annotation.
        if (loginInfo == null) {
            return;
        }
        //清空
        mAccountMap.clear();
        mLoginInfo = loginInfo;
        mAccountMap.put("login", mLoginInfo.getLogin().toString());
        mAccountMap.put("password", mLoginInfo.getPassword().toString());
        mAccountMap.put("remember_password", String.valueOf(mLoginInfo.getRememberPwd()));
        mAccountMap.put("part_type", String.valueOf(mLoginInfo.getPartType()));
        mAccountMap.put("part_key", String.valueOf(mLoginInfo.getPartKey()));
        // The key is only added when true. A false value leaves the key absent rather than storing
        // "false".
        if (loginInfo.isWaiMaiLogin()) {
            mAccountMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }

    }

    @Override
    protected boolean isNeedWeakPassWord() {
        // Both flags are fixed to true for this class, whatever the input.
        return true;
    }

    @Override
    protected boolean isNeedYoda() {
        return true;
    }

}
