package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answers for precision marketing (/gm/*): the marketing scenes
 * (/gm/accusolution/exactmarketinglist.mp, in pages), the account's pushed campaigns
 * (/gm/accusolution/paginateaccusolutionlist.mp), whether it has any
 * (/gm/accusolution/queryhashistory.mp), their summed effect, or one campaign's with a solutionid
 * (/gm/accusolution/queryeffectdetail.mp),
 * cancelling one (/gm/accusolution/cancelaccusolution.mp), a scene's campaign set-up (its reach and
 * first push day, /gm/accusolution/pushsetupinfo.mp), and the phone check before the first
 * plan: whether it is done (/gm/solution/queryhassendcreatemsg.mp, with the account's phone), a code
 * texted to the phone (/gm/solution/sendcreatesolutionverifycode.mp) and its check
 * (/gm/solution/checkcreatesolutionverifycode.mp). For a campaign's set-up: the offer types a scene
 * takes with their push texts (/gm/accusolution/querygitftypelist.mp), the account's vouchers
 * (/gm/gift/querygiftlist.mp), pay-bill promotions (/gm/gift/querypromolist.mp) and time-limited deal
 * discounts (/gm/gift/queryreducerlist.mp), the push days a discount allows
 * (/gm/accusolution/calreducerpushdate.mp) and the campaign's creation
 * (/gm/accusolution/createaccusolution.mp); a new voucher's choices and its creation
 * (/gm/gift/querycoupongroupsetting.mp, /gm/gift/createmarketcoupongroup.mp); the radar plan's
 * customer groups (/gm/solution/queryusergroups.mp), its push days
 * (/gm/solution/querycreatesolutionsetting.mp) and creation (/gm/solution/createmarketsolution.mp).
 * A request with no session, a wrong code, an offer or group the account does not have, or a
 * campaign of another account or one that can no longer be cancelled is refused. It gives its
 * {@link Data}, for a test to seed and read.
 */
public class MarketingAnswers {

    static final int PAGE = 20;

    /** A marketing scene merchants can start a campaign from. */
    public static class Scene {
        public final int sceneId;
        public final String name;
        /** 0 none, 1 new, 2 hot. */
        public int tag;
        public int joinedShops;
        /** The customers a campaign of this scene reaches. */
        public int reachable;
        /** The offer types (1 voucher, 4 pay-bill promotion, 5 time-limited deal) a campaign may use. */
        public final List<Integer> giftTypes = new CopyOnWriteArrayList<>(java.util.Arrays.asList(1, 4, 5));
        /** The crowd features a campaign of this scene can narrow by (PeopleTag objects). */
        public final List<DPObject> peopleTags = new CopyOnWriteArrayList<>();

        public Scene(int sceneId, String name) {
            this.sceneId = sceneId;
            this.name = name;
        }
    }

    /** A campaign an account pushed. */
    public static class Campaign {
        public final int id;
        public final int shopAccountId;
        public final String sceneName;
        public final String giftName;
        public int pushed;
        public int visitors;
        public int arrivals;
        /** 1 waiting to be pushed (can be cancelled), 2 pushed, 3 cancelled. */
        public int status = 1;
        public int giftType;
        public int giftId;
        public String startDate;
        public String pushText;
        public String userExp;

        public Campaign(int id, int shopAccountId, String sceneName, String giftName) {
            this.id = id;
            this.shopAccountId = shopAccountId;
            this.sceneName = sceneName;
            this.giftName = giftName;
        }
    }

    /**
     * An offer of an account: a voucher (type 1: amount, use threshold, days valid), a pay-bill
     * promotion (type 4) or a time-limited deal discount (type 5: price, stock, days).
     */
    public static class Gift {
        public final int id;
        public final int type;
        public final int shopAccountId;
        public final String title;
        public int amount;
        /** A voucher's spending threshold (0 none). */
        public int threshold;
        public int days = 30;
        public int stock;
        public String beginDate;
        public String endDate;

        public Gift(int id, int type, int shopAccountId, String title) {
            this.id = id;
            this.type = type;
            this.shopAccountId = shopAccountId;
            this.title = title;
        }
    }

    /** A customer group the radar finds. */
    public static class UserGroup {
        public final int id;
        public final String name;
        public final int size;

        public UserGroup(int id, String name, int size) {
            this.id = id;
            this.name = name;
            this.size = size;
        }
    }

    /** What the answers come from. */
    public static class Data {
        public final List<Gift> gifts = new CopyOnWriteArrayList<>();
        public final List<UserGroup> userGroups = new CopyOnWriteArrayList<>();
        /** The texts a push may carry, per offer type; ${discountAmount} is a voucher's amount. */
        public final java.util.Map<Integer, List<String>> pushTexts = new ConcurrentHashMap<>();
        /** The days a new voucher may be valid for, and the spending thresholds it may have. */
        public final List<Integer> voucherDays = new CopyOnWriteArrayList<>(java.util.Arrays.asList(30, 60, 90));
        public final List<Integer> voucherThresholds = new CopyOnWriteArrayList<>(java.util.Arrays.asList(0, 50, 100));
        public final List<Scene> scenes = new CopyOnWriteArrayList<>();
        public final List<Campaign> campaigns = new CopyOnWriteArrayList<>();
        /** The accounts (by shop account id) whose phone has been checked. */
        public final Set<Integer> phoneChecked = ConcurrentHashMap.newKeySet();
    }

    public static Data register(MerchantApiServer server) {
        final Data data = new Data();
        server.route("/gm/accusolution/queryhashistory.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                return new DPObject("HasHistory").edit()
                        .putBoolean("HasHistorySolution", !campaignsOf(data, SessionAnswers.signedIn(call, state)).isEmpty()).generate();
            }
        });
        server.route("/gm/accusolution/queryeffectdetail.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                int pushed = 0, visitors = 0, arrivals = 0;
                List<Campaign> campaigns = campaignsOf(data, SessionAnswers.signedIn(call, state));
                if (call.param("solutionid") != null) {
                    List<Campaign> one = new ArrayList<>();
                    for (Campaign c : campaigns) {
                        if (String.valueOf(c.id).equals(call.param("solutionid"))) {
                            one.add(c);
                        }
                    }
                    campaigns = one;
                }
                for (Campaign c : campaigns) {
                    pushed += c.pushed;
                    visitors += c.visitors;
                    arrivals += c.arrivals;
                }
                String desc = "共" + campaigns.size() + "次推送";
                DPObject[] list = {effect("推送人数", pushed, desc), effect("浏览人数", visitors, desc),
                        effect("到店人数", arrivals, desc), effect("推送次数", campaigns.size(), desc)};
                if ("1".equals(call.param("type"))) {
                    list = new DPObject[]{list[0], list[1], list[2]};
                }
                return new DPObject("EffectDetail").edit().putArray("List", list).generate();
            }
        });
        server.route("/gm/accusolution/exactmarketinglist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                List<DPObject> items = new ArrayList<>();
                for (Scene s : data.scenes) {
                    items.add(new DPObject("MarketScenesDo").edit().putInt("ScenesId", s.sceneId)
                            .putString("ScenesName", s.name).putInt("ScenesTag", s.tag)
                            .putInt("JoinShopCount", s.joinedShops).putString("SuitableShopDesc", "全部门店")
                            .putString("MarketShape", "代金券").putString("PicUrl", "").putInt("Score", 40).generate());
                }
                return SessionAnswers.page("MarketScenesList", items, call.param("start"), PAGE, "ScenesList");
            }
        });
        server.route("/gm/accusolution/paginateaccusolutionlist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<DPObject> items = new ArrayList<>();
                for (Campaign c : campaignsOf(data, SessionAnswers.signedIn(call, state))) {
                    items.add(new DPObject("AccuSolutionEffectDetailDo").edit().putObject("AccurateMarketSolutionDo",
                            new DPObject("AccurateMarketSolutionDo").edit().putInt("MarketSolutionId", c.id)
                            .putString("SceneName", c.sceneName).putString("GiftName", c.giftName).putInt("GiftType", 4)
                            .putString("VisitorNum", String.valueOf(c.visitors)).putString("Startime", "")
                            .putInt("Status", c.status).putString("StatusStr", c.status == 1 ? "待推送" : c.status == 2 ? "已推送" : "已取消")
                            .putInt("CanBeCanceled", c.status == 1 ? 1 : 0).generate()).generate());
                }
                return SessionAnswers.page("AccuSolutionList", items, call.param("start"), PAGE, "List");
            }
        });
        server.route("/gm/accusolution/pushsetupinfo.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                for (Scene s : data.scenes) {
                    if (String.valueOf(s.sceneId).equals(call.param("scenesid"))) {
                        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
                        long tomorrow = System.currentTimeMillis() + 24L * 3600 * 1000;
                        return new DPObject("PushSetupInfo").edit().putInt("NeedShowPushCount", 1)
                                .putInt("PushPeopleCount", s.reachable)
                                .putObject("PushPeopleInfo", new DPObject("PushPeopleInfo").edit().putInt("PeopleCount", s.reachable)
                                        .putInt("SelectPeopleCount", 0).putArray("PeopleTagList", s.peopleTags.toArray(new DPObject[0]))
                                        .putArray("DistanceTagList", new DPObject[0]).generate())
                                .putString("PushUserGroupDesc", s.name + "的顾客")
                                .putArray("PromotionTypeList", giftTypes(data, s)).putArray("PushTextList", new DPObject[0])
                                .putInt("NeedPushStartTime", 1).putString("PushStartTime", day.format(new java.util.Date(tomorrow)))
                                .putInt("NeedPushFinishTime", 0).generate();
                    }
                }
                throw new MerchantApiServer.ApiError(400, "加载失败", "营销场景不存在");
            }
        });
        server.route("/gm/accusolution/cancelaccusolution.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                for (Campaign c : campaignsOf(data, account)) {
                    if (String.valueOf(c.id).equals(call.param("marketsolutionid"))) {
                        if (c.status != 1) {
                            throw new MerchantApiServer.ApiError(400, "取消失败", "该推送已不能取消");
                        }
                        c.status = 3;
                        return msg("已取消推送");
                    }
                }
                throw new MerchantApiServer.ApiError(400, "取消失败", "推送不存在");
            }
        });
        server.route("/gm/solution/queryhassendcreatemsg.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                return new DPObject("PhoneDetail").edit()
                        .putBoolean("HasSendMsg", data.phoneChecked.contains(account.shopAccountId))
                        .putString("PhoneNo", account.phoneNo == null ? "" : account.phoneNo)
                        .putString("InterCode", account.interCode).generate();
            }
        });
        server.route("/gm/solution/sendcreatesolutionverifycode.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                if (account.phoneNo == null || account.phoneNo.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "发送失败", "账号未绑定手机号");
                }
                state.sendSmsCode(account.phoneNo);
                return msg("验证码已发送");
            }
        });
        server.route("/gm/solution/checkcreatesolutionverifycode.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                String sent = state.smsCode(account.phoneNo);
                if (sent == null || !sent.equals(call.param("verifycode"))) {
                    throw new MerchantApiServer.ApiError(400, "验证失败", "验证码错误");
                }
                data.phoneChecked.add(account.shopAccountId);
                return msg("验证成功");
            }
        });
        server.route("/gm/accusolution/querygitftypelist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                return new DPObject("GiftTypeList").edit().putArray("List", giftTypes(data, scene(data, call.param("scenesid")))).generate();
            }
        });
        server.route("/gm/gift/querygiftlist.mp", giftList(data, 1, "GiftList"));
        server.route("/gm/gift/querypromolist.mp", giftList(data, 4, "PromoList"));
        server.route("/gm/gift/queryreducerlist.mp", giftList(data, 5, "ReducerList"));
        server.route("/gm/accusolution/calreducerpushdate.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Gift g = gift(data, SessionAnswers.signedIn(call, state), call.param("gifttype"), call.param("giftid"));
                String tomorrow = day(1);
                String begin = g.beginDate == null || g.beginDate.compareTo(tomorrow) < 0 ? tomorrow : g.beginDate;
                String end = g.endDate == null ? day(90) : g.endDate;
                if (end.compareTo(begin) < 0) {
                    throw new MerchantApiServer.ApiError(400, "加载失败", "该立减已结束");
                }
                return new DPObject("PushDate").edit().putString("PushBeginDate", begin).putString("PushEndDate", end).generate();
            }
        });
        server.route("/gm/accusolution/createaccusolution.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                Scene scene = scene(data, call.param("sceneid"));
                Gift g = gift(data, account, call.param("gifttype"), call.param("giftid"));
                List<String> texts = texts(data, g.type);
                int text = SessionAnswers.number(call.param("pushtextid"));
                if (text < 1 || text > texts.size()) {
                    throw new MerchantApiServer.ApiError(400, "创建失败", "请选择推送文案");
                }
                String start = call.param("triggerstartime");
                if (start == null || start.compareTo(day(1)) < 0) {
                    throw new MerchantApiServer.ApiError(400, "创建失败", "推送日期须在今天之后");
                }
                int target = SessionAnswers.number(call.param("targetusernum"));
                if (g.type == 5 && target > g.stock) {
                    throw new MerchantApiServer.ApiError(400, "创建失败", "推送份数超过立减库存");
                }
                Campaign c = new Campaign(nextCampaignId(data), account.shopAccountId, scene.name, g.title);
                c.giftType = g.type;
                c.giftId = g.id;
                c.startDate = start;
                c.pushed = Math.min(target, scene.reachable);
                c.pushText = texts.get(text - 1).replace("${discountAmount}", String.valueOf(g.amount));
                c.userExp = call.param("userexp");
                data.campaigns.add(c);
                return msg("创建成功");
            }
        });
        server.route("/gm/gift/querycoupongroupsetting.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                List<DPObject> days = new ArrayList<>();
                for (int d : data.voucherDays) {
                    days.add(new DPObject("KeyValue").edit().putInt("Key", d).putString("Value", "领取后" + d + "天有效").generate());
                }
                List<DPObject> limits = new ArrayList<>();
                for (int t : data.voucherThresholds) {
                    limits.add(new DPObject("KeyValue").edit().putInt("Key", t).putString("Value", threshold(t)).generate());
                }
                return new DPObject("CouponGroupSetting").edit().putArray("EffectiveTimeMap", days.toArray(new DPObject[0]))
                        .putArray("UseLimitMap", limits.toArray(new DPObject[0])).generate();
            }
        });
        server.route("/gm/gift/createmarketcoupongroup.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                int amount = SessionAnswers.number(call.param("discountamount"));
                int days = SessionAnswers.number(call.param("effectivetime"));
                int limit = SessionAnswers.number(call.param("uselimit"));
                int custom = SessionAnswers.number(call.param("uselimitcustomevalue"));
                if (amount < 3 || amount > 999) {
                    throw new MerchantApiServer.ApiError(400, "创建失败", "抵用券金额须在3到999元之间");
                }
                if (!data.voucherDays.contains(days)) {
                    throw new MerchantApiServer.ApiError(400, "创建失败", "有效期不存在");
                }
                int threshold = custom > 0 ? custom : limit;
                if (custom <= 0 && !data.voucherThresholds.contains(limit)) {
                    throw new MerchantApiServer.ApiError(400, "创建失败", "使用条件不存在");
                }
                if (threshold > 0 && threshold <= amount) {
                    throw new MerchantApiServer.ApiError(400, "创建失败", "使用门槛须高于抵用券金额");
                }
                int id = 1;
                for (Gift g : data.gifts) {
                    id = Math.max(id, g.id + 1);
                }
                Gift g = new Gift(id, 1, account.shopAccountId, amount + "元抵用券");
                g.amount = amount;
                g.threshold = threshold;
                g.days = days;
                data.gifts.add(0, g);
                return msg("创建成功");
            }
        });
        server.route("/gm/solution/queryusergroups.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                if (data.userGroups.size() < 2) {
                    throw new MerchantApiServer.ApiError(400, "查找失败", "暂未找到足够的顾客");
                }
                List<DPObject> groups = new ArrayList<>();
                for (UserGroup u : data.userGroups) {
                    groups.add(new DPObject("UserGroup").edit().putInt("UserGroupId", u.id).putString("UserGroupName", u.name)
                            .putInt("UserGroupSize", u.size).generate());
                }
                return new DPObject("UserGroups").edit().putArray("UserGroups", groups.toArray(new DPObject[0])).generate();
            }
        });
        server.route("/gm/solution/querycreatesolutionsetting.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                long dayMs = 24L * 3600 * 1000;
                long begin = (System.currentTimeMillis() / dayMs + 1) * dayMs;
                return new DPObject("SolutionSetting").edit().putLong("EnableBeginTime", begin)
                        .putLong("EnableEndTime", begin + 29 * dayMs).generate();
            }
        });
        server.route("/gm/solution/createmarketsolution.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                UserGroup group = null;
                for (UserGroup u : data.userGroups) {
                    group = String.valueOf(u.id).equals(call.param("usergroupid")) ? u : group;
                }
                Gift g = null;
                for (Gift each : giftsOf(data, account, SessionAnswers.number(call.param("gifttype")))) {
                    g = String.valueOf(each.id).equals(call.param("giftid")) ? each : g;
                }
                String error = group == null ? "顾客群不存在" : g == null ? "优惠不存在" : null;
                if (error == null) {
                    Campaign c = new Campaign(nextCampaignId(data), account.shopAccountId, group.name, g.title);
                    c.giftType = g.type;
                    c.giftId = g.id;
                    c.startDate = call.param("triggertime");
                    c.pushed = group.size;
                    data.campaigns.add(c);
                }
                return new DPObject("CreateResult").edit().putInt("ErrorCode", error == null ? 0 : 1)
                        .putString("ErrorMsg", error == null ? "" : error).generate();
            }
        });
        return data;
    }

    private static Scene scene(Data data, String id) throws MerchantApiServer.ApiError {
        for (Scene s : data.scenes) {
            if (String.valueOf(s.sceneId).equals(id)) {
                return s;
            }
        }
        throw new MerchantApiServer.ApiError(400, "加载失败", "营销场景不存在");
    }

    private static final String[] TYPE_NAMES = {"", "团购立减", "", "", "优惠买单", "限时团购"};

    private static List<String> texts(Data data, int type) {
        List<String> texts = data.pushTexts.get(type);
        return texts == null ? new ArrayList<String>() : texts;
    }

    /** The offer types a scene takes, each with its push texts (the first one chosen). */
    private static DPObject[] giftTypes(Data data, Scene scene) {
        List<DPObject> types = new ArrayList<>();
        for (int code : scene.giftTypes) {
            List<String> texts = texts(data, code);
            DPObject[] list = new DPObject[texts.size()];
            for (int i = 0; i < list.length; i++) {
                list[i] = new DPObject("PushText").edit().putString("Code", String.valueOf(i + 1)).putString("Name", texts.get(i))
                        .putInt("SelectedFlag", i == 0 ? 1 : 0).generate();
            }
            types.add(new DPObject("GiftType").edit().putInt("Code", code).putString("Title", TYPE_NAMES[code])
                    .putString("Desc", "用" + TYPE_NAMES[code] + "吸引顾客").putArray("PushTextList", list).generate());
        }
        return types.toArray(new DPObject[0]);
    }

    private static List<Gift> giftsOf(Data data, MerchantApiState.Account account, int type) {
        List<Gift> list = new ArrayList<>();
        for (Gift g : data.gifts) {
            if (g.shopAccountId == account.shopAccountId && g.type == type) {
                list.add(g);
            }
        }
        return list;
    }

    private static Gift gift(Data data, MerchantApiState.Account account, String type, String id) throws MerchantApiServer.ApiError {
        for (Gift g : giftsOf(data, account, SessionAnswers.number(type))) {
            if (String.valueOf(g.id).equals(id)) {
                return g;
            }
        }
        throw new MerchantApiServer.ApiError(400, "操作失败", "优惠不存在");
    }

    /** The account's offers of one type, in pages, each in the fields its list shows. */
    private static MerchantApiServer.Route giftList(final Data data, final int type, final String name) {
        return new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<DPObject> items = new ArrayList<>();
                for (Gift g : giftsOf(data, SessionAnswers.signedIn(call, state), type)) {
                    items.add(new DPObject(name).edit().putInt("GiftId", g.id).putInt("GiftType", type).putInt("PromoId", g.id)
                            .putInt("ReducerId", g.id).putString("GiftTitle", g.title).putString("GiftTypeName", TYPE_NAMES[type])
                            .putString("DiscountAmount", String.valueOf(g.amount)).putString("UseLimit", threshold(g.threshold))
                            .putString("EffectiveTime", "领取后" + g.days + "天有效").putString("PromoDetailTitle", g.title)
                            .putString("PromoTypeTitle", TYPE_NAMES[type]).putString("PromoTypeName", g.title)
                            .putString("EffectiveStartTime", g.beginDate).putString("EffectiveEndTime", g.endDate)
                            .putString("PromoTitleDesc", g.title).putString("PromoPrice", String.valueOf(g.amount))
                            .putInt("TotalStock", g.stock).putString("ReducerBeginDate", g.beginDate)
                            .putString("ReducerEndDate", g.endDate)
                            .putInt("ReducerStatus", g.beginDate != null && g.beginDate.compareTo(day(0)) <= 0 ? 1 : 0).generate());
                }
                DPObject page = SessionAnswers.page(name, items, call.param("start"), PAGE, "List");
                return type == 5 ? page.edit().putString("TipMessage", "共" + items.size() + "个限时团购可用").generate() : page;
            }
        };
    }

    private static String threshold(int amount) {
        return amount > 0 ? "团购支付满" + amount + "元可用" : "无门槛";
    }

    private static String day(int fromToday) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + fromToday * 24L * 3600 * 1000));
    }

    private static int nextCampaignId(Data data) {
        int id = 1;
        for (Campaign c : data.campaigns) {
            id = Math.max(id, c.id + 1);
        }
        return id;
    }

    private static List<Campaign> campaignsOf(Data data, MerchantApiState.Account account) {
        List<Campaign> list = new ArrayList<>();
        for (Campaign c : data.campaigns) {
            if (c.shopAccountId == account.shopAccountId) {
                list.add(c);
            }
        }
        return list;
    }

    private static DPObject effect(String title, int value, String desc) {
        return new DPObject("EffectDo").edit().putString("EffectTitle", title)
                .putString("EffectValue", String.valueOf(value)).putString("ExtraDesc", desc).generate();
    }

    private static DPObject msg(String content) {
        return new DPObject("SimpleMsg").edit().putString("Title", "").putString("Content", content)
                .putInt("StatusCode", 200).generate();
    }
}
