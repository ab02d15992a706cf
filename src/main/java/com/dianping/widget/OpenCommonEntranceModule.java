/*
 * Shows the home page grid of opened function entrances and keeps it in step with the server. init
 * inflates the layout and calls update, which posts to the module URL. A reply that differs from
 * the last one is cached per shop account and split into opened and unopened lists in the shared
 * CommonEntranceAllData singleton. The grid is then drawn, its red dots refreshed and its views
 * reported to statistics. A failed request falls back to the cached reply for the current shop
 * account or, when there is none, to the built-in defaultModuleData list. The root view is added
 * to this layout only when the adapter is first created, and later updates just notify the
 * adapter.
 */
package com.dianping.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import com.dianping.adapter.OpenCommonEntranceAdapter;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.widget.MeasuredGridView;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.dianping.module.CommonEntranceAllData;
import com.dianping.module.CommonEntranceEntity;
import com.dianping.utils.DPObjectCacheUtils;
import com.dianping.utils.DSUtils;
import com.dianping.utils.ModuleUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the home module contract, so the host drives it through update, accountChange,
 * moduleRedUpdate and the lifecycle calls, and finds it by getModuleIdentify.
 */
public class OpenCommonEntranceModule extends LinearLayout implements HomeViewInterface {
    private static final String URL = "https://apie.example/merchant/index/loadnewmodule.mp";
    /**
     * Request in flight: set in update and cleared at the start of both callbacks, so onDestroy
     * aborts only a request that has not finished.
     */
    private MApiRequest mRequest;
    /**
     * Kept beside mRequest because abort is given the same request and handler pair that was
     * passed to exec.
     */
    private RequestHandler<MApiRequest, MApiResponse> mHandler;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Last server reply, compared byte for byte to skip an identical reply; accountChange clears
     * it so the first reply for a new account is always processed.
     */
    private DPObject lastQuestResult;
    /**
     * Null until the first draw, and that null is also what tells updateOpenModule to add root to
     * this layout.
     */
    private OpenCommonEntranceAdapter openCommonEntranceAdapter;
    /**
     * Inflated with attachToRoot false, so it is not a child of this layout until updateOpenModule
     * adds it.
     */
    private View root;
    /**
     * Cache key prefix with the shop account id appended, e.g. id 123 gives
     * common_entrance_module_cache_123, so accounts never read each other's cached reply.
     */
    public static final String CACHE_NAME = "common_entrance_module_cache";
    private MeasuredGridView mGVOpenCommonEntrance;
    /**
     * Fallback list of ten opened entrances, used only when the request fails and no cached reply
     * exists; its keys are lower camel case and are read by JSON2Entity.
     */
    private String defaultModuleData = "[{\"tabType\":0,\"number\":0,\"iconUrl\":\"assets://mta_home_open_card.png\",\"actionUrl\":\"https://e.example/saas/node/html/bill#/\",\"tabText\":null,\"content\":null,\"moduleName\":\"开单开卡\",\"moduleId\":100020,\"elementId\":\"OpeningBillOpeningCard\",\"summary\":\"\",\"groupOrder\":100000,\"groupID\":5,\"groupName\":\"其他功能\"}," +
            "{\"tabType\":0,\"number\":0,\"iconUrl\":\"assets://mta_home_tuandanlist.png\",\"actionUrl\":\"dpmer://web?url=https://h5.example/app/tp-deal-merchant-app-static/pagelist.html\",\"tabText\":null,\"content\":null,\"moduleName\":\"团单管理\",\"moduleId\":219,\"elementId\":\"tuandanmanage\",\"summary\":\"\",\"groupOrder\":10,\"groupID\":1,\"groupName\":\"管理交易项目\"}," +
            "{\"tabType\":0,\"number\":0,\"iconUrl\":\"assets://mta_home_koubei.png\",\"actionUrl\":\"dpmer://newreputation?tab=0&index=0\",\"tabText\":null,\"content\":null,\"moduleName\":\"口碑管理\",\"moduleId\":97,\"elementId\":\"home_review\",\"summary\":\"\",\"groupOrder\":100000,\"groupID\":5,\"groupName\":\"其他功能\"}," +
            "{\"tabType\":0,\"number\":0,\"iconUrl\":\"assets://mta_home_bill.png\",\"actionUrl\":\"dpmer://billmainentry\",\"tabText\":null,\"content\":null,\"moduleName\":\"财务管理\",\"moduleId\":431,\"elementId\":\"home_bill\",\"summary\":\"\",\"groupOrder\":10,\"groupID\":1,\"groupName\":\"管理交易项目\"}," +
            "{\"tabType\":0,\"number\":0,\"iconUrl\":\"assets://mta_home_tuiguangtong2.png\",\"actionUrl\":\"dpmer://newweb?url=https://e.example/shopdiy/account/appCpcEntry\",\"tabText\":null,\"content\":null,\"moduleName\":\"推广通\",\"moduleId\":310,\"elementId\":\"home_promote\",\"summary\":\"迅速提升人气48%\",\"groupOrder\":20,\"groupID\":2,\"groupName\":\"投放营销推广\"}," +
            "{\"tabType\":0,\"number\":0,\"iconUrl\":\"assets://mta_home_selfmarket.png\",\"actionUrl\":\"https://h5.example/app/marketing-homepage-app-static/index.html\",\"tabText\":null,\"content\":null,\"moduleName\":\"顾客营销\",\"moduleId\":424,\"elementId\":\"home_selfmarket\",\"summary\":\"\",\"groupOrder\":20,\"groupID\":2,\"groupName\":\"投放营销推广\"}," +
            "{\"tabType\":0,\"number\":0,\"iconUrl\":\"assets://mta_home_businessmanage.png\",\"actionUrl\":\"dpmer://managesuggestion?tab=0\",\"tabText\":null,\"content\":null,\"moduleName\":\"经营参谋\",\"moduleId\":206,\"elementId\":\"businessmanage\",\"summary\":\"\",\"groupOrder\":20,\"groupID\":2,\"groupName\":\"投放营销推广\"}," +
            "{\"tabType\":0,\"number\":0,\"iconUrl\":\"assets://mta_home_activityenroll.png\",\"actionUrl\":\"dpmer://web?url=https://h5.example/app/gm-marketing-investment-b-static/enroll.html\",\"tabText\":null,\"content\":null,\"moduleName\":\"活动报名\",\"moduleId\":952,\"elementId\":\"activity_enroll\",\"summary\":\"\",\"groupOrder\":20,\"groupID\":2,\"groupName\":\"投放营销推广\"}," +
            "{\"tabType\":0,\"number\":0,\"iconUrl\":\"assets://mta_home_customer_manage.png\",\"actionUrl\":\"http://h5.example/app/merchant-customer-manage-static/index.html\",\"tabText\":null,\"content\":null,\"moduleName\":\"顾客管理\",\"moduleId\":100016,\"elementId\":\"FullChannelMember\",\"summary\":\"\",\"groupOrder\":100000,\"groupID\":5,\"groupName\":\"其他功能\"}," +
            "{\"tabType\":0,\"number\":0,\"iconUrl\":\"assets://mta_home_shop.png\",\"actionUrl\":\"dpmer://newweb?url=https%3a%2f%2fe.example%2fapp%2fshopnew%2fshopAllInfo\",\"tabText\":null,\"content\":null,\"moduleName\":\"门店管理\",\"moduleId\":98,\"elementId\":\"home_shopinfo\",\"summary\":\"\",\"groupOrder\":100000,\"groupID\":5,\"groupName\":\"其他功能\"}]";

