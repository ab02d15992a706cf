package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers for delaying a group-buy deal (tuangou/app): the dates a
 * deal's sale and receipt ends may move to (/tuangou/app/geteffectivesquencetime.mp: from the day
 * after each current end to {@link #MAX_DELAY_DAYS} days after it) and the change itself
 * (/tuangou/app/modifyeffectivetime.mp), which the deal keeps. A request with no session, for a
 * deal the account does not hold, or with dates outside the window or a sale end not before the
 * receipt end is refused. The account's deals, all or those of the publish state the query type
 * names, come in pages with its contact's name and phone (/tuangou/app/finddelayavaliabledeallist.mp).
 * A deal's sales rep (/tuangou/app/getassnsale.mp) is the first sales contact (SalesContactsAnswers)
 * who looks after the account's shop. The verification records' deal filter lists the account's deals,
 * those on sale online (/mtuangou/transaction/mgetdeallist.mp, in pages), and a marketing plan's deal
 * groups are the account's deals on sale, with their sale and receipt ends
 * (/gm/solution/paginatemarketdealgroups.mp, in pages). It gives the deals by
 * deal-group id, for a test to seed and read.
 */
public class DealDelayAnswers {

    /** How far past its current end a date may move. */
    public static final int MAX_DELAY_DAYS = 90;
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** A deal of a shop account, with its current end dates (epoch milliseconds). */
    public static class Deal {
        public final int dealGroupId;
        public final int shopAccountId;
        public long saleEndDate;
        public long receiptEndDate;
        /** The days the coupons may not be used, as the app sends them ("begin_end,..."). */
        public String exceptTimes = "";
        public String name = "";
        /** Whether the merchant may delay it here. */
        public boolean delayable = true;
        /** 1 waiting to go on sale, 2 on sale, 3 off sale, 4 taken off, 6 changed. */
        public int publishStatus = 2;
        /** 6 once approved and waiting for the merchant's confirmation. */
        public int approveStatus;
        public String price = "";

        public Deal(int dealGroupId, int shopAccountId, long saleEndDate, long receiptEndDate) {
            this.dealGroupId = dealGroupId;
            this.shopAccountId = shopAccountId;
            this.saleEndDate = saleEndDate;
            this.receiptEndDate = receiptEndDate;
        }
    }

    public static Map<Integer, Deal> register(final MerchantApiServer server) {
        final Map<Integer, Deal> deals = new ConcurrentHashMap<>();
        server.route("/tuangou/app/finddelayavaliabledeallist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                int queryType = SessionAnswers.number(call.param("querytype"));
                java.util.List<DPObject> items = new java.util.ArrayList<>();
                for (Deal deal : deals.values()) {
                    if (deal.shopAccountId == account.shopAccountId && (queryType == 0 || deal.publishStatus == queryType)) {
                        items.add(new DPObject("MerchantDealItem").edit().putInt("DealGroupId", deal.dealGroupId)
                                .putString("DealName", deal.name).putBoolean("IsDelay", deal.delayable)
                                .putInt("PublishStatus", deal.publishStatus).putInt("ApproveStatus", deal.approveStatus)
                                .putString("RetailPrice", deal.price)
                                .putTime("SaleEndDate", deal.saleEndDate).putTime("ReceiptEndDate", deal.receiptEndDate).generate());
                    }
                }
                return SessionAnswers.page("MerchantDealList", items, call.param("start"), 20, "List").edit()
                        .putString("ContactName", account.name).putString("MobileNo", account.phoneNo)
                        .putString("InterCode", account.interCode).generate();
            }
        });
        server.route("/tuangou/app/geteffectivesquencetime.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Deal deal = deal(deals, call, state);
                return new DPObject("EffectiveSequenceTime").edit()
                        .putTime("AvaliableSaleBeginDate", deal.saleEndDate + DAY)
                        .putTime("AvaliableSaleEndDate", deal.saleEndDate + MAX_DELAY_DAYS * DAY)
                        .putTime("AvaliableReceiptBeginDate", deal.receiptEndDate + DAY)
                        .putTime("AvaliableReceiptEndDate", deal.receiptEndDate + MAX_DELAY_DAYS * DAY)
                        .generate();
            }
        });
        server.route("/tuangou/app/modifyeffectivetime.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Deal deal = deal(deals, call, state);
                long saleEnd = date(call.param("selectedsaleenddate"));
                long receiptEnd = date(call.param("selectedreceiptenddate"));
                if (saleEnd >= receiptEnd) {
                    throw new MerchantApiServer.ApiError(400, "修改失败", "团购有效期不可小于售卖期");
                }
                if (!within(saleEnd, deal.saleEndDate) || !within(receiptEnd, deal.receiptEndDate)) {
                    throw new MerchantApiServer.ApiError(400, "修改失败", "所选日期不在可延期范围内");
                }
                deal.saleEndDate = saleEnd;
                deal.receiptEndDate = receiptEnd;
                String except = call.param("excepttimesequence");
                deal.exceptTimes = except == null ? "" : except;
                return new DPObject("SimpleMsg").edit().putInt("StatusCode", 200)
                        .putString("Content", "延期成功").generate();
            }
        });
        server.route("/mtuangou/transaction/mgetdeallist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                List<DPObject> own = new java.util.ArrayList<>();
                for (Deal d : new java.util.TreeMap<>(deals).values()) {
                    if (d.shopAccountId == account.shopAccountId) {
                        own.add(new DPObject("TuandanDetail").edit().putString("DealId", String.valueOf(d.dealGroupId))
                                .putString("Title", d.name).putString("Price", d.price)
                                .putInt("OnlineStatus", d.publishStatus == 2 ? 1 : 0).putInt("ProductType", 1).generate());
                    }
                }
                return SessionAnswers.page("TuandanDetailList", own, call.param("nextstartindex"), 20, "List");
            }
        });
        server.route("/gm/solution/paginatemarketdealgroups.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                List<DPObject> onSale = new java.util.ArrayList<>();
                for (Deal d : new java.util.TreeMap<>(deals).values()) {
                    if (d.shopAccountId == account.shopAccountId && d.publishStatus == 2) {
                        onSale.add(new DPObject("MarketDealGroup").edit().putInt("DealGroupId", d.dealGroupId)
                                .putString("DisplayDealGroupName", d.name).putString("Price", d.price).putString("PicUrl", "")
                                .putString("BeginTime", "").putString("SalesEndTime", day.format(new java.util.Date(d.saleEndDate)))
                                .putString("ReceiptEndTime", day.format(new java.util.Date(d.receiptEndDate))).generate());
                    }
                }
                return SessionAnswers.page("MarketDealGroupList", onSale, call.param("start"), 20, "List");
            }
        });
        server.route("/tuangou/app/getassnsale.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                deal(deals, call, state);
                int shopId = SessionAnswers.signedIn(call, state).shopId;
                List<SalesContactsAnswers.Contact> contacts = server.answers(SalesContactsAnswers.class);
                for (SalesContactsAnswers.Contact c : contacts) {
                    if (c.manages(shopId)) {
                        return new DPObject("AssnSale").edit().putString("SaleName", c.name)
                                .putString("SalePhone", c.dialNo).generate();
                    }
                }
                throw new MerchantApiServer.ApiError(400, "请求失败", "该团单暂无责任销售");
            }
        });
        return deals;
    }

    /** Whether a chosen day lies from the day after the current end to MAX_DELAY_DAYS after it. */
    private static boolean within(long chosen, long currentEnd) throws MerchantApiServer.ApiError {
        long end = date(new SimpleDateFormat("yyyy-MM-dd").format(currentEnd));
        return chosen > end && chosen <= currentEnd + MAX_DELAY_DAYS * DAY;
    }

    private static long date(String text) throws MerchantApiServer.ApiError {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new MerchantApiServer.ApiError(400, "修改失败", "请选择日期");
        }
    }

    private static Deal deal(Map<Integer, Deal> deals, MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
        MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
        Deal deal;
        try {
            deal = deals.get(Integer.parseInt(call.param("dealgroupid")));
        } catch (RuntimeException e) {
            deal = null;
        }
        if (deal == null || deal.shopAccountId != account.shopAccountId) {
            throw new MerchantApiServer.ApiError(400, "请求失败", "团单不存在");
        }
        return deal;
    }
}
