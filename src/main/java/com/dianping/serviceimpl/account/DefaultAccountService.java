package com.dianping.serviceimpl.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianping.accountservice.AccountChangeListener;
import com.dianping.accountservice.AccountListener;
import com.dianping.accountservice.AccountService;
import com.dianping.accountservice.LoginCallBackListener;
import com.dianping.accountservice.LoginResultListener;
import com.dianping.apache.http.NameValuePair;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.util.TextUtils;
import com.dianping.util.URLBase64;
import com.dianping.utils.BroadcastUtils;
import com.meituan.android.cipstorage.k;
import com.meituan.android.cipstorage.n;
import com.meituan.android.cipstorage.q;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultAccountService implements AccountService {
    public static final String COLUMN_ID = "ShopId";
    public static final String COLUMN_TOKEN = "Edper";
    public static final String COLUMN_UNIFYTOKEN = "UnifyToken";
    public static final String COLUMN_ACCOUNT_NAME = "AccountName";
    public static final String COLUMN_PROFILE = "profile";
    public static final String COLUMN_ACCOUNT_ID = "ShopAccountId";
    public static final String COLUMN_USER_TYPE = "UserType";
    public static final String COLUMN_CUSTOMER_ID = "CustomerId";
    public static final String COLUMN_COUNTRY_CODE = "InterCode";
    public static final String COLUMN_REGION = "Region";

    /**
     * Shared instance; getInstance builds it on the first call with that call's context and
     * returns the same object afterwards, so later contexts are ignored.
     */
    static DefaultAccountService defaultAccountService;

    protected Context context;
    protected k cipStorageCenter;
    // start-up tasks add listeners from the background executor while the main thread may notify
    protected final List<AccountListener> listeners = new CopyOnWriteArrayList<AccountListener>();

    // login result listener
    private LoginResultListener loginResultListener;

    // DPObject 属性为MerchantAccount
    private DPObject _dpMerchantAccount;

    static {
        b.a("eb4d4b29fa4859bbb1797776430f60b4");
    }

    public DefaultAccountService(Context context) {
        super();
        this.context = context;
        cipStorageCenter = k.a(context, "merchantaccount", 2);
        // The "migrate-merchantaccount" flag lets the q.a step run only while it reads false;
        // setting it true right after keeps later constructions from repeating it.
        if (!cipStorageCenter.b("migrate-merchantaccount", false)) {
            q.a(cipStorageCenter, n.e, "merchantaccount");
            cipStorageCenter.a("migrate-merchantaccount", true);
        }
    }

    public static DefaultAccountService getInstance(Context paramContext) {
        if (defaultAccountService == null) {
            defaultAccountService = new DefaultAccountService(paramContext);
        }
        return defaultAccountService;
    }

    @Override
    public DPObject profile() {
        if (_dpMerchantAccount == null) {
            String profile = cipStorageCenter.b(COLUMN_PROFILE, (String) null);
            if (profile != null) {
                byte[] data = URLBase64.decode(profile);
                _dpMerchantAccount = new DPObject(data, 0, data.length);
                // A decoded profile missing ShopId or Edper is dropped and cipStorageCenter.b() is
                // called, the same call logout makes before dropping its cache.
                if (!_dpMerchantAccount.contains(COLUMN_ID) || !_dpMerchantAccount.contains(COLUMN_TOKEN)) {
                    _dpMerchantAccount = null;
                    cipStorageCenter.b();
                }
            }
        }

        if (_dpMerchantAccount == null) {
            // With nothing usable stored, an empty MerchantAccount object is cached and returned,
            // so callers never get null; it stays cached until update or logout replaces it.
            _dpMerchantAccount = new DPObject("MerchantAccount").edit().generate();
        }

        return _dpMerchantAccount;
    }

    @Override
    public DPObject getAccountData() {
        return profile();
    }

    @Override
    public void setAccountData(DPObject data) {
        update(data);
    }

    @Override
    public String getAccountToken() {
        return edper();
    }

    @Override
    public int id() {
        // Returns the profile's ShopAccountId, or -1 when absent, not the stored ShopId that
        // shopId() reads.
        return shopAccountId();
    }

    /**
     * Loads the token from storage.
     */
    @Deprecated
    @Override
    public String token() {
        return edper();
    }

    public void setNewToken(String newToken) {
        // Stores the value under "newToken" whenever id() is not 0; since a missing ShopAccountId
        // gives -1, a blank profile also passes.
        if (id() != 0) {
            cipStorageCenter.a("newToken", newToken);
        }
    }

    @Override
    public void login(LoginResultListener listener) {
        login(listener, false, null);
    }

    @Override
    public void login(LoginResultListener listener, List<NameValuePair> extraData) {
        loginResultListener = listener;
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://login"));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void login(LoginResultListener listener, boolean forceWebLogin, String token) {
        loginResultListener = listener;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://login"));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void logout() {
        // Listeners and the logout broadcast fire only when the token read before clearing is
        // non-null; the cache is dropped so the next profile() reads storage again.
        String old = edper();
        cipStorageCenter.b();
        _dpMerchantAccount = null;
        if (old != null) {
            dispatchAccountChanged();
        }
    }

    /**
     * Signs in with the account the login request returned: it is stored as the current account.
     */
    public void login(DPObject dpObject) {
        update(dpObject);
    }

    @Override
    public void update(DPObject dpObject) {
        // 商户的更新情况
        String old = edper();

        // Each field is also stored on its own so edper, accountName and shopId work without
        // decoding the profile; a missing country code or region is stored as "+86" or "中国", the
        // defaults countryCode() and region() also use.
        cipStorageCenter.a(COLUMN_ID, dpObject.getInt(COLUMN_ID));
        cipStorageCenter.a(COLUMN_TOKEN, dpObject.getString(COLUMN_TOKEN));
        cipStorageCenter.a(COLUMN_ACCOUNT_NAME, dpObject.getString(COLUMN_ACCOUNT_NAME));
        cipStorageCenter.a(COLUMN_PROFILE, URLBase64.encode(dpObject.toByteArray()));
        cipStorageCenter.a(COLUMN_COUNTRY_CODE, dpObject.getString(COLUMN_COUNTRY_CODE) == null ? "+86" : dpObject.getString(COLUMN_COUNTRY_CODE));
        cipStorageCenter.a(COLUMN_REGION, dpObject.getString(COLUMN_REGION) == null ? "中国" : dpObject.getString(COLUMN_REGION));

        _dpMerchantAccount = dpObject;

        String value = edper();
        // Example: old "" and new "abc" after sign-in fires dispatchAccountChanged; the same token
        // written twice fires only dispatchProfileChanged.
        if (!value.equals(old)) {
            dispatchAccountChanged();
        } else if (value.equals(old)) {
            dispatchProfileChanged();
        }
    }

    @Override
    public void addListener(AccountListener listener) {
        // Null is ignored; the list does not reject duplicates, so a listener added twice is
        // notified twice, and each remove drops one copy.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(AccountListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void addAccountListener(AccountChangeListener listener) {
        addListener(listener);
    }

    public void removeAccountListener(AccountChangeListener listener) {
        removeListener(listener);
    }

    // the signed-in merchant's token, as edper(): "" when no one is signed in
    public String getUserId() {
        return edper();
    }

    @Override
    public void onRemoveLoginCallbackListener(LoginCallBackListener loginListener) {
    }

    @Override
    public void removeLoginResultListener() {
        loginResultListener = null;
    }

    public void dispatchAccountChanged() {
        // The result listener is called once and cleared, so a later account change, such as
        // logout, does not report a login success to it again.
        if (loginResultListener != null) {
            loginResultListener.onLoginSuccess(this);
            loginResultListener = null;
        }
        // CopyOnWriteArrayList iterates over a snapshot, so listeners added or removed during
        // notification do not break the loop and only take part in later rounds.
        for (AccountListener l : listeners) {
            l.onAccountChanged(this);
        }
        // The broadcast follows the token now stored: empty means logout, anything else login.
        if (TextUtils.isEmpty(token())) {
            BroadcastUtils.sendBroadcast(DPApplication.instance().getApplicationContext(), "com.dianping.account.logout", null);
        } else {
            BroadcastUtils.sendBroadcast(DPApplication.instance().getApplicationContext(), "com.dianping.account.login", null);
        }
    }

    public void dispatchProfileChanged() {
        for (AccountListener l : listeners) {
            l.onProfileChanged(this);
        }
    }

    /**
     * Like onRemoveLoginCallbackListener, these callback, signup and navigation methods down to
     * gotoThirdPartyBind do nothing here.
     */
    @Override
    public void onLogin(LoginCallBackListener listener) {
    }

    @Override
    public void onLogin(LoginCallBackListener listener, List<NameValuePair> extraData) {
    }

    @Override
    public void onSignup(LoginCallBackListener listener) {
    }

    @Override
    public void signup(LoginResultListener listener) {
    }

    @Override
    public void gotoModifyMobile() {
    }

    @Override
    public void gotoModifyPassword() {
    }

    @Override
    public void gotoThirdPartyBind() {
    }

    public String edper() {
        return cipStorageCenter.b(COLUMN_TOKEN, "");
    }

    public String accountName() {
        return cipStorageCenter.b(COLUMN_ACCOUNT_NAME, "");
    }

    public String phoneNo() {
        return cipStorageCenter.b("PhoneNo", "");
    }

    public int shopId() {
        return cipStorageCenter.b(DefaultAccountService.COLUMN_ID, -1);
    }

    public int shopAccountId() {
        // profile() may decode storage on its first call; -1 means the profile has no
        // ShopAccountId, which includes the empty placeholder object. userType and customerId
        // follow the same pattern.
        if (profile().contains(DefaultAccountService.COLUMN_ACCOUNT_ID)) {
            return profile().getInt(DefaultAccountService.COLUMN_ACCOUNT_ID);
        }
        return -1;

    }

    @Override
    public String userIdentifier() {
        return "";
    }


    @Override
    public String newToken() {
        return null;
    }

    public int userType() {
        if (profile().contains(DefaultAccountService.COLUMN_USER_TYPE)) {
            return profile().getInt(DefaultAccountService.COLUMN_USER_TYPE);
        }
        return -1;
    }

    public int customerId() {
        if (profile().contains(DefaultAccountService.COLUMN_CUSTOMER_ID)) {
            return profile().getInt(DefaultAccountService.COLUMN_CUSTOMER_ID);
        }
        return -1;
    }

    public String countryCode() {
        return cipStorageCenter.b(COLUMN_COUNTRY_CODE, "+86");
    }

    public String region() {
        return cipStorageCenter.b(COLUMN_REGION, "中国");
    }

    public void updateEdper(String newToken) {
        // Writes only the token key: the cached profile, including its Edper entry, keeps the old
        // value, and no listener or broadcast is notified.
        cipStorageCenter.a(COLUMN_TOKEN, newToken);
    }
}
