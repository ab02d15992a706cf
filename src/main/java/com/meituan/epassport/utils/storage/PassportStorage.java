/*
 * Keeps quick-add accounts in a private SharedPreferences file as one JSON object that maps each
 * login name to its AccountAddDO. A lazily created singleton owns the preferences handle, and its
 * ADD_ACCOUNT operation does all reads and writes. Every operation except clearData first reloads
 * the stored string, parses the whole map, changes it and writes the whole map back, so the map is
 * parsed anew on each call. Writes use apply(), which updates the in-memory preferences at once
 * and saves to disk asynchronously.
 */
package com.meituan.epassport.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.meituan.epassport.utils.EpassportPrint;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PassportStorage {

    private static final String FILE_NAME = "account_manager_sp";
    private static final String KEY_ADD_ACCOUNT = "add_account";

    private Context mContext;
    private static PassportStorage mInstance;
    private SharedPreferences mSharedPreferences;

    private PassportStorage(Context context) {
        mSharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        this.mContext = context;
    }

    /**
     * Only the context from the first call is used; later calls get the same instance whatever
     * context they pass. The second null check inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static PassportStorage getInstance(Context context) {
        if (null == mInstance) {
            synchronized (PassportStorage.class) {
                if (null == mInstance) {
                    mInstance = new PassportStorage(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取保存的全局的帐号信息
     */
    public final Operation<AccountAddDO, String> ADD_ACCOUNT = new Operation<AccountAddDO, String>() {


        // Scratch state refreshed by initialize() at the start of each call; jsonRecords holds the
        // raw stored string, which is empty when nothing is saved.
        private String jsonRecords;
        private Type type;
        private Gson gson;

        @Override
        public void saveData(AccountAddDO data) {
            // Null records and records without a login or token are skipped silently. An entry
            // with the same login is replaced, so each login appears once.
            if (null != data && !data.isEmpty()) {
                initialize();
                String username = data.getLogin();
                try {
                    // Gson returns null for an empty string, so the first save falls back to a new
                    // map.
                    Map<String, AccountAddDO> accounts = gson.fromJson(jsonRecords, type);
                    if (null == accounts) {
                        accounts = new HashMap<>();
                    }

                    if (accounts.containsKey(username)) {
                        accounts.remove(username);
                    }
                    accounts.put(username, data);
                    mSharedPreferences.edit().putString(KEY_ADD_ACCOUNT, gson.toJson(accounts)).apply();
                } catch (Exception e) {
                    EpassportPrint.e("BizUtil", "JsonSyntaxException", e);
                }
            }
        }

        @Override
        public List<String> getDatas() {
            // Gives an empty list when nothing is stored or the JSON cannot be parsed.
            List<String> usernames = new ArrayList<>();
            initialize();
            if (!TextUtils.isEmpty(jsonRecords)) {
                try {
                    Map<String, AccountAddDO> accounts = gson.fromJson(jsonRecords, type);
                    if (null != accounts) {
                        for (String key : accounts.keySet()) {
                            usernames.add(key);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    EpassportPrint.e("BizUtil", "JsonSyntaxException", e);
                }
            }
            return usernames;
        }


        @Override
        public AccountAddDO getData(String username) {
            initialize();
            // This placeholder, with an empty login and token, is returned for an empty name, an
            // empty store or a parse error. For a name missing from a parsed map, accounts.get
            // returns null instead.
            AccountAddDO accountAddDO = new AccountAddDO("", "");
            if (!TextUtils.isEmpty(username)) {
                try {
                    Map<String, AccountAddDO> accounts = gson.fromJson(jsonRecords, type);
                    if (null != accounts) {
                        accountAddDO = accounts.get(username);
                    }
                } catch (JsonSyntaxException e) {
                    EpassportPrint.e("BizUtil", "JsonSyntaxException", e);
                }
            }
            return accountAddDO;
        }

        @Override
        public void clearData() {
            mSharedPreferences.edit().remove(KEY_ADD_ACCOUNT).apply();
        }

        @Override
        public void removeData(String username) {
            initialize();
            if (!TextUtils.isEmpty(username)) {
                try {
                    Map<String, AccountAddDO> accounts = gson.fromJson(jsonRecords, type);
                    // With nothing stored the map is null and nothing is written; otherwise the
                    // map is written back even when the name was not in it.
                    if (null != accounts) {
                        if (accounts.containsKey(username)) {
                            accounts.remove(username);
                        }
                        mSharedPreferences.edit().putString(KEY_ADD_ACCOUNT, gson.toJson(accounts)).apply();
                    }
                } catch (JsonSyntaxException e) {
                    EpassportPrint.e("BizUtil", "JsonSyntaxException", e);
                }
            }
        }

        // Must run before each read of the map: it reloads the stored string, defaulting to empty,
        // and rebuilds the Gson instance and the Map<String, AccountAddDO> type used for parsing.
        private void initialize() {
            jsonRecords = mSharedPreferences.getString(KEY_ADD_ACCOUNT, "");
            type = new TypeToken<Map<String, AccountAddDO>>() {
            }.getType();
            gson = new Gson();
        }
    };


    /**
     * Contract for a stored collection: T is the record type and R the type that getDatas lists.
     * ADD_ACCOUNT binds them to AccountAddDO and login names.
     */
    public interface Operation<T, R> {
        void saveData(T data);

        List<R> getDatas();

        T getData(String key);


        void clearData();

        void removeData(String key);
    }
}
