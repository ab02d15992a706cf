package com.dianping.standin.merchantapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The small state the merchant API stand-in keeps: merchant accounts and their shops, and the
 * tokens of signed-in sessions. One demo account is there from the start.
 */
public class MerchantApiState {

    /** A merchant account that can sign in. */
    public static class Account {
        public final int shopAccountId;
        public final int shopId;
        /** The sign-in name; a signed-in account may change it. */
        public String accountName;
        public String password;
        public String phoneNo;
        public String interCode = "+86";
        public String region = "中国";
        public int userType = 1;
        public int customerId;
        public String userImageUrl = "";
        public boolean needBindPhone;
        public boolean needChangePwd;
        /** The sign-in service asks a password sign-in of this account for a code texted to its phone. */
        public boolean needSmsCheck;
        /** Wrong passwords since the last sign-in; from a few on, the service asks for a picture code too. */
        public int wrongPasswords;
        /** A find-password code check this account passed, which lets one new password be set without the code. */
        public boolean resetCodeChecked;
        /** 0 none, 1 must verify by phone, 2 blocked. */
        public int interceptRequirement;
        /** The contact name the sign-in service keeps; the account name until changed. */
        public String name;

        public Account(int shopAccountId, int shopId, String accountName, String password, String phoneNo) {
            this.shopAccountId = shopAccountId;
            this.shopId = shopId;
            this.accountName = accountName;
            this.name = accountName;
            this.password = password;
            this.phoneNo = phoneNo;
            this.customerId = shopAccountId * 10;
        }
    }

    /** A shop that accounts manage. */
    public static class Shop {
        public final int shopId;
        public final String shopName;
        public final String branchName;

        public Shop(int shopId, String shopName, String branchName) {
            this.shopId = shopId;
            this.shopName = shopName;
            this.branchName = branchName;
        }
    }

    /** The app configuration the config request gets, as JSON (keys are the app's config keys). */
    public final org.json.JSONObject appConfig = new org.json.JSONObject();
    /** The log lines the app has uploaded (Logan), opened and in the order they came. */
    public final List<String> uploadedLogLines = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The Luban configuration modules the server holds, by name, and when each last changed. */
    public final Map<String, org.json.JSONObject> lubanModules = new ConcurrentHashMap<>();
    private final Map<String, Long> lubanTimes = new ConcurrentHashMap<>();
    /** The module acks the app has sent (JSON text each). */
    public final List<String> lubanAcks = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Sets a Luban module's data (a new version of it). */
    public void putLubanModule(String name, org.json.JSONObject data) {
        lubanModules.put(name, data);
        lubanTimes.put(name, System.currentTimeMillis());
    }

    long lubanTime(String name) {
        Long t = lubanTimes.get(name);
        return t == null ? 0 : t;
    }
    private final Map<String, String> deviceIds = new ConcurrentHashMap<>();
    /** How far the time server's clock runs ahead of this machine's. */
    public volatile long clockSkewMillis;

    /** A released version of an app, as the update server holds it. */
    public static class AppVersion {
        public final int versionCode;
        public final String changeLog;
        public final String url;
        public final boolean force;

        public AppVersion(int versionCode, String changeLog, String url, boolean force) {
            this.versionCode = versionCode;
            this.changeLog = changeLog;
            this.url = url;
            this.force = force;
        }
    }

    private final Map<String, AppVersion> latestAppVersions = new ConcurrentHashMap<>();

    /** Releases a version of the app of this name (the update server's newest); null withdraws it. */
    public void releaseAppVersion(String appName, AppVersion version) {
        if (version == null) {
            latestAppVersions.remove(appName);
        } else {
            latestAppVersions.put(appName, version);
        }
    }

    /** The newest version released for the app, or null. */
    public AppVersion latestAppVersion(String appName) {
        return appName == null ? null : latestAppVersions.get(appName);
    }

    private final List<Account> accounts = new ArrayList<>();
    private final Map<Integer, Shop> shops = new ConcurrentHashMap<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();

    public MerchantApiState() {
        addShop(new Shop(1001, "示例餐厅", "总店"));
        addAccount(new Account(5001, 1001, "demo", "demo123", "13800000000"));
    }

    public synchronized Account addAccount(Account account) {
        accounts.add(account);
        return account;
    }

    public Shop addShop(Shop shop) {
        shops.put(shop.shopId, shop);
        return shop;
    }

    public Shop shop(int shopId) {
        return shops.get(shopId);
    }