    static {
        b.a("b9bf079cd14a4424d00830ffe11b101b");
    }

    public OpenCommonEntranceModule(Context paramContext) {
        super(paramContext);
        // Every constructor ends in init, so loading starts as soon as the view is built, whether
        // in code or from XML.
        this.init(paramContext);
    }


    public OpenCommonEntranceModule(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.init(paramContext);
    }

    public OpenCommonEntranceModule(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.init(paramContext);
    }

    private void init(Context paramContext) {
        this.mContext = paramContext;
        this.mInflater = LayoutInflater.from(this.mContext);
        // Not attached yet, so nothing shows until data has arrived and updateOpenModule adds it.
        this.root = mInflater.inflate(b.a(R.layout.module_common_entrance), this, false);

        mGVOpenCommonEntrance = (MeasuredGridView) root.findViewById(R.id.gv_open_common_entrance);
        // Starts the network load from the constructor; results arrive later through the handler
        // created in update.
        this.update();
    }

    private void resetModule() {
        this.removeAllViews();
    }

    @Override
    public void moduleRedUpdate() {
        updateOpenRedAlert();
    }

    @Override
    public String getModuleIdentify() {
        return "MTAHomeFunctionEntryModule";
    }

    @Override
    public void accountChange() {
        this.lastQuestResult = null;
    }


