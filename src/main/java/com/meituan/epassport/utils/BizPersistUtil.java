/*
 * Keeps the signed-in account, its tokens, tenant ids, the recent-login names and remembered
 * passwords in one private SharedPreferences file, one key per value, so every method here reads
 * or writes the same shared state. The login saves (saveAccountInfo, saveAccountInfoV2,
 * refreshToken) store the access token only in encrypted form and delete any plain copy. getUser
 * rebuilds a User from the single keys plus a JSON snapshot. Saving a remembered password needs
 * the account name to be in the history list already, because the password map is trimmed to those
 * names. A stored version code chooses between an older and a newer password-map format.
 */
package com.meituan.epassport.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.paladin.b;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.networkv2.model.AccountInfo;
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

public class BizPersistUtil {
    private static final String FILE_NAME = "account_manager_sp";
    private static final String KEY_ACCT_ID = "account_id";
    private static final String KEY_PART_TYPE = "part_type";
    private static final String KEY_PART_KEY = "part_key";
    private static final String KEY_LOGIN = "account_login";
    /**
     * A plain token appears under this key only from earlier writes; every save here writes
     * KEY_TOKEN_ENCRYPT and removes this key in the same edit.
     */
    private static final String KEY_TOKEN = "account_token";
    private static final String KEY_TOKEN_ENCRYPT = "account_token_encrypt";
    private static final String KEY_BINDED_TENANT_ID = "binded_tenant_id";
    private static final String KEY_LAST_TENANT_ID = "last_tenant_id";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    /**
     * JSON list of at most five login names, newest first.
     */
    private static final String KEY_HOSTORY = "history_list";
    /**
     * JSON map from login name to a saved password entry; the older format maps a name to an
     * encrypted string.
     */
    private static final String KEY_PASSWORD_HOSTORY = "password_history_list";
    //密码免登标签
    private static final String KEY_KEEPPASSWORD_STATUS = "keep_password_status";
    /**
     * Read with a default of 1 when unset; every password-history save sets it to 6038.
     */
    private static final String KEY_VERSION_CODE = "key_version_code";
    private static final String KEY_ISWEAKPASSWORD = "account_isWeakPassword";
    private static final String KEY_ISWEAKPASSWORD_NEW = "account_isWeakPassword_new";
    /**
     * KEY_EXPIRE_IN and KEY_REFRESH_IN hold absolute times in seconds since the epoch, not
     * durations.
     */
    private static final String KEY_EXPIRE_IN = "expire_in";
    private static final String KEY_REFRESH_IN = "refresh_in";
    private static final String KEY_SENSETIVE_INFO = "key_sensetive_info";
    //历史版本号，用于在最新的版本中做适配
    private static final int OLD_VERSION_NUMBER = 2120;
    private static final int VERSION_NUMBER_TAG = 6017;

    static {
        b.a("20b46c21f3c47a41b9223778bc71fd19");
    }

    /**
     * All fields go into one editor and are applied together. A zero expireIn or refreshIn leaves
     * the previously stored absolute time in place.
     */
    public static void saveAccountInfo(Context context, User user) {
        if (user == null) return;

        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The User, without its access token, is also kept as a JSON snapshot. getUser reads the
        // login, contact and name fields back from this snapshot rather than from the single keys.
        editor.putString(KEY_SENSETIVE_INFO, GsonUtil.toJson(AccountStore.withoutAccessToken(user)));
        editor.putInt(KEY_ACCT_ID, user.getBizAcctId());
        editor.putInt(KEY_PART_TYPE, user.getPartType());
        editor.putString(KEY_PART_KEY, user.getPartKey());
        editor.putString(KEY_LOGIN, user.getLogin());
        editor.putString(KEY_TOKEN_ENCRYPT, encrypt(user.getAccessToken())).remove(KEY_TOKEN);
        editor.putInt(KEY_ISWEAKPASSWORD, user.getIsWeakPassword());
        editor.putString(KEY_REFRESH_TOKEN, user.getRefreshToken());
        if (user.getExpireIn() != 0) {
            // Turns a lifetime in seconds into an absolute time: expireIn 7200 with a clock of
            // 1000 s stores 8200.
            editor.putInt(KEY_EXPIRE_IN, (int) (user.getExpireIn() + System.currentTimeMillis() / 1000));
        }
        if (user.getRefreshIn() != 0) {
            editor.putInt(KEY_REFRESH_IN, (int) (user.getRefreshIn() + System.currentTimeMillis() / 1000));
        }
        // The tenant id later copied by bindTenantId is recorded only in ERP mode; otherwise
        // KEY_LAST_TENANT_ID keeps its old value.
        if (AccountGlobal.INSTANCE.isERP()) {
            editor.putString(KEY_LAST_TENANT_ID, user.getPartKey());
        }
        editor.apply();
    }

