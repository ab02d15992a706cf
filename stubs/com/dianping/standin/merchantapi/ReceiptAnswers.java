package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answers for verifying group-buy coupons (mtuangou/app): the shops an
 * account verifies for (/mtuangou/app/mgetreceiptshoplist.mp, in pages), the deals a customer's QR
 * code holds unused coupons of (/mtuangou/app/mqrcodecheck.mp) and the next unused coupon of one
 * of those deals (/mtuangou/app/mnewqrcodequeryreceipt.mp), and the verification of a count of a
 * customer's coupons of one deal, from a given one on (/mtuangou/app/mnewsuperverify.mp). A request
 * with no session, an unknown QR code, a deal with no coupon left, or a used, unknown or too short
 * batch of coupons is refused. A code the QR scan reads is known (/merchant/index/appscancode.mp, Type 2)
 * when it is a customer's coupon code, else shown as not recognised (Type 1), and its deals are
 * checked as above (/mtuangou/app/mqrcodecheckismtcode.mp). Before a verification the app asks for its
 * confirmation (/mtuangou/app/mcheckverifyinfo.mp): a Picasso script whose layout names the unused
 * coupon's deal and the count. A serial typed on the keypad is shown natively
 * (/mtuangou/app/verifyshowway.mp) and checked (/mtuangou/app/mcheckserialnostatus.mp) into the
 * same receipt as a QR code's deal. A ticket's status is looked up by its serial
 * (/mtuangou/app/mgetreceiptstatus.mp) and a verification refunded by the shop that made it
 * (/mtuangou/app/mreceiptreverse.mp). The verification records list a shop's coupons verified on a
 * day (/mtuangou/transaction/mgetcouponverifylist.mp, in pages, newest first; those verified in the
 * last 10 minutes and not refunded can be undone) under the tabs of the records screen
 * (/mtuangou/transaction/mverifiedtabs.mp). It gives its {@link Data}, for a test to seed.
 */
public class ReceiptAnswers {

    static final int PAGE = 20;
    /** The most coupons one verification takes. */
    static final int MAX_VERIFY = 10;

    /** A coupon a customer bought. */
    public static class Coupon {
        public final String serialNo;
        public final String qrCode;
        public final String userId;
        public final int dealId;
        public final String dealName;
        public final String dealPrice;
        public final int productType;
        public boolean used;
        /** Where and when it was verified, and whether that verification was refunded since. */
        public int usedShopId;
        public String usedDate;
        public boolean refunded;

        public Coupon(String serialNo, String qrCode, String userId, int dealId, String dealName, String dealPrice, int productType) {
            this.serialNo = serialNo;
            this.qrCode = qrCode;
            this.userId = userId;
            this.dealId = dealId;
            this.dealName = dealName;
            this.dealPrice = dealPrice;
            this.productType = productType;
        }
    }

    /** What the answers come from. */
    public static class Data {
        /** The shops each account (by shop account id) verifies for; its own shop when absent. */
        public final Map<Integer, List<Integer>> accountShops = new ConcurrentHashMap<>();
        public final List<Coupon> coupons = new CopyOnWriteArrayList<>();
    }

