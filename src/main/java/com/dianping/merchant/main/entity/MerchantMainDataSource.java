/*
 * Loads the merchant home screen's data through the activity's mapi service and keeps it in public
 * fields that other code reads after a broadcast. Each require method starts one request of its
 * kind unless one is already pending. onRequestFinish or onRequestFailed then matches the reply by
 * identity against the five request fields, clears that field, stores a result of the expected
 * type and sends the matching BRAction broadcast. Module data comes from the server, and after a
 * failure from the DPObject cache or the built-in JSON list, with moduleDataSource recording which
 * one was used. resetData empties the stored results and broadcasts the change, and
 * destroyAllRequests aborts what is pending.
 */
package com.dianping.merchant.main.entity;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.main.activity.home.MerchantMainActivity;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.DPObjectCacheUtils;
import com.dianping.utils.DSLog;
import com.dianping.utils.DSUtils;
import com.dianping.utils.Environment;
import com.dianping.utils.RequestUrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantMainDataSource implements MApiRequestHandler {

    private MerchantMainActivity context;

    /**
     * Key for storing and reading the last server module response in DPObjectCacheUtils.
     */
    public static final String CACHE_MODULE = "loadmoudle";

    /**
     * Fallback module list of 13 JSON entries with ElementId, IconUrl, ModuleId and ModuleName.
     * Only the first entry has ActionUrl, so JSON2Module gives the rest an empty actionUrl.
     */
    private String defaultModuleData = "[{\"ElementId\":\"home_tuan\",\"IconUrl\":\"http://static.merchant.example/mod/app-merchantapp-resource/0.1.0/css/i/deal.png\",\"ModuleId\":4,\"ModuleName\":\"团购/闪惠\",\"ActionUrl\":\"dpmer://tuanverify\"}," +
            "{\"ElementId\":\"home_review\",\"IconUrl\":\"http://static.merchant.example/mod/app-merchantapp-resource/0.1.0/css/i/praise.png\",\"ModuleId\":97,\"ModuleName\":\"口碑管理\"}," +
            "{\"ElementId\":\"home_pic\",\"IconUrl\":\"http://static.merchant.example/mod/app-merchantapp-resource/0.1.0/css/i/album.png\",\"ModuleId\":99,\"ModuleName\":\"相册管理\"}," +
            "{\"ElementId\":\"home_shopinfo\",\"IconUrl\":\"http://static.merchant.example/mod/app-merchantapp-resource/0.1.0/css/i/shop.png\",\"ModuleId\":98,\"ModuleName\":\"门店管理\"}," +
            "{\"ElementId\":\"home_rank\",\"IconUrl\":\"http://static.merchant.example/mod/app-merchantapp-resource/0.1.0/css/i/rank.png\",\"ModuleId\":94,\"ModuleName\":\"同业排名\"}," +
            "{\"ElementId\":\"home_compass\",\"IconUrl\":\"http://static.merchant.example/mod/app-merchantapp-resource/0.1.0/css/i/compass.png\",\"ModuleId\":300,\"ModuleName\":\"生意罗盘\"}," +
            "{\"ElementId\":\"home_onsale\",\"IconUrl\":\"http://static.merchant.example/mod/app-merchantapp-resource/0.1.0/css/i/promo.png\",\"ModuleId\":312,\"ModuleName\":\"优惠促销\"}," +
            "{\"ElementId\":\"home_fans\",\"IconUrl\":\"http://static.merchant.example/mod/app-merchantapp-resource/0.1.0/css/i/fans.png\",\"ModuleId\":320,\"ModuleName\":\"粉丝尊享券\"}," +
            "{\"ElementId\":\"home_promote\",\"IconUrl\":\"http://static.merchant.example/mod/app-merchantapp-resource/0.1.0/css/i/promote.png\",\"ModuleId\":310,\"ModuleName\":\"推广通\"}," +
            "{\"ElementId\":\"home_booking\",\"IconUrl\":\"http://static.merchant.example/mod/app-merchantapp-resource/0.1.0/css/i/booking.png\",\"ModuleId\":2,\"ModuleName\":\"预定\"}," +
            "{\"ElementId\":\"home_takeout\",\"IconUrl\":\"http://static.merchant.example/mod/app-merchantapp-resource/0.1.0/css/i/outing.png\",\"ModuleId\":7,\"ModuleName\":\"外卖\"}," +
            "{\"ElementId\":\"home_member\",\"IconUrl\":\"http://static.merchant.example/mod/app-merchantapp-resource/0.1.0/css/i/member.png\",\"ModuleId\":95,\"ModuleName\":\"会员管理\"}," +
            "{\"ElementId\":\"home_activity\",\"IconUrl\":\"http://static.merchant.example/mod/app-merchantapp-resource/0.1.0/css/i/activity.png\",\"ModuleId\":330,\"ModuleName\":\"同城活动\"}]";

    /**
     * 上级页面会随着广播去读数据
     */
    public List<ModuleEntity> openModuleList;
    /**
     * Both lists are cleared and refilled in place by the resolve methods, never replaced, so
     * references held by readers stay valid.
     */
    public List<ModuleEntity> unopenModuleList;

    /**
     * Read by isShowEnvelope. resetData is the only place in this class that assigns it (to null).
     */
    public DPObject redDotObj; // RedDots
    public DPObject dashboardObj; // Dashborad
    public DPObject bannerInfoObj; // AdBanner
    public DPObject dlgAdsObj; // Ads
    public String shopName;  // shopName
    public DPObject bizObj; // Business

    public boolean isShowBanner;
    public boolean adsDlgHided = false;
    /**
     * Taken from the account service at construction and again in resetData.
     */
    public int mShopAccountId; // 当前分店的ID
    /**
     * Records where the current module lists came from. checkIfDataNeedRefresh relies on it.
     */
    public ModuleDataSource moduleDataSource = ModuleDataSource.None;


    /**
     * The activity supplies both the mapi service and the account service, so it must already
     * provide a shop account id when this is constructed.
     */
    public MerchantMainDataSource(MerchantMainActivity context) {
        this.context = context;
        openModuleList = new ArrayList<ModuleEntity>();
        unopenModuleList = new ArrayList<ModuleEntity>();
        isShowBanner = true;
        this.mShopAccountId = context.accountService().shopAccountId();
    }

    public void setDataLoaderListener(DataLoaderListener dataLoaderListener) {
        this.dataLoaderListener = dataLoaderListener;
    }

    private DataLoaderListener dataLoaderListener;

    /**
     * Tab切换器的数据加载完成后的回调
     */
    public interface DataLoaderListener {
        public void loadTabFinished(DPObject[] tabObjs);
    }

    /**
     * 重置页面的数据和数据来源
     * 更新
     * com.dianping.dppos.main.BIZ,com.dianping.dppos.main.DASHBOARD,com.dianping.dppos.main.BANNER,
     * com.dianping.dppos.main.ADS,com.dianping.dppos.main.MODULE广播。
     */
    public void resetData() {
        // The module lists are not cleared here and pending requests are not aborted. A response
        // that arrives after the reset can still fill the fields and broadcast again.
        this.shopName = "";
        this.dashboardObj = null;
        this.bannerInfoObj = null;
        this.dlgAdsObj = null;
        this.redDotObj = null;
        this.bizObj = null;
        this.isShowBanner = true;
        this.moduleDataSource = ModuleDataSource.None;
        // Broadcasts go out after the fields are nulled, so receivers re-reading the fields see
        // the empty state.
        BroadcastUtils.sendBroadcast(context, BRAction.BR_BIZ, null);
        BroadcastUtils.sendBroadcast(context, BRAction.BR_DASHBOARD, null);
        BroadcastUtils.sendBroadcast(context, BRAction.BR_BANNER, null);
        BroadcastUtils.sendBroadcast(context, BRAction.BR_ADS, null);
        BroadcastUtils.sendBroadcast(context, BRAction.BR_MODULE, null);
        // Read last, so it reflects the account at the time of the reset.
        this.mShopAccountId = context.accountService().shopAccountId();//重置默认的店铺ID
    }


    private MApiRequest moduleReuqest;

    /**
     * 请求首页的数据
     * POST
     */
    public void requireModuleData() {
        // The field acts as an in-flight guard. A second call before the reply arrives does
        // nothing. The field is cleared on finish, on failure or by destroyAllRequests, which
        // allows a new request.
        if (moduleReuqest == null) {
            RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("http://api.merchant.example/");
            builder.appendPath("merchant/common/loadmodule.mp");
            // HTTP caching is disabled. The module reply is cached separately under CACHE_MODULE
            // when it arrives.
            moduleReuqest = new BasicMApiRequest(builder.buildUrl(), "POST", null, CacheType.DISABLED, false, null);
            context.mapiService().exec(moduleReuqest, this);
        }
    }

    private MApiRequest dashboardRequest;

    /**
     * 请求首页的数据
     * POST
     */
    public void requireDashboard() {
        // Same single-request guard as requireModuleData.
        if (dashboardRequest == null) {
            RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("http://api.merchant.example/");
            builder.appendPath("merchant/index/dashboard.mp");
            dashboardRequest = new BasicMApiRequest(builder.buildUrl(), "POST", null, CacheType.DISABLED, false, null);
            context.mapiService().exec(dashboardRequest, this);
        }
    }

    private MApiRequest dlgAdsRequest;

    /**
     * 请求首页的数据
     * GET
     */
    public void requireDlgAds() {
        // Same single-request guard. The query string is passed as part of the path.
        if (dlgAdsRequest == null) {
            RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("http://api.merchant.example/");
            builder.appendPath("merchant/ads/indexads.mp?pageid=0");
            dlgAdsRequest = new BasicMApiRequest(builder.buildUrl(), "GET", null, CacheType.DISABLED, false, null);
            context.mapiService().exec(dlgAdsRequest, this);
        }
    }

    private MApiRequest bannerRequest;

    /**
     * 请求首页的数据
     * GET
     */
    public void requireBanner() {
        // Same single-request guard.
        if (bannerRequest == null) {
            RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("http://api.merchant.example/");
            builder.appendPath("merchant/index/banner.mp");
            bannerRequest = new BasicMApiRequest(builder.buildUrl(), "GET", null, CacheType.DISABLED, false, null);
            context.mapiService().exec(bannerRequest, this);
        }
    }

    private MApiRequest businessRequest;

    /**
     * 请求首页的数据
     * POST
     */
    public void requireBusiness() {
        // Same single-request guard.
        if (businessRequest == null) {
            RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("http://api.merchant.example/");
            builder.appendPath("merchant/index/business.mp");
            businessRequest = new BasicMApiRequest(builder.buildUrl(), "POST", null, CacheType.DISABLED, false, null);
            context.mapiService().exec(businessRequest, this);
        }
    }


    @Override
    public void onRequestStart(MApiRequest mApiRequest) {
    }

    @Override
    public void onRequestProgress(MApiRequest request1, int i, int i1) {
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {

        // 请求返回的数据为空，则直接返回
        if (mApiResponse.result() == null) {
            if (mApiRequest == moduleReuqest) moduleReuqest = null;
            if (mApiRequest == dashboardRequest) dashboardRequest = null;
            if (mApiRequest == dlgAdsRequest) dlgAdsRequest = null;
            if (mApiRequest == bannerRequest) bannerRequest = null;
            if (mApiRequest == businessRequest) businessRequest = null;
            return;
        }

        // ModuleRequest
        if (mApiRequest == moduleReuqest) {
            moduleReuqest = null;
            DPObject moduleObj = (DPObject) mApiResponse.result();
            // A reply whose type name does not match is dropped after the field is cleared, with
            // no broadcast and no cache write.
            if (DSUtils.isDPObjectof(moduleObj, "IndexModuleInfo")) {
                // 保存到缓存
                DPObjectCacheUtils.getInstance(context).put(moduleObj, CACHE_MODULE);
                //解析相关的数据
                resolveModuleData(moduleObj);
                //发出广播
                moduleDataSource = ModuleDataSource.Server;
                // moduleDataSource is set to Server before the broadcast, so receivers and
                // checkIfDataNeedRefresh already see the new source.
                BroadcastUtils.sendBroadcast(context, BRAction.BR_MODULE, null);
            }
        }

        // DashboradRequest
        if (mApiRequest == dashboardRequest) {
            dashboardRequest = null;
            DPObject dashObj = (DPObject) mApiResponse.result();
            // Checked against "DashBorad", and the reply's type name must match this spelling
            // exactly.
            if (DSUtils.isDPObjectof(dashObj, "DashBorad")) {
                // 发出广播
                dashboardObj = dashObj;
                BroadcastUtils.sendBroadcast(context, BRAction.BR_DASHBOARD, null);
            }
        }

        // dlgAdsRequest
        if (mApiRequest == dlgAdsRequest) {
            dlgAdsRequest = null;
            // The local variable shadows the field, hence the this. prefix on the assignment
            // below.
            DPObject dlgAdsObj = (DPObject) mApiResponse.result();
            if (DSUtils.isDPObjectof(dlgAdsObj, "AdsInfo")) {
                // 发出广播
                this.dlgAdsObj = dlgAdsObj;
                BroadcastUtils.sendBroadcast(context, BRAction.BR_ADS, null);
            }
        }

        // bannerRequest
        if (mApiRequest == bannerRequest) {
            bannerRequest = null;
            DPObject bannerObj = (DPObject) mApiResponse.result();
            if (DSUtils.isDPObjectof(bannerObj, "MerBannerInfo")) {
                // 发出广播
                bannerInfoObj = bannerObj;
                BroadcastUtils.sendBroadcast(context, BRAction.BR_BANNER, null);
            }
        }

        // business
        if (mApiRequest == businessRequest) {
            businessRequest = null;
            DPObject busiObj = (DPObject) mApiResponse.result();
            if (DSUtils.isDPObjectof(busiObj, "Business")) {
                // 发出广播
                bizObj = busiObj;
                BroadcastUtils.sendBroadcast(context, BRAction.BR_BIZ, null);
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Failure handling differs per request: module falls back to stored data, dashboard and
        // business broadcast without new data, and ads and banner only clear their field.
        if (mApiRequest == moduleReuqest) {
            moduleReuqest = null;
            if (Environment.isDebug()) {
                DSLog.e("load moudle info failed");
            }
            // The fallback runs only when both lists are empty, so lists already filled from the
            // server or the cache are not overwritten by older data.
            if (CollectionUtils.isEmpty(openModuleList) && CollectionUtils.isEmpty(unopenModuleList)) {
                //没有模块数据时用缓存或本地数据刷新页面
                DPObject cacheModuleObj = DPObjectCacheUtils.getInstance(context).get(CACHE_MODULE);
                // Prefers the last cached server reply. Only when nothing is cached are the 13
                // built-in modules used, with unopenModuleList left empty.
                if (cacheModuleObj != null) {
                    moduleDataSource = ModuleDataSource.Cache;
                    this.resolveModuleData(cacheModuleObj);
                } else {
                    moduleDataSource = ModuleDataSource.Code;
                    this.resolveModuleJSONObject();
                }
                BroadcastUtils.sendBroadcast(context, BRAction.BR_MODULE, null);

            }
        }
        if (mApiRequest == dashboardRequest) {
            dashboardRequest = null;
            // The broadcast still goes out even though dashboardObj was not changed. Receivers
            // then see the previous value, or null after a reset.
            BroadcastUtils.sendBroadcast(context, BRAction.BR_DASHBOARD, null);
        }
        if (mApiRequest == dlgAdsRequest) {
            dlgAdsRequest = null;
        }

        if (mApiRequest == bannerRequest) {
            bannerRequest = null;
        }

        if (mApiRequest == businessRequest) {
            businessRequest = null;
            // Like the dashboard case, the broadcast leaves bizObj as it was.
            BroadcastUtils.sendBroadcast(context, BRAction.BR_BIZ, null);
        }

    }

    /**
     * Returns true for None, Cache and Code, so only server-loaded modules count as up to date.
     */
    public boolean checkIfDataNeedRefresh() {
        // 若服务端还没返回的话可能还需要加载数据
        if (moduleDataSource == ModuleDataSource.Server) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 解析服务器或缓存的Module数据
     *
     * @param moduleObj 解析Module的数据
     */
    public void resolveModuleData(DPObject moduleObj) {
        // A null argument leaves shopName and both lists untouched.
        if (moduleObj != null) {
            shopName = moduleObj.getString("ShopName");
            openModuleList.clear();
            unopenModuleList.clear();

            // Entries are added in the server's array order, open modules first, then unopen ones.
            for (DPObject open : moduleObj.getArray("OpenModules")) {
                openModuleList.add(dpObject2Module(open));
            }

            for (DPObject open : moduleObj.getArray("UnopenModules")) {
                unopenModuleList.add(dpObject2Module(open));
            }
        }
    }


    /**
     * 从本地默认数据获取，全部加入已开启的模块
     */
    public void resolveModuleJSONObject() {
        // Every built-in module goes into openModuleList, so with the current data the list ends
        // with 13 entries and unopenModuleList is empty.
        shopName = "";
        openModuleList.clear();
        unopenModuleList.clear();
        try {
            JSONArray moduleArr = new JSONArray(defaultModuleData);
            for (int i = 0; i < moduleArr.length(); i++) {
                JSONObject object = moduleArr.getJSONObject(i);
                openModuleList.add(JSON2Module(object));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * DPObject 转换成Module
     *
     * @param obj DPObject
     */
    private ModuleEntity dpObject2Module(DPObject obj) {
        // Title and name both come from ModuleName. ssType, num and redDotcontent are not set here
        // and keep their defaults (0 and null).
        ModuleEntity module = new ModuleEntity();
        module.moduleId = obj.getInt("ModuleId");
        module.moduleTitle = obj.getString("ModuleName");
        module.moduleName = obj.getString("ModuleName");
        module.modulePro = obj.getString("Summary");
        module.iconUrl = obj.getString("IconUrl");
        module.actionUrl = obj.getString("ActionUrl");
        module.elementId = obj.getString("ElementId");
        module.tabText = obj.getString("TabText");
        return module;
    }

    /**
     * JSONObject转换成实体Module
     */
    private ModuleEntity JSON2Module(JSONObject object) {
        // optInt gives 0 and optString gives an empty string for missing keys. modulePro and
        // tabText are not set, so they stay null.
        ModuleEntity module = new ModuleEntity();
        module.moduleId = object.optInt("ModuleId");
        module.moduleTitle = object.optString("ModuleName");
        module.iconUrl = object.optString("IconUrl");
        module.actionUrl = object.optString("ActionUrl");
        module.elementId = object.optString("ElementId");
        module.moduleName = module.moduleTitle;
        return module;
    }

    /**
     * True only when redDotObj exists and its Envelope count is positive. For example, 3 gives
     * true, and 0 or a null object gives false.
     */
    public boolean isShowEnvelope() {
        if (redDotObj != null) {
            if (redDotObj.getInt("Envelope") > 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * None is the starting value and the value after resetData.
     */
    public enum ModuleDataSource {
        None,   // 没有得到数据
        Server, // 来自服务器最新的数据
        Cache,  // 来自缓存的数据
        Code,   // 来自本地的数据
    }

    /**
     * Each pending request is aborted with no handler and its field is cleared, so a later require
     * call starts a fresh request.
     */
    public void destroyAllRequests() {
        if (moduleReuqest != null) {
            this.context.mapiService().abort(moduleReuqest, (MApiRequestHandler) null, true);
            moduleReuqest = null;
        }

        if (dashboardRequest != null) {
            this.context.mapiService().abort(dashboardRequest, (MApiRequestHandler) null, true);
            dashboardRequest = null;
        }

        if (dlgAdsRequest != null) {
            this.context.mapiService().abort(dlgAdsRequest, (MApiRequestHandler) null, true);
            dlgAdsRequest = null;
        }

        if (bannerRequest != null) {
            this.context.mapiService().abort(bannerRequest, (MApiRequestHandler) null, true);
            bannerRequest = null;
        }

        if (businessRequest != null) {
            this.context.mapiService().abort(businessRequest, (MApiRequestHandler) null, true);
            businessRequest = null;
        }
    }
}
