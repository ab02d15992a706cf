package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answers for the finance home (billapp): the customers (contracting
 * companies) an account sees bills of (/billapp/customerlist.mp) and, for one of them, the
 * settlement summary of each product (/billapp/settlesummarylist.mp: balance, settle type, cycle
 * and next pay date) and its expenses (/billapp/expensedetaillist.mp, in pages), and the commission
 * its shops saved this month (/billapp/savedcommissioncurrentmonth.mp: the sum;
 * /billapp/commissiondetail.mp: each shop with its trade, the gears of the reduction and the one it
 * is in), and the old bill pages' settlement accounts of the account (/tuangou/app/querytsaccountinfos.mp).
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

    public static Data register(MerchantApiServer server) {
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