    public static Data register(MerchantApiServer server) {
        final Data data = new Data();
        server.route("/mtuangou/app/mgetreceiptshoplist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                List<Integer> ids = data.accountShops.get(account.shopAccountId);
                if (ids == null) {
                    ids = new ArrayList<>();
                    ids.add(account.shopId);
                }
                int start = SessionAnswers.number(call.param("start"));
                int end = Math.min(ids.size(), start + PAGE);
                List<DPObject> page = new ArrayList<>();
                for (int i = start; i < end; i++) {
                    MerchantApiState.Shop shop = state.shop(ids.get(i));
                    page.add(new DPObject("MPShop").edit().putInt("ShopId", ids.get(i))
                            .putString("ShopName", shop == null ? "" : shop.shopName)
                            .putString("BranchName", shop == null ? "" : shop.branchName).generate());
                }
                return new DPObject("MPShopList").edit().putArray("List", page.toArray(new DPObject[0]))
                        .putInt("RecordCount", ids.size()).putInt("StartIndex", start).putInt("NextStartIndex", end)
                        .putBoolean("IsEnd", end >= ids.size()).generate();
            }
        });
        MerchantApiServer.Route qrCodeCheck = new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                String qrCode = call.param("qrcode");
                Map<Integer, List<Coupon>> byDeal = new LinkedHashMap<>();
                String userId = null;
                for (Coupon c : data.coupons) {
                    if (c.qrCode.equals(qrCode)) {
                        userId = c.userId;
                        if (!c.used) {
                            if (!byDeal.containsKey(c.dealId)) {
                                byDeal.put(c.dealId, new ArrayList<Coupon>());
                            }
                            byDeal.get(c.dealId).add(c);
                        }
                    }
                }
                if (userId == null) {
                    throw new MerchantApiServer.ApiError(400, "查询失败", "无效的二维码");
                }
                List<DPObject> deals = new ArrayList<>();
                for (List<Coupon> list : byDeal.values()) {
                    Coupon c = list.get(0);
                    deals.add(new DPObject("QRReceiptCheckDealInfo").edit()
                            .putObject("SimpleDealInfo", new DPObject("SimpleDealInfo").edit().putInt("DealId", c.dealId)
                                    .putInt("ProductType", c.productType).putString("DealPrice", c.dealPrice)
                                    .putString("DealName", c.dealName).generate())
                            .putInt("TotalReceiptCount", list.size()).generate());
                }
                return new DPObject("QRReceiptCheckResult").edit().putString("userIdStr", userId)
                        .putObject("DealList", new DPObject("DealList").edit().putArray("List", deals.toArray(new DPObject[0]))
                                .putInt("RecordCount", deals.size()).putBoolean("IsEnd", true).generate())
                        .generate();
            }
        };
        server.route("/mtuangou/app/mqrcodecheck.mp", qrCodeCheck);
        server.route("/mtuangou/app/mqrcodecheckismtcode.mp", qrCodeCheck);
        server.route("/merchant/index/appscancode.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                for (Coupon c : data.coupons) {
                    if (c.qrCode.equals(call.param("serialcode"))) {
                        // Type 2: a customer's coupon code, which the app checks for its deals
                        return new DPObject("AppScanCodeResult").edit().putInt("Type", 2).generate();
                    }
                }
                return new DPObject("AppScanCodeResult").edit().putInt("Type", 1)
                        .putString("msg", "无法识别的二维码：" + call.param("serialcode")).generate();
            }
        });
        server.route("/mtuangou/app/mnewqrcodequeryreceipt.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                int dealId = SessionAnswers.number(call.param("dealid"));
                int productType = SessionAnswers.number(call.param("producttype"));
                int count = 0;
                Coupon first = null;
                for (Coupon c : data.coupons) {
                    if (!c.used && c.userId.equals(call.param("userid")) && c.dealId == dealId && c.productType == productType) {
                        count++;
                        if (first == null) {
                            first = c;
                        }
                    }
                }
                if (first == null) {
                    throw new MerchantApiServer.ApiError(400, "查询失败", "该套餐没有可用的券");
                }
                return receiptInfo(first, count);
            }
        });
        server.route("/mtuangou/app/verifyshowway.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                // Type 2: neither a page to open nor a code to show; the app checks the serial itself.
                return new DPObject("VerifyShowWay").edit().putInt("Type", 2).generate();
            }
        });
        server.route("/mtuangou/app/mcheckserialnostatus.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                Coupon first = null;
                for (Coupon c : data.coupons) {
                    if (c.serialNo.equals(call.param("serialnumber"))) {
                        first = c;
                    }
                }
                if (first == null || first.used) {
                    throw new MerchantApiServer.ApiError(400, "验证失败", first == null ? "券号不存在" : "该券已使用");
                }
                int count = 0;
                for (Coupon c : data.coupons) {
                    if (!c.used && c.userId.equals(first.userId) && c.dealId == first.dealId && c.productType == first.productType) {
                        count++;
                    }
                }
                return new DPObject("ReceiptStatus").edit().putObject("DealReceiptInfo", receiptInfo(first, count))
                        .putString("NoticeMsg", "共" + count + "张可用").generate();
            }
        });
        server.route("/mtuangou/app/mcheckverifyinfo.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                for (Coupon c : data.coupons) {
                    if (c.serialNo.equals(call.param("serialnumber")) && !c.used) {
                        // the confirmation is a Picasso script: its layout fills the dialog with the deal and count
                        String text = org.json.JSONObject.quote("确认验证「" + c.dealName + "」" + call.param("verifycount") + "张？");
                        return new DPObject("VerifyInfo").edit().putString("content", "function dispatchOnLoad() {}"
                                + " function dispatchLayoutByNative(o) { return JSON.stringify({type: 0, width: o.width,"
                                + " height: o.height, text: " + text + "}); }").generate();
                    }
                }
                throw new MerchantApiServer.ApiError(400, "验证失败", "券号不存在或已使用");
            }
        });
        server.route("/mtuangou/app/mnewsuperverify.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                int wanted = SessionAnswers.number(call.param("verifycount"));
                Coupon first = null;
                for (Coupon c : data.coupons) {
                    if (c.serialNo.equals(call.param("serialno"))) {
                        first = c;
                    }
                }
                if (first == null || first.used) {
                    throw new MerchantApiServer.ApiError(400, "验证失败", first == null ? "券号不存在" : "该券已使用");
                }
                List<Coupon> batch = new ArrayList<>();
                batch.add(first);
                for (Coupon c : data.coupons) {
                    if (batch.size() < wanted && c != first && !c.used && c.userId.equals(first.userId) && c.dealId == first.dealId) {
                        batch.add(c);
                    }
                }
                if (wanted < 1 || wanted > MAX_VERIFY || batch.size() < wanted) {
                    throw new MerchantApiServer.ApiError(400, "验证失败", "可验证的券不足" + wanted + "张");
                }
                String[] codes = new String[batch.size()];
                java.math.BigDecimal total = java.math.BigDecimal.ZERO;
                for (int i = 0; i < codes.length; i++) {
                    batch.get(i).used = true;
                    batch.get(i).usedShopId = SessionAnswers.number(call.param("shopid"));
                    batch.get(i).usedDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
                    codes[i] = batch.get(i).serialNo;
                    total = total.add(new java.math.BigDecimal(batch.get(i).dealPrice));
                }
                return new DPObject("SuperVerifyResponse").edit().putStringArray("SuccessSerialNumberList", codes)
                        .putString("totalAmount", total.toPlainString()).generate();
            }
        });
        server.route("/mtuangou/app/mgetreceiptstatus.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                String serial = call.param("serialnumber").trim();
                for (Coupon c : data.coupons) {
                    if (c.serialNo.equals(serial)) {
                        int shopId = SessionAnswers.number(call.param("shopid"));
                        MerchantApiState.Shop shop = state.shop(c.usedShopId);
                        // 0 unused, 1 verified, 4 refunded; only the shop that verified it may refund it.
                        return new DPObject("TicketStatus").edit().putInt("TicketStatus", !c.used ? 0 : c.refunded ? 4 : 1)
                                .putInt("ReceiptId", data.coupons.indexOf(c) + 1).putInt("ProductType", c.productType)
                                .putString("TicketNumber", c.serialNo).putString("TicketDisplayName", c.dealName)
                                .putString("SalePrice", c.dealPrice).putString("LastDate", c.usedDate)
                                .putString("ConsumeShop", shop == null ? "" : shop.shopName + shop.branchName)
                                .putInt("CanReverse", c.used && !c.refunded && c.usedShopId == shopId ? 1 : 0).generate();
                    }
                }
                return new DPObject("TicketStatus").edit().putInt("TicketStatus", 6).putString("TicketNumber", serial).generate();
            }
        });
        server.route("/mtuangou/app/mreceiptreverse.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                int index = SessionAnswers.number(call.param("receiptid")) - 1;
                Coupon c = index >= 0 && index < data.coupons.size() ? data.coupons.get(index) : null;
                if (c == null || c.productType != SessionAnswers.number(call.param("producttype"))) {
                    throw new MerchantApiServer.ApiError(400, "退款失败", "券不存在");
                }
                String refused = !c.used ? "该券尚未验证" : c.refunded ? "该券已退款"
                        : c.usedShopId != SessionAnswers.number(call.param("shopid")) ? "该券不是本店验证的" : null;
                if (refused == null) {
                    c.refunded = true;
                    c.usedDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
                }
                return new DPObject("ReverseResult").edit().putInt("StatusCode", refused == null ? 200 : 400)
                        .putString("Content", refused == null ? "退款成功" : refused).generate();
            }
        });
        server.route("/mtuangou/transaction/mverifiedtabs.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                // The native group-buy list is the one tab every verifying account has.
                return new DPObject("VerifiedTabListDo").edit().putArray("List", new DPObject[]{
                        new DPObject("VerifiedTabDo").edit().putString("Title", "团购").generate()}).generate();
            }
        });
        server.route("/mtuangou/transaction/mgetcouponverifylist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                int shopId = SessionAnswers.number(call.param("shopid"));
                int dealId = SessionAnswers.number(call.param("dealid"));
                long dayStart;
                try {
                    dayStart = Long.parseLong(call.param("date"));
                } catch (RuntimeException e) {
                    throw new MerchantApiServer.ApiError(400, "查询失败", "日期有误");
                }
                java.text.SimpleDateFormat at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                List<DPObject> rows = new ArrayList<>();
                // The shop's coupons verified that day (of one deal once a deal is picked), newest first.
                for (int i = data.coupons.size() - 1; i >= 0; i--) {
                    Coupon c = data.coupons.get(i);
                    long verified;
                    try {
                        verified = c.used ? at.parse(c.usedDate).getTime() : -1;
                    } catch (java.text.ParseException | RuntimeException e) {
                        verified = -1;
                    }
                    if (verified < dayStart || verified >= dayStart + 24L * 3600 * 1000 || c.usedShopId != shopId
                            || (dealId > 0 && c.dealId != dealId)) {
                        continue;
                    }
                    // A verification can be undone for 10 minutes and only once.
                    boolean reversible = !c.refunded && System.currentTimeMillis() - verified < 10 * 60 * 1000;
                    rows.add(new DPObject("CouponVerifiedDo").edit().putString("CouponNum", c.serialNo)
                            .putString("VerifiedTime", String.valueOf(verified)).putString("CouponDes", c.dealName)
                            .putString("CouponPrice", c.dealPrice).putString("DealTitle", c.dealName)
                            .putString("BizTypeInfo", c.refunded ? "团购券(已撤销)" : "团购券")
                            .putString("ReceiptId", String.valueOf(i + 1)).putInt("ProductType", c.productType)
                            .putInt("RefundStatus", reversible ? 1 : 0).generate());
                }
                DPObject page = SessionAnswers.page("CouponVerifiedList", rows, call.param("nextstartindex"), PAGE, "List");
                return page.edit().putInt("TotalCount", rows.size()).putString("EmptyMsg", "当天没有验券记录").generate();
            }
        });
        return data;
    }

    /** The receipt of a customer's coupons of one deal, from the given one on, count of them unused. */
    static DPObject receiptInfo(Coupon first, int count) {
        return new DPObject("DealReceiptInfo").edit().putString("SerialNo", first.serialNo)
                .putString("DealName", first.dealName).putString("DealPrice", first.dealPrice)
                .putInt("DealId", first.dealId).putInt("AvailableCount", count)
                .putObject("SimpleDealInfo", new DPObject("SimpleDealInfo").edit().putInt("DealId", first.dealId)
                        .putInt("ProductType", first.productType).putString("DealPrice", first.dealPrice)
                        .putString("DealName", first.dealName).putString("DealShortName", first.dealName).generate())
                .putInt("TotalReceiptCount", count).putInt("VerifyReceiptCount", Math.min(count, MAX_VERIFY))
                .putString("NoticeMsg", "共" + count + "张可用").generate();
    }
}
