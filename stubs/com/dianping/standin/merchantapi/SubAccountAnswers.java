/*
 * Sub-accounts live in one copy-on-write list that register returns, with ids from a static
 * counter that starts at 700001 and is shared by every registration. Routes that take an id look
 * it up in that list, so a sub-account must first be made by /bizapi/signupsub or added by a test.
 * The two sign-in routes take the owner from login_token and reply with JSON bytes holding an
 * error object instead of throwing; the merchant API routes use SessionAnswers.signedIn and throw
 * ApiError. Shop and function ids are compared as sets of trimmed comma-separated strings, so
 * their order and any blanks do not matter.
 */
package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in's answers for a merchant account's staff sub-accounts: the sign-in service makes
 * one (/bizapi/signupsub, its JSON envelope) or changes it (/bizapi/modifysub); the merchant API
 * binds its shops and functions (/mapi/createorupdateaccount.mp), lists the sub-accounts
 * (/mapi/findmanagedshopaccounts.mp), names the functions of one (/mapi/findmodulenames.mp) and
 * finds another with the same shops and functions (/mapi/accountsimilarfunctioncheck.mp), and gives
 * the modules' functions, each marked where the sub-account has it (/mapi/findbindprivileges.mp). A
 * request with no session, a login that is taken, or a sub-account of another account is refused.
 * The shops a staff account may be bound to are the account's own, the one asked for first
 * (/mapi/findbindshopidlist.mp; the shops ReceiptAnswers gives the account, else its own shop).
 * It gives the sub-accounts, for a test to seed and read.
 */
public class SubAccountAnswers {

    static final int PAGE = 20;
    private static int nextId = 700001;

    /** A staff account of a merchant account. */
    public static class SubAccount {
        public final int accountId;
        public final int ownerShopAccountId;
        public String login;
        public String password;
        public String name;
        public String phone;
        public String interCode;
        /** Comma-joined shop ids and function ids, as the app sends them; "" until bound. */
        public String shopIds = "";
        public String functionIds = "";

        public SubAccount(int accountId, int ownerShopAccountId, String login) {
            this.accountId = accountId;
            this.ownerShopAccountId = ownerShopAccountId;
            this.login = login;
        }
    }

    /** The modules and their functions (id and name) a staff account may be given. */
    static final Object[][] MODULES = {
            {"验券", new Object[][]{{11, "验证团购券"}, {12, "验券记录"}}},
            {"财务", new Object[][]{{21, "查看账单"}, {22, "提现"}}},
    };

