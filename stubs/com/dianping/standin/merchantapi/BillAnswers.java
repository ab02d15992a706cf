package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answers for the finance home (billapp): the customers (contracting
 * companies) an account sees bills of (/billapp/customerlist.mp) and, for one of them, the
 * settlement summary of each product (/billapp/settlesummarylist.mp: balance, settle type, cycle
 * and next pay date) and its expenses (/billapp/expensedetaillist.mp, in pages), and the commission
 * its shops saved this month (/billapp/savedcommissioncurrentmonth.mp: the sum;
 * /billapp/commissiondetail.mp: each shop with its trade, the gears of the reduction and the one it
 * is in), the old bill pages' settlement accounts of the account (/tuangou/app/querytsaccountinfos.mp), and
 * whether the account has a wallet, with the link to its wallet page (/billapp/querywalletentrance.mp).
 * A product's bill: the shops it settles to (/billapp/settleaccountshoplist.mp) and, for one of them
 * (the first unless one is asked for), its balances, bank card, cycle and pay plans, in pages
 * (/billapp/payplanrecord.mp; the plans are those PayPlanAnswers holds, by id).
 * A request with no session, or for a customer that is not the account's, is refused. It gives its {@link Data}, for a test to seed.
 */
public class BillAnswers {

    /** A product's settlement summary for a customer. */
    public static class Summary {
        public final int productCode;
        public final String productName;
        public final String balance;
        public final String settleType;
        public final String cycle;
        public final String nextPayDate;

        public Summary(int productCode, String productName, String balance, String settleType, String cycle, String nextPayDate) {
            this.productCode = productCode;
            this.productName = productName;
            this.balance = balance;
            this.settleType = settleType;
            this.cycle = cycle;
            this.nextPayDate = nextPayDate;
        }
    }

    /** An expense charged to a customer. */
    public static class Expense {
        public final String typeName;
        public final String amount;
        public final String payDate;
        public final String payStatus;

        public Expense(String typeName, String amount, String payDate, String payStatus) {
            this.typeName = typeName;
            this.amount = amount;
            this.payDate = payDate;
            this.payStatus = payStatus;
        }
    }

    /** A shop a customer's product settles to: its settle account, balances, bank card and pay plans. */
    public static class SettleShop {
        public final int shopId;
        public final String shopName;
        public final String accountId;
        public String balance = "0";
        public String settled = "0";
        public String unsettled = "0";
        public String paying = "0";
        /** The bank card money is paid to; no card while the number is null. */
        public String bankName;
        public String bankNumber;
        public String bankAccountName = "未绑定银行卡";
        public boolean canWithdraw;
        /** Its pay plans (ids of PayPlanAnswers' plans), newest first, each with the days it settles. */
        public final Map<Integer, String> plans = Collections.synchronizedMap(new LinkedHashMap<Integer, String>());

        public SettleShop(int shopId, String shopName, String accountId) {
            this.shopId = shopId;
            this.shopName = shopName;
            this.accountId = accountId;
        }
    }

    /** A gear of a commission reduction: trade from begin (inclusive) to end saves ratePercent of it. */
    public static class Gear {
        public final String gear;
        public final String begin;
        public final String end;
        public final String ratePercent;

        public Gear(String gear, String begin, String end, String ratePercent) {
            this.gear = gear;
            this.begin = begin;
            this.end = end;
            this.ratePercent = ratePercent;
        }
    }

    /** A shop's commission reduction this month: its trade so far and the gears it can reach. */
    public static class ShopCommission {
        public final int shopId;
        public final String shopName;
        public final String tradeAmount;
        public final List<Gear> gears = new CopyOnWriteArrayList<>();

        public ShopCommission(int shopId, String shopName, String tradeAmount) {
            this.shopId = shopId;
            this.shopName = shopName;
            this.tradeAmount = tradeAmount;
        }

        /** The gear its trade is in, or null below the first. */
        Gear current() {
            java.math.BigDecimal trade = new java.math.BigDecimal(tradeAmount);
            for (Gear g : gears) {
                if (trade.compareTo(new java.math.BigDecimal(g.begin)) >= 0 && trade.compareTo(new java.math.BigDecimal(g.end)) < 0) {
                    return g;
                }
            }
            return null;
        }

