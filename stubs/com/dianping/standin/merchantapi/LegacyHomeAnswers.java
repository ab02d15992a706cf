package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers to the older home (merchant/main/activity/home): the module
 * grid (merchant/common/loadmodule.mp: the modules the account has opened, the rest as not opened,
 * under its shop's name; merchant/index/loadnewmodule.mp, the newer home's function entrance: the same,
 * each module under its group), the day's dashboard (merchant/index/dashboard.mp), the business kind
 * (merchant/index/business.mp, which the native home asks too), the banners
 * (merchant/index/banner.mp), the pop-up ad of a page (merchant/ads/indexads.mp?pageid=) and the
 * "my" page's rows (merchant/index/mymodule.mp: the account and its kind, its account and settings)
 * and its avatar (merchant/common/uploadcommonpic.mp keeps the account's uploaded picture;
 * merchant/index/updateshopaccountprofile.mp makes an uploaded picture the account's face). Each
 * is for the account of the request's session (its edper parameter or pragma-token header; none is
 * refused, 401), from what the stand-in keeps for that account: register hands back the map of
 * homes by shop account id, an account with none having only group-buy open, no takings and no
 * banner or ad.
 */
public class LegacyHomeAnswers {

    /** What the server keeps of one account's home. */
    public static class Home {
        public final Set<Integer> openModules = new LinkedHashSet<>(Arrays.asList(4));
        /** The day's takings, in yuan. */
        public double turnover;
        /** The day's takings through the pay code, or null where the shop has none. */
        public Double payTurnover;
        /** Business.Type: 0 the usual home, 1 no header, 2 an entry picture instead. */
        public int businessType;
        /** Banners as {image, url}. */
        public final List<String[]> banners = new ArrayList<>();
        /** The pop-up ads' pictures by the page they show on (pageid: 0 the home, 1 the "my" page). */
        public final Map<Integer, String> adPictures = new ConcurrentHashMap<>();
    }

    /** The modules the home offers: id, name, element id, link, summary. */
    private static final String[][] MODULES = {
            {"4", "团购/闪惠", "home_tuan", "dpmer://tuanverify", "验券、团购数据"},
            {"97", "口碑管理", "home_review", "dpmer://newreputation", "查看并回复评价"},
            {"431", "财务管理", "home_bill", "dpmer://billmainentry", "结款与费用"},
    };

    /** Each module's group, in the order of MODULES: id, name, order. */
    private static final String[][] GROUPS = {
            {"1", "管理交易项目", "10"},
            {"2", "经营口碑", "20"},
            {"3", "财务结算", "30"},
    };

