package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answers for deal reviews (口碑), each for one review source (1 Dianping,
 * 2 Meituan): the signed-in account's deal groups with the count and average score of their reviews,
 * in pages (/shopmanage/app/querydealgroupreviewoverviewlist.mp); one deal group's reviews of a kind
 * (reviewtype 0 all, 2 good: 4 stars and up, 3 middle: 3 stars, 1 bad: 2 stars and less), in pages
 * (/shopmanage/app/querydealgroupreviewdetaillist.mp); its review statistics by kind and by star
 * (/shopmanage/app/querydealgroupreviewstatistics.mp); and the merchant's reply to a review
 * (/shopmanage/app/addmerchantreply.mp); and whether the account's shop is also on Meituan, which
 * gives its shop reviews a Meituan tab (/merchant/common/businesstab.mp). The reputation home's tabs
 * (/shopmanage/app/querykoubeitablist.mp) are those set for the account, each a native page (by its
 * link) or a web page; an account with none set gets no list, so the app shows its own. A request with no session, for another account's deal
 * group, or a reply that is empty or to a review already replied to is refused. It gives its
 * {@link Data}, for a test to seed and read.
 */
public class ReputationAnswers {

    static final int PAGE = 20;

    /** A customer's review of a deal group. */
    public static class Review {
        public final int id;
        /** 1 Dianping, 2 Meituan. */
        public final int source;
        public final String nickName;
        /** 1 to 5. */
        public final int stars;
        public final String body;
        public final String date;
        public volatile String reply;

        public Review(int id, int source, String nickName, int stars, String body, String date) {
            this.id = id;
            this.source = source;
            this.nickName = nickName;
            this.stars = stars;
            this.body = body;
            this.date = date;
        }
    }

    /** A deal group and its reviews. */
    public static class DealGroup {
        public final int id;
        public final int shopAccountId;
        public final String shortTitle;
        public final String price;
        public final String saleBeginDate;
        public final List<Review> reviews = new CopyOnWriteArrayList<>();

        public DealGroup(int id, int shopAccountId, String shortTitle, String price, String saleBeginDate) {
            this.id = id;
            this.shopAccountId = shopAccountId;
            this.shortTitle = shortTitle;
            this.price = price;
            this.saleBeginDate = saleBeginDate;
        }

        List<Review> from(int source) {
            List<Review> list = new ArrayList<>();
            for (Review r : reviews) {
                if (r.source == source) {
                    list.add(r);
                }
            }
            return list;
        }
    }

    /** What the answers come from. */
    public static class Data {
        public final List<DealGroup> dealGroups = new CopyOnWriteArrayList<>();
        /** The shops also listed on Meituan: their reputation page has a Meituan tab. */
        public final java.util.Set<Integer> meituanShops = java.util.concurrent.ConcurrentHashMap.newKeySet();
        /** The reputation home's tabs set for each account (by shop account id). */
        public final java.util.Map<Integer, List<Tab>> tabs = new java.util.concurrent.ConcurrentHashMap<>();
    }

    /** A tab of the reputation home: its name, key, link, and whether the link is a web page. */
    public static class Tab {
        public final String name;
        public final String elementId;
        public final String actionUrl;
        public final boolean webPage;

        public Tab(String name, String elementId, String actionUrl, boolean webPage) {
            this.name = name;
            this.elementId = elementId;
            this.actionUrl = actionUrl;
            this.webPage = webPage;
        }
    }

