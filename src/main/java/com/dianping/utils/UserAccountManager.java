/*
 * Keeps the signed-in user's profile in the "B2CAccountSwitch" preferences, in step with account
 * changes. The singleton registers itself as an account listener when it is built. A non-empty
 * account token starts a user-info request, and an empty token clears the stored data. Request
 * callbacks store or clear the profile only when they belong to the request held in the request
 * field, so responses from replaced requests are ignored.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.accountservice.AccountChangeListener;
import com.dianping.accountservice.AccountService;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.SecureMApiRequest;

public class UserAccountManager implements AccountChangeListener, RequestHandler {
    private static UserAccountManager instance;
    private MApiRequestSpec request;
    private SharedPreferences preferences;

    static {
        com.meituan.android.paladin.b.a("a01f92dc1b6cf7367c1e14a7936e1e94");
    }

    @Override
    public void onRequestFailed(Request request2, Response response2) {
        onUserInfoFailed((MApiRequestSpec) request2, (MApiResponse) response2);
    }

    @Override
    public void onRequestFinish(Request request2, Response response2) {
        onUserInfoLoaded((MApiRequestSpec) request2, (MApiResponse) response2);
    }

    public static synchronized UserAccountManager getInstance() {
        if (instance == null) {
            instance = new UserAccountManager();
        }
        return instance;
    }

    /**
     * Registering here means account changes are seen only after getInstance has been called once.
     */
    private UserAccountManager() {
        DPApplication.instance().accountService().addListener(this);
        this.preferences = DPApplication.instance().getSharedPreferences("B2CAccountSwitch", Context.MODE_PRIVATE);
    }

    private void requestUserInfo() {
        // Cache is disabled so each account change fetches fresh user info. Replacing the request
        // field makes any earlier in-flight response stale.
        this.request = SecureMApiRequest.get("https://api.example/merchant/index/loaduserinfo.mp", CacheType.DISABLED);
        DPApplication.instance().mapiService().exec((com.dianping.dataservice.mapi.MApiRequest) this.request, this);
    }

    private void saveUserInfo(DPObject dPObject) {
        // Copies four string fields from the response object into preferences with an asynchronous
        // apply.
        this.preferences.edit().putString("UserIdNew", dPObject.getString("UserIdNew")).putString("UserNickName", dPObject.getString("UserNickName")).putString("BigFace", dPObject.getString("BigFace")).putString("UserFace", dPObject.getString("UserFace")).apply();
    }

    private void clearUserInfo() {
        this.preferences.edit().clear().apply();
    }

    public String getUserId() {
        // Prefers the string "UserIdNew". When it is empty, it falls back to the integer "UserId"
        // key, so nothing stored gives "0".
        return TextUtils.isEmpty(this.preferences.getString("UserIdNew", "")) ? this.preferences.getInt("UserId", 0) + "" : this.preferences.getString("UserIdNew", "");
    }

    public void onUserInfoLoaded(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
        // The identity check drops responses for requests other than the latest one, and clearing
        // the field ensures each request is handled once.
        if (mApiRequestSpec == this.request) {
            this.request = null;
            saveUserInfo((DPObject) mApiResponse.result());
        }
    }

    public void onUserInfoFailed(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
        // A failed current request clears all stored user info, not only the fields it would have
        // written.
        if (mApiRequestSpec == this.request) {
            this.request = null;
            clearUserInfo();
        }
    }

    @Override
    public void onAccountChanged(AccountService accountService) {
        if (accountService.getAccountToken().length() != 0) {
            requestUserInfo();
        } else {
            clearUserInfo();
        }
    }

    @Override
    public void onProfileChanged(AccountService accountService) {
    }
}
