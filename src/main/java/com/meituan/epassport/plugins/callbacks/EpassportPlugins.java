/*
 * Keeps one process-wide set of replaceable callback objects that the login module looks up to
 * report the results of login, sign-up, verification, account and password changes and phone
 * binding. Each kind of callback sits in its own AtomicReference. Callers register an
 * implementation, and the matching getter returns it or, when the slot is empty, atomically stores
 * and returns a default instance. Two registration policies exist: the login hook and every V2
 * hook are overwritten by each call, while the account-add, sign-up, verify-user, mobile-login and
 * mobile-sign-up hooks keep the first one until it is unregistered. Because a getter fills an
 * empty slot, a first-wins hook registered after that getter has run is refused unless its
 * unregister method is called first.
 */
package com.meituan.epassport.plugins.callbacks;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.StringUtils;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 登录模块插件注册类
 * 供应用客户提供回调给外层监听登录结果
 */
public final class EpassportPlugins {
    /**
     * Tag passed to EpassportPrint.d for the repeated-registration messages below.
     */
    private final String TAG = "EpassportPlugins";

    static {
        b.a("2558731771d52bb03a463ad14cab4f60");
    }

    /**
     * Created when the class is initialised; getInstance returns this object so all callers read
     * and write the same hook slots.
     */
    private static final EpassportPlugins INSTANCE = new EpassportPlugins();
    /**
     * A null value in any slot means nothing is registered, and the matching getter will store a
     * default on its next call.
     */
    private final AtomicReference<EpassportAccountLoginHook> epassportLoginHook = new AtomicReference<>();
    private final AtomicReference<EpassportAccountAddHook> epassportAccountaddHook = new AtomicReference<>();
    private final AtomicReference<EpassportSignUpHook> epassportSignUpHook = new AtomicReference<>();
    private final AtomicReference<EpassportVerifyUserHook> epassportVerifyAccountHook = new AtomicReference<>();
    private final AtomicReference<EpassportMobileLoginHook> epassportMobileLoginHook = new AtomicReference<>();
    private final AtomicReference<EpassportMobileSignUpHook> epassportMobileSignUpHook = new AtomicReference<>();

    // V2版本 登录接入
    private AtomicReference<EPassportLoginHookV2> mEPassportLoginHookV2 = new AtomicReference<>();

    // V2.0 注册接入
    private AtomicReference<EPassportRegisterHookV2> mEPassportRegisterHookV2 = new AtomicReference<>();

    // V2.0 子账号注册
    private AtomicReference<EPassportSubAccRegisterHookV2> mEPassportSubAccRegisterHookV2 = new AtomicReference<>();

    // V2.0 子账号修改
    private AtomicReference<EPassportSubAccModifyHookV2> mEPassportSubAccModifyHookV2 = new AtomicReference<>();

    // V2.0 外卖验证
    private AtomicReference<EPassportWaiMaiVerifyHookV2> mEPassportWaiMaiVerifyHookV2 = new AtomicReference<>();

    // V2.0 修改密码
    private AtomicReference<EPassportModifyPasswordHookV2> mEPassportModifyPasswordHookV2 = new AtomicReference<>();

    // V2.0 修改账号
    private AtomicReference<EPassportModifyAccountHookV2> mEPassportModifyAccountHookV2 = new AtomicReference<>();

    // V2.0 绑定手机号
    private AtomicReference<EPassportBindPhoneHookV2> mEPassportBindPhoneHookV2 = new AtomicReference<>();

    public static EpassportPlugins getInstance() {
        return INSTANCE;
    }

    /**
     * Uses set, so it replaces any hook already held; passing null has the same effect as
     * unregistering.
     */
    public void registerEpassportLoginHook(EpassportAccountLoginHook hook){
        epassportLoginHook.set(hook);
    }

    /**
     * Clearing the slot makes the next getEpassportAccountLoginHook call store a fresh
     * DefaultLoginHook.
     */
    public void unregisterEpassportLoginHook(){

        epassportLoginHook.set(null);
    }

    /**
     * If two threads both see null, only one compareAndSet stores its default, and both return the
     * stored value; a hook registered between the check and the final get is returned instead of a
     * default.
     */
    public EpassportAccountLoginHook getEpassportAccountLoginHook(){
        if (epassportLoginHook.get() == null) {
            // The default here is DefaultLoginHook; the other getters store a plain instance of
            // the hook class itself.
            epassportLoginHook.compareAndSet(null, new DefaultLoginHook());
        }
        return epassportLoginHook.get();
    }