    public static Data register(MerchantApiServer server) {
        final Data data = new Data();
        server.route("/shopmanage/app/querykoubeitablist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<Tab> own = data.tabs.get(SessionAnswers.signedIn(call, state).shopAccountId);
                DPObject.Editor list = new DPObject("KoubeiTabList").edit();
                if (own != null) {
                    List<DPObject> tabs = new ArrayList<>();
                    for (Tab t : own) {
                        tabs.add(new DPObject("KoubeiTab").edit().putString("TabName", t.name).putString("ElementId", t.elementId)
                                .putString("ActionUrl", t.actionUrl).putBoolean("IsH5Page", t.webPage).generate());
                    }
                    list.putArray("List", tabs.toArray(new DPObject[0]));
                }
                return list.generate();
            }
        });
        server.route("/merchant/common/businesstab.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                return new DPObject("BusinessTab").edit().putInt("ReputationMt", data.meituanShops.contains(account.shopId) ? 1 : 0).generate();
            }
        });
        server.route("/shopmanage/app/querydealgroupreviewoverviewlist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                int source = SessionAnswers.number(call.param("reviewsource"));
                List<DPObject> items = new ArrayList<>();
                for (DealGroup d : data.dealGroups) {
                    if (d.shopAccountId == account.shopAccountId) {
                        List<Review> reviews = d.from(source);
                        items.add(overview(d, reviews).edit().putInt("ReviewAmount", reviews.size()).generate());
                    }
                }
                return SessionAnswers.page("DealGroupReviewOverviewList", items, call.param("start"), PAGE, "List");
            }
        });
        server.route("/shopmanage/app/querydealgroupreviewdetaillist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                DealGroup d = dealGroup(data, call, state);
                int type = SessionAnswers.number(call.param("reviewtype"));
                List<DPObject> items = new ArrayList<>();
                for (Review r : d.from(SessionAnswers.number(call.param("reviewsource")))) {
                    if (type == 0 || kind(r) == type) {
                        items.add(new DPObject("DealGroupReviewDetailDo").edit().putInt("ReviewId", r.id)
                                .putString("UserNickName", r.nickName).putString("LastDate", r.date)
                                .putString("ReviewBody", r.body).putInt("Score", r.stars * 10)
                                .putInt("CanReplay", r.reply == null ? 1 : 0)
                                .putString("MerchantReplyBody", r.reply == null ? "" : r.reply).generate());
                    }
                }
                return SessionAnswers.page("DealGroupReviewDetailList", items, call.param("start"), PAGE, "List");
            }
        });
        server.route("/shopmanage/app/querydealgroupreviewstatistics.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                DealGroup d = dealGroup(data, call, state);
                List<Review> reviews = d.from(SessionAnswers.number(call.param("reviewsource")));
                int[] byKind = new int[4];
                int[] byStar = new int[6];
                for (Review r : reviews) {
                    byKind[kind(r)]++;
                    byStar[r.stars]++;
                }
                DPObject[] stars = new DPObject[5];
                for (int s = 1; s <= 5; s++) {
                    stars[s - 1] = new DPObject("DealGroupReviewStarScore").edit().putInt("Score", s * 10)
                            .putInt("Count", byStar[s]).putInt("Rate", reviews.isEmpty() ? 0 : byStar[s] * 100 / reviews.size()).generate();
                }
                return overview(d, reviews).edit().putInt("TotalReviewAmount", reviews.size())
                        .putInt("GoodReviewAmount", byKind[2]).putInt("MiddleReviewAmount", byKind[3])
                        .putInt("BadReviewAmount", byKind[1]).putArray("DealGroupReviewStarScoreList", stars).generate();
            }
        });
        server.route("/shopmanage/app/addmerchantreply.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                DealGroup d = dealGroup(data, call, state);
                String body = call.param("replybody");
                for (Review r : d.from(SessionAnswers.number(call.param("reviewsource")))) {
                    if (String.valueOf(r.id).equals(call.param("reviewid"))) {
                        if (body == null || body.trim().isEmpty()) {
                            throw new MerchantApiServer.ApiError(400, "回复失败", "回复内容不能为空");
                        }
                        if (r.reply != null) {
                            throw new MerchantApiServer.ApiError(400, "回复失败", "该评价已回复");
                        }
                        r.reply = body;
                        return new DPObject("SimpleMsg").edit().putString("Title", "").putString("Content", "回复成功")
                                .putInt("StatusCode", 200).generate();
                    }
                }
                throw new MerchantApiServer.ApiError(400, "回复失败", "评价不存在");
            }
        });
        return data;
    }

    /** 2 good (4 stars and up), 3 middle (3 stars), 1 bad (2 stars and less). */
    static int kind(Review r) {
        return r.stars >= 4 ? 2 : r.stars == 3 ? 3 : 1;
    }

    static DPObject overview(DealGroup d, List<Review> reviews) {
        int sum = 0;
        for (Review r : reviews) {
            sum += r.stars;
        }
        String avg = reviews.isEmpty() ? "0.0" : String.format(Locale.US, "%.1f", sum / (double) reviews.size());
        return new DPObject("DealGroupReviewOverviewDo").edit().putInt("DealGroupId", d.id)
                .putString("DealGroupShortTitle", d.shortTitle).putString("Price", d.price)
                .putString("SaleBeginDate", d.saleBeginDate).putString("AvgScore", avg).generate();
    }

    static DealGroup dealGroup(Data data, MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
        MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
        for (DealGroup d : data.dealGroups) {
            if (String.valueOf(d.id).equals(call.param("dealgroupid")) && d.shopAccountId == account.shopAccountId) {
                return d;
            }
        }
        throw new MerchantApiServer.ApiError(400, "查询失败", "团购不存在");
    }
}
