package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answers for quick-pay (闪惠) orders (/stewards/mmopay/): the signed-in
 * account's shop (getmopayshoplist.mp), the tips over the list (getmopayconsumetips.mp), the shop's
 * orders paid on the day the request names, newest first, with their total (getmopayorderlist.mp),
 * and a refund (mopayrefund.mp), which a paid order of the account's shop takes once; one that needs
 * the customer's texted code is refused without it. A request with no session, or for another account's
 * shop or order, is refused. It gives the orders and tips, for a test to seed and read.
 */
public class HuiOrderAnswers {

    /** A quick-pay order of a shop. */
    public static class Order {
        public final int orderId;
        public final int shopId;
        public final String serialNumber;
        /** Paid at, "yyyy-MM-dd HH:mm:ss". */
        public final String addTime;
        public String payAmount = "0.00";
        public String originAmount = "0.00";
        public String noDiscountAmount = "0.00";
        public String mobile = "";
        public boolean needVerify;
        public boolean refunded;
        public String refundTime = "";

        public Order(int orderId, int shopId, String serialNumber, String addTime) {
            this.orderId = orderId;
            this.shopId = shopId;
            this.serialNumber = serialNumber;
            this.addTime = addTime;
        }
    }

    /** What the answers work from. */
    public static class Data {
        public final List<Order> orders = new CopyOnWriteArrayList<>();
        public final List<String> tips = new CopyOnWriteArrayList<>();
    }

    public static Data register(MerchantApiServer server) {
        final Data data = new Data();
        server.route("/stewards/mmopay/getmopayconsumetips.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                return new DPObject("MopayConsumeTips").edit().putStringArray("List", data.tips.toArray(new String[0])).generate();
            }
        });
        server.route("/stewards/mmopay/getmopayshoplist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                MerchantApiState.Shop shop = state.shop(account.shopId);
                List<DPObject> shops = new ArrayList<>();
                if (shop != null) {
                    shops.add(new DPObject("MopayShop").edit().putInt("ShopId", shop.shopId).putString("ShopName", shop.shopName)
                            .putString("BranchName", shop.branchName).generate());
                }
                return SessionAnswers.page("MopayShopList", shops, call.param("start"), 20, "List");
            }
        });
        server.route("/stewards/mmopay/getmopayorderlist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                int shopId = SessionAnswers.number(call.param("shopid"));
                if (shopId != account.shopId) {
                    throw new MerchantApiServer.ApiError(400, "请求失败", "门店不存在");
                }
                String date = call.param("date");
                String day = date == null || date.length() < 10 ? "" : date.substring(0, 10);
                List<Order> ofDay = new ArrayList<>();
                for (Order o : data.orders) {
                    if (o.shopId == shopId && o.addTime.startsWith(day)) {
                        ofDay.add(o);
                    }
                }
                ofDay.sort((a, b) -> b.addTime.compareTo(a.addTime));
                List<DPObject> items = new ArrayList<>();
                for (Order o : ofDay) {
                    items.add(new DPObject("MopayOrder").edit().putInt("OrderId", o.orderId).putInt("ShopId", o.shopId)
                            .putString("SerialNumber", o.serialNumber).putInt("OrderStatus", o.refunded ? 2 : 1)
                            .putString("MobileNo", o.mobile).putString("RefundContactMobile", o.mobile)
                            .putBoolean("IsCanRefund", !o.refunded).putBoolean("IsRefundNeedVerify", o.needVerify)
                            .putBoolean("CanVoucherRefund", true).putString("UserPayAmount", o.payAmount)
                            .putString("OriginAmount", o.originAmount).putString("NoDiscountAmount", o.noDiscountAmount)
                            .putString("AddTime", o.addTime).putString("UpdateTime", o.refundTime).generate());
                }
                return SessionAnswers.page("MopayOrderList", items, call.param("start"), 20, "List").edit()
                        .putInt("TotalCount", items.size()).generate();
            }
        });
        server.route("/stewards/mmopay/mopayrefund.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                Order found = null;
                for (Order o : data.orders) {
                    if (String.valueOf(o.orderId).equals(call.param("orderid")) && o.shopId == account.shopId) {
                        found = o;
                    }
                }
                if (found == null) {
                    throw new MerchantApiServer.ApiError(400, "退款失败", "订单不存在");
                }
                if (found.refunded) {
                    throw new MerchantApiServer.ApiError(400, "退款失败", "该订单已退款");
                }
                String code = call.param("verificationcode");
                if (found.needVerify && (code == null || code.isEmpty())) {
                    throw new MerchantApiServer.ApiError(400, "退款失败", "请输入验证码");
                }
                found.refunded = true;
                found.refundTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                return new DPObject("SimpleMsg").edit().putString("Content", "退款成功，" + found.payAmount + "元将退回消费者").generate();
            }
        });
        return data;
    }
}
