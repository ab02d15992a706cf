package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers for a shop's pay plans (billapp): a plan's detail
 * (/billapp/payplandetail.mp: amount, payee, bank, pay date and status, settled range and
 * income) and its payment progress (/billapp/payplanlog.mp: each step as "title|time" and the
 * step reached), and the coupons it settles of one kind, summed by deal or by shop
 * (/billapp/tuansettlegroupdetail.mp) and one by one for a deal or shop (/billapp/receiptdetail.mp),
 * and the financial adjustments made to it for one product (/billapp/financialadjustment.mp, in pages).
 * The orders of the other products it settles (quick pay, KTV, booking, pay) are summed by shop
 * (/billapp/{mopay,ktv,book,hobbit}settlegroupdetail.mp), listed for a shop (/billapp/{mopayorderlist,
 * ktvorderlist,booksettlelist,hobbitsettlelist}.mp) and shown one at a time
 * (/billapp/{mopay,ktv,book,hobbit}orderdetail.mp).
 * A plan is asked for by its id and account; an unknown plan or another account's is refused.
 * Register it with {@code PayPlanAnswers.register(server)}, which gives the plans by id for a test
 * to add to.
 */
public class PayPlanAnswers {

    /** A pay plan of an account: what is paid, to whom, and the steps of its payment. */
    public static class PayPlan {
        public final String accountId;
        public final String amount;
        public final String payee;
        public final String bankAccountNo;
        public final String bankName;
        public final String payDate;
        public final String[] steps;
        /** The step reached, from 1; 0 none yet. */
        public int stepReached;
        /** The coupons it settles. */
        public final List<Receipt> receipts = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The adjustments made to it. */
        public final List<Adjustment> adjustments = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The orders of the other products it settles. */
        public final List<Order> orders = new java.util.concurrent.CopyOnWriteArrayList<>();

        public PayPlan(String accountId, String amount, String payee, String bankAccountNo, String bankName,
                       String payDate, String... steps) {
            this.accountId = accountId;
            this.amount = amount;
            this.payee = payee;
            this.bankAccountNo = bankAccountNo;
            this.bankName = bankName;
            this.payDate = payDate;
            this.steps = steps;
        }
    }

    /** A coupon a pay plan settles: its kind (1 group-buy income, 2 refund, 3 guarantee returned), deal, shop and money. */
    public static class Receipt {
        public final int kind;
        public final String receiptId;
        public final int dealId;
        public final String dealName;
        public final int shopId;
        public final String shopName;
        public final String consumeTime;
        public final String price;
        public final String marketing;
        public final String commission;

        public Receipt(int kind, String receiptId, int dealId, String dealName, int shopId, String shopName,
                       String consumeTime, String price, String marketing, String commission) {
            this.kind = kind;
            this.receiptId = receiptId;
            this.dealId = dealId;
            this.dealName = dealName;
            this.shopId = shopId;
            this.shopName = shopName;
            this.consumeTime = consumeTime;
            this.price = price;
            this.marketing = marketing;
            this.commission = commission;
        }

        /** What is settled for it: its price less the marketing fee and the commission. */
        String settled() {
            return new java.math.BigDecimal(price).subtract(new java.math.BigDecimal(marketing))
                    .subtract(new java.math.BigDecimal(commission)).toPlainString();
        }
    }

    /** A financial adjustment of a pay plan: the product it belongs to, its kind, money, deal (or none) and time. */
    public static class Adjustment {
        public final int productCode;
        public final String typeName;
        public final String amount;
        public final String dealName;
        public final String time;

        public Adjustment(int productCode, String typeName, String amount, String dealName, String time) {
            this.productCode = productCode;
            this.typeName = typeName;
            this.amount = amount;
            this.dealName = dealName;
            this.time = time;
        }
    }

