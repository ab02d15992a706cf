package com.meituan.epassport.libcore.modules.chooseaccount;

import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;

/**
 * Default callbacks that do nothing and return false. Subclasses override them to handle the
 * chosen-account login result.
 */
public class EPassportChoseAccountLoginCallBack {
    static {
        b.a("32fb32c04fbc45815d9727a338d55cc7");
    }

    /**
     * 登录成功回调
     *
     * @param responseV2 , 登陆成功返回的数据
     * @return 默认返回false
     */
    public boolean onLoginSuccess(MobileSwitchResponse responseV2) {
        return false;
    }

    /**
     * 登录失败回调
     *
     * @param e ,异常信息
     * @return 默认返回false
     */
    public boolean onLoginFailure(Throwable e) {
        return false;
    }
}
