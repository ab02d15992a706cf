package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The merchant API stand-in's answers for buying SMS-marketing credit for member cards: the amounts
 * on offer (/mc/order/showpayamounts.mp) and an order for one of them
 * (/mc/order/createsmsorder.mp), which gets the next order id and the SMS product's code and is
 * put in the cashier's order book ({@link PayAnswers.Pay}) unpaid. A request with no session, or an
 * amount not on offer, is refused. It gives the amounts and the orders made, for a test to seed and
 * read.
 */
public class WeLifeSmsAnswers {

    /** The product code of SMS credit, which the cashier is told. */
    public static final int SMS_PRODUCT = 3;

    /** An order made: its id, who made it, for how much and in which city. */
    public static class Order {
        public final int dealOrderId;
        public final int shopAccountId;
        public final String amount;
        public final String cityId;

        Order(int dealOrderId, int shopAccountId, String amount, String cityId) {
            this.dealOrderId = dealOrderId;
            this.shopAccountId = shopAccountId;
            this.amount = amount;
            this.cityId = cityId;
        }
    }

    /** The amounts on offer, their unit, and the orders made. */
    public static class Data {
        public final List<String> amounts = new CopyOnWriteArrayList<>();
        public volatile String unit = "元";
        public final List<Order> orders = new CopyOnWriteArrayList<>();
        final AtomicInteger nextOrderId = new AtomicInteger(7001);
    }

    public static Data register(MerchantApiServer server) {
        final Data data = new Data();
        final PayAnswers.Pay pay = server.answers(PayAnswers.class);
        data.amounts.add("100");
        data.amounts.add("500");
        data.amounts.add("1000");
        server.route("/mc/order/showpayamounts.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                return new DPObject("PayAmounts").edit().putStringArray("Amounts", data.amounts.toArray(new String[0]))
                        .putString("MoneyType", data.unit).generate();
            }
        });
        server.route("/mc/order/createsmsorder.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                String amount = call.param("Amount");
                if (amount == null || !data.amounts.contains(amount)) {
                    throw new MerchantApiServer.ApiError(400, "下单失败", "该金额不可购买");
                }
                Order order = new Order(data.nextOrderId.getAndIncrement(), account.shopAccountId, amount, call.param("cityid"));
                data.orders.add(order);
                pay.addOrder(new PayAnswers.Order(String.valueOf(order.dealOrderId), SMS_PRODUCT, account.shopAccountId,
                        Double.parseDouble(amount))).title = "短信营销充值 " + amount + data.unit;
                return new DPObject("SmsOrder").edit().putInt("DealOrderId", order.dealOrderId)
                        .putInt("ProductCode", SMS_PRODUCT).generate();
            }
        });
        return data;
    }
}
