package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answers for the business compass (/compass/*, /transaction/*): the
 * shops an account may look at (/compass/compassselectshop.mp, in pages), the dashboard of yesterday's
 * consumption against the day before (/compass/compassindex.mp), a shop's or a deal's
 * consumption with its last 30 days and its months (/compass/consumeshopdetail.mp,
 * /compass/consumeprojectdetail.mp) and a deal's sales and consumption counts
 * (/transaction/dealgrouprevenuedetail.mp), the consumption, page views and customers of the last
 * 30 days (/compass/{consume,view,customer}diagram.mp) and by month (/compass/{consume,view,customer}history.mp),
 * each deal's and each shop's consumption (/compass/consumeprojectcompare.mp, /compass/consumeshopcompare.mp,
 * in pages) and views (/compass/viewprojectcompare.mp, /compass/viewshopcompare.mp), and the last 30 days'
 * customers by where they found the shop (/compass/customerrecentsource.mp), and for the old revenue
 * compass yesterday's, last week's and the total consumption with the last 30 days
 * (/transaction/revenuesummary.mp) and each deal's and shop's consumption (/transaction/dealgroupcompare.mp,
 * /transaction/shopcompare.mp, in pages), a shop's days, months and deals (/transaction/shoprevenuedetail.mp)
 * and the months' consumption (/transaction/revenuesummaryhistory.mp), all summed from the day records it holds. Shop id -1
 * (or none) means all the account's shops. A request with no session is refused. It gives its
 * {@link Data}, for a test to seed and read.
 */
public class CompassAnswers {

    static final int PAGE = 20;
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** One day of one deal at one shop. */
    public static class DayRecord {
        public final long day;
        public final int shopId;
        public final int dealGroupId;
        public final int salesCount;
        public final int consumeCount;
        public final double consumeAmount;
        /** The shop page's views, the customers who came and where they found the shop. */
        public int views;
        public int customers;
        public String source = "大众点评";

        public DayRecord(long day, int shopId, int dealGroupId, int salesCount, int consumeCount, double consumeAmount) {
            this.day = day;
            this.shopId = shopId;
            this.dealGroupId = dealGroupId;
            this.salesCount = salesCount;
            this.consumeCount = consumeCount;
            this.consumeAmount = consumeAmount;
        }
    }

    /** A deal (group-buy project) the records name. */
    public static class Deal {
        public final int dealGroupId;
        public final String name;
        public final double price;
        public final long onlineSince;
        public int scanCount;

        public Deal(int dealGroupId, String name, double price, long onlineSince) {
            this.dealGroupId = dealGroupId;
            this.name = name;
            this.price = price;
            this.onlineSince = onlineSince;
        }
    }

    /** What the compass answers from. */
    public static class Data {
        /** The shops each account (by shop account id) may look at; its own shop when absent. */
        public final Map<Integer, List<Integer>> accountShops = new ConcurrentHashMap<>();
        public final Map<Integer, Deal> deals = new ConcurrentHashMap<>();
        public final List<DayRecord> records = new CopyOnWriteArrayList<>();

        List<Integer> shopsOf(MerchantApiState.Account account) {
            List<Integer> shops = accountShops.get(account.shopAccountId);
            if (shops == null) {
                shops = new ArrayList<>();
                shops.add(account.shopId);
            }
            return shops;
        }
    }

    public static Data register(MerchantApiServer server) {
        final Data data = new Data();
        server.route("/compass/compassselectshop.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Integer> shopIds = data.shopsOf(SessionAnswers.signedIn(call, state));
                List<DPObject> items = new ArrayList<>();
                if (shopIds.size() > 1) {
                    items.add(new DPObject("ShopItemDo").edit().putString("ShopId", "-1")
                            .putString("ShopName", "全部门店").putString("BranchName", "").generate());
                }
                for (int id : shopIds) {
                    MerchantApiState.Shop shop = state.shop(id);
                    items.add(new DPObject("ShopItemDo").edit().putString("ShopId", String.valueOf(id))
                            .putString("ShopName", shop == null ? String.valueOf(id) : shop.shopName)
                            .putString("BranchName", shop == null ? "" : shop.branchName).generate());
                }
                return SessionAnswers.page("ShopItemDoList", items, call.param("start"), PAGE, "ShopItemDoList");
            }
        });
        server.route("/compass/compassindex.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Integer> shops = shops(data, SessionAnswers.signedIn(call, state), call.param("shopid"));
                long today = startOfDay(System.currentTimeMillis());
                double[] amount = new double[3];
                int[] count = new int[3];
                double total = 0;
                int totalCount = 0;
                for (DayRecord r : data.records) {
                    if (!shops.contains(r.shopId)) {
                        continue;
                    }
                    long ago = (today - startOfDay(r.day)) / DAY;
                    total += r.consumeAmount;
                    totalCount += r.consumeCount;
                    if (ago >= 1 && ago <= 2) {
                        amount[(int) ago] += r.consumeAmount;
                        count[(int) ago] += r.consumeCount;
                    }
                }
                DPObject summary = new DPObject("SummaryDo").edit()
                        .putString("Text1", "昨日消费额").putString("Value1", String.valueOf(amount[1]))
                        .putString("Text2", "昨日消费券数").putString("Value2", String.valueOf(count[1]))
                        .putString("Text3", "累计消费券数").putString("Value3", String.valueOf(totalCount)).generate();
                DPObject[] items = {
                        item("消费额", amount[1], amount[2], "累计 " + total),
                        item("消费券数", count[1], count[2], "累计 " + totalCount)};
                return new DPObject("CompassIndex").edit().putObject("SummaryDo", summary).putArray("ItemDoList", items).generate();
            }
        });
        MerchantApiServer.Route consumeDetail = new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Integer> shops = shops(data, SessionAnswers.signedIn(call, state), call.param("shopid"));
                int deal = call.param("dealgroupid") == null ? 0 : SessionAnswers.number(call.param("dealgroupid"));
                long today = startOfDay(System.currentTimeMillis());
                double recent = 0;
                double[] daily = new double[30];
                TreeMap<String, Double> months = new TreeMap<>(java.util.Collections.reverseOrder());
                for (DayRecord r : data.records) {
                    if (!shops.contains(r.shopId) || (deal != 0 && r.dealGroupId != deal)) {
                        continue;
                    }
                    long ago = (today - startOfDay(r.day)) / DAY;
                    if (ago >= 1 && ago <= 3) {
                        recent += r.consumeAmount;
                    }
                    if (ago >= 1 && ago <= 30) {
                        daily[(int) (30 - ago)] += r.consumeAmount;
                    }
                    String month = new SimpleDateFormat("yyyy-MM").format(r.day);
                    months.put(month, (months.containsKey(month) ? months.get(month) : 0) + r.consumeAmount);
                }
                DPObject[] diagram = new DPObject[30];
                for (int i = 0; i < 30; i++) {
                    diagram[i] = new DPObject("DiagramNode").edit()
                            .putString("Date", new SimpleDateFormat("yyyyMMdd").format(today - (30 - i) * DAY))
                            .putString("Value", String.valueOf(daily[i])).generate();
                }
                List<DPObject> history = new ArrayList<>();
                for (Map.Entry<String, Double> m : months.entrySet()) {
                    history.add(new DPObject("ConsumeHistoryDo").edit().putString("Name", m.getKey())
                            .putString("Value", String.valueOf(m.getValue())).generate());
                }
                return new DPObject("ConsumeDetail").edit().putString("RecentConsume", String.valueOf(recent))
                        .putArray("ConsumeDiagram", diagram)
                        .putArray("ConsumeHistory", history.toArray(new DPObject[0]))
                        .putBoolean("IsEnd", true).putInt("RecordCount", history.size()).generate();
            }
        };
        server.route("/compass/consumediagram.mp", diagram(data, r -> r.consumeAmount));
        server.route("/compass/viewdiagram.mp", diagram(data, r -> r.views));
        server.route("/compass/customerdiagram.mp", diagram(data, r -> r.customers));
        server.route("/compass/consumehistory.mp", history(data, r -> r.consumeAmount));
        server.route("/compass/viewhistory.mp", history(data, r -> r.views));
        server.route("/compass/customerhistory.mp", history(data, r -> r.customers));
        server.route("/compass/viewprojectcompare.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Integer> shops = shops(data, SessionAnswers.signedIn(call, state), call.param("shopid"));
                TreeMap<String, Double> views = new TreeMap<>();
                for (DayRecord r : data.records) {
                    if (shops.contains(r.shopId)) {
                        Deal deal = data.deals.get(r.dealGroupId);
                        String name = deal == null ? String.valueOf(r.dealGroupId) : deal.name;
                        views.put(name, (views.containsKey(name) ? views.get(name) : 0) + r.views);
                    }
                }
                return new DPObject("ViewProjectCompare").edit().putArray("PairDoList", pairs(views)).generate();
            }
        });
        server.route("/compass/viewshopcompare.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<DPObject> items = new ArrayList<>();
                for (int id : shops(data, SessionAnswers.signedIn(call, state), null)) {
                    int views = 0;
                    for (DayRecord r : data.records) {
                        views += r.shopId == id ? r.views : 0;
                    }
                    MerchantApiState.Shop shop = state.shop(id);
                    items.add(new DPObject("PairDo").edit().putString("Name", shop == null ? String.valueOf(id) : shop.shopName)
                            .putString("Value", String.valueOf(views)).generate());
                }
                return SessionAnswers.page("ViewShopCompare", items, call.param("start"), PAGE, "List");
            }
        });
        server.route("/compass/customerrecentsource.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Integer> shops = shops(data, SessionAnswers.signedIn(call, state), call.param("shopid"));
                long today = startOfDay(System.currentTimeMillis());
                TreeMap<String, Double> sources = new TreeMap<>();
                for (DayRecord r : data.records) {
                    long ago = (today - startOfDay(r.day)) / DAY;
                    if (shops.contains(r.shopId) && ago >= 1 && ago <= 30) {
                        sources.put(r.source, (sources.containsKey(r.source) ? sources.get(r.source) : 0) + r.customers);
                    }
                }
                return new DPObject("CustomerSource").edit().putArray("PairDoList", pairs(sources)).generate();
            }
        });
        server.route("/compass/consumeprojectcompare.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Integer> shops = shops(data, SessionAnswers.signedIn(call, state), call.param("shopid"));
                long today = startOfDay(System.currentTimeMillis());
                Map<Integer, double[]> sums = new TreeMap<>();
                for (DayRecord r : data.records) {
                    if (shops.contains(r.shopId)) {
                        double[] sum = sums.containsKey(r.dealGroupId) ? sums.get(r.dealGroupId) : new double[3];
                        sum[0] += (today - startOfDay(r.day)) / DAY == 1 ? r.consumeAmount : 0;
                        sum[1] += r.consumeAmount;
                        sum[2] += r.salesCount;
                        sums.put(r.dealGroupId, sum);
                    }
                }
                List<DPObject> items = new ArrayList<>();
                for (Map.Entry<Integer, double[]> e : sums.entrySet()) {
                    Deal deal = data.deals.get(e.getKey());
                    String name = deal == null ? String.valueOf(e.getKey()) : deal.name;
                    DPObject.Editor item = new DPObject("ConsumeProjectItemDo").edit().putInt("DealGroupId", e.getKey())
                            .putString("DealGroupName", name).putInt("Type", 1).putInt("IsOnline", deal == null ? 0 : 1)
                            .putString("YesterdayConsume", String.valueOf(e.getValue()[0]))
                            .putString("TotalConsume", String.valueOf(e.getValue()[1]));
                    if (deal != null) {
                        item.putInt("OnlineDays", (int) ((today - startOfDay(deal.onlineSince)) / DAY))
                                .putString("Price", String.valueOf(deal.price)).putString("OriginalPrice", String.valueOf(deal.price));
                        if (deal.scanCount > 0) {
                            item.putString("TotalView", String.valueOf(deal.scanCount)).putString("PurchaseRate",
                                    String.format(java.util.Locale.ROOT, "%.1f%%", e.getValue()[2] * 100 / deal.scanCount));
                        }
                    }
                    items.add(item.generate());
                }
                return SessionAnswers.page("ConsumeProjectList", items, call.param("start"), PAGE, "List");
            }
        });
        server.route("/compass/consumeshopcompare.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Integer> shops = shops(data, SessionAnswers.signedIn(call, state), null);
                long today = startOfDay(System.currentTimeMillis());
                List<DPObject> items = new ArrayList<>();
                for (int id : shops) {
                    double yesterday = 0, total = 0;
                    java.util.Set<Integer> deals = new java.util.HashSet<>();
                    for (DayRecord r : data.records) {
                        if (r.shopId == id) {
                            yesterday += (today - startOfDay(r.day)) / DAY == 1 ? r.consumeAmount : 0;
                            total += r.consumeAmount;
                            deals.add(r.dealGroupId);
                        }
                    }
                    MerchantApiState.Shop shop = state.shop(id);
                    items.add(new DPObject("ConsumeShopItemDo").edit().putInt("ShopId", id)
                            .putString("ShopName", shop == null ? String.valueOf(id) : shop.shopName)
                            .putInt("OnlineTuan", deals.size()).putInt("OnlineHui", 0)
                            .putString("YesterdayConsume", String.valueOf(yesterday)).putString("TotalConsume", String.valueOf(total)).generate());
                }
                return SessionAnswers.page("ConsumeShopList", items, call.param("start"), PAGE, "List");
            }
        });
        server.route("/transaction/revenuesummary.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Integer> shops = shops(data, SessionAnswers.signedIn(call, state), null);
                long today = startOfDay(System.currentTimeMillis());
                double yesterday = 0, weekBefore = 0, total = 0, sold = 0;
                double[] daily = new double[30];
                for (DayRecord r : data.records) {
                    if (!shops.contains(r.shopId)) {
                        continue;
                    }
                    long ago = (today - startOfDay(r.day)) / DAY;
                    yesterday += ago == 1 ? r.consumeAmount : 0;
                    weekBefore += ago == 8 ? r.consumeAmount : 0;
                    total += r.consumeAmount;
                    Deal deal = data.deals.get(r.dealGroupId);
                    sold += deal == null ? 0 : r.salesCount * deal.price;
                    if (ago >= 1 && ago <= 30) {
                        daily[(int) (30 - ago)] += r.consumeAmount;
                    }
                }
                DPObject[] days = new DPObject[30];
                for (int i = 0; i < 30; i++) {
                    days[i] = new DPObject("SummaryRevenuePrimaryDo").edit()
                            .putString("Date", new SimpleDateFormat("yyyy-MM-dd").format(today - (30 - i) * DAY))
                            .putString("ConsumeAmount", String.valueOf(daily[i])).generate();
                }
                String change = weekBefore == 0 ? "0" : String.valueOf((yesterday - weekBefore) * 100 / weekBefore);
                return new DPObject("RevenueSummary").edit()
                        .putObject("BusinessRevenueSummaryDo", new DPObject("BusinessRevenueSummaryDo").edit()
                                .putString("ConsumeAmount", String.valueOf(yesterday)).putString("CompareLastWeek", change)
                                .putString("TotalConsumeAmount", String.valueOf(total)).putString("TotalSaleAmount", String.valueOf(sold)).generate())
                        .putObject("SummaryRevenuePrimaryDoList", new DPObject("SummaryRevenuePrimaryDoList").edit().putArray("List", days).generate())
                        .generate();
            }
        });
        server.route("/transaction/dealgroupcompare.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Integer> shops = shops(data, SessionAnswers.signedIn(call, state), null);
                long today = startOfDay(System.currentTimeMillis());
                Map<Integer, double[]> sums = new TreeMap<>();
                for (DayRecord r : data.records) {
                    if (shops.contains(r.shopId) && data.deals.containsKey(r.dealGroupId)) {
                        double[] sum = sums.containsKey(r.dealGroupId) ? sums.get(r.dealGroupId) : new double[2];
                        sum[0] += (today - startOfDay(r.day)) / DAY == 1 ? r.consumeAmount : 0;
                        sum[1] += r.consumeAmount;
                        sums.put(r.dealGroupId, sum);
                    }
                }
                List<DPObject> items = new ArrayList<>();
                for (Map.Entry<Integer, double[]> e : sums.entrySet()) {
                    Deal deal = data.deals.get(e.getKey());
                    items.add(new DPObject("DealGroupSaleDo").edit().putInt("DealGroupId", deal.dealGroupId)
                            .putString("DealGroupName", deal.name).putInt("IsOnline", 1).putString("Price", String.valueOf(deal.price))
                            .putInt("OnlineDays", (int) ((today - startOfDay(deal.onlineSince)) / DAY))
                            .putString("ConsumeAmount", String.valueOf(e.getValue()[0]))
                            .putString("TotalConsumeAmount", String.valueOf(e.getValue()[1])).generate());
                }
                return SessionAnswers.page("DealGroupSaleList", items, call.param("start"), PAGE, "List");
            }
        });
        server.route("/transaction/shopcompare.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                long today = startOfDay(System.currentTimeMillis());
                List<DPObject> items = new ArrayList<>();
                for (int id : shops(data, SessionAnswers.signedIn(call, state), null)) {
                    double yesterday = 0, total = 0;
                    java.util.Set<Integer> deals = new java.util.HashSet<>();
                    for (DayRecord r : data.records) {
                        if (r.shopId == id) {
                            yesterday += (today - startOfDay(r.day)) / DAY == 1 ? r.consumeAmount : 0;
                            total += r.consumeAmount;
                            deals.add(r.dealGroupId);
                        }
                    }
                    MerchantApiState.Shop shop = state.shop(id);
                    items.add(new DPObject("ShopSaleDo").edit().putInt("ShopId", id)
                            .putString("ShopName", shop == null ? String.valueOf(id) : shop.shopName)
                            .putInt("OnlineDealGroupCount", deals.size()).putString("ConsumeAmount", String.valueOf(yesterday))
                            .putString("TotalConsumeAmount", String.valueOf(total)).generate());
                }
                return SessionAnswers.page("ShopSaleList", items, call.param("start"), PAGE, "List");
            }
        });
        server.route("/transaction/shoprevenuedetail.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                int shopId = shops(data, account, call.param("shopid")).get(0);
                long today = startOfDay(System.currentTimeMillis());
                double yesterday = 0, total = 0;
                int[] daily = new int[30];
                TreeMap<String, Integer> months = new TreeMap<>(java.util.Collections.reverseOrder());
                Map<Integer, double[]> deals = new TreeMap<>();
                for (DayRecord r : data.records) {
                    if (r.shopId != shopId) {
                        continue;
                    }
                    long ago = (today - startOfDay(r.day)) / DAY;
                    yesterday += ago == 1 ? r.consumeAmount : 0;
                    total += r.consumeAmount;
                    if (ago >= 1 && ago <= 30) {
                        daily[(int) (30 - ago)] += r.consumeCount;
                    }
                    String month = new SimpleDateFormat("yyyy-MM").format(r.day);
                    months.put(month, (months.containsKey(month) ? months.get(month) : 0) + r.consumeCount);
                    if (data.deals.containsKey(r.dealGroupId)) {
                        double[] sum = deals.containsKey(r.dealGroupId) ? deals.get(r.dealGroupId) : new double[2];
                        sum[0] += ago == 1 ? r.consumeAmount : 0;
                        sum[1] += r.consumeAmount;
                        deals.put(r.dealGroupId, sum);
                    }
                }
                DPObject[] days = new DPObject[30];
                for (int i = 0; i < 30; i++) {
                    days[i] = new DPObject("ShopSaleRevenueDo").edit()
                            .putString("Date", new SimpleDateFormat("yyyy-MM-dd").format(today - (30 - i) * DAY))
                            .putInt("ConsumeCount", daily[i]).generate();
                }
                List<DPObject> history = new ArrayList<>();
                for (Map.Entry<String, Integer> m : months.entrySet()) {
                    history.add(new DPObject("ShopHistoryDo").edit().putString("Date", m.getKey()).putInt("ConsumeCount", m.getValue()).generate());
                }
                List<DPObject> dealList = new ArrayList<>();
                for (Map.Entry<Integer, double[]> e : deals.entrySet()) {
                    Deal deal = data.deals.get(e.getKey());
                    dealList.add(new DPObject("DealGroupSaleDo").edit().putInt("DealGroupId", deal.dealGroupId)
                            .putString("DealGroupName", deal.name).putInt("IsOnline", 1).putString("Price", String.valueOf(deal.price))
                            .putInt("OnlineDays", (int) ((today - startOfDay(deal.onlineSince)) / DAY))
                            .putString("ConsumeAmount", String.valueOf(e.getValue()[0]))
                            .putString("TotalConsumeAmount", String.valueOf(e.getValue()[1])).generate());
                }
                MerchantApiState.Shop shop = state.shop(shopId);
                return new DPObject("ShopRevenueDetail").edit()
                        .putObject("ShopSaleDo", new DPObject("ShopSaleDo").edit().putInt("ShopId", shopId)
                                .putString("ShopName", shop == null ? String.valueOf(shopId) : shop.shopName)
                                .putInt("OnlineDealGroupCount", dealList.size()).putString("ConsumeAmount", String.valueOf(yesterday))
                                .putString("TotalConsumeAmount", String.valueOf(total)).generate())
                        .putObject("ShopHistoryDoList", new DPObject("ShopHistoryDoList").edit().putArray("List", history.toArray(new DPObject[0])).generate())
                        .putObject("ShopSaleRevenueDoList", new DPObject("ShopSaleRevenueDoList").edit().putArray("List", days).generate())
                        .putObject("DealGroupSaleDoList", new DPObject("DealGroupSaleDoList").edit().putArray("List", dealList.toArray(new DPObject[0])).generate())
                        .generate();
            }
        });
        server.route("/transaction/revenuesummaryhistory.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Integer> shops = shops(data, SessionAnswers.signedIn(call, state), null);
                TreeMap<String, Double> months = new TreeMap<>(java.util.Collections.reverseOrder());
                for (DayRecord r : data.records) {
                    if (shops.contains(r.shopId)) {
                        String month = new SimpleDateFormat("yyyy-MM").format(r.day);
                        months.put(month, (months.containsKey(month) ? months.get(month) : 0) + r.consumeAmount);
                    }
                }
                List<DPObject> list = new ArrayList<>();
                for (Map.Entry<String, Double> m : months.entrySet()) {
                    list.add(new DPObject("RevenueHistoryDo").edit().putString("Date", m.getKey())
                            .putString("ConsumeAmount", String.valueOf(m.getValue())).generate());
                }
                return new DPObject("RevenueSummaryHistory").edit().putArray("List", list.toArray(new DPObject[0])).generate();
            }
        });
        server.route("/compass/consumeshopdetail.mp", consumeDetail);
        server.route("/compass/consumeprojectdetail.mp", consumeDetail);
        server.route("/transaction/dealgrouprevenuedetail.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Integer> shops = data.shopsOf(SessionAnswers.signedIn(call, state));
                Deal deal = data.deals.get(SessionAnswers.number(call.param("dealgroupid")));
                if (deal == null) {
                    throw new MerchantApiServer.ApiError(400, "请求失败", "团单不存在");
                }
                long today = startOfDay(System.currentTimeMillis());
                int[] sales = new int[30];
                int[] consumes = new int[30];
                double yesterday = 0, total = 0;
                TreeMap<String, int[]> months = new TreeMap<>(java.util.Collections.reverseOrder());
                for (DayRecord r : data.records) {
                    if (r.dealGroupId != deal.dealGroupId || !shops.contains(r.shopId)) {
                        continue;
                    }
                    long ago = (today - startOfDay(r.day)) / DAY;
                    total += r.consumeAmount;
                    if (ago == 1) {
                        yesterday += r.consumeAmount;
                    }
                    if (ago >= 1 && ago <= 30) {
                        sales[(int) (30 - ago)] += r.salesCount;
                        consumes[(int) (30 - ago)] += r.consumeCount;
                    }
                    String month = new SimpleDateFormat("yyyy-MM").format(r.day);
                    int[] m = months.get(month);
                    if (m == null) {
                        months.put(month, m = new int[2]);
                    }
                    m[0] += r.salesCount;
                    m[1] += r.consumeCount;
                }
                DPObject[] revenue = new DPObject[30];
                for (int i = 0; i < 30; i++) {
                    revenue[i] = new DPObject("DealGroupRevenueDo").edit()
                            .putString("Date", new SimpleDateFormat("yyyy-MM-dd").format(today - (30 - i) * DAY))
                            .putInt("SalesCount", sales[i]).putInt("ConsumeCount", consumes[i]).generate();
                }
                List<DPObject> history = new ArrayList<>();
                for (Map.Entry<String, int[]> m : months.entrySet()) {
                    history.add(new DPObject("DealGroupHistoryDo").edit().putString("Date", m.getKey())
                            .putInt("SalesCount", m.getValue()[0]).putInt("ConsumeCount", m.getValue()[1]).generate());
                }
                DPObject sale = new DPObject("DealGroupSaleDo").edit().putInt("DealGroupId", deal.dealGroupId)
                        .putString("DealGroupName", deal.name)
                        .putInt("OnlineDays", (int) ((today - startOfDay(deal.onlineSince)) / DAY))
                        .putString("ConsumeAmount", String.valueOf(yesterday))
                        .putString("TotalConsumeAmount", String.valueOf(total))
                        .putInt("TotalScanQuantity", deal.scanCount)
                        .putString("Price", String.valueOf(deal.price)).generate();
                return new DPObject("DealGroupRevenueDetail").edit().putObject("DealGroupSaleDo", sale)
                        .putObject("DealGroupRevenueList", new DPObject("DealGroupRevenueList").edit()
                                .putArray("List", revenue).generate())
                        .putObject("DealGroupHistoryList", new DPObject("DealGroupHistoryList").edit()
                                .putArray("List", history.toArray(new DPObject[0])).putBoolean("IsEnd", true)
                                .putInt("RecordCount", history.size()).generate())
                        .generate();
            }
        });
        return data;
    }

    /** What a day record counts: its consumption, views or customers. */
    private interface Measure {
        double of(DayRecord r);
    }

    /** A measure summed per day over the last 30 days of the asked shops. */
    private static MerchantApiServer.Route diagram(final Data data, final Measure measure) {
        return new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Integer> shops = shops(data, SessionAnswers.signedIn(call, state), call.param("shopid"));
                long today = startOfDay(System.currentTimeMillis());
                double[] daily = new double[30];
                for (DayRecord r : data.records) {
                    long ago = (today - startOfDay(r.day)) / DAY;
                    if (shops.contains(r.shopId) && ago >= 1 && ago <= 30) {
                        daily[(int) (30 - ago)] += measure.of(r);
                    }
                }
                DPObject[] nodes = new DPObject[30];
                for (int i = 0; i < 30; i++) {
                    nodes[i] = new DPObject("CurveNodeDo").edit()
                            .putString("Date", new SimpleDateFormat("yyyyMMdd").format(today - (30 - i) * DAY))
                            .putString("Value", String.valueOf(daily[i])).generate();
                }
                return new DPObject("CurveDiagram").edit().putArray("CurveNodeDoList", nodes).generate();
            }
        };
    }

    /** A measure summed per month ("yyyy-MM"), newest first, over the asked shops. */
    private static MerchantApiServer.Route history(final Data data, final Measure measure) {
        return new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Integer> shops = shops(data, SessionAnswers.signedIn(call, state), call.param("shopid"));
                TreeMap<String, Double> months = new TreeMap<>(java.util.Collections.reverseOrder());
                for (DayRecord r : data.records) {
                    if (shops.contains(r.shopId)) {
                        String month = new SimpleDateFormat("yyyy-MM").format(r.day);
                        months.put(month, (months.containsKey(month) ? months.get(month) : 0) + measure.of(r));
                    }
                }
                return new DPObject("History").edit().putArray("PairDoList", pairs(months)).generate();
            }
        };
    }

    private static DPObject[] pairs(Map<String, Double> values) {
        List<DPObject> pairs = new ArrayList<>();
        for (Map.Entry<String, Double> v : values.entrySet()) {
            pairs.add(new DPObject("PairDo").edit().putString("Name", v.getKey()).putString("Value", String.valueOf(v.getValue())).generate());
        }
        return pairs.toArray(new DPObject[0]);
    }

    /** A dashboard figure: yesterday's value and its change against the day before (-1 down, 0 same, 1 up). */
    private static DPObject item(String title, double yesterday, double dayBefore, String total) {
        String change = dayBefore == 0 ? "-" : String.format(java.util.Locale.ROOT, "%.0f%%", (yesterday - dayBefore) * 100 / dayBefore);
        return new DPObject("IndexItemDo").edit().putString("Title", title).putString("Value", String.valueOf(yesterday))
                .putString("TongbiTitle", "较前日").putString("TongbiValue", change)
                .putInt("TongbiDirection", Double.compare(yesterday, dayBefore)).putString("Total", total)
                .putString("Url", "").generate();
    }

    /** The shops a request asks about: one of the account's, or all of them for -1 or none. */
    private static List<Integer> shops(Data data, MerchantApiState.Account account, String shopId) throws MerchantApiServer.ApiError {
        List<Integer> all = data.shopsOf(account);
        if (shopId == null || shopId.isEmpty() || "-1".equals(shopId)) {
            return all;
        }
        int id = SessionAnswers.number(shopId);
        if (!all.contains(id)) {
            throw new MerchantApiServer.ApiError(400, "请求失败", "无权查看该门店");
        }
        List<Integer> one = new ArrayList<>();
        one.add(id);
        return one;
    }

    static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