    public void registerEpassportAccountaddHook(EpassportAccountAddHook hook){
        // compareAndSet succeeds only while the slot is null, so the first registration wins and a
        // later one is dropped and logged with the hook already held. Example: register(A) then
        // register(B) keeps A; register(A), unregister, then register(B) stores B.
        if (!epassportAccountaddHook.compareAndSet(null, hook)){
            EpassportPrint.d(TAG, StringUtils.getString(R.string.epassport_register_repeatedly) + epassportAccountaddHook.get());
        }
    }

    /**
     * After clearing, the next register call succeeds again, or the next getter stores a default.
     */
    public void unregisterEpassportAccountaddHook(){

        epassportAccountaddHook.set(null);
    }

    /**
     * A call made before any registration stores a default here, after which
     * registerEpassportAccountaddHook is refused until unregisterEpassportAccountaddHook clears
     * the slot.
     */
    public EpassportAccountAddHook getEpassportAccountaddHook(){
        if (epassportAccountaddHook.get() == null) {
            epassportAccountaddHook.compareAndSet(null, new EpassportAccountAddHook());
        }
        return epassportAccountaddHook.get();
    }


    /**
     * Same first-wins rule as the account-add hook: while a hook is held, this call only logs.
     */
    public void registerEpassportSignUpHook(EpassportSignUpHook hook){
        if (!epassportSignUpHook.compareAndSet(null, hook)){
            EpassportPrint.d(TAG,StringUtils.getString(R.string.epassport_register_repeatedly)+ epassportSignUpHook.get());
        }
    }

    public void unregisterEpassportSignUpHook(){
        epassportSignUpHook.set(null);
    }

    /**
     * Returns the registered hook or a plain EpassportSignUpHook, whose default behaviour shows a
     * toast and closes the activity on success.
     */
    public EpassportSignUpHook getEpassportSignUpHook(){
        if (epassportSignUpHook.get() == null) {
            epassportSignUpHook.compareAndSet(null, new EpassportSignUpHook());
        }
        return epassportSignUpHook.get();
    }


    /**
     * First-wins registration; the slot field is named epassportVerifyAccountHook but holds
     * EpassportVerifyUserHook instances.
     */
    public void registerEpassportVerifyUserHook(EpassportVerifyUserHook hook){
        if (!epassportVerifyAccountHook.compareAndSet(null, hook)){
            EpassportPrint.d(TAG,StringUtils.getString(R.string.epassport_register_repeatedly)+ epassportVerifyAccountHook.get());
        }
    }

    public void unregisterEpassportVerifyUserHook(){
        epassportVerifyAccountHook.set(null);
    }

    public EpassportVerifyUserHook getEpassportVerifyUserHook(){
        if (epassportVerifyAccountHook.get() == null) {
            epassportVerifyAccountHook.compareAndSet(null, new EpassportVerifyUserHook());
        }
        return epassportVerifyAccountHook.get();
    }

    /**
     * First-wins registration, logged when refused.
     */
    public void registerEpassportMobileLoginHook(EpassportMobileLoginHook hook){
        if (!epassportMobileLoginHook.compareAndSet(null, hook)){
            EpassportPrint.d(TAG,StringUtils.getString(R.string.epassport_register_repeatedly)+ epassportMobileLoginHook);
        }
    }

    public void unregisterEpassportMobileLoginHook(){
        epassportMobileLoginHook.set(null);
    }

    public EpassportMobileLoginHook getEpassportMobileLoginHook(){
        if (epassportMobileLoginHook.get() == null) {
            epassportMobileLoginHook.compareAndSet(null, new EpassportMobileLoginHook());
        }
        return epassportMobileLoginHook.get();
    }

    /**
     * First-wins registration, logged when refused.
     */
    public void registerEpassportMobileSignUpHook(EpassportMobileSignUpHook hook){
        if (!epassportMobileSignUpHook.compareAndSet(null, hook)){
            EpassportPrint.d(TAG,StringUtils.getString(R.string.epassport_register_repeatedly)+ epassportMobileSignUpHook);
        }
    }

    public void unregisterEpassportMobileSignUpHook(){
        epassportMobileSignUpHook.set(null);
    }

    public EpassportMobileSignUpHook getEpassportMobileSignUpHook(){
        if (epassportMobileSignUpHook.get() == null) {
            epassportMobileSignUpHook.compareAndSet(null, new EpassportMobileSignUpHook());
        }
        return epassportMobileSignUpHook.get();
    }

    /**
     * V2 hooks all use set, so the latest registration replaces the earlier one and no refusal is
     * logged.
     */
    public void registerEPassportLoginHookV2(EPassportLoginHookV2 hook){
        mEPassportLoginHookV2.set(hook);
    }

    /**
     * The only V2 slot with an unregister method; the other V2 slots are cleared by registering
     * null, after which their getters store a default.
     */
    public void unRegisterEPassportLoginHookV2(){
        mEPassportLoginHookV2.set(null);
    }

