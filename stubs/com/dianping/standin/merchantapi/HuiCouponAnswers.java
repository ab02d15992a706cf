package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers for a quick-pay discount coupon (/coupon/coupondetail.mp): its
 * terms and, worked out from its shops' days, how many took and used it, the use rate and the days it
 * ran, with each shop's consumption by day; finishing it (/coupon/coupondelete.mp) stops a running
 * coupon. A request with no session or for an unknown coupon is refused. It gives the coupons by
 * promotion id, for a test to seed.
 */
public class HuiCouponAnswers {

    /** One shop's figures on one day. */
    public static class Day {
        public final String date;
        public final int received;
        public final int used;
        public final int customers;
        public final String consumed;
        /** Whether the coupon was on sale that day. */
        public final boolean onSale;

        public Day(String date, int received, int used, int customers, String consumed, boolean onSale) {
            this.date = date;
            this.received = received;
            this.used = used;
            this.customers = customers;
            this.consumed = consumed;
            this.onSale = onSale;
        }
    }

    /** A discount coupon and its shops' days. */
    public static class Coupon {
        public final int couponId;
        public final int shopAccountId;
        public String reduceAmt = "";
        public String retailPrice = "";
        public String startTime = "";
        public String endTime = "";
        public String useLimit = "";
        public int dailyStock;
        /** 1 running (2 running, not yet started), 0 finished. */
        public int status = 1;
        public final Map<Integer, List<Day>> shopDays = new LinkedHashMap<>();

        public Coupon(int couponId, int shopAccountId) {
            this.couponId = couponId;
            this.shopAccountId = shopAccountId;
        }
    }

    public static Map<String, Coupon> register(MerchantApiServer server) {
        final Map<String, Coupon> coupons = new ConcurrentHashMap<>();
        server.route("/coupon/coupondetail.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Coupon c = owned(coupons.get(String.valueOf(call.param("promoid"))), call, state);
                int received = 0;
                int used = 0;
                int days = 0;
                List<DPObject> table = new ArrayList<>();
                for (Map.Entry<Integer, List<Day>> shop : c.shopDays.entrySet()) {
                    List<DPObject> shopData = new ArrayList<>();
                    int saleDays = 0;
                    for (Day d : shop.getValue()) {
                        received += d.received;
                        used += d.used;
                        saleDays += d.onSale ? 1 : 0;
                        shopData.add(new DPObject("ShopDayData").edit().putString("Date", d.date)
                                .putInt("IsRed", d.onSale ? 1 : 0).putInt("CustomerAmt", d.customers)
                                .putDouble("ConsumeAmt", new BigDecimal(d.consumed).doubleValue()).generate());
                    }
                    days = Math.max(days, saleDays);
                    table.add(new DPObject("ShopData").edit().putInt("ShopId", shop.getKey())
                            .putArray("ShopData", shopData.toArray(new DPObject[0])).generate());
                }
                int[] shopIds = new int[c.shopDays.size()];
                int i = 0;
                for (Integer id : c.shopDays.keySet()) {
                    shopIds[i++] = id;
                }
                String rate = received == 0 ? "0%" : (used * 100 / received) + "%";
                return new DPObject("HuiCouponDetail").edit().putInt("CouponId", c.couponId).putInt("Status", c.status)
                        .putString("ReduceAmt", c.reduceAmt).putString("RetailPrice", c.retailPrice)
                        .putString("ReduceStartTime", c.startTime).putString("ReduceEndTime", c.endTime)
                        .putString("UseLimit", c.useLimit).putString("ReduceStock", c.dailyStock + "张/天")
                        .putString("ReceiveCount", String.valueOf(received)).putString("VerifyCount", String.valueOf(used))
                        .putString("UseRate", rate).putString("Day", days + "天").putInt("ShopSize", shopIds.length)
                        .putIntArray("ShopIds", shopIds).putArray("TableData", table.toArray(new DPObject[0])).generate();
            }
        });
        server.route("/coupon/coupondelete.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Coupon found = null;
                for (Coupon c : coupons.values()) {
                    if (String.valueOf(c.couponId).equals(call.param("couponid"))) {
                        found = c;
                    }
                }
                Coupon c = owned(found, call, state);
                if (c.status == 0) {
                    throw new MerchantApiServer.ApiError(400, "操作失败", "该优惠已结束");
                }
                c.status = 0;
                return new DPObject("SimpleMsg").edit().putString("Content", "优惠已结束").generate();
            }
        });
        return coupons;
    }

    private static Coupon owned(Coupon c, MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
        MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
        if (c == null || c.shopAccountId != account.shopAccountId) {
            throw new MerchantApiServer.ApiError(400, "请求失败", "优惠不存在");
        }
        return c;
    }
}