    /**
     * An order of another product a pay plan settles (product 3 quick pay, 7 KTV, 11 booking, 8 pay):
     * its kind (1 income, 2 refund, 3 guarantee returned), id, shop, time, what it cost, what the
     * customer paid and the commission.
     */
    public static class Order {
        public final int productCode;
        public final int kind;
        public final int orderId;
        public final int shopId;
        public final String shopName;
        public final String tradeTime;
        public final String origin;
        public final String paid;
        public final String commission;

        public Order(int productCode, int kind, int orderId, int shopId, String shopName, String tradeTime,
                     String origin, String paid, String commission) {
            this.productCode = productCode;
            this.kind = kind;
            this.orderId = orderId;
            this.shopId = shopId;
            this.shopName = shopName;
            this.tradeTime = tradeTime;
            this.origin = origin;
            this.paid = paid;
            this.commission = commission;
        }

        /** What is settled for it: what the customer paid less the commission. */
        String settled() {
            return new java.math.BigDecimal(paid).subtract(new java.math.BigDecimal(commission)).toPlainString();
        }

        DPObject.Editor row(PayPlan plan) {
            return new DPObject("OrderInfo").edit().putString("SerialNumber", String.valueOf(orderId))
                    .putString("UnifiedOrderId", String.valueOf(orderId)).putInt("VoucherId", orderId)
                    .putLong("NewOrderId", orderId).putInt("TradeType", kind).putInt("ShopId", shopId)
                    .putString("ShopName", shopName).putString("AccountId", plan.accountId)
                    .putString("AccountTimeStr", plan.payDate).putString("TradeTimeStr", tradeTime)
                    .putString("UserPayAmountStr", paid).putString("SettleAmountStr", settled())
                    .putString("AmountComment", "退款" + paid + "元");
        }
    }