    public static Map<Integer, Home> register(MerchantApiServer server) {
        final Map<Integer, Home> homes = new ConcurrentHashMap<>();
        server.route("/merchant/common/loadmodule.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                return modules(homes, account(call, state), state, null);
            }
        });
        // the newer home's function entrance asks the same modules, each under its group
        server.route("/merchant/index/loadnewmodule.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                return modules(homes, account(call, state), state, server.baseUrl());
            }
        });
        server.route("/merchant/index/dashboard.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Home home = home(homes, account(call, state));
                DPObject.Editor dashboard = new DPObject("DashBorad").edit().putString("Title", "今日营业额(元)")
                        .putString("Value", String.format("%.2f", home.turnover)).putString("ActionUrl", "dpmer://billmainentry");
                if (home.payTurnover != null) {
                    dashboard.putArray("ItemList", new DPObject[]{new DPObject("DashBoradItem").edit()
                            .putString("Title", "点付宝收入(元)").putString("Value", String.format("%.2f", home.payTurnover))
                            .putString("ActionUrl", "dpmer://billmainentry").generate()});
                }
                return dashboard.generate();
            }
        });
        server.route("/merchant/index/business.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Home home = home(homes, account(call, state));
                return new DPObject("Business").edit().putInt("Type", home.businessType)
                        .putBoolean("HasMerchant", home.openModules.contains(4)).putBoolean("HasHui", home.payTurnover != null)
                        .putString("ActionUrl", "dpmer://billmainentry").putString("PicUrl", "").generate();
            }
        });
        server.route("/merchant/index/banner.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Home home = home(homes, account(call, state));
                List<DPObject> banners = new ArrayList<>();
                for (String[] banner : home.banners) {
                    banners.add(new DPObject("Banner").edit().putString("Image", banner[0]).putString("Url", banner[1]).generate());
                }
                return new DPObject("MerBannerInfo").edit().putInt("RefreshTime", 24)
                        .putArray("Banners", banners.toArray(new DPObject[0])).generate();
            }
        });
        server.route("/merchant/ads/indexads.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Home home = home(homes, account(call, state));
                String page = call.param("pageid");
                String picture = page == null || !page.matches("\\d+") ? null : home.adPictures.get(Integer.parseInt(page));
                return new DPObject("AdsInfo").edit().putBoolean("IsShow", picture != null)
                        .putString("PicUrl", picture == null ? "" : picture).putInt("ShowType", 2)
                        .putString("ButtonText", "查看详情").putInt("CloseOperation", 0).generate();
            }
        });
        server.route("/merchant/index/mymodule.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = account(call, state);
                // the page's account kinds: 0 manager, 1 branch, 2 not verified (the account's user type 2, 1, other)
                int kind = account.userType == 2 ? 0 : account.userType == 1 ? 1 : 2;
                DPObject[] items = {
                        myItem(1, 1, "我的账号", account.accountName, "dpmer://myaccount"),
                        myItem(2, 2, "设置", "", "dpmer://setting"),
                };
                return new DPObject("MyModule").edit().putString("ShopAccountName", account.accountName)
                        .putInt("ShopAccountType", kind).putArray("ItemList", items).putArray("NavigatorList", new DPObject[0])
                        .putObject("ShopAccountProfile", new DPObject("ShopAccountProfile").edit()
                                .putString("Face", account.userImageUrl).generate())
                        .generate();
            }
        });
        // the "my" page's avatar: the picture uploaded first, then saved to the account's profile
        final List<byte[]> faces = new ArrayList<>();
        server.route("/merchant/common/uploadcommonpic.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = account(call, state);
                String body = new String(call.body, java.nio.charset.StandardCharsets.ISO_8859_1);
                String type = call.header("Content-Type");
                String boundary = type == null ? "" : type.substring(type.indexOf("boundary=") + "boundary=".length());
                String photo = UploadPicAnswers.part(body, boundary, "UploadFile2");
                String form = UploadPicAnswers.plain(UploadPicAnswers.part(body, boundary, "be_data"));
                if (photo == null || photo.isEmpty() || form == null) {
                    throw new MerchantApiServer.ApiError(400, "上传失败", "没有图片");
                }
                if (!String.valueOf(account.shopAccountId).equals(UploadPicAnswers.field(form, "shopaccountid"))) {
                    throw new MerchantApiServer.ApiError(400, "上传失败", "账号不符");
                }
                int picId;
                synchronized (faces) {
                    faces.add(photo.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
                    picId = faces.size();
                }
                String image = server.baseUrl() + "/pic/face/" + picId + ".jpg";
                return new DPObject("MerchantCommonPicInfo").edit().putBoolean("Status", true)
                        .putString("Message", "{\"picId\":" + picId + ",\"image\":\"" + image + "\"}").generate();
            }
        });
        server.route("/merchant/index/updateshopaccountprofile.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = account(call, state);
                String picId = call.param("facepicid");
                String face = call.param("face");
                synchronized (faces) {
                    // the face is the uploaded picture's path (or its whole link), and names the same picture
                    if (picId == null || !picId.matches("\\d+") || Integer.parseInt(picId) < 1
                            || Integer.parseInt(picId) > faces.size() || face == null
                            || !face.endsWith("/pic/face/" + picId + ".jpg")) {
                        throw new MerchantApiServer.ApiError(400, "修改失败", "没有这张图片");
                    }
                }
                account.userImageUrl = face.startsWith("/") ? server.baseUrl() + face : face;
                return new DPObject("SimpleMsg").edit().putInt("StatusCode", 200).putString("Content", "修改成功").generate();
            }
        });
        return homes;
    }

    /**
     * The account's modules, opened ones and the rest; given the server's address (the newer home's
     * entrance), each with its group (id, name, order) and its icon there.
     */
    private static DPObject modules(Map<Integer, Home> homes, MerchantApiState.Account account, MerchantApiState state,
                                    String baseUrl) {
        boolean grouped = baseUrl != null;
        Home home = home(homes, account);
        MerchantApiState.Shop shop = state.shop(account.shopId);
        List<DPObject> open = new ArrayList<>();
        List<DPObject> unopen = new ArrayList<>();
        for (int i = 0; i < MODULES.length; i++) {
            String[] m = MODULES[i];
            DPObject.Editor module = new DPObject("Module").edit().putInt("ModuleId", Integer.parseInt(m[0]))
                    .putString("ModuleName", m[1]).putString("ElementId", m[2]).putString("ActionUrl", m[3])
                    .putString("Summary", m[4]).putString("IconUrl", "");
            if (grouped) {
                module.putInt("GroupID", Integer.parseInt(GROUPS[i][0])).putString("GroupName", GROUPS[i][1])
                        .putInt("GroupOrder", Integer.parseInt(GROUPS[i][2])).putInt("TabType", 0).putString("Content", "")
                        .putString("IconUrl", baseUrl + "/pic/module/" + m[0] + ".png");
            }
            (home.openModules.contains(Integer.parseInt(m[0])) ? open : unopen).add(module.generate());
        }
        DPObject.Editor info = new DPObject("IndexModuleInfo").edit().putString("ShopName", shop == null ? "" : shop.shopName)
                .putArray("OpenModules", open.toArray(new DPObject[0]))
                .putArray("UnopenModules", unopen.toArray(new DPObject[0]));
        if (grouped) {
            info.putBoolean("RecentListOpen", false);
        }
        return info.generate();
    }

    private static DPObject myItem(int id, int group, String title, String subTitle, String url) {
        return new DPObject("MyItem").edit().putInt("ItemId", id).putInt("GroupId", group).putString("Title", title)
                .putString("SubTitle", subTitle).putString("ActionUrl", url).putString("IconUrl", "")
                .putString("GaLabel", "").generate();
    }

    private static Home home(Map<Integer, Home> homes, MerchantApiState.Account account) {
        Home home = homes.get(account.shopAccountId);
        if (home == null) {
            homes.putIfAbsent(account.shopAccountId, new Home());
            home = homes.get(account.shopAccountId);
        }
        return home;
    }

    private static MerchantApiState.Account account(MerchantApiServer.Call call, MerchantApiState state)
            throws MerchantApiServer.ApiError {
        String token = call.param("edper") != null ? call.param("edper") : call.header("pragma-token");
        MerchantApiState.Account account = state.session(token);
        if (account == null) {
            throw new MerchantApiServer.ApiError(401, "错误", "请重新登录");
        }
        return account;
    }
}
