package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answers for the group-buy consumption statistics
 * (mtuangou/transaction): whether an account may see them, and if not who its admin is
 * (/mtuangou/transaction/mpermissioninfo.mp), and the account's deals with their sold and consumed
 * counts, in pages (/mtuangou/transaction/mconsumedeallist.mp, refused without the permission), and
 * the kinds of sales an account has statistics of: group buys, and quick pay where it takes it
 * (/tuangou/app/queryconsumetypes.mp). A deal's consumption by shop (/mtuangou/transaction/mconsumeshoplist.mp)
 * and, for one shop, by day (/mtuangou/transaction/mconsumedailylist.mp) counts the coupons of the deal
 * verified and not refunded that ReceiptAnswers holds. It gives its {@link Data}, for a test to seed.
 */
public class ConsumeStatsAnswers {

    static final int PAGE = 20;

    /** A deal with its sales. */
    public static class Deal {
        public final int dealId;
        public final String dealName;
        public final String price;
        public final String onlineTime;
        public final int sold;
        public final int consumed;

        public Deal(int dealId, String dealName, String price, String onlineTime, int sold, int consumed) {
            this.dealId = dealId;
            this.dealName = dealName;
            this.price = price;
            this.onlineTime = onlineTime;
            this.sold = sold;
            this.consumed = consumed;
        }
    }

    /** What the answers come from. */
    public static class Data {
        /** The accounts (by shop account id) that may see the statistics. */
        public final Set<Integer> permitted = ConcurrentHashMap.newKeySet();
        /** The accounts (by shop account id) that also take quick pay (闪惠). */
        public final Set<Integer> quickPay = ConcurrentHashMap.newKeySet();
        /** The deals of each account (by shop account id). */
        public final Map<Integer, List<Deal>> deals = new ConcurrentHashMap<>();
        public volatile String customerName = "";
        public volatile String adminName = "";
        public volatile String adminPhone = "";
        public volatile String adminAccount = "";

        public void addDeal(int shopAccountId, Deal deal) {
            if (!deals.containsKey(shopAccountId)) {
                deals.put(shopAccountId, new CopyOnWriteArrayList<Deal>());
            }
            deals.get(shopAccountId).add(deal);
        }
    }

    /** The deal's coupons verified and not refunded (of the shop, when one is given), counted by shop or by day. */
    static Map<String, Integer> consumed(MerchantApiServer server, int dealId, int shopId, boolean byDay) {
        ReceiptAnswers.Data receipts = server.answers(ReceiptAnswers.class);
        Map<String, Integer> counts = new java.util.TreeMap<>();
        for (ReceiptAnswers.Coupon c : receipts.coupons) {
            if (!c.used || c.refunded || c.dealId != dealId || c.usedDate == null || (shopId > 0 && c.usedShopId != shopId)) {
                continue;
            }
            String key = byDay ? c.usedDate.substring(0, 10) : String.valueOf(c.usedShopId);
            counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
        }
        return counts;
    }

    static void checkPermitted(Data data, MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
        if (!data.permitted.contains(SessionAnswers.signedIn(call, state).shopAccountId)) {
            throw new MerchantApiServer.ApiError(400, "查询失败", "您没有查看消费统计的权限");
        }
    }

    public static Data register(final MerchantApiServer server) {
        final Data data = new Data();
        server.route("/mtuangou/transaction/mconsumeshoplist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                checkPermitted(data, call, state);
                List<DPObject> shops = new ArrayList<>();
                for (Map.Entry<String, Integer> e : consumed(server, SessionAnswers.number(call.param("dealid")), 0, false).entrySet()) {
                    int shopId = Integer.parseInt(e.getKey());
                    MerchantApiState.Shop shop = state.shop(shopId);
                    shops.add(new DPObject("ConsumeShop").edit().putInt("ShopId", shopId)
                            .putString("ShopName", shop == null ? String.valueOf(shopId) : shop.shopName)
                            .putString("BranchName", shop == null ? "" : shop.branchName)
                            .putInt("ConsumedNum", e.getValue()).generate());
                }
                return SessionAnswers.page("ConsumeShopList", shops, call.param("start"), PAGE, "List");
            }
        });
        server.route("/mtuangou/transaction/mconsumedailylist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                checkPermitted(data, call, state);
                List<DPObject> days = new ArrayList<>();
                Map<String, Integer> byDay = consumed(server, SessionAnswers.number(call.param("dealid")),
                        SessionAnswers.number(call.param("shopid")), true);
                for (String day : ((java.util.TreeMap<String, Integer>) byDay).descendingKeySet()) {
                    days.add(new DPObject("ConsumeDailyListItem").edit().putString("Date", day).putInt("ConsumedNum", byDay.get(day)).generate());
                }
                return SessionAnswers.page("ConsumeDailyList", days, call.param("start"), PAGE, "List");
            }
        });
        server.route("/mtuangou/transaction/mpermissioninfo.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                return new DPObject("PermissionInfo").edit()
                        .putBoolean("HasPermission", data.permitted.contains(account.shopAccountId))
                        .putString("CustomerName", data.customerName).putString("AdminName", data.adminName)
                        .putString("AdminPhone", data.adminPhone).putString("AdminAccount", data.adminAccount).generate();
            }
        });
        server.route("/mtuangou/transaction/mconsumedeallist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                if (!data.permitted.contains(account.shopAccountId)) {
                    throw new MerchantApiServer.ApiError(400, "查询失败", "您没有查看消费统计的权限");
                }
                List<Deal> all = data.deals.get(account.shopAccountId);
                if (all == null) {
                    all = new ArrayList<>();
                }
                int start = SessionAnswers.number(call.param("start"));
                int end = Math.min(all.size(), start + PAGE);
                List<DPObject> page = new ArrayList<>();
                for (int i = start; i < end; i++) {
                    Deal d = all.get(i);
                    page.add(new DPObject("ConsumeDealListItem").edit().putInt("DealId", d.dealId).putInt("ProductType", 1)
                            .putString("DealName", d.dealName).putString("Price", d.price).putString("OnlineTime", d.onlineTime)
                            .putInt("SoldNum", d.sold).putInt("ConsumedNum", d.consumed).generate());
                }
                MerchantApiState.Shop shop = state.shop(account.shopId);
                return new DPObject("ConsumeDealList").edit().putString("TitleName", shop == null ? "" : shop.shopName)
                        .putArray("List", page.toArray(new DPObject[0])).putInt("RecordCount", all.size())
                        .putInt("StartIndex", start).putInt("NextStartIndex", end).putBoolean("IsEnd", end >= all.size()).generate();
            }
        });
        server.route("/tuangou/app/queryconsumetypes.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                List<DPObject> types = new ArrayList<>();
                types.add(new DPObject("ConsumeTypeInfo").edit().putInt("ConsumeType", 0).putString("ConsumeTypeName", "团购").generate());
                if (data.quickPay.contains(account.shopAccountId)) {
                    types.add(new DPObject("ConsumeTypeInfo").edit().putInt("ConsumeType", 1).putString("ConsumeTypeName", "闪惠").generate());
                }
                return new DPObject("ConsumeTypeList").edit().putArray("List", types.toArray(new DPObject[0])).generate();
            }
        });
        return data;
    }
}
