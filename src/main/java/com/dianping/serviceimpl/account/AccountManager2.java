/*
 * Merchant account service kept as a process-wide instance, backed by a storage object named
 * "merchantaccount". Account data arrives through setAccountData, which writes several separate
 * keys plus a Base64-encoded copy of the whole profile. getAccountData rebuilds the profile from
 * that copy the first time it is needed. Token and profile changes are announced to the inherited
 * listener list and as login or logout broadcasts, and the profile-derived getters return -1 when
 * the placeholder profile is in use.
 */
package com.dianping.serviceimpl.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianping.accountservice.AccountChangeListener;
import com.dianping.accountservice.AccountListener;
import com.dianping.accountservice.AccountService;
import com.dianping.accountservice.LoginSuccessListener;
import com.dianping.app.DPApplication;
import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.util.Base642;
import com.dianping.util.TextUtils;
import com.dianping.utils.BroadcastUtils;
import com.meituan.android.cipstorage.m;
import com.meituan.android.cipstorage.p;
import com.meituan.android.cipstorage.s;

import java.util.List;

public class AccountManager2 extends DefaultAccountService implements AccountService {
    /**
     * Created on first call to getInstance and never replaced; that method has no locking, so two
     * threads making the first call at the same time could each build an instance.
     */
    static AccountManager2 instance;
    protected m storage;
    protected Context context;
    /**
     * Cached profile, rebuilt lazily by getAccountData and reset to null by logout.
     */
    private DPObject profile;
    private LoginSuccessListener loginCallback;

    static {
        com.meituan.android.paladin.b.a("eb4d4b29fa4859bbb1797776430f60b4");
    }

    public AccountManager2(Context context) {
        super(context);
        this.context = context;

        storage = m.a(context, "merchantaccount", 2);

        // 迁移标记未设置时执行一次旧数据迁移
        if (!storage.b("migrate-merchantaccount", false)) {
            s.a(storage, p.e, "merchantaccount");

            storage.a("migrate-merchantaccount", true);
        }
    }

    public static AccountManager2 getInstance(Context context) {
        if (null == instance) {
            instance = new AccountManager2(context);
        }

        return instance;
    }

    @Override
    public DPObject getAccountData() {
        // The cached profile is reused until logout or setAccountData replaces it.
        if (profile == null) {
            String temporary = storage.b("profile", (String) null);

            if (temporary != null) {
                byte[] bytes = Base642.decode(temporary);
                profile = new DPObject(bytes, 0, bytes.length);
                // A stored profile lacking ShopId or Edper is discarded, and storage.c() is
                // called, the same call logout makes.
                if (!(profile.contains("ShopId") && profile.contains("Edper"))) {
                    profile = null;
                    storage.c();
                }
            }
        }
        if (profile == null) {
            // a placeholder profile
            profile = new DPObject("MerchantAccount").edit().generate();
        }
        return profile;
    }

    public int getAccountId() {
        return getShopAccountId();
    }

    @Override
    @Deprecated
    public String getAccountToken() {
        return getToken();
    }

    public void saveNewToken(String token) {
        // getAccountId returns -1, not 0, when the profile has no ShopAccountId, so with the
        // placeholder profile this condition still passes.
        if (getAccountId() != 0) {
            storage.a("newToken", token);
        }
    }

    public void login(LoginSuccessListener loginCallback) {
        login(loginCallback, false, null);
    }

    public void login(LoginSuccessListener loginCallback, List<NameValuePair> params) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://login"));
        context.startActivity(intent);
    }

    public void login(LoginSuccessListener loginCallback, boolean forceLogin, String loginMsg) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://login"));
        context.startActivity(intent);
    }

    @Override
    public void logout() {
        String oldToken = getToken();
        storage.c();
        profile = null;

        // Listeners are notified only when getToken returned non-null before the call to
        // storage.c().
        if (oldToken != null) {
            notifyAccountChanged();
        }
    }

    @Override
    public void setAccountData(DPObject object) {
        // The old token is read before any writes, so the comparison below can tell a different
        // account from a profile update of the same one.
        String oldToken = getToken();
        storage.a("ShopId", object.getInt("ShopId"));
        storage.a("Edper", object.getString("Edper"));
        storage.a("AccountName", object.getString("AccountName"));
        storage.a("profile", Base642.encode(object.toByteArray()));

        String interCode = object.getString("InterCode");
        // InterCode falls back to "+86" and Region to "中国" when the object lacks them.
        storage.a("InterCode", interCode == null ? "+86" : interCode);

        String region = object.getString("Region");
        storage.a("Region", region == null ? "中国" : region);

        profile = object;
        String token = getToken();
        // A different token counts as an account change and goes through notifyAccountChanged; the
        // same token counts only as a profile change.
        if (!token.equals(oldToken)) {
            notifyAccountChanged();
        } else if (token.equals(oldToken)) {
            notifyProfileChanged();
        }
    }

    public void addAccountListener(AccountChangeListener l) {
        if (l != null) {
            this.listeners.add(l);
        }
    }

    public void removeAccountListener(AccountChangeListener l) {
        if (l != null) {
            this.listeners.remove(l);
        }
    }

    public void notifyAccountChanged() {
        // The login callback fires at most once and is then cleared. The list is copy-on-write, so
        // listeners may be added or removed from any thread, even inside a callback.
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(this);
            loginCallback = null;
        }
        for (AccountListener l : listeners) {
            l.onAccountChanged(this);
        }

        // The broadcast is chosen after listeners have run: an empty token sends the logout action
        // and any other token sends the login action.
        if (TextUtils.isEmpty(getAccountToken())) {
            BroadcastUtils.sendBroadcast(DPApplication.instance().getApplicationContext(), "com.dianping.account.logout", null);
        } else {
            BroadcastUtils.sendBroadcast(DPApplication.instance().getApplicationContext(), "com.dianping.account.login", null);
        }

    }

    public void notifyProfileChanged() {
        for (AccountListener l : listeners) {
            l.onProfileChanged(this);
        }
    }

    /**
     * Read with a default of "", as are AccountName and PhoneNo; setAccountData compares against
     * this value.
     */
    public String getToken() {
        return storage.b("Edper", "");
    }

    public String getAccountName() {
        return storage.b("AccountName", "");
    }

    public String getPhoneNo() {
        return storage.b("PhoneNo", "");
    }

    /**
     * Read with a default of -1, unlike the profile-derived ids below, which come from the cached
     * profile instead.
     */
    public int getShopId() {
        return storage.b("ShopId", -1);
    }

    public int getShopAccountId() {
        // getAccountData is called once for the check and once for the read; both calls return the
        // same cached object.
        if (getAccountData().contains("ShopAccountId")) {
            return getAccountData().getInt("ShopAccountId");
        } else {
            return -1;
        }
    }

    /**
     * @return 用户类型，未设置时返回 -1
     */
    public int getUserType() {
        if (getAccountData().contains("UserType")) {
            return getAccountData().getInt("UserType");
        } else {
            return -1;
        }
    }

    public int getCustomerId() {
        if (getAccountData().contains("CustomerId")) {
            return getAccountData().getInt("CustomerId");
        } else {
            return -1;
        }
    }

    public String getInterCode() {
        return storage.b("InterCode", "+86");
    }

    public String getSessionKey() {
        return null;
    }

    /**
     * Only the Edper entry is written here; the cached profile and the listeners are left
     * unchanged.
     */
    public void setToken(String token) {
        storage.a("Edper", token);
    }

}
