package com.meituan.epassport.libcore.modules.loginv2.model;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * Login name and password for the v2 password login (and the saved-account store), with the
 * country code when the login is a phone number and whether the password is to be remembered.
 */
@Keep
public class AccountInfoNew extends BaseInfoNew {

    private String login;
    private String password;
    private boolean rememberPassword;
    private int interCode;
    // true when the password is the stored, already encrypted one
    private boolean encrypted;

    public AccountInfoNew() {
        super(false, "", "");
    }

    public AccountInfoNew(String login, String password, boolean rememberPassword, int interCode) {
        super(false, "", "");
        this.login = login;
        this.password = password;
        this.rememberPassword = rememberPassword;
        this.interCode = interCode;
    }

    public AccountInfoNew(String login, String password, boolean encrypted) {
        super(false, "", "");
        this.login = login;
        this.password = password;
        this.encrypted = encrypted;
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

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    /**
     * The form of /gw/login/password, keyed as MobileInfoNew keys its own.
     */
    public Map<String, String> createPostMap() {
        Map<String, String> maps = new HashMap<>();
        maps.put("login", getLogin());
        maps.put("password", getPassword());
        maps.put("rememberPassword", String.valueOf(isRememberPassword()));
        if (interCode != 0) {
            maps.put("interCode", String.valueOf(interCode));
        }
        if (encrypted) {
            maps.put("encrypted", "true");
        }
        maps.put("secondVerify", String.valueOf(isSecondVerify()));
        maps.put("requestCode", getRequestCode());
        maps.put("responseCode", getResponseCode());
        return maps;
    }
}