        java.math.BigDecimal saved() {
            Gear g = current();
            return g == null ? java.math.BigDecimal.ZERO : new java.math.BigDecimal(tradeAmount)
                    .multiply(new java.math.BigDecimal(g.ratePercent)).movePointLeft(2).setScale(2, java.math.RoundingMode.HALF_UP);
        }
    }

    /** What the answers come from. */
    public static class Data {
        /** The customers (id to name) each account (by shop account id) sees bills of. */
        public final Map<Integer, Map<Integer, String>> accountCustomers = new ConcurrentHashMap<>();
        /** The summaries of each customer, by customer id. */
        public final Map<Integer, List<Summary>> summaries = new ConcurrentHashMap<>();
        /** The expenses of each customer, by customer id, newest first. */
        public final Map<Integer, List<Expense>> expenses = new ConcurrentHashMap<>();
        /** The settlement accounts of each account (by shop account id): 0 group buys, 1 others, 2 the guarantee. */
        public final Map<Integer, List<Integer>> settleAccounts = new ConcurrentHashMap<>();
        /** The commission reductions of each customer's shops this month (tuan shops), by customer id. */
        public final Map<Integer, List<ShopCommission>> commissions = new ConcurrentHashMap<>();
        /** The shops each product of a customer settles to, by customer id and product code. */
        public final Map<String, List<SettleShop>> settleShops = new ConcurrentHashMap<>();
        /** The accounts (by shop account id) that have a wallet. */
        public final Set<Integer> wallets = ConcurrentHashMap.newKeySet();

        public void addCustomer(int shopAccountId, int customerId, String name) {
            if (!accountCustomers.containsKey(shopAccountId)) {
                accountCustomers.put(shopAccountId, new ConcurrentHashMap<Integer, String>());
            }
            accountCustomers.get(shopAccountId).put(customerId, name);
            if (!summaries.containsKey(customerId)) {
                summaries.put(customerId, new CopyOnWriteArrayList<Summary>());
                commissions.put(customerId, new CopyOnWriteArrayList<ShopCommission>());
                expenses.put(customerId, new CopyOnWriteArrayList<Expense>());
            }
        }
    }

    /** The shops the customer's product settles to (a test adds to them). */
    public static List<SettleShop> settleShops(Data data, int customerId, int productCode) {
        String key = customerId + "/" + productCode;
        if (!data.settleShops.containsKey(key)) {
            data.settleShops.put(key, new CopyOnWriteArrayList<SettleShop>());
        }
        return data.settleShops.get(key);
    }

    static final int PLANS_PAGE = 10;

