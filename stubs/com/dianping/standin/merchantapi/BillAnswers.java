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
 * and next pay date). A request with no session, or for a customer that is not the account's, is
 * refused. It gives its {@link Data}, for a test to seed.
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

    /** What the answers come from. */
    public static class Data {
        /** The customers (id to name) each account (by shop account id) sees bills of. */
        public final Map<Integer, Map<Integer, String>> accountCustomers = new ConcurrentHashMap<>();
        /** The summaries of each customer, by customer id. */
        public final Map<Integer, List<Summary>> summaries = new ConcurrentHashMap<>();

        public void addCustomer(int shopAccountId, int customerId, String name) {
            if (!accountCustomers.containsKey(shopAccountId)) {
                accountCustomers.put(shopAccountId, new ConcurrentHashMap<Integer, String>());
            }
            accountCustomers.get(shopAccountId).put(customerId, name);
            if (!summaries.containsKey(customerId)) {
                summaries.put(customerId, new CopyOnWriteArrayList<Summary>());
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
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                int customerId = SessionAnswers.number(call.param("selectedcustomerid"));
                Map<Integer, String> customers = data.accountCustomers.get(account.shopAccountId);
                if (customers == null || !customers.containsKey(customerId)) {
                    throw new MerchantApiServer.ApiError(400, "查询失败", "没有该客户的账单");
                }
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
        return data;
    }
}
