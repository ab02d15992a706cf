package com.meituan.epassport.plugins.callbacks;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;
import com.meituan.epassport.modules.login.model.User;

/**
 * 注册插件
 */

public class EPassportRegisterHookV2 {

    static {
        b.a("08bc380964fb44133a6abd3fb3eb6ddc");
    }

    /**
     * 注册成功插件
     * @param context 上下文
     * @param user    注册成功以后返回的用户信息
     * @return false注册交由SDK处理;true注册不交由SDK进行处理
     */
    public boolean onRegisterSuccess(FragmentActivity context, User user) {
        // Returning true here means the SDK takes no further action on this registration.
        return false;
    }

    /**
     * 注册失败后插件
     * @param context 上下文
     * @param t       注册失败相关信息
     * @return false注册交由SDK处理;true注册不交由SDK进行处理
     */
    public boolean onRegisterFailed(FragmentActivity context, @Nullable Throwable t) {
        // t may be null, so an override must check it before use.
        return false;
    }


    /**
     * 发送短信成功后的回调。
     * @param context 上下文
     * @return false注册交由SDK处理;true注册不交由SDK进行处理
     */
    public boolean onSendSmsSuccess(FragmentActivity context) {
        return false;
    }

    /**
     * 当创建短信验证码时失败回调。
     * @param context 上下文
     * @param e       失败相关信息
     * @return false注册交由SDK处理;true注册不交由SDK进行处理
     */
    public boolean onSendSmsFailed(FragmentActivity context, @Nullable Throwable e) {
        // e may be null, so an override must check it before use.
        return false;
    }
}