    public static List<SubAccount> register(final MerchantApiServer server) {
        final List<SubAccount> subs = new CopyOnWriteArrayList<>();
        server.route("/mapi/findbindprivileges.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account owner = SessionAnswers.signedIn(call, state);
                SubAccount sub = byId(subs, call.param("currentaccountid"));
                Set<String> has = sub != null && sub.ownerShopAccountId == owner.shopAccountId ? set(sub.functionIds) : new HashSet<String>();
                DPObject[] modules = new DPObject[MODULES.length];
                for (int m = 0; m < MODULES.length; m++) {
                    Object[][] functions = (Object[][]) MODULES[m][1];
                    DPObject[] list = new DPObject[functions.length];
                    for (int f = 0; f < functions.length; f++) {
                        list[f] = new DPObject("FunctionInfoDo").edit().putInt("FunctionId", (Integer) functions[f][0])
                                .putString("FunctionName", (String) functions[f][1])
                                .putBoolean("HasFunction", has.contains(String.valueOf(functions[f][0]))).generate();
                    }
                    modules[m] = new DPObject("PrivilegeInfoDo").edit().putString("ModuleName", (String) MODULES[m][0])
                            .putObject("FunctionInfoDoList", new DPObject("FunctionInfoDoList").edit()
                                    .putArray("FunctionInfoDoList", list).generate()).generate();
                }
                return new DPObject("PrivilegeInfoList").edit().putArray("List", modules).generate();
            }
        });
        server.route("/bizapi/signupsub", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account owner = state.session(call.param("login_token"));
                if (owner == null) {
                    return error(EPassportAnswers.ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                String login = call.param("login");
                if (login == null || login.isEmpty() || call.param("password") == null) {
                    return error(EPassportAnswers.ERROR_BAD_PARAMS, "请输入账号和密码");
                }
                if (state.findAccount(login) != null || find(subs, login) != null) {
                    return error(EPassportAnswers.ERROR_BAD_PARAMS, "该账号已存在");
                }
                SubAccount sub = new SubAccount(newId(), owner.shopAccountId, login);
                sub.password = call.param("password");
                sub.name = call.param("name");
                sub.phone = call.param("mobile");
                sub.interCode = call.param("interCode");
                subs.add(sub);
                try {
                    return json(new JSONObject().put("data", new JSONObject().put("bizAcctInfoTO", info(sub))));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("/bizapi/modifysub", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account owner = state.session(call.param("login_token"));
                if (owner == null) {
                    return error(EPassportAnswers.ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                SubAccount sub = byId(subs, call.param("id"));
                if (sub == null || sub.ownerShopAccountId != owner.shopAccountId) {
                    return error(EPassportAnswers.ERROR_NO_ACCOUNT, "子账号不存在");
                }
                if (call.param("login") != null && !call.param("login").equals(sub.login)) {
                    if (state.findAccount(call.param("login")) != null || find(subs, call.param("login")) != null) {
                        return error(EPassportAnswers.ERROR_BAD_PARAMS, "该账号已存在");
                    }
                    sub.login = call.param("login");
                }
                if (call.param("name") != null) {
                    sub.name = call.param("name");
                }
                if (call.param("password") != null) {
                    sub.password = call.param("password");
                }
                if (call.param("mobile") != null) {
                    sub.phone = call.param("mobile");
                    sub.interCode = call.param("interCode");
                }
                try {
                    return json(new JSONObject().put("data", new JSONObject().put("result", 1)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("/mapi/createorupdateaccount.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account owner = SessionAnswers.signedIn(call, state);
                boolean isNew = "true".equals(call.param("isnew"));
                SubAccount sub = byId(subs, isNew ? call.param("subaccountid") : call.param("currentaccountid"));
                if (sub == null || sub.ownerShopAccountId != owner.shopAccountId) {
                    throw new MerchantApiServer.ApiError(400, "保存失败", "子账号不存在");
                }
                if (call.param("shopids") == null || call.param("shopids").isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "保存失败", "请选择门店");
                }
                sub.shopIds = call.param("shopids");
                if ("1".equals(call.param("iffuntionmodified"))) {
                    sub.functionIds = call.param("functionids") == null ? "" : call.param("functionids");
                }
                return new DPObject("SimpleMsg").edit().putInt("StatusCode", 200)
                        .putString("Content", isNew ? "新增账号成功" : "账号信息保存成功").generate();
            }
        });
        server.route("/mapi/accountsimilarfunctioncheck.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account owner = SessionAnswers.signedIn(call, state);
                Set<String> shops = set(call.param("shopids"));
                Set<String> functions = set(call.param("functionids"));
                for (SubAccount sub : subs) {
                    if (sub.ownerShopAccountId == owner.shopAccountId && set(sub.shopIds).equals(shops)
                            && set(sub.functionIds).equals(functions)) {
                        return new DPObject("AccountSimilar").edit().putInt("shopAccountId", sub.accountId)
                                .putString("accountName", sub.login).generate();
                    }
                }
                return new DPObject("AccountSimilar").edit().putInt("shopAccountId", 0).putString("accountName", "").generate();
            }
        });
        server.route("/mapi/findmanagedshopaccounts.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account owner = SessionAnswers.signedIn(call, state);
                List<DPObject> items = new ArrayList<>();
                for (SubAccount sub : subs) {
                    if (sub.ownerShopAccountId == owner.shopAccountId) {
                        int shopId = sub.shopIds.isEmpty() ? owner.shopId : Integer.parseInt(sub.shopIds.split(",")[0]);
                        MerchantApiState.Shop shop = state.shop(shopId);
                        items.add(new DPObject("ManagedShopAccountDo").edit().putInt("AccountId", sub.accountId)
                                .putString("AccountName", sub.login).putInt("ShopId", shopId)
                                .putString("ShopName", shop == null ? "" : shop.shopName).putString("ShopIds", sub.shopIds)
                                .putString("MobileNo", sub.phone == null ? "" : sub.phone)
                                .putString("InterCode", "+" + (sub.interCode == null ? "86" : sub.interCode))
                                .putString("Region", "中国").putBoolean("IsEdit", true).putString("UserFace", "")
                                .generate());
                    }
                }
                return SessionAnswers.page("ManagedShopAccountList", items, call.param("start"), PAGE, "List");
            }
        });
        server.route("/mapi/findmodulenames.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account owner = SessionAnswers.signedIn(call, state);
                SubAccount sub = byId(subs, call.param("currentshopaccountid"));
                if (sub == null || sub.ownerShopAccountId != owner.shopAccountId) {
                    throw new MerchantApiServer.ApiError(400, "请求失败", "子账号不存在");
                }
                StringBuilder names = new StringBuilder();
                for (String id : set(sub.functionIds)) {
                    names.append(names.length() == 0 ? "" : "、").append("功能").append(id);
                }
                return new DPObject("ModuleNames").edit().putString("ModuleNames", names.toString())
                        .putString("FunctionIds", sub.functionIds).generate();
            }
        });
        server.route("/mapi/findbindshopidlist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                ReceiptAnswers.Data receipts = server.answers(ReceiptAnswers.class);
                List<Integer> ids = new ArrayList<>();
                List<Integer> own = receipts.accountShops.get(account.shopAccountId);
                ids.addAll(own == null ? java.util.Collections.singletonList(account.shopId) : own);
                Integer asked = SessionAnswers.number(call.param("defaultshopid"));
                if (ids.remove(asked)) {
                    ids.add(0, asked);
                }
                List<DPObject> shops = new ArrayList<>();
                for (int id : ids) {
                    MerchantApiState.Shop shop = state.shop(id);
                    shops.add(new DPObject("BindShopInfoDo").edit().putInt("ShopId", id)
                            .putString("ShopName", shop == null ? "" : shop.shopName)
                            .putString("BranchName", shop == null ? "" : shop.branchName).generate());
                }
                return SessionAnswers.page("BindShopInfoList", shops, call.param("start"), PAGE, "List");
            }
        });
        return subs;
    }

    private static synchronized int newId() {
        return nextId++;
    }

    private static JSONObject info(SubAccount sub) throws JSONException {
        return new JSONObject().put("dpID", sub.accountId).put("login", sub.login).put("name", sub.name)
                .put("interCode", sub.interCode).put("phone", sub.phone);
    }

    private static Set<String> set(String ids) {
        Set<String> set = new HashSet<>();
        if (ids != null) {
            for (String id : Arrays.asList(ids.split(","))) {
                if (!id.trim().isEmpty()) {
                    set.add(id.trim());
                }
            }
        }
        return set;
    }

    private static SubAccount find(List<SubAccount> subs, String login) {
        for (SubAccount sub : subs) {
            if (sub.login.equals(login)) {
                return sub;
            }
        }
        return null;
    }

    private static SubAccount byId(List<SubAccount> subs, String id) {
        for (SubAccount sub : subs) {
            if (String.valueOf(sub.accountId).equals(id)) {
                return sub;
            }
        }
        return null;
    }

    private static byte[] error(int code, String message) {
        try {
            return json(new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] json(JSONObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }
}
