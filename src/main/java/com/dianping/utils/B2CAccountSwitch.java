/*
 * Mirrors the logged-in account's merchant-side profile into the B2CAccountSwitch shared
 * preferences. On creation, the singleton registers itself as an account listener. Each account
 * change with a non-empty token sends a GET with caching disabled, and its result stores the user
 * id, nickname and face fields. An empty token or a failed request clears them. Getters read the
 * stored values and return null for fields never stored.
 */
package com.dianping.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.accountservice.AccountListener;
import com.dianping.accountservice.AccountService;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.meituan.android.paladin.b;

/**
 * B2CAccountSwitch
 * <p>
 * a helper class use to switch account between merchant and user.
 */
public class B2CAccountSwitch implements AccountListener, RequestHandler<MApiRequest, MApiResponse> {
    private static B2CAccountSwitch instance;
    /**
     * Holds the request in flight. Callbacks compare by identity, so responses to other requests
     * are ignored, and the field is reset to null when the request ends.
     */
    private MApiRequest requestB2CAccount;
    private SharedPreferences sp;
    private static final String URL = "https://api.merchant.example/merchant/index/loaduserinfo.mp";

    static {
        b.a("a01f92dc1b6cf7367c1e14a7936e1e94");
    }

    public synchronized static B2CAccountSwitch getInstance() {
        if (instance == null) {
            instance = new B2CAccountSwitch();
        }
        return instance;
    }

    private B2CAccountSwitch() {
        DPApplication.instance().accountService().addListener(this);
        sp = DPApplication.instance().getSharedPreferences("B2CAccountSwitch", DPApplication.instance().MODE_PRIVATE);
    }

    private void requestB2CAccount() {
        // A new request replaces the reference, so a late response to an earlier one no longer
        // matches in the callbacks.
        requestB2CAccount = BasicMApiRequest.mapiGet(URL, CacheType.DISABLED);
        DPApplication.instance().mapiService().exec(requestB2CAccount, this);
    }

    private void storeAccount(DPObject loadUserInfo) {
        sp.edit().putString("UserIdNew", loadUserInfo.getString("UserIdNew"))
                .putString("UserNickName", loadUserInfo.getString("UserNickName"))
                .putString("BigFace", loadUserInfo.getString("BigFace"))
                .putString("UserFace", loadUserInfo.getString("UserFace")).apply();
    }

    private void removeAccount() {
        sp.edit().clear().apply();
    }

    public String getUserId() {
        // Falls back to an int under UserId, which storeAccount never writes. With nothing stored,
        // this returns "0".
        if (TextUtils.isEmpty(sp.getString("UserIdNew", ""))) {
            return sp.getInt("UserId", 0) + "";
        } else {
            return sp.getString("UserIdNew", "");
        }

    }

    public String getUserNickName() {
        return sp.getString("UserNickName", null);
    }

    public String getBigFace() {
        return sp.getString("BigFace", null);
    }

    public String getUserFace() {
        return sp.getString("UserFace", null);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == requestB2CAccount) {
            requestB2CAccount = null;
            // The result is cast to DPObject without a check and stored field by field.
            DPObject result = (DPObject) response.result();
            storeAccount(result);

        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == requestB2CAccount) {
            requestB2CAccount = null;
            removeAccount();
        }
    }

    @Override
    public void onAccountChanged(AccountService service) {
        // An empty token clears the stored profile instead of requesting a new one.
        if (service.token().length() != 0) {
            requestB2CAccount();
        } else {
            removeAccount();
        }
    }

    @Override
    public void onProfileChanged(AccountService service) {
    }

}