    public void onCreate(Bundle paramBundle) {
    }

    /**
     * Cancels the pending request through the same service used in update; after either callback
     * has run mRequest is null and nothing is aborted.
     */
    public void onDestroy() {
        if (this.mRequest != null) {
            MerBaseApplication.instance().mapiService().abort(this.mRequest, this.mHandler, true);
            this.mRequest = null;
        }
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStop() {

    }

    public void update() {
        // POSTs to URL with no parameters; the handler is stored in mHandler in the same
        // expression so onDestroy can pass the matching pair to abort.
        this.mRequest = BasicMApiRequest.mapiPost(URL);
        MerBaseApplication.instance().mapiService().exec(this.mRequest, this.mHandler = new RequestHandler<MApiRequest, MApiResponse>() {

                    @Override
                    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse response) {
                        // Cleared first so onDestroy will not try to abort a request that has
                        // already finished.
                        OpenCommonEntranceModule.this.mRequest = null;
                        DPObject responseDPO = (DPObject) response.result();
                        // When the reply's serialized bytes equal the previous reply's, everything
                        // is skipped, including caching, redraw and statistics, so an unchanged
                        // refresh logs no views again.
                        if (OpenCommonEntranceModule.this.lastQuestResult != null && Arrays.equals(responseDPO.toByteArray(), OpenCommonEntranceModule.this.lastQuestResult.toByteArray())) {
                            return;
                        }
                        // Stored before the type check, so a reply of another type is still
                        // remembered and an identical one is skipped next time.
                        OpenCommonEntranceModule.this.lastQuestResult = responseDPO;
                        // Only IndexModuleInfo replies are cached and drawn; any other type leaves
                        // the current grid as it is.
                        if (!DSUtils.isDPObjectof(responseDPO, "IndexModuleInfo"))
                            return;
                        DPObjectCacheUtils.getInstance(OpenCommonEntranceModule.this.mContext).put(responseDPO, CACHE_NAME + "_" + DPApplication.instance().accountService().shopAccountId());
                        // Both lists must be filled before updateOpenModule builds or notifies the
                        // adapter, and staticsUpdate reads the opened list, so it has to follow
                        // resolveOpenData.
                        OpenCommonEntranceModule.this.resolveOpenData(responseDPO);
                        OpenCommonEntranceModule.this.resolveUnopenData(responseDPO);
                        OpenCommonEntranceModule.this.updateOpenModule();
                        OpenCommonEntranceModule.this.updateOpenRedAlert();
                        OpenCommonEntranceModule.this.staticsUpdate();
                    }

                    @Override
                    public void onRequestFailed(MApiRequest mapiRequest, MApiResponse mapiResponse) {
                        OpenCommonEntranceModule.this.mRequest = null;
                        // The cached reply for the current shop account is tried first; it was
                        // written only after passing the IndexModuleInfo check.
                        DPObject responseDPO = DPObjectCacheUtils.getInstance(OpenCommonEntranceModule.this.mContext).get(CACHE_NAME + "_" + DPApplication.instance().accountService().shopAccountId());
                        if (responseDPO != null) {
                            // Same steps as a success, without the cache write and the
                            // identical-reply check; lastQuestResult is left unchanged.
                            OpenCommonEntranceModule.this.resolveOpenData(responseDPO);
                            OpenCommonEntranceModule.this.resolveUnopenData(responseDPO);
                            OpenCommonEntranceModule.this.updateOpenModule();
                            OpenCommonEntranceModule.this.updateOpenRedAlert();
                            OpenCommonEntranceModule.this.staticsUpdate();
                        } else {
                            // With no cache, the opened list comes from defaultModuleData and the
                            // unopened list is left empty.
                            OpenCommonEntranceModule.this.resolveModuleJSONObject();
                            OpenCommonEntranceModule.this.updateOpenModule();
                            OpenCommonEntranceModule.this.updateOpenRedAlert();
                            OpenCommonEntranceModule.this.staticsUpdate();
                        }
                    }
                }

        );
    }