    /**
     * Fills the same keys as saveAccountInfo from the newer response shape, but never touches part
     * type, part key or the last tenant id. A null bizAcct or accessToken leaves those keys as
     * they were.
     */
    public static void saveAccountInfoV2(Context context, TokenBaseModel value) {
        if (value == null) return;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // This snapshot is a TokenBaseModel, while getUser parses the snapshot as a User, so
        // getUser picks up only the fields whose JSON names match User's.
        editor.putString(KEY_SENSETIVE_INFO, GsonUtil.toJson(value));

        AccountInfo userInfo = value.getBizAcct();
        if (userInfo != null) {
            editor.putInt(KEY_ACCT_ID, userInfo.getId());
            editor.putString(KEY_LOGIN, userInfo.getLogin());
        }

        if (value.getAccessToken() != null) {
            editor.putString(KEY_TOKEN_ENCRYPT, encrypt(value.getAccessToken().getAccessToken()))
                    .remove(KEY_TOKEN);
            editor.putString(KEY_REFRESH_TOKEN, value.getAccessToken().getRefreshToken());

            if (value.getAccessToken().getExpireIn() != 0) {
                editor.putInt(KEY_EXPIRE_IN,
                        (int) (value.getAccessToken().getExpireIn() + System.currentTimeMillis() / 1000));
            }
            if (value.getAccessToken().getRefreshIn() != 0) {
                editor.putInt(KEY_REFRESH_IN,
                        (int) (value.getAccessToken().getRefreshIn() + System.currentTimeMillis() / 1000));
            }
        }

        // A present needChange replaces the int weak-password flag with the boolean one, so
        // isWeakPassword then returns 0.
        if (value.getNeedChange() != null) {
            editor.putBoolean(KEY_ISWEAKPASSWORD_NEW, value.getNeedChange().isNeedChangePassword())
                    .remove(KEY_ISWEAKPASSWORD);
        }

        editor.apply();
    }

