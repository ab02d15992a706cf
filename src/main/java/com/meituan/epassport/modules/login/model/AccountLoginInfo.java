/*
 * Holds the fields of an account-and-password login and turns them into the string map that is
 * posted as request parameters. The createAccount factories fill the fields and read the part type
 * from AccountGlobal's account params, so that global state must be set before any factory runs.
 * The public constructor instead takes part type and captcha from the caller. createPostMap writes
 * the fixed keys on every call and adds isWaiMaiLogin and pthd only when they are set.
 */
package com.meituan.epassport.modules.login.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.constants.AccountGlobal;

import java.util.HashMap;
import java.util.Map;

@Keep
public class AccountLoginInfo extends BaseLoginInfo {
    static {
        b.a("b7d003bc09f44efba15ed46e64d3f1e5");
    }

    public AccountLoginInfo() {
    }

    private String partKey;
    private String login;
    private String password;
    /**
     * Sent as remember_password in decimal text; the four-argument factory fixes it at 0.
     */
    private int rememberPwd;
    private boolean isWaiMaiLogin;
    private String pthd;

    /**
     * Takes partType from the argument rather than from AccountGlobal; isWaiMaiLogin stays false
     * and pthd stays null.
     */
    public AccountLoginInfo(String login, String partKey, String password, String captcha, int partType, int rememberPwd) {
        super(captcha, partType);
        this.login = login;
        this.partKey = partKey;
        this.password = password;
        this.rememberPwd = rememberPwd;
    }

    public int getRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(int rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    public String getPartKey() {
        return partKey;
    }

    public void setPartKey(String partKey) {
        this.partKey = partKey;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isWaiMaiLogin() {
        return isWaiMaiLogin;
    }

    public void setWaiMaiLogin(boolean waiMaiLogin) {
        isWaiMaiLogin = waiMaiLogin;
    }

    public String getPthd() {
        return pthd;
    }

    public void setPthd(String pthd) {
        this.pthd = pthd;
    }

    /**
     * 构造登录参数
     *
     * @return 登录的参数
     */
    @NonNull
    public Map<String, String> createPostMap() {
        // Delegates with a fresh HashMap, so each call returns a new, independent map.
        return createPostMap(new HashMap<String, String>());
    }

    /**
     * 构造登录的参数
     *
     * @param map 需要构造传入的参数
     * @return 登录的参数
     */
    @NonNull
    public Map<String, String> createPostMap(Map<String, String> map) {
        // A null map is replaced rather than rejected, which keeps the @NonNull promise on the
        // return value.
        if (map == null) {
            map = new HashMap<>();
        }
        // Puts overwrite any same-named keys already in the caller's map, and a null partKey,
        // login or password is stored as a null value, which HashMap accepts.
        map.put("part_key", getPartKey());
        // Ints are sent as decimal text; for example, partType 3 becomes "3".
        map.put("part_type", String.valueOf(getPartType()));
        map.put("login", getLogin());
        map.put("password", getPassword());
        map.put("remember_password", String.valueOf(getRememberPwd()));
        // The flag is sent as a key whose value repeats its own name, and it is left out entirely
        // when false, so its absence means false.
        if (isWaiMaiLogin()) {
            map.put("isWaiMaiLogin", "isWaiMaiLogin");
        }

        // Both null and empty pthd are omitted rather than sent as an empty value.
        if (!TextUtils.isEmpty(getPthd())) {
            map.put("pthd", getPthd());
        }
        return map;
    }


    @NonNull
    public static AccountLoginInfo createAccount(String partKey, String login, String password, boolean isWaiMaiLogin) {
        // Fixes rememberPwd at 0 and leaves pthd unset.
        return createAccount(partKey, login, password, 0, isWaiMaiLogin);
    }

    @NonNull
    public static AccountLoginInfo createAccount(String partKey, String login, String password, int rememberPwd, boolean isWaiMaiLogin) {
        AccountLoginInfo accountLoginInfo = new AccountLoginInfo();
        accountLoginInfo.setPartKey(partKey);
        accountLoginInfo.setLogin(login);
        accountLoginInfo.setPassword(password);
        accountLoginInfo.setRememberPwd(rememberPwd);
        accountLoginInfo.setWaiMaiLogin(isWaiMaiLogin);
        // Reads part type from the global account params at call time, so AccountGlobal must be
        // configured before this runs.
        accountLoginInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
        return accountLoginInfo;
    }

    @NonNull
    public static AccountLoginInfo createAccount(String partKey, String login, String password, String pthd, int rememberPwd, boolean isWaiMaiLogin) {
        AccountLoginInfo accountLoginInfo = new AccountLoginInfo();
        accountLoginInfo.setPartKey(partKey);
        accountLoginInfo.setLogin(login);
        accountLoginInfo.setPassword(password);
        accountLoginInfo.setRememberPwd(rememberPwd);
        accountLoginInfo.setWaiMaiLogin(isWaiMaiLogin);
        accountLoginInfo.setPthd(pthd);
        accountLoginInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
        return accountLoginInfo;
    }
}
