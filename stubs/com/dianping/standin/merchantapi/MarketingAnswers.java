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
 * (/gm/solution/checkcreatesolutionverifycode.mp). A request with no session, a wrong code, or a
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

        public Campaign(int id, int shopAccountId, String sceneName, String giftName) {
            this.id = id;
            this.shopAccountId = shopAccountId;
            this.sceneName = sceneName;
            this.giftName = giftName;
        }
    }

    /** What the answers come from. */
    public static class Data {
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
                        return new DPObject("PushSetupInfo").edit().putInt("NeedShowPushCount", s.reachable > 0 ? 1 : 0)
                                .putInt("PushPeopleCount", s.reachable)
                                .putObject("PushPeopleInfo", new DPObject("PushPeopleInfo").edit().putInt("MaxCount", s.reachable).generate())
                                .putString("PushUserGroupDesc", s.name + "的顾客")
                                .putArray("PromotionTypeList", new DPObject[0]).putArray("PushTextList", new DPObject[0])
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
        return data;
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
