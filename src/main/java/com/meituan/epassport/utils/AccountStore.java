/*
 * Persists the signed-in account, its tokens and its login history in the private
 * SharedPreferences file "account_manager_sp", which every method here opens by name. Logins are
 * written through saveUser or saveTokenModel and token renewals through saveRefreshToken. Reads
 * come back through getUser, getTokenModel and the single-key getters. The access token is kept
 * only as AES ciphertext under account_token_encrypt, and readAccountToken moves any plaintext
 * account_token it finds into that key. Saving a password keeps only entries whose account is in
 * the login history, so addLoginHistory must run first. A stored version code chooses between two
 * password-map formats.
 */
package com.meituan.epassport.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.modules.login.model.RefreshToken;
import com.meituan.epassport.modules.login.model.User;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 处理App信息,包括:
 * 1 保存账号信息
 * 2 保存高频记录
 */
public class AccountStore {

    static {
        com.meituan.android.paladin.b.a("20b46c21f3c47a41b9223778bc71fd19");
    }

    /**
     * Writes the User, without its access token, as JSON under key_sensetive_info and also writes its fields under
     * separate keys. getUser reads the separate keys first, then takes login and the sensitive
     * fields from that JSON. A null user writes nothing.
     */
    public static void saveUser(Context context, User user) {
        if (user == null) {
            return;
        }
        Editor editor = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).edit();
        editor.putString("key_sensetive_info", GsonUtils.toJson(withoutAccessToken(user)));
        editor.putInt("account_id", user.getBizAcctId());
        editor.putInt("part_type", user.getPartType());
        editor.putString("part_key", user.getPartKey());
        editor.putString("account_login", user.getLogin());
        //将token转换成密文保存
        editor.putString("account_token_encrypt", encryptToken(user.getAccessToken())).remove("account_token");
        editor.putInt("account_isWeakPassword", user.getIsWeakPassword());
        editor.putString("refresh_token", user.getRefreshToken());
        editor.putString("account_name", user.getName());
        // expire_in and refresh_in hold absolute deadlines in epoch seconds. For example, a
        // relative expireIn of 7200 saved when the clock reads 1,700,000,000 s is stored as
        // 1,700,007,200. A zero relative value writes nothing, so the earlier stored deadline
        // stays.
        if (user.getExpireIn() != 0)
            editor.putInt("expire_in", (int) (user.getExpireIn() + System.currentTimeMillis() / 1000));
        if (user.getRefreshIn() != 0)
            editor.putInt("refresh_in", (int) (user.getRefreshIn() + System.currentTimeMillis() / 1000));
        // Only in ERP mode does the part key become last_tenant_id, which saveBindedTenantId later
        // copies. Outside ERP mode that key keeps whatever it held before.
        if (AccountGlobal.INSTANCE.isERP()) {
            editor.putString("last_tenant_id", user.getPartKey());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getters called right after see the new values.
        editor.apply();
    }

    /**
     * Stores a login result in the token-model shape. The whole model goes into key_sensetive_info
     * as GsonUtils serializes it, replacing any User JSON that saveUser wrote there. Flat keys are
     * refreshed only for the parts that are present, so a null bizAcct or accessToken leaves the
     * previous id, login, name or token keys in place.
     */
    public static void saveTokenModel(final Context context, TokenBaseModel tokenModel) {
        if (tokenModel == null) {
            return;
        }
        Editor editor = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).edit();
        editor.putString("key_sensetive_info", GsonUtils.toJson(tokenModel));
        if (tokenModel.getBizAcct() != null) {
            editor.putInt("account_id", tokenModel.getBizAcct().getId());
            editor.putString("account_login", tokenModel.getBizAcct().getLogin());
            editor.putString("account_name", tokenModel.getBizAcct().getName());
        }