    /** The account signed in with this name or phone number, or null. */
    public synchronized Account findAccount(String nameOrPhone) {
        for (Account a : accounts) {
            if (a.accountName.equals(nameOrPhone) || (a.phoneNo != null && a.phoneNo.equals(nameOrPhone))) {
                return a;
            }
        }
        return null;
    }

    /** Starts a session for the account; its token is what the app sends back. */
    public String openSession(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account);
        return token;
    }

    /** The account of the session with this token, or null. */
    public Account session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** The device id (DPID) of a device, the same for the same device key each time. */
    public String deviceId(String deviceKey) {
        String key = deviceKey == null ? "" : deviceKey;
        String id = deviceIds.get(key);
        if (id == null) {
            id = UUID.nameUUIDFromBytes(("dpid:" + key).getBytes()).toString().replace("-", "");
            deviceIds.put(key, id);
        }
        return id;
    }

    public void closeSession(String token) {
        if (token != null && sessions.remove(token) != null) {
            ended.add(token);
        }
    }

    /** Tokens of sessions that were open and have ended. */
    private final java.util.Set<String> ended = ConcurrentHashMap.newKeySet();

    /** Whether the token's session was open once and has ended. */
    public boolean ended(String token) {
        return token != null && ended.contains(token);
    }

    /** Refresh tokens, each to the session token it renews. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    /** A refresh token for the session: it trades the session once for a new one of the same account. */
    public String openRefresh(String token) {
        String refresh = UUID.randomUUID().toString().replace("-", "");
        refreshTokens.put(refresh, token);
        return refresh;
    }

    /** The new session token the refresh token gives for its session (which ends), or null when they don't match. */
    public String refresh(String token, String refresh) {
        Account account = session(token);
        if (account == null || refresh == null || !token.equals(refreshTokens.get(refresh))) {
            return null;
        }
        refreshTokens.remove(refresh);
        closeSession(token);
        return openSession(account);
    }

    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final java.util.Random random = new java.util.Random();

    /** Texts a new six-digit verification code to the phone number and returns it. */
    public String sendSmsCode(String phone) {
        String code = String.format(java.util.Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    private final Map<String, String> captchas = new ConcurrentHashMap<>();

    /** Makes a new four-digit picture code and returns the token that names it. */
    public String openCaptcha() {
        String token = UUID.randomUUID().toString().replace("-", "");
        captchas.put(token, String.format(java.util.Locale.ROOT, "%04d", random.nextInt(10000)));
        return token;
    }

    /** The code a picture token shows (what its reader types), or null. */
    public String captchaCode(String token) {
        return token == null ? null : captchas.get(token);
    }

    /** The code last texted to the phone number (what its owner reads), or null. */
    public String smsCode(String phone) {
        return phone == null ? null : smsCodes.get(phone);
    }

    /** The accounts of the shop, in the order they were added. */
    public synchronized List<Account> accountsOfShop(int shopId) {
        List<Account> of = new ArrayList<>();
        for (Account a : accounts) {
            if (a.shopId == shopId) {
                of.add(a);
            }
        }
        return of;
    }

    /** A web sign-in waiting on the app: the id its QR code carries, the account whose app scanned it, and its confirmation. */
    public static class QrLogin {
        public final String uniqueId;
        public Account scannedBy;
        public boolean confirmed;

        QrLogin(String uniqueId) {
            this.uniqueId = uniqueId;
        }
    }

    private final Map<String, QrLogin> qrLogins = new ConcurrentHashMap<>();

    /** A web page shows a new sign-in QR code; its id is what the code carries. */
    public QrLogin openQrLogin() {
        QrLogin login = new QrLogin(UUID.randomUUID().toString().replace("-", ""));
        qrLogins.put(login.uniqueId, login);
        return login;
    }

    /** The waiting web sign-in of this QR code id, or null (unknown or ended). */
    public QrLogin qrLogin(String uniqueId) {
        return uniqueId == null ? null : qrLogins.get(uniqueId);
    }

    public void closeQrLogin(String uniqueId) {
        if (uniqueId != null) {
            qrLogins.remove(uniqueId);
        }
    }

    /** The accounts whose phone number this is, in the order they were added. */
    public synchronized List<Account> accountsByPhone(String phone) {
        List<Account> of = new ArrayList<>();
        for (Account a : accounts) {
            if (a.phoneNo != null && a.phoneNo.equals(phone)) {
                of.add(a);
            }
        }
        return of;
    }

    /** The account whose phone number this is, or null. */
    public synchronized Account findAccountByPhone(String phone) {
        for (Account a : accounts) {
            if (a.phoneNo != null && a.phoneNo.equals(phone)) {
                return a;
            }
        }
        return null;
    }
}