    /**
     * Unlike the save methods, this writes both times even when a lifetime is zero. A lifetime of
     * 0 stores the current clock value itself.
     */
    public static void refreshToken(Context context, RefreshToken refreshToken) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TOKEN_ENCRYPT, encrypt(refreshToken.getAccessToken())).remove(KEY_TOKEN);
        editor.putString(KEY_REFRESH_TOKEN, refreshToken.getRefreshToken());
        editor.putInt(KEY_EXPIRE_IN, (int) (refreshToken.getExpireIn() + System.currentTimeMillis() / 1000));
        editor.putInt(KEY_REFRESH_IN, (int) (refreshToken.getRefreshIn() + System.currentTimeMillis() / 1000));
        editor.apply();
    }

    public static void changeAccountName(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // getUser takes the login from the JSON snapshot whenever that holds one, so this value is
        // what getLogin returns but not always what getUser returns.
        editor.putString(KEY_LOGIN, value);
        editor.apply();
    }

    public static void changeIsWeakPassword(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_ISWEAKPASSWORD, value);
        editor.apply();
    }

    /**
     * Removing the int key means isWeakPassword returns 0 afterwards, whatever value is passed
     * here.
     */
    public static void changeIsWeakPasswordV2(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_ISWEAKPASSWORD_NEW, value).remove(KEY_ISWEAKPASSWORD);
        editor.apply();
    }

    /**
     * Missing keys become 0 or an empty string. Reading the token can also rewrite the file (see
     * getTokenEncrypt).
     */
    public static User getUser(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        User user = new User(preferences.getInt(KEY_ACCT_ID, 0),
                preferences.getInt(KEY_PART_TYPE, 0),
                preferences.getString(KEY_PART_KEY, ""),
                getTokenEncrypt(preferences),
                preferences.getString(KEY_LOGIN, ""),
                preferences.getInt(KEY_ISWEAKPASSWORD, 0));
        user.setRefreshToken(getRefreshToken(context));


        // When the snapshot parses and holds a login, that login replaces the one just read from
        // KEY_LOGIN.
        String sensetiveInfo = preferences.getString(KEY_SENSETIVE_INFO, "");
        if (!TextUtils.isEmpty(sensetiveInfo)) {
            User tempUser = GsonUtil.fromJson(sensetiveInfo, User.class);
            if (tempUser != null) {
                user.setLoginSensitive(tempUser.getLoginSensitive());
                if (tempUser.getLogin() != null) {
                    user.setLogin(tempUser.getLogin());
                }
                // Contact and name come only from the snapshot; no single key stores them.
                user.setContactSensitive(tempUser.getContactSensitive());
                user.setContact(tempUser.getContact());
                user.setName(tempUser.getName());
                user.setNameSensitive(tempUser.getNameSensitive());
            }
        }
        return user;
    }

    public static int getAcctId(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_ACCT_ID, 0);
    }

    public static String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return getTokenEncrypt(preferences);
    }

    public static String getPartKey(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(KEY_PART_KEY, "");
    }

    public static String getLogin(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LOGIN, "");
    }

    public static int isWeakPassword(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_ISWEAKPASSWORD, 0);
    }

    public static String getLastTenantId(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LAST_TENANT_ID, "");
    }

    /**
     * Removes only the signed-in account's keys. The snapshot, both tenant ids, the history list,
     * the password map and the boolean weak-password flag remain. Unlike most methods here, it
     * ignores a null context.
     */
    public static void clearUser(Context context) {
        if (context == null) return;
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .remove(KEY_ACCT_ID)
                .remove(KEY_PART_TYPE)
                .remove(KEY_PART_KEY)
                .remove(KEY_LOGIN)
                .remove(KEY_TOKEN)
                .remove(KEY_TOKEN_ENCRYPT)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_REFRESH_IN)
                .remove(KEY_EXPIRE_IN)
                .remove(KEY_ISWEAKPASSWORD)
                .apply();
    }

    /**
     * Copies the last tenant id into the bound key, or an empty string when none was recorded.
     */
    public static void bindTenantId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_BINDED_TENANT_ID, getLastTenantId(context));
        editor.apply();
    }

    public static String getBoundTenantId(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(KEY_BINDED_TENANT_ID, "");
    }

    public static int getExpireIn(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_EXPIRE_IN, 0);
    }

    public static int getRefreshIn(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_REFRESH_IN, 0);
    }

    public static String getRefreshToken(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(KEY_REFRESH_TOKEN, "");
    }

    public static void unbindTenantId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(KEY_BINDED_TENANT_ID).apply();
    }

    /**
     * Moves the name to the front and keeps the five newest, then commits synchronously. Example:
     * [a,b,c,d,e] plus c gives [c,a,b,d,e]; then plus f gives [f,c,a,b,d].
     */
    public static void saveAccountToHistory(Context context, String lastLoginAccount) {
        if (TextUtils.isEmpty(lastLoginAccount)) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String jsonStr = preferences.getString(KEY_HOSTORY, "");
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();

        try {
            // Gson returns null for an empty stored string, which the next check turns into a
            // fresh list.
            List<String> arrayList = gson.fromJson(jsonStr, type);
            if (arrayList == null) {
                arrayList = new LinkedList<>();
            }
            if (arrayList.contains(lastLoginAccount)) {
                arrayList.remove(lastLoginAccount);
            }
            arrayList.add(0, lastLoginAccount);
            // subList is a view of the first five entries; it is serialised at once, so no copy is
            // needed.
            arrayList = arrayList.size() > 5 ? arrayList.subList(0, 5) : arrayList;
            jsonStr = gson.toJson(arrayList);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_HOSTORY, jsonStr);
            editor.commit();
        } catch (Exception e) {
            // Any failure, malformed JSON included, leaves the stored list unchanged.
            EpassportPrint.e("BizUtil", "JsonSyntaxException", e);
        }
    }

    /**
     * Returns null both when nothing is stored and when the JSON is malformed, so callers must
     * check for null.
     */
    public static List<String> getHistoryList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String jsonStr = preferences.getString(KEY_HOSTORY, "");
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        try {
            List<String> list = gson.fromJson(jsonStr, type);
            return list;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * A stored code below 2120, including the default 1 when none was ever saved, clears the
     * password map before the new entry is added. The code is then set to 6038, which passes both
     * thresholds, so later calls keep the map.
     */
    public static void saveAccountAndPwdToHistory(Context context, AccountLoginInfo accountLoginInfo) {
        if (getVersionCode(context) < OLD_VERSION_NUMBER) {
            SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            preferences.edit().remove(KEY_PASSWORD_HOSTORY).apply();
        }
        saveAccountAndPwdToHistoryV2(context, accountLoginInfo);
        saveVersionCode(context, 6038);
    }

    public static void saveActAndPwdToHistoryNew(Context context, AccountInfoNew accountInfoNew) {
        // Uses the higher threshold 6017, so a stored code between 2120 and 6016 still clears the
        // password map once here.
        if (getVersionCode(context) < VERSION_NUMBER_TAG) {
            SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            preferences.edit().remove(KEY_PASSWORD_HOSTORY).apply();
        }
        saveVersionCode(context, 6038);

        if (accountInfoNew == null) {
            return;
        }

        boolean isRemember = accountInfoNew.isRememberPassword();
        String name = accountInfoNew.getLogin();
        String pwd = accountInfoNew.getPassword();

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            return;
        }

    }

    /**
     * Adds or replaces the entry for this name, then rewrites the map keeping only names in the
     * history list. saveAccountToHistory must therefore run for this name first, or the new entry
     * is dropped.
     */
    public static void saveAccountAndPwdToHistoryV2(Context context, AccountLoginInfo accountLoginInfo) {
        if (accountLoginInfo == null) {
            return;
        }

        int keepPassword = accountLoginInfo.getRememberPwd();
        String name = accountLoginInfo.getLogin().toString();
        String pwdEncode = accountLoginInfo.getPassword().toString();

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwdEncode)) {
            return;
        }

        // With remember off, the entry keeps the flag but an empty password, so
        // getPasswordOfUserV2 later returns an empty password.
        if (keepPassword != 0) {
            pwdEncode = AESUtil.encrypt(AESUtil.key, pwdEncode);
        } else {
            pwdEncode = "";
        }

        AccountSavingInfo accountSavingInfo = new AccountSavingInfo(pwdEncode, keepPassword);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String jsonStr = preferences.getString(KEY_PASSWORD_HOSTORY, "");
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, AccountSavingInfo>>() {
        }.getType();
        try {
            Map<String, AccountSavingInfo> userMap = gson.fromJson(jsonStr, type);
            if (userMap == null) {
                userMap = new HashMap<>();
            }
            if (userMap.containsKey(name)) {
                userMap.remove(name);
            }
            userMap.put(name, accountSavingInfo);

            // With no history list, nothing is written, not even the new entry.
            List<String> hostoryNameList = getHistoryList(context);
            if (hostoryNameList == null) {
                return;
            }

            //若存在超过5个账户的密码表，删除存在于密码表不存在与五账户显示中的数据。
            Map<String, AccountSavingInfo> tempMap = new HashMap<>();
            // Example: history [f,a,b] and map {a,b,x,f} give {f,a,b}, so x is dropped.
            for (String item : hostoryNameList) {
                if (userMap.containsKey(item)) {
                    tempMap.put(item, userMap.get(item));
                }
            }
            // An empty result leaves the previously stored map as it was instead of writing an
            // empty one.
            if (!tempMap.isEmpty()) {
                jsonStr = gson.toJson(tempMap);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(KEY_PASSWORD_HOSTORY, jsonStr);
                editor.commit();
            }
        } catch (Exception e) {
            EpassportPrint.e("BizUtil", "JsonSyntaxException", e);
        }
    }

    /**
     * Below version 2120 the map is read as name to encrypted string, and the remember flag comes
     * from the global keep-password status as 1 or 0. Only the newer path can return null.
     */
    @Nullable
    public static AccountSavingInfo getPasswordOfUser(Context context, String name) {
        if (getVersionCode(context) < OLD_VERSION_NUMBER) {
            String password = getPasswordOfUserV1(context, name);
            int keepPassword = getKeepPasswordStatus(context) ? 1 : 0;
            AccountSavingInfo accountSavingInfo = new AccountSavingInfo(password, keepPassword);
            return accountSavingInfo;
        } else {
            return getPasswordOfUserV2(context, name);
        }
    }

    //获取密码,加密存储
    private static String getPasswordOfUserV1(Context context, String name) {
        // Returns an empty string, never null, for an empty name, no stored map, an unknown name,
        // malformed JSON, or a decryption that yields null or empty.
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String jsonStr = preferences.getString(KEY_PASSWORD_HOSTORY, "");
        if (TextUtils.isEmpty(jsonStr)) {
            return "";
        }

        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        try {
            Gson gson = new Gson();
            Map<String, String> targetMap = gson.fromJson(jsonStr, type);
            if (targetMap.containsKey(name)) {
                String targetPwd = targetMap.get(name);
                String realPwd = AESUtil.decrypt(AESUtil.key, targetPwd);
                return TextUtils.isEmpty(realPwd) ? "" : realPwd;
            } else {
                return "";
            }
        } catch (JsonSyntaxException e) {
            return "";
        }
    }

    @Nullable
    private static AccountSavingInfo getPasswordOfUserV2(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String jsonStr = preferences.getString(KEY_PASSWORD_HOSTORY, "");
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        Type type = new TypeToken<Map<String, AccountSavingInfo>>() {
        }.getType();
        try {
            Gson gson = new Gson();
            Map<String, AccountSavingInfo> targetMap = gson.fromJson(jsonStr, type);
            if (targetMap.containsKey(name)) {
                AccountSavingInfo accountSavingInfo = targetMap.get(name);
                String realPwd = "";
                if (accountSavingInfo.getRememberPwd() != 0) {
                    realPwd = AESUtil.decrypt(AESUtil.key, accountSavingInfo.getPassword());
                }
                return new AccountSavingInfo(realPwd, accountSavingInfo.getRememberPwd());
            } else {
                return null;
            }
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    //保存密码免登标签
    public static void saveKeepPasswordStatus(Context context, Boolean keepPassword) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_KEEPPASSWORD_STATUS, keepPassword);
        editor.apply();
    }

    //获取密码免登标签
    public static Boolean getKeepPasswordStatus(Context context) {
        // Among the shown methods, this flag is read only by the older-format path of
        // getPasswordOfUser.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_KEEPPASSWORD_STATUS, false);
    }

    private static void saveVersionCode(Context context, int currentVersion) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_VERSION_CODE, currentVersion);
        editor.apply();
    }

    /**
     * The default of 1 is below both thresholds, so a file with no stored code is treated as the
     * oldest format.
     */
    private static int getVersionCode(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_VERSION_CODE, 1);
    }

    public static void clearUserAndPwdList(Context context, boolean clearHistoryName) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The password map is always removed; the name list is removed only when clearHistoryName
        // is true.
        if (clearHistoryName) {
            editor.remove(KEY_HOSTORY);
        }
        editor.remove(KEY_PASSWORD_HOSTORY).apply();
    }

    //未保存任何密码记录时返回true
    public static boolean isPwdExist(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String jsonStr = preferences.getString(KEY_PASSWORD_HOSTORY, "");
        if (TextUtils.isEmpty(jsonStr)) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty AESUtil result becomes an empty string, so encrypt and decrypt never return
     * null.
     */
    private static String encrypt(String value) {
        String realValue = AESUtil.encrypt(AESUtil.key, value);
        return TextUtils.isEmpty(realValue) ? "" : realValue;
    }

    private static String decrypt(String value) {
        String realValue = AESUtil.decrypt(AESUtil.key, value);
        return TextUtils.isEmpty(realValue) ? "" : realValue;
    }

    /**
     * Migrates a plain token on read. If KEY_TOKEN has a value, it is encrypted into
     * KEY_TOKEN_ENCRYPT, KEY_TOKEN is removed, and the plain value is returned. Otherwise the
     * encrypted value is decrypted and returned.
     */
    private static String getTokenEncrypt(SharedPreferences preferences) {
        String accessToken = preferences.getString(KEY_TOKEN, "");
        if (!TextUtils.isEmpty(accessToken)) {
            preferences.edit().putString(KEY_TOKEN_ENCRYPT, encrypt(accessToken)).remove(KEY_TOKEN).apply();
        } else {
            accessToken = decrypt(preferences.getString(KEY_TOKEN_ENCRYPT, ""));
        }
        return accessToken;
    }
}