    /**
     * Same lazy default pattern as the first-generation getters, storing a plain
     * EPassportLoginHookV2.
     */
    public EPassportLoginHookV2 getEPassportLoginHookV2(){
        if(mEPassportLoginHookV2.get() == null){
            mEPassportLoginHookV2.compareAndSet(null, new EPassportLoginHookV2());
        }
        return mEPassportLoginHookV2.get();
    }

    /**
     * Overwrites any held register hook.
     */
    public void registerEPassportRegisterHookV2(EPassportRegisterHookV2 hook){
        mEPassportRegisterHookV2.set(hook);
    }

    /**
     * Returns the registered hook or stores and returns a plain EPassportRegisterHookV2.
     */
    public EPassportRegisterHookV2 getEPassportRegisterHookV2(){
        if(mEPassportRegisterHookV2.get() == null){
            mEPassportRegisterHookV2.compareAndSet(null, new EPassportRegisterHookV2());
        }
        return mEPassportRegisterHookV2.get();
    }

    /**
     * Overwrites any held sub-account registration hook.
     */
    public void registerEPassportSubAccRegisterHookV2(EPassportSubAccRegisterHookV2 hook){
        mEPassportSubAccRegisterHookV2.set(hook);
    }

    public EPassportSubAccRegisterHookV2 getEPassportSubAccRegisterHookV2(){
        if(mEPassportSubAccRegisterHookV2.get() == null){
            mEPassportSubAccRegisterHookV2.compareAndSet(null, new EPassportSubAccRegisterHookV2());
        }
        return mEPassportSubAccRegisterHookV2.get();
    }

    /**
     * Overwrites any held sub-account modification hook.
     */
    public void registerEPassportSubAccModifyHookV2(EPassportSubAccModifyHookV2 hook){
        mEPassportSubAccModifyHookV2.set(hook);
    }

    public EPassportSubAccModifyHookV2 getEPassportSubAccModifyHookV2(){
        if(mEPassportSubAccModifyHookV2.get() == null){
            mEPassportSubAccModifyHookV2.compareAndSet(null, new EPassportSubAccModifyHookV2());
        }
        return mEPassportSubAccModifyHookV2.get();
    }

    /**
     * Overwrites any held verification hook.
     */
    public void registerEPassportWaiMaiVerifyHookV2(EPassportWaiMaiVerifyHookV2 hook){
        mEPassportWaiMaiVerifyHookV2.set(hook);
    }

    public EPassportWaiMaiVerifyHookV2 getEPassportWaiMaiVerifyHookV2(){
        if(mEPassportWaiMaiVerifyHookV2.get() == null){
            mEPassportWaiMaiVerifyHookV2.compareAndSet(null, new EPassportWaiMaiVerifyHookV2());
        }
        return mEPassportWaiMaiVerifyHookV2.get();
    }

    /**
     * Overwrites any held password-change hook.
     */
    public void registerEPassportModifyPasswordHookV2(EPassportModifyPasswordHookV2 hook){
        mEPassportModifyPasswordHookV2.set(hook);
    }

    public EPassportModifyPasswordHookV2 getEPassportModifyPasswordHookV2(){
        if(mEPassportModifyPasswordHookV2.get() == null){
            mEPassportModifyPasswordHookV2.compareAndSet(null, new EPassportModifyPasswordHookV2());
        }
        return mEPassportModifyPasswordHookV2.get();
    }

    /**
     * Overwrites any held account-change hook.
     */
    public void registerEPassportModifyAccountHookV2(EPassportModifyAccountHookV2 hook){
        mEPassportModifyAccountHookV2.set(hook);
    }

    public EPassportModifyAccountHookV2 getEPassportModifyAccountHookV2(){
        if(mEPassportModifyAccountHookV2.get() == null){
            mEPassportModifyAccountHookV2.compareAndSet(null, new EPassportModifyAccountHookV2());
        }
        return mEPassportModifyAccountHookV2.get();
    }

    /**
     * Overwrites any held phone-binding hook.
     */
    public void registerEPassportBindPhoneHookV2(EPassportBindPhoneHookV2 hook){
        mEPassportBindPhoneHookV2.set(hook);
    }

    /**
     * Returns the registered hook or stores and returns a plain EPassportBindPhoneHookV2.
     */
    public EPassportBindPhoneHookV2 getEPassportBindPhoneHookV2(){
        if(mEPassportBindPhoneHookV2.get() == null){
            mEPassportBindPhoneHookV2.compareAndSet(null, new EPassportBindPhoneHookV2());
        }
        return mEPassportBindPhoneHookV2.get();
    }

}