        if (tokenModel.getAccessToken() != null) {
            //将token转换成密文保存
            editor.putString("account_token_encrypt", encryptToken(tokenModel.getAccessToken().getAccessToken())).remove("account_token");
            editor.putString("refresh_token", tokenModel.getAccessToken().getRefreshToken());
            // Uses the same absolute-deadline rule as saveUser: the current epoch second plus the
            // relative value, skipped when the relative value is zero.
            if (tokenModel.getAccessToken().getExpireIn() != 0)
                editor.putInt("expire_in", (int) (tokenModel.getAccessToken().getExpireIn() + System.currentTimeMillis() / 1000));
            if (tokenModel.getAccessToken().getRefreshIn() != 0)
                editor.putInt("refresh_in", (int) (tokenModel.getAccessToken().getRefreshIn() + System.currentTimeMillis() / 1000));
        }

        if (tokenModel.getNeedChange() != null) {
            // The weak-password state moves to a boolean key and the int key is removed, so
            // getWeakPasswordFlag returns its default 0 afterwards. Nothing in this class reads
            // account_isWeakPassword_new.
            editor.putBoolean("account_isWeakPassword_new", tokenModel.getNeedChange().isNeedChangePassword()).remove("account_isWeakPassword");
        }
        editor.apply();
    }

    /**
     * Records a renewed token pair. Unlike saveTokenModel, both deadlines are always written, so a
     * relative value of zero stores the current epoch second.
     */
    public static void saveRefreshToken(Context context, RefreshToken refreshToken) {
        Editor editor = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).edit();
        //将token转换成密文保存
        editor.putString("account_token_encrypt", encryptToken(refreshToken.getAccessToken())).remove("account_token");
        editor.putString("refresh_token", refreshToken.getRefreshToken());
        editor.putInt("expire_in", (int) (refreshToken.getExpireIn() + System.currentTimeMillis() / 1000));
        editor.putInt("refresh_in", (int) (refreshToken.getRefreshIn() + System.currentTimeMillis() / 1000));
        editor.apply();
    }

    /**
     * Overwrites only account_login. getUser still replaces it with a non-empty login held in
     * key_sensetive_info.
     */
    public static void saveLogin(Context context, String login) {
        Editor editor = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).edit();
        editor.putString("account_login", login);
        editor.apply();
    }

    public static void saveName(Context context, String name) {
        Editor editor = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).edit();
        editor.putString("account_name", name);
        editor.apply();
    }

    /**
     * 获取保存的账户名
     */
    public static String getAccountName(Context context) {
        return context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).getString("account_name", "");
    }

    /**
     * Writes the int flag read by getUser and getWeakPasswordFlag. saveTokenModel removes this key
     * again when its model carries a password-change flag.
     */
    public static void saveWeakPasswordFlag(Context context, int flag) {
        Editor editor = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).edit();
        editor.putInt("account_isWeakPassword", flag);
        editor.apply();
    }

    /**
     * Never returns null. An absent key, an empty string, or JSON that GsonUtils fails to parse
     * all yield a fresh TokenBaseModel. If the stored JSON came from saveUser, only the fields
     * whose names match TokenBaseModel are filled.
     */
    public static TokenBaseModel getTokenModel(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("key_sensetive_info", "");
        TokenBaseModel tokenModel = new TokenBaseModel();
        if (!TextUtils.isEmpty(json)) {
            tokenModel = GsonUtils.fromJson(json, TokenBaseModel.class);
        }
        if (tokenModel == null) {
            return new TokenBaseModel();
        }
        return tokenModel;
    }

    /**
     * Builds the User from the flat keys, using 0 or an empty string for any key never written.
     * The token is read through readAccountToken, which may rewrite a plaintext token as
     * ciphertext as a side effect.
     */
    public static User getUser(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE);
        User user = new User(sharedPreferences.getInt("account_id", 0),
                sharedPreferences.getInt("part_type", 0),
                sharedPreferences.getString("part_key", ""),
                readAccountToken(sharedPreferences),
                sharedPreferences.getString("account_login", ""),
                sharedPreferences.getInt("account_isWeakPassword", 0),
                sharedPreferences.getString("account_name", ""));
        // The refresh token comes from its own key rather than from the JSON, so updates made by
        // saveRefreshToken are seen here.
        user.setRefreshToken(getRefreshToken2(context));
        // key_sensetive_info may hold either a User from saveUser or a TokenBaseModel from
        // saveTokenModel. Whenever it parses, the sensitive fields take whatever that JSON holds,
        // and login is taken from it only when non-empty.
        String json = sharedPreferences.getString("key_sensetive_info", "");
        if (!TextUtils.isEmpty(json)) {
            User user1 = GsonUtils.fromJson(json, User.class);
            if (user1 != null) {
                user.setLoginSensitive(user1.getLoginSensitive());
                if (!TextUtils.isEmpty(user1.getLogin())) {
                    user.setLogin(user1.getLogin());
                }
                user.setContactSensitive(user1.getContactSensitive());
                user.setContact(user1.getContact());
                user.setNameSensitive(user1.getNameSensitive());
            }
        }
        return user;
    }

    /**
     * Returns the decrypted access token, or an empty string when none is stored or decryption
     * yields nothing. Like getUser, this may migrate a plaintext token.
     */
    public static String getAccountToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE);
        return readAccountToken(sharedPreferences);
    }

    public static String getLogin(Context context) {
        return context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).getString("account_login", "");
    }

    public static int getWeakPasswordFlag(Context context) {
        return context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).getInt("account_isWeakPassword", 0);
    }

    /**
     * Stays empty until saveUser runs in ERP mode.
     */
    public static String getLastTenantId(Context context) {
        return context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).getString("last_tenant_id", "");
    }

    /**
     * A null context is ignored. Only the listed token and identity keys are removed.
     * account_name, key_sensetive_info, the tenant ids, the login history and the saved passwords
     * stay, so getUser afterwards still returns the name and the fields it takes from that JSON.
     */
    public static void clearAccount(final Context context) {
        if (context == null) {
            return;
        }
        //移除Sp中保存的账号信息
        context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).edit()
                .remove("account_id").remove("part_type").remove("part_key")
                .remove("account_login").remove("account_token")
                .remove("account_token_encrypt").remove("refresh_token")
                .remove("refresh_in").remove("expire_in")
                .remove("account_isWeakPassword").apply();
    }

    /**
     * Copies the current last_tenant_id into binded_tenant_id, storing an empty string when no
     * tenant was recorded.
     */
    public static void saveBindedTenantId(Context context) {
        Editor editor = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).edit();
        editor.putString("binded_tenant_id", getLastTenantId(context));
        editor.apply();
    }

    public static String getBindedTenantId(Context context) {
        return context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).getString("binded_tenant_id", "");
    }

    /**
     * This getter and getRefreshIn2 return deadlines in epoch seconds, not durations. 0 means the
     * key was never written.
     */
    public static int getExpireIn2(Context context) {
        return context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).getInt("expire_in", 0);
    }

    public static int getRefreshIn2(Context context) {
        return context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).getInt("refresh_in", 0);
    }

    public static String getRefreshToken2(Context context) {
        return context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).getString("refresh_token", "");
    }

    public static void clearBindedTenantId(Context context) {
        context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).edit().remove("binded_tenant_id").apply();
    }

    /**
     * 添加至登录历史记录
     *
     * @param account:登录名
     */
    public static void addLoginHistory(Context context, String account) {
        // A null or empty login name is never recorded.
        if (TextUtils.isEmpty(account)) return;

        SharedPreferences sharedPreferences = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("history_list", "");
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        try {
            // An empty stored string makes Gson return null, which starts a new list.
            List<String> history = gson.fromJson(json, type);
            if (history == null) {
                history = new LinkedList<>();
            }
            // Removing an existing entry before inserting at the front keeps each name only once
            // and moves a repeated login to the top.
            if (history.contains(account)) {
                history.remove(account);
            }
            // 添加本次登录数据
            history.add(0, account);
            // Caps the list at the five most recent names. With [a, b, c, d, e] stored, adding f
            // gives [f, a, b, c, d, e], which is trimmed to [f, a, b, c, d]. Adding c instead
            // gives [c, a, b, d, e].
            if (history.size() > 5) {
                history = history.subList(0, 5);
            }
            String newJson = gson.toJson(history);
            Editor editor = sharedPreferences.edit();
            editor.putString("history_list", newJson);
            // commit blocks until the write reaches disk, unlike the apply calls elsewhere in this
            // class.
            editor.commit();
        } catch (Exception e) {
            // Any failure, including malformed stored JSON, is logged and leaves the stored
            // history unchanged.
            EpassportPrint.e("BizUtil", "JsonSyntaxException", e);
        }
    }

    /**
     * 返回登录历史记录
     *
     * @return 登录名列表
     */
    public static List<String> getLoginHistory(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("history_list", "");
        // Returns null rather than an empty list when nothing is stored or the JSON is malformed,
        // so callers must check for null.
        if (TextUtils.isEmpty(json)) return null;

        Type type = new TypeToken<List<String>>() {
        }.getType();
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * 保存登录信息
     * 兼容低版本
     */
    @Deprecated
    public static void saveLoginInfo(Context context, AccountLoginInfo accountLoginInfo) {
        // A version code below 2120, including the default 1 when none was saved, marks the map as
        // possibly holding the account-to-string format that getSavedPassword reads. That map is
        // wiped before saving, and the version is then stamped 6052.
        if (getVersionCode(context) < 2120) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.remove("password_history_list");
            editor.apply();
        }
        savePasswordHistory(context, accountLoginInfo);
        saveVersionCode(context, 6052);
    }

    public static void saveAccountInfo(Context context, AccountInfoNew accountInfoNew) {
        // Version codes below 6017 clear the password map first. The version is stamped before the
        // null check, so even a null argument marks the map as current.
        if (getVersionCode(context) < 6017) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.remove("password_history_list");
            editor.apply();
        }
        saveVersionCode(context, 6052);
        if (accountInfoNew == null) {
            return;
        }

        boolean rememberPwd = accountInfoNew.isRememberPassword();
        String account = accountInfoNew.getLogin();
        String password = accountInfoNew.getPassword();
        // Nothing is stored unless both a login and a password are present.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) return;

        int rememberPwdInt = 0;
        String savedPwd = "";
        // The password is kept, AES-encrypted, only when remembering is on. Otherwise the entry
        // holds an empty password with flag 0.
        if (rememberPwd) {
            rememberPwdInt = 1;
            savedPwd = AESUtil.encrypt(AESUtil.appName, password);
        }
        AccountSavingInfo accountSavingInfo = new AccountSavingInfo(savedPwd, rememberPwdInt);
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("password_history_list", "");
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, AccountSavingInfo>>() {
        }.getType();
        try {
            Map<String, AccountSavingInfo> passwordHistoryMap = gson.fromJson(json, type);
            if (passwordHistoryMap == null) {
                passwordHistoryMap = new HashMap<>();
            }
            if (passwordHistoryMap.containsKey(account)) {
                passwordHistoryMap.remove(account);
            }
            passwordHistoryMap.put(account, accountSavingInfo);

            //只保留登录历史中账号的密码
            List<String> loginHistory = getLoginHistory(context);
            // Without a login history the method returns before writing, and the new entry is
            // lost. addLoginHistory must already have stored this account for its entry to survive
            // the filter below.
            if (loginHistory == null) {
                return;
            }
            // Keeps only the accounts still in the history. For example, with history [a, b] and
            // stored map {a, c}, saving b gives {a, b, c}, which is written back as {a, b}.
            Map<String, AccountSavingInfo> savingMap = new HashMap<>();
            for (String loginName : loginHistory) {
                if (passwordHistoryMap.containsKey(loginName)) {
                    savingMap.put(loginName, passwordHistoryMap.get(loginName));
                }
            }
            // An empty result writes nothing, so the previously stored map stays as it was.
            if (!savingMap.isEmpty()) {
                String newJson = gson.toJson(savingMap);
                Editor editor = sharedPreferences.edit();
                editor.putString("password_history_list", newJson);
                editor.commit();
            }
        } catch (Exception e) {
            EpassportPrint.e("BizUtil", "JsonSyntaxException", e);
        }
    }

    /**
     * Follows the same flow as saveAccountInfo for the AccountLoginInfo model. Any non-zero
     * remember value encrypts the password and is stored unchanged as the flag, and the login and
     * password are read through toString.
     */
    @Deprecated //改用saveAccountInfo
    public static void savePasswordHistory(Context context, AccountLoginInfo accountLoginInfo) {
        if (accountLoginInfo == null) {
            return;
        }

        int rememberPwd = accountLoginInfo.getRememberPwd();
        String account = accountLoginInfo.getLogin().toString();
        String password = accountLoginInfo.getPassword().toString();

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) return;

        String savedPwd = rememberPwd != 0 ? AESUtil.encrypt(AESUtil.appName, password) : "";

        AccountSavingInfo ai = new AccountSavingInfo(savedPwd, rememberPwd);
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("password_history_list", "");
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, AccountSavingInfo>>() {
        }.getType();
        try {
            Map<String, AccountSavingInfo> passwordHistoryMap = gson.fromJson(json, type);
            if (passwordHistoryMap == null) {
                passwordHistoryMap = new HashMap<>();
            }
            if (passwordHistoryMap.containsKey(account)) {
                passwordHistoryMap.remove(account);
            }
            passwordHistoryMap.put(account, ai);

            //只保留登录历史中账号的密码
            List<String> loginHistory = getLoginHistory(context);
            if (loginHistory == null) {
                return;
            }
            Map<String, AccountSavingInfo> savingMap = new HashMap<>();
            for (String loginName : loginHistory) {
                if (passwordHistoryMap.containsKey(loginName)) {
                    savingMap.put(loginName, passwordHistoryMap.get(loginName));
                }
            }
            if (!savingMap.isEmpty()) {
                String newJson = gson.toJson(savingMap);
                Editor editor = sharedPreferences.edit();
                editor.putString("password_history_list", newJson);
                editor.commit();
            }
        } catch (Exception e) {
            EpassportPrint.e("BizUtil", "JsonSyntaxException", e);
        }
    }

    @Nullable
    public static AccountSavingInfo getSavedAccountInfo(Context context, String account) {
        // Below version 2120, the password comes from the account-to-string map and the flag from
        // the global keep_password_status key, so a result is always returned. From 2120 on, the
        // result is null when the account has no entry.
        if (getVersionCode(context) < 2120) {
            String password = getSavedPassword(context, account);
            int rememberPwd = getKeepPasswordStatus(context) ? 1 : 0;
            return new AccountSavingInfo(password, rememberPwd);
        } else {//从密码记录中返回数据，没有则返回null
            return getSavedAccount(context, account);
        }
    }

    /**
     * Reads the format in which each account maps straight to an encrypted password string. It
     * returns an empty string for an empty account, no stored map, no entry, an empty decryption
     * or malformed JSON.
     */
    private static String getSavedPassword(Context context, String account) {
        if (TextUtils.isEmpty(account)) return "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("password_history_list", "");
        if (TextUtils.isEmpty(json)) return "";

        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        try {
            Gson gson = new Gson();
            Map<String, String> passwordHistoryMap = gson.fromJson(json, type);
            if (passwordHistoryMap.containsKey(account)) {
                String password = passwordHistoryMap.get(account);
                String savedPassword = AESUtil.decrypt(AESUtil.appName, password);//解密
                return TextUtils.isEmpty(savedPassword) ? "" : savedPassword;
            }
            return "";
        } catch (JsonSyntaxException e) {
            return "";
        }
    }

    /**
     * Reads the AccountSavingInfo map. The password is decrypted only when the remember flag is
     * non-zero, and a new object holding the plaintext is returned, leaving the stored ciphertext
     * unchanged.
     */
    @Nullable
    private static AccountSavingInfo getSavedAccount(Context context, String account) {
        if (TextUtils.isEmpty(account)) return null;
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("password_history_list", "");
        if (TextUtils.isEmpty(json)) return null;

        Type type = new TypeToken<Map<String, AccountSavingInfo>>() {
        }.getType();
        try {
            Gson gson = new Gson();
            Map<String, AccountSavingInfo> passwordHistoryMap = gson.fromJson(json, type);
            if (passwordHistoryMap.containsKey(account)) {
                AccountSavingInfo accountSavingInfo = passwordHistoryMap.get(account);
                String savedPassword = accountSavingInfo.getRememberPwd() != 0 ? AESUtil.decrypt(AESUtil.appName, accountSavingInfo.getPassword()) : "";
                return new AccountSavingInfo(savedPassword, accountSavingInfo.getRememberPwd());
            }
            return null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Nothing in this class writes keep_password_status, so the default false applies when the key
     * is absent.
     */
    public static Boolean getKeepPasswordStatus(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("keep_password_status", false);
    }

    private static void saveVersionCode(Context context, int versionCode) {
        Editor editor = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).edit();
        editor.putInt("key_version_code", versionCode);
        editor.apply();
    }

    /**
     * Defaults to 1 when no version was ever stamped, which counts as below both the 2120 and 6017
     * thresholds.
     */
    private static int getVersionCode(Context context) {
        return context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).getInt("key_version_code", 1);
    }

    /**
     * 保存登录类型：默认为0
     */
    public static void saveLastLoginType(final Context context, int type) {
        Editor editor = context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).edit();
        editor.putInt("key_save_last_login_type", type);
        editor.apply();
    }

    /**
     * 获取上次登录方式
     */
    public static int getLastLoginType(final Context context) {
        // Returns 0 when saveLastLoginType has never run.
        return context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).getInt("key_save_last_login_type", 0);
    }

    /**
     * Builds a new User with an empty access token and the same other fields, so the object passed
     * to saveUser is not modified.
     */
    static User withoutAccessToken(User user) {
        User copy = new User(user.getBizAcctId(), user.getPartType(), user.getPartKey(), "",
                user.getLogin(), user.getIsWeakPassword(), user.getName());
        copy.setRefreshToken(user.getRefreshToken());
        copy.setLoginSensitive(user.getLoginSensitive());
        copy.setContactSensitive(user.getContactSensitive());
        copy.setContact(user.getContact());
        copy.setNameSensitive(user.getNameSensitive());
        return copy;
    }

    /**
     * token加密
     *
     * @param token token
     * @return 加密后的token
     */
    private static String encryptToken(String token) {
        // A null or empty result from AESUtil becomes an empty string, so callers store an empty
        // string instead of null.
        String encryptToken = AESUtil.encrypt(AESUtil.appName, token);
        return TextUtils.isEmpty(encryptToken) ? "" : encryptToken;
    }

    /**
     * token解密
     *
     * @param encryptToken 加密token
     * @return 解密后的token
     */
    private static String decryptToken(String encryptToken) {
        // Whatever AESUtil returns as null or empty becomes an empty string, so callers of
        // readAccountToken never get null.
        String decryptToken = AESUtil.decrypt(AESUtil.appName, encryptToken);
        return TextUtils.isEmpty(decryptToken) ? "" : decryptToken;
    }

    /**
     * 从sp中读取account_token.如果已经读取出明文token，则做加密回写操作
     *
     * @param sharedPreferences sp对象
     * @return account_token
     */
    private static String readAccountToken(SharedPreferences sharedPreferences) {
        String decryptToken;
        String token = sharedPreferences.getString("account_token", "");
        //为空则从token密文中取出。这里做token的迁移加密，从存放明文更改为存成密文
        if (!TextUtils.isEmpty(token)) {
            //如果不等于空，说明原来已经存过明文token，需要把明文的token转换成密文存入，并且将原有的明文删除
            Editor editor = sharedPreferences.edit();
            // apply writes in the background. This call returns the plaintext it read, and later
            // reads take the else branch because account_token is gone.
            editor.putString("account_token_encrypt", encryptToken(token)).remove("account_token").apply();
            decryptToken = token;
        } else {
            decryptToken = decryptToken(sharedPreferences.getString("account_token_encrypt", ""));
        }
        return decryptToken;
    }
}