    private void updateOpenModule() {
        // Does nothing when the shared store returns no opened list.
        if (CommonEntranceAllData.getInstance().getAllOpenData() == null)
            return;
        // On the first call the adapter is given the shared list; after that the list is cleared
        // and refilled in place, so a notifyDataSetChanged call is enough.
        if (this.openCommonEntranceAdapter == null) {
            this.openCommonEntranceAdapter = new OpenCommonEntranceAdapter(this.mContext, CommonEntranceAllData.getInstance().getAllOpenData());
            this.mGVOpenCommonEntrance.setAdapter(this.openCommonEntranceAdapter);
            // The slide-in layout animation is set on this layout just before root becomes its
            // child.
            setAnimation(OpenCommonEntranceModule.this);
            this.addView(this.root);
        } else {
            this.openCommonEntranceAdapter.notifyDataSetChanged();
        }
    }

    private void updateOpenRedAlert() {
        // Badge state is recomputed by ModuleUtils first; the grid is redrawn only if the adapter
        // exists, so before the first draw only that state changes.
        ModuleUtils.getInstance().commonEntranceRedHot();
        if (this.openCommonEntranceAdapter != null) {
            this.openCommonEntranceAdapter.notifyDataSetChanged();
        }
    }

    private void staticsUpdate() {
        // Writes one view event per opened entrance, capped at ten: i runs from 0 to 9, so 14
        // entries give 10 events and 3 entries give 3.
        for( int i = 0; i < CommonEntranceAllData.getInstance().getAllOpenData().size() && i <= 9; i++ ) {
            Map<String, Object> result = new HashMap<>(); // 定义Map结构
            result.put("title", CommonEntranceAllData.getInstance().getAllOpenData().get(i).ModuleName); // 存入"title"字段
            JSONObject customJSONObject = new JSONObject();
            try {
                customJSONObject.put("reddot_type", CommonEntranceAllData.getInstance().getAllOpenData().get(i).TabType);
                customJSONObject.put("reddot_text", CommonEntranceAllData.getInstance().getAllOpenData().get(i).Content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.put("custom", customJSONObject);
            // The page key is recomputed for each item from the same context.
            String pageInfoKey = AppUtil.generatePageInfoKey(mContext);
            Statistics.getChannel("cbg").writeModelView(pageInfoKey, "home_home_function_view", result, "c_8x7udnff"); // 调用writeModelView接口
        }
    }

    private void resolveOpenData(DPObject object) {
        // Cleared before the null checks, so a null object or a reply without OpenModules leaves
        // an empty opened list rather than stale entries.
        CommonEntranceAllData.getInstance().getAllOpenData().clear();
        if (object == null) {
            return;
        }
        if (object.getArray("OpenModules") == null) {
            return;
        }
        // The recent-list flag is only updated when OpenModules is present.
        CommonEntranceAllData.getInstance().setShowRecent(object.getBoolean("RecentListOpen"));
        DPObject[] openData = object.getArray("OpenModules");
        // dpObject2Entity replaces its entity argument with a new object, so every list element is
        // distinct and openEntity itself is never added.
        CommonEntranceEntity openEntity = new CommonEntranceEntity();
        for (DPObject MData : openData) {
            CommonEntranceAllData.getInstance().getAllOpenData().add(dpObject2Entity(openEntity, MData));
        }
    }

    private void resolveUnopenData(DPObject object) {
        // Cleared first so the unopened list reflects only this reply; with no UnopenModules it
        // stays empty.
        CommonEntranceAllData.getInstance().getAllUnOpenData().clear();
        if (object.getArray("UnopenModules") == null) {
            return;
        }
        DPObject[] unOpenData = object.getArray("UnopenModules");
        for (DPObject MData : unOpenData) {
            CommonEntranceAllData.getInstance().getAllUnOpenData().add(dpObject2Entity(null, MData));
        }
    }

    /**
     * Copies eleven fields, including group id, name and order, into a new entity; the entity
     * argument is overwritten, so only the returned object matters.
     */
    private CommonEntranceEntity dpObject2Entity(CommonEntranceEntity entity, DPObject object) {
        entity = new CommonEntranceEntity();
        entity.ModuleName = object.getString("ModuleName");
        entity.ModuleId = object.getInt("ModuleId");
        entity.IconUrl = object.getString("IconUrl");
        entity.ActionUrl = object.getString("ActionUrl");
        entity.Summary = object.getString("Summary");
        entity.ElementId = object.getString("ElementId");
        entity.TabType = object.getInt("TabType");
        entity.Content = object.getString("Content");
        entity.GroupID = object.getInt("GroupID");
        entity.GroupName = object.getString("GroupName");
        entity.GroupOrder = object.getInt("GroupOrder");
        return entity;
    }

    /**
     * Clears both lists and fills only the opened one, in array order; a JSONException stops the
     * loop and keeps the entries already added.
     */
    public void resolveModuleJSONObject() {
        CommonEntranceAllData.getInstance().getAllOpenData().clear();
        CommonEntranceAllData.getInstance().getAllUnOpenData().clear();

        try {
            JSONArray moduleStringArray = new JSONArray(defaultModuleData);
            for (int i = 0; i < moduleStringArray.length(); i++) {
                JSONObject singleMid = moduleStringArray.getJSONObject(i);
                CommonEntranceAllData.getInstance().getAllOpenData().add(JSON2Entity(null, singleMid));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads eight fields with opt getters, so a missing key gives an empty string or 0 instead of
     * throwing; the group fields in the JSON are not copied.
     */
    private CommonEntranceEntity JSON2Entity(CommonEntranceEntity entity, JSONObject object) {
        entity = new CommonEntranceEntity();
        entity.ModuleName = object.optString("moduleName");
        entity.ModuleId = object.optInt("moduleId");
        entity.IconUrl = object.optString("iconUrl");
        entity.ActionUrl = object.optString("actionUrl");
        entity.Summary = object.optString("summary");
        entity.ElementId = object.optString("elementId");
        entity.TabType = object.optInt("tabType");
        entity.Content = object.optString("content");
        return entity;
    }

    private void setAnimation(ViewGroup viewGroup) {
        Animation animation = AnimationUtils.loadAnimation(this.mContext, R.anim.slide_enter_from_right);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        // The delay is a fraction of the animation duration, so each child starts sliding half a
        // duration after the one before it, in child order.
        controller.setDelay(0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        viewGroup.setLayoutAnimation(controller);
    }
}