    public static Map<Integer, PayPlan> register(MerchantApiServer server) {
        final Map<Integer, PayPlan> plans = new ConcurrentHashMap<>();
        server.route("/billapp/payplandetail.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                PayPlan plan = plan(plans, call);
                if (plan.accountId != null && !plan.accountId.equals(call.param("accountid"))) {
                    throw new MerchantApiServer.ApiError(400, "查询失败", "账单不存在");
                }
                String status = plan.stepReached > 0 ? plan.steps[plan.stepReached - 1].split("\\|")[0] : "";
                return new DPObject("PayPlanDetail").edit()
                        .putString("PayPlanAmountStr", plan.amount)
                        .putString("PayStatus", status)
                        .putString("BankAccountName", plan.payee)
                        .putString("BankAccountNo", plan.bankAccountNo)
                        .putString("BankName", plan.bankName)
                        .putString("PayDateStr", plan.payDate)
                        .putString("IncomeAmountStr", plan.amount)
                        .generate();
            }
        });
        server.route("/billapp/payplanlog.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                PayPlan plan = plan(plans, call);
                return new DPObject("PayPlanLog").edit()
                        .putStringArray("PayPlanLog", plan.steps)
                        .putInt("PayPlanStatus", plan.stepReached)
                        .generate();
            }
        });
        server.route("/billapp/tuansettlegroupdetail.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                PayPlan plan = plan(plans, call);
                int kind = SessionAnswers.number(call.param("accountsettledetailtype"));
                // groupmode 1: by deal; 2: by shop.
                boolean byDeal = "1".equals(call.param("groupmode"));
                Map<Integer, List<Receipt>> groups = new java.util.LinkedHashMap<>();
                for (Receipt r : plan.receipts) {
                    if (r.kind == kind) {
                        int key = byDeal ? r.dealId : r.shopId;
                        if (!groups.containsKey(key)) {
                            groups.put(key, new java.util.ArrayList<Receipt>());
                        }
                        groups.get(key).add(r);
                    }
                }
                List<DPObject> rows = new java.util.ArrayList<>();
                for (Map.Entry<Integer, List<Receipt>> g : groups.entrySet()) {
                    java.math.BigDecimal total = java.math.BigDecimal.ZERO;
                    for (Receipt r : g.getValue()) {
                        total = total.add(new java.math.BigDecimal(r.settled()));
                    }
                    Receipt first = g.getValue().get(0);
                    rows.add(new DPObject("TuanSettleGroup").edit().putString("DealName", byDeal ? first.dealName : "")
                            .putString("ShopName", byDeal ? "" : first.shopName)
                            .putString("Comment", g.getValue().size() + "张，结算" + total.toPlainString() + "元")
                            .putBoolean("HasDetail", true).putInt("AccountSettleDetailType", kind)
                            .putInt("PayPlanId", SessionAnswers.number(call.param("payplanid")))
                            .putString("AccountId", call.param("accountid"))
                            .putInt("DealId", byDeal ? g.getKey() : 0).putInt("VerifyShopId", byDeal ? 0 : g.getKey()).generate());
                }
                return new DPObject("TuanSettleGroupList").edit().putArray("List", rows.toArray(new DPObject[0]))
                        .putInt("RecordCount", rows.size()).putInt("NextStartIndex", rows.size()).putBoolean("IsEnd", true).generate();
            }
        });
        server.route("/billapp/receiptdetail.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                PayPlan plan = plan(plans, call);
                int kind = SessionAnswers.number(call.param("accountsettledetailtype"));
                int dealId = SessionAnswers.number(call.param("dealid"));
                int shopId = SessionAnswers.number(call.param("shopid"));
                List<DPObject> rows = new java.util.ArrayList<>();
                String title = "";
                for (Receipt r : plan.receipts) {
                    if (r.kind == kind && (dealId == 0 || r.dealId == dealId) && (shopId == 0 || r.shopId == shopId)) {
                        title = dealId != 0 ? r.dealName : r.shopName;
                        rows.add(new DPObject("ReceiptDetail").edit().putString("ReceiptId", r.receiptId)
                                .putString("OrderIdStr", "券号").putString("AmountStr", r.settled())
                                .putString("ShopName", r.shopName).putString("DealName", r.dealName)
                                .putString("ConsumeTimeStr", r.consumeTime).putInt("dealGroupId", r.dealId)
                                .putString("cost", r.price).putString("merchantMktAmount", r.marketing)
                                .putString("commission", r.commission).generate());
                    }
                }
                return new DPObject("ReceiptDetailList").edit().putArray("List", rows.toArray(new DPObject[0]))
                        .putString("Title", title).putInt("RecordCount", rows.size()).putInt("NextStartIndex", rows.size())
                        .putBoolean("IsEnd", true).generate();
            }
        });
        server.route("/billapp/financialadjustment.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                PayPlan plan = plan(plans, call);
                if (plan.accountId != null && !plan.accountId.equals(call.param("accountid"))) {
                    throw new MerchantApiServer.ApiError(400, "查询失败", "账单不存在");
                }
                int product = SessionAnswers.number(call.param("productcode"));
                List<DPObject> rows = new java.util.ArrayList<>();
                for (Adjustment a : plan.adjustments) {
                    if (a.productCode == product) {
                        rows.add(new DPObject("FinancialAdjustment").edit().putString("TypeName", a.typeName)
                                .putString("AmountStr", a.amount).putString("DealName", a.dealName)
                                .putString("AddtimeStr", a.time).generate());
                    }
                }
                return SessionAnswers.page("FinancialAdjustmentList", rows, call.param("start"), 20, "List");
            }
        });
        String[][] products = {{"3", "mopay", "mopayorderlist"}, {"7", "ktv", "ktvorderlist"},
                {"11", "book", "booksettlelist"}, {"8", "hobbit", "hobbitsettlelist"}};
        for (String[] product : products) {
            final int code = Integer.parseInt(product[0]);
            server.route("/billapp/" + product[1] + "settlegroupdetail.mp", new MerchantApiServer.Route() {
                @Override
                public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                    PayPlan plan = ownPlan(plans, call);
                    int kind = SessionAnswers.number(call.param("auditgrouptype"));
                    Map<Integer, List<Order>> byShop = new java.util.LinkedHashMap<>();
                    for (Order o : plan.orders) {
                        if (o.productCode == code && o.kind == kind) {
                            if (!byShop.containsKey(o.shopId)) {
                                byShop.put(o.shopId, new java.util.ArrayList<Order>());
                            }
                            byShop.get(o.shopId).add(o);
                        }
                    }
                    List<DPObject> rows = new java.util.ArrayList<>();
                    for (List<Order> shopOrders : byShop.values()) {
                        java.math.BigDecimal total = java.math.BigDecimal.ZERO;
                        for (Order o : shopOrders) {
                            total = total.add(new java.math.BigDecimal(kind == 1 ? o.settled() : o.paid));
                        }
                        Order first = shopOrders.get(0);
                        rows.add(new DPObject("SettleShop").edit().putString("ShopName", first.shopName)
                                .putInt("ShopId", first.shopId).putString("TotalAmountStr", total.toPlainString())
                                .putInt("OrderQuantity", shopOrders.size()).putBoolean("HasDetail", true)
                                .putInt("AuditType", kind).putString("AccountTimeStr", plan.payDate)
                                .putString("AccountId", plan.accountId).putInt("IsOld", 0)
                                .putInt("PayPlanId", SessionAnswers.number(call.param("payplanid"))).generate());
                    }
                    return SessionAnswers.page("SettleShopList", rows, call.param("start"), 20, "List");
                }
            });
            server.route("/billapp/" + product[2] + ".mp", new MerchantApiServer.Route() {
                @Override
                public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                    PayPlan plan = ownPlan(plans, call);
                    int kind = SessionAnswers.number(call.param("auditgrouptype"));
                    int shopId = SessionAnswers.number(call.param("shopid"));
                    List<DPObject> rows = new java.util.ArrayList<>();
                    for (Order o : plan.orders) {
                        if (o.productCode == code && o.kind == kind && o.shopId == shopId) {
                            rows.add(o.row(plan).generate());
                        }
                    }
                    return SessionAnswers.page("OrderInfoList", rows, call.param("start"), 20, "List");
                }
            });
            server.route("/billapp/" + product[1] + "orderdetail.mp", new MerchantApiServer.Route() {
                @Override
                public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                    int id = SessionAnswers.number(call.param(code == 3 ? "orderid" : "voucherid"));
                    for (PayPlan plan : plans.values()) {
                        for (Order o : plan.orders) {
                            if (o.productCode == code && o.orderId == id && o.kind == SessionAnswers.number(call.param("tradetype"))) {
                                String hui = new java.math.BigDecimal(o.origin).subtract(new java.math.BigDecimal(o.paid)).toPlainString();
                                return o.row(plan).putString("OriginAmountStr", o.origin).putString("HuiAmountStr", hui)
                                        .putString("MerchantDeductAmountStr", hui).putString("MTDPDeductAmountStr", "0")
                                        .putString("CommissionAmountStr", o.commission).putString("OrderDesc", o.shopName)
                                        .generate();
                            }
                        }
                    }
                    throw new MerchantApiServer.ApiError(400, "查询失败", "订单不存在");
                }
            });
        }
        return plans;
    }

    /** The plan of the request, if it is the account's. */
    private static PayPlan ownPlan(Map<Integer, PayPlan> plans, MerchantApiServer.Call call) throws MerchantApiServer.ApiError {
        PayPlan plan = plan(plans, call);
        if (plan.accountId != null && !plan.accountId.equals(call.param("accountid"))) {
            throw new MerchantApiServer.ApiError(400, "查询失败", "账单不存在");
        }
        return plan;
    }

    private static PayPlan plan(Map<Integer, PayPlan> plans, MerchantApiServer.Call call) throws MerchantApiServer.ApiError {
        PayPlan plan = null;
        try {
            plan = plans.get(Integer.parseInt(call.param("payplanid")));
        } catch (RuntimeException e) {
            // not a plan id
        }
        if (plan == null) {
            throw new MerchantApiServer.ApiError(400, "查询失败", "账单不存在");
        }
        return plan;
    }
}