    public static Data register(final MerchantApiServer server) {
        final Data data = new Data();
        server.route("/billapp/customerlist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                List<DPObject> list = new ArrayList<>();
                Map<Integer, String> customers = data.accountCustomers.get(account.shopAccountId);
                if (customers != null) {
                    for (Map.Entry<Integer, String> c : customers.entrySet()) {
                        list.add(new DPObject("Customer").edit().putInt("CustomerId", c.getKey())
                                .putString("CustomerName", c.getValue()).generate());
                    }
                }
                return new DPObject("CustomerList").edit().putArray("List", list.toArray(new DPObject[0])).generate();
            }
        });
        server.route("/billapp/settlesummarylist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                int customerId = customerOf(data, call, state, "selectedcustomerid");
                List<DPObject> list = new ArrayList<>();
                for (Summary s : data.summaries.get(customerId)) {
                    list.add(new DPObject("SettleSummary").edit().putInt("ProductCode", s.productCode)
                            .putString("ProductName", s.productName).putString("RealBalanceStr", s.balance)
                            .putString("SettleType", s.settleType).putString("SettleCycleAndWithDrawTypeStr", s.cycle)
                            .putString("NextPayDateStr", s.nextPayDate).generate());
                }
                return new DPObject("SettleSummaryList").edit().putArray("List", list.toArray(new DPObject[0]))
                        .putInt("RecordCount", list.size()).putInt("StartIndex", 0).putInt("NextStartIndex", list.size())
                        .putBoolean("IsEnd", true).generate();
            }
        });
        server.route("/billapp/expensedetaillist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Expense> all = data.expenses.get(customerOf(data, call, state, "selectedcustomerid"));
                int start = SessionAnswers.number(call.param("start"));
                int end = Math.min(all.size(), start + 20);
                List<DPObject> list = new ArrayList<>();
                for (int i = start; i < end; i++) {
                    Expense e = all.get(i);
                    list.add(new DPObject("ExpenseDetail").edit().putString("ExpenseTypeName", e.typeName)
                            .putString("AmountStr", e.amount).putString("PayDateStr", e.payDate)
                            .putString("PayStatusStr", e.payStatus).generate());
                }
                return new DPObject("ExpenseDetailList").edit().putArray("List", list.toArray(new DPObject[0]))
                        .putInt("RecordCount", all.size()).putInt("StartIndex", start).putInt("NextStartIndex", end)
                        .putBoolean("IsEnd", end >= all.size()).putString("EmptyMsg", "暂无支出").generate();
            }
        });
        server.route("/billapp/savedcommissioncurrentmonth.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<ShopCommission> shops = data.commissions.get(customerOf(data, call, state, "customerid"));
                java.math.BigDecimal saved = java.math.BigDecimal.ZERO;
                for (ShopCommission c : shops) {
                    saved = saved.add(c.saved());
                }
                // No saving this month: no words, and the banner stays hidden.
                return new DPObject("SavedCommission").edit()
                        .putString("commissionDetail", saved.signum() == 0 ? "" : "本月已为您节省佣金" + saved.toPlainString() + "元")
                        .putInt("tgshopId", shops.isEmpty() ? 0 : shops.get(0).shopId).putInt("ktvshopId", 0).putInt("bkshopId", 0).generate();
            }
        });
        server.route("/billapp/commissiondetail.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<ShopCommission> shops = data.commissions.get(customerOf(data, call, state, "customerid"));
                int start = SessionAnswers.number(call.param("start"));
                int end = Math.min(shops.size(), start + 20);
                List<DPObject> list = new ArrayList<>();
                for (int i = start; i < end; i++) {
                    ShopCommission c = shops.get(i);
                    List<DPObject> gears = new ArrayList<>();
                    for (Gear g : c.gears) {
                        gears.add(new DPObject("GearConfig").edit().putString("gear", g.gear).putString("beginamount", g.begin)
                                .putString("endamount", g.end).putString("savedcommission", g.ratePercent + "%").generate());
                    }
                    Gear current = c.current();
                    list.add(new DPObject("CommissionDetail").edit().putString("shopName", c.shopName)
                            .putString("savedCommission", c.saved().toPlainString() + "元").putBoolean("isShow", false)
                            .putObject("commiReduceStair", new DPObject("CommiReduceStair").edit()
                                    .putString("currentradeamount", c.tradeAmount)
                                    .putString("gearandreducedcommission", current == null ? "无" : current.gear + " 减" + current.ratePercent + "%")
                                    .putArray("gearconfigdtos", gears.toArray(new DPObject[0])).generate())
                            .generate());
                }
                return new DPObject("CommissionDetailList").edit().putArray("CommissionDetails", list.toArray(new DPObject[0]))
                        .putInt("RecordCount", shops.size()).putInt("StartIndex", start).putInt("NextStartIndex", end)
                        .putBoolean("IsEnd", end >= shops.size()).generate();
            }
        });
        server.route("/tuangou/app/querytsaccountinfos.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                List<Integer> types = data.settleAccounts.get(account.shopAccountId);
                List<DPObject> list = new ArrayList<>();
                if (types != null) {
                    for (int type : types) {
                        list.add(new DPObject("TsAccountInfo").edit().putInt("AccountType", type)
                                .putString("AccountTypeName", SETTLE_ACCOUNT_NAMES[type]).generate());
                    }
                }
                return new DPObject("TsAccountInfoList").edit().putArray("List", list.toArray(new DPObject[0])).generate();
            }
        });
        server.route("/billapp/settleaccountshoplist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                int customerId = customerOf(data, call, state, "selectedcustomerid");
                List<DPObject> list = new ArrayList<>();
                for (SettleShop shop : settleShops(data, customerId, SessionAnswers.number(call.param("selectedproductcode")))) {
                    list.add(new DPObject("SettleShop").edit().putInt("SettleShopId", shop.shopId)
                            .putString("SettleShopName", shop.shopName).generate());
                }
                return new DPObject("SettleShopList").edit().putArray("List", list.toArray(new DPObject[0])).generate();
            }
        });
        server.route("/billapp/payplanrecord.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                int customerId = customerOf(data, call, state, "selectedcustomerid");
                int productCode = SessionAnswers.number(call.param("selectedproductcode"));
                List<SettleShop> shops = settleShops(data, customerId, productCode);
                if (shops.isEmpty()) {
                    return new DPObject("PayPlanRecordList").edit().putArray("List", new DPObject[0])
                            .putBoolean("IsEnd", true).putString("EmptyMsg", "暂无账单").generate();
                }
                SettleShop shop = shops.get(0);
                int asked = SessionAnswers.number(call.param("selectedshopid"));
                for (SettleShop s : shops) {
                    shop = s.shopId == asked ? s : shop;
                }
                Summary summary = null;
                for (Summary s : data.summaries.get(customerId)) {
                    summary = s.productCode == productCode ? s : summary;
                }
                Map<Integer, PayPlanAnswers.PayPlan> known = server.answers(PayPlanAnswers.class);
                List<Map.Entry<Integer, String>> plans;
                synchronized (shop.plans) {
                    plans = new ArrayList<>(shop.plans.entrySet());
                }
                int start = Math.max(0, SessionAnswers.number(call.param("startindex")));
                int end = Math.min(plans.size(), start + PLANS_PAGE);
                List<DPObject> list = new ArrayList<>();
                for (Map.Entry<Integer, String> e : plans.subList(Math.min(start, end), end)) {
                    PayPlanAnswers.PayPlan plan = known.get(e.getKey());
                    String status = plan == null || plan.stepReached == 0 ? "待打款" : plan.steps[plan.stepReached - 1].split("\\|")[0];
                    list.add(new DPObject("PayPlanRecord").edit().putInt("PayPlanId", e.getKey())
                            .putString("AccountId", shop.accountId).putInt("IsOld", 0)
                            .putString("SettleTimeRangeStr", e.getValue()).putString("PayStatusStr", status)
                            .putString("AmountStr", plan == null ? "0.00" : plan.amount).generate());
                }
                String queryEnd = call.param("queryendtimestr");
                return new DPObject("PayPlanRecordList").edit().putArray("List", list.toArray(new DPObject[0]))
                        .putInt("RecordCount", plans.size()).putInt("StartIndex", start).putInt("NextStartIndex", end)
                        .putBoolean("IsEnd", end >= plans.size())
                        .putString("CurrentShopName", shop.shopName).putInt("CurrentShopId", shop.shopId)
                        .putString("CurrentAccountId", shop.accountId)
                        .putString("RealBanlanceStr", shop.balance).putString("BalanceStr", shop.balance)
                        .putString("SettledStr", shop.settled).putString("UnsettledStr", shop.unsettled)
                        .putString("PayingStr", shop.paying)
                        .putString("SettleType", summary == null ? "" : summary.settleType)
                        .putString("SettleCycleAndWithDrawTypeStr", summary == null ? "" : summary.cycle)
                        .putString("NextPayDateStr", summary == null ? "" : summary.nextPayDate)
                        .putBoolean("CanWithDrawNow", shop.canWithdraw)
                        .putString("QueryEndTimeStr", queryEnd == null || queryEnd.isEmpty() || "null".equals(queryEnd)
                                ? new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date()) : queryEnd)
                        .putString("PhoneNumber", account.phoneNo)
                        .putInt("BankCardStatus", shop.bankNumber == null ? 0 : 2)
                        .putString("BankName", shop.bankName).putString("BankNumber", shop.bankNumber)
                        .putString("BankAccountName", shop.bankAccountName).generate();
            }
        });
        server.route("/billapp/querywalletentrance.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                boolean hasWallet = data.wallets.contains(account.shopAccountId);
                return new DPObject("WalletEntranceRes").edit().putBoolean("isShowWalletEntrance", hasWallet)
                        .putString("walletEntranceUrl", hasWallet ? "meituanpayment://wallet" : "").generate();
            }
        });
        return data;
    }

    static final String[] SETTLE_ACCOUNT_NAMES = {"团购账户", "其他账户", "保证金账户"};

    /** The request's customer (in the named param), which must be the signed-in account's. */
    static int customerOf(Data data, MerchantApiServer.Call call, MerchantApiState state, String param) throws MerchantApiServer.ApiError {
        MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
        int customerId = SessionAnswers.number(call.param(param));
        Map<Integer, String> customers = data.accountCustomers.get(account.shopAccountId);
        if (customers == null || !customers.containsKey(customerId)) {
            throw new MerchantApiServer.ApiError(400, "查询失败", "没有该客户的账单");
        }
        return customerId;
    }
}
