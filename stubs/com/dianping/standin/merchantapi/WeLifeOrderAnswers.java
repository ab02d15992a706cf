package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The merchant API stand-in's answers for buying the WeLife (微生活) member-marketing package: the
 * signed-in account's order info (/mc/order/queryorderinfo.mp: the contact it last gave, its shops
 * each unopened (0), opening (1) or opened (2), and its latest order) and a new order for some of its
 * unopened shops (/mc/order/createstartuporder.mp: the next order id, priced per shop, put in the
 * cashier's order book ({@link PayAnswers.Pay}) unpaid under the package's product code; the contact
 * given is kept). A request with no session, or for a shop that is not the account's or not
 * unopened, is refused. It gives its {@link Data}, for a test to seed and read.
 */
public class WeLifeOrderAnswers {

    /** The product code of the WeLife package, which the cashier is told. */
    public static final int WELIFE_PRODUCT = 4;

    /** An order made: its ids, its shops and its price. */
    public static class Order {
        public final int orderId;
        public final int dealOrderId;
        public final List<Integer> shopIds;
        public final String sumPrice;

        Order(int orderId, int dealOrderId, List<Integer> shopIds, String sumPrice) {
            this.orderId = orderId;
            this.dealOrderId = dealOrderId;
            this.shopIds = shopIds;
            this.sumPrice = sumPrice;
        }
    }

    /** An account's contact for the package, its shops' states and its orders. */
    public static class Customer {
        public String name = "";
        public String mobileNo = "";
        public String qq = "";
        /** Each shop's id and state (0 unopened, 1 opening, 2 opened). */
        public final Map<Integer, Integer> shops = new ConcurrentHashMap<>();
        public final List<Order> orders = new java.util.concurrent.CopyOnWriteArrayList<>();
    }

    public static class Data {
        /** The customers by shop account id; an account without one has its own shop, unopened. */
        public final Map<Integer, Customer> customers = new ConcurrentHashMap<>();
        /** The yearly price of the package for one shop, in yuan. */
        public volatile int pricePerShop = 1980;
        final AtomicInteger nextOrderId = new AtomicInteger(8001);
        final AtomicInteger nextDealOrderId = new AtomicInteger(9001);

        public Customer customer(MerchantApiState.Account account) {
            if (!customers.containsKey(account.shopAccountId)) {
                Customer c = new Customer();
                c.mobileNo = account.phoneNo;
                c.shops.put(account.shopId, 0);
                customers.put(account.shopAccountId, c);
            }
            return customers.get(account.shopAccountId);
        }
    }

    public static Data register(MerchantApiServer server) {
        final Data data = new Data();
        final PayAnswers.Pay pay = server.answers(PayAnswers.class);
        server.route("/mc/order/queryorderinfo.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Customer c = data.customer(SessionAnswers.signedIn(call, state));
                List<DPObject> shops = new ArrayList<>();
                for (Map.Entry<Integer, Integer> shop : c.shops.entrySet()) {
                    MerchantApiState.Shop s = state.shop(shop.getKey());
                    shops.add(new DPObject("WeLifeShop").edit().putInt("ShopId", shop.getKey())
                            .putString("ShopName", s == null ? String.valueOf(shop.getKey()) : s.shopName + (s.branchName == null
                                    || s.branchName.isEmpty() ? "" : "(" + s.branchName + ")"))
                            .putInt("ShopOrderStatus", shop.getValue()).generate());
                }
                DPObject.Editor info = new DPObject("WeLifeOrderInfo").edit().putString("Name", c.name)
                        .putString("MobileNo", c.mobileNo).putString("Qq", c.qq)
                        .putArray("ShopList", shops.toArray(new DPObject[0]));
                if (!c.orders.isEmpty()) {
                    info.putObject("OrderInfo", order(c.orders.get(c.orders.size() - 1)));
                }
                return info.generate();
            }
        });
        server.route("/mc/order/createstartuporder.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                Customer c = data.customer(account);
                List<Integer> shopIds = new ArrayList<>();
                for (String id : (call.param("shopidlist") == null ? "" : call.param("shopidlist")).split(",")) {
                    Integer status = c.shops.get(SessionAnswers.number(id.trim()));
                    if (status == null || status != 0) {
                        throw new MerchantApiServer.ApiError(400, "下单失败", "门店不可开通");
                    }
                    shopIds.add(SessionAnswers.number(id.trim()));
                }
                c.name = call.param("name") == null ? "" : call.param("name");
                c.mobileNo = call.param("mobileno") == null ? "" : call.param("mobileno");
                c.qq = call.param("qq") == null ? "" : call.param("qq");
                Order order = new Order(data.nextOrderId.getAndIncrement(), data.nextDealOrderId.getAndIncrement(), shopIds,
                        String.valueOf(data.pricePerShop * shopIds.size()));
                c.orders.add(order);
                PayAnswers.Order toPay = pay.addOrder(new PayAnswers.Order(String.valueOf(order.dealOrderId), WELIFE_PRODUCT,
                        account.shopAccountId, data.pricePerShop * shopIds.size()));
                toPay.title = "微生活会员营销";
                toPay.count = shopIds.size();
                return order(order);
            }
        });
        return data;
    }

    static DPObject order(Order order) {
        return new DPObject("WeLifeOrder").edit().putInt("OrderId", order.orderId).putInt("DealOrderId", order.dealOrderId)
                .putInt("ProductCode", WELIFE_PRODUCT).putInt("Amount", order.shopIds.size())
                .putString("SumPrice", order.sumPrice).generate();
    }
}
