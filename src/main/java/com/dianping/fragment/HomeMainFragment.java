/*
 * Drives the home screen: it sends four requests (shop title, module list, business flags and
 * dialog ads) and turns each response into a header title, stored preferences, a dialog ad or a
 * set of module views. The server's module list is compared with a saved local copy and with the
 * names shown now, so views are rebuilt only when they differ; otherwise the shown modules are
 * just told to update. Lifecycle callbacks, broadcasts and account switches reach the module views
 * through moduleAction's numeric codes. The app bar's collapse offset tints the status-bar cover
 * and reveals the folded frequent-operations strip, once the frequent-operations module reports it
 * is enabled.
 */
package com.dianping.fragment;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.accountservice.AccountService;
import com.dianping.activity.HomeAdActivity;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.base.widget.BadgeView;
import com.dianping.base.widget.TitleBar;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.dianping.merchant.home.module.AdBannerModule;
import com.dianping.merchant.home.module.FrequentOperateModule;
import com.dianping.merchant.home.module.MarketingCenterModule;
import com.dianping.merchant.home.module.SeizeActResourceModule;
import com.dianping.module.HighFrequencyEntity;
import com.dianping.parrot.kit.mvp.MessageStatusPresenter;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.DSUtils;
import com.dianping.utils.HomeFragmentUtils;
import com.dianping.utils.HomeModuleListHelper;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.ModuleUtils;
import com.dianping.utils.PXUtils;
import com.dianping.utils.PreferencesUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.RequestUrlBuilder;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.BeautySchoolView;
import com.dianping.widget.CustomMarketingView;
import com.dianping.widget.DataModule;
import com.dianping.widget.FrequentOperateFoldView;
import com.dianping.widget.HomeAdvertisementControl;
import com.dianping.widget.KoubeiManagerView;
import com.dianping.widget.ManagerSuggestionsModule;
import com.dianping.widget.MerchantCommunityModule;
import com.dianping.widget.OpenCommonEntranceModule;
import com.dianping.widget.PicassoViewModule;
import com.dianping.widget.SettledInProgressView;
import com.dianping.widget.SuccessfulCaseView;
import com.dianping.widget.swipelayout.SimplePullModel;
import com.dianping.widget.swipelayout.SimpleRefreshLayout;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Fragment
 */
public class HomeMainFragment extends MerchantFragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, FrequentOperateModule.OnFrequentLoadCompleteListener {
    /**
     * Created in onCreate and released in onDestroy; it updates the red dots and applies dialog ad
     * responses.
     */
    private HomeFragmentUtils homeFragmentUtils;
    /**
     * Each request field marks a request in flight. It is set when sent, cleared in both
     * onRequestFinish and onRequestFailed, and responses are matched to it by identity. A request
     * replaced by a newer one no longer matches any field, so its late response is ignored.
     */
    private MApiRequest getShopNameRequest;
    private MApiRequest dlgAdsRequest;
    private MApiRequest getbusinessRequest;
    private MApiRequest getModuleListReq;

    /**
     * Holds the single header module. addModuleView clears it before each add, so only the last
     * header-type name in a list stays visible.
     */
    private LinearLayout headerLayout;
    private LinearLayout scrollContainer;
    /**
     * Filled together with showModuleList in addModuleView, so index i of both lists refers to the
     * same module; removeAllView replaces both at once.
     */
    private ArrayList<HomeViewInterface> moduleList = new ArrayList<HomeViewInterface>();
    /**
     * Names of the modules actually built, in order. It is compared with the incoming list to
     * decide between a plain update and a full rebuild.
     */
    private ArrayList<String> showModuleList = new ArrayList<>();
    private BadgeView superscriptIcon;
    private TextView titleText;
    private TextView msgTips;
    private DPObject bizObj;
    /**
     * Title shown again when a later shop-name request fails; it stays null until a request
     * returns a non-null name.
     */
    private String lastRequestShopName;
    private SimpleRefreshLayout refreshLayout;
    private FrequentOperateFoldView frequentFoldView;
    private FrequentOperateModule frequentOperateModule;
    /**
     * Set by the close-system-dialogs broadcast unless onStop found another activity with the
     * checked class prefix on top. onResume then shows the ad again and clears it.
     */
    private boolean switchToBackground;
    /**
     * Computed in onStop and cleared in onResume, so it only blocks the background flag while the
     * fragment is stopped.
     */
    private boolean switchToOtherDpmer;
    private View statusBar;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collLayout;
    private View coverView;

    static {
        b.a("a7df5aabb90bf00365de7ef0717f8034");
    }

    /**
     * Called from onCreateView, pull-to-refresh and the all-data broadcast. The module list and
     * dialog ad requests return early while one is in flight. The shop title and business requests
     * are always re-sent.
     */
    private void refreshAllReq() {
        getShopTitle();
        getModuleList();
        requireBusiness();
        requireDlgAds();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        com.meituan.metrics.Metrics.getInstance().getAppSpeedMeter().recordNow("HomePage.onCreate+");

        super.onCreate(savedInstanceState);
        homeFragmentUtils = new HomeFragmentUtils();
        if (getActivity() != null) {
            // Registered on the application context in onCreate and unregistered in onDestroy. The
            // registration is skipped when no activity is attached.
            BroadcastUtils.registerActions(getActivity().getApplicationContext(), mainHomeReceiver, "com.dianping.dppos.home.all.data",
                    "com.dianping.dppos.main.msgCountRefresh", "com.dianping.merchant.action.RedAlerts", "com.dianping.dppos.home_unread_mg_count",
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        }

        com.meituan.metrics.Metrics.getInstance().getAppSpeedMeter().recordNow("HomePage.onCreate-");
    }

    private BroadcastReceiver mainHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each action maps to one reaction: a full refresh, a red-dot pass over the modules,
            // the background flag, the badge update, or the unread-message tip.
            if (action.equals("com.dianping.dppos.home.all.data")) {
                refreshAllReq();
            } else if ("com.dianping.merchant.action.RedAlerts".equals(action)) {
                // Code 5 makes each module refresh its own red dot.
                moduleAction(5);
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // The flag stays false when onStop saw an activity with the checked class prefix
                // on top.
                if (!switchToOtherDpmer) {
                    switchToBackground = true;
                }
            } else if (action.equals("com.dianping.dppos.main.msgCountRefresh")) {
                // The fold strip may not exist yet, so null is passed in its place for the second
                // red dot.
                homeFragmentUtils.newUpDateRedDot(superscriptIcon, frequentFoldView != null ? frequentFoldView.getRedPot() : null);
            }else if (TextUtils.equals(action, "com.dianping.dppos.home_unread_mg_count")) {
                // A missing extra counts as zero, which hides the tip.
                showMsgTips(intent.getIntExtra("unread_msg_count", 0));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        com.meituan.metrics.Metrics.getInstance().getAppSpeedMeter().recordNow("HomePage.onCreateView+");

        // The layout is inflated without a parent; the fragment machinery attaches the returned
        // view.
        View view = inflater.inflate(b.a(R.layout.fragment_home_main), null);
        //沉浸式
        TitleBar.compatStatusBar(getActivity(), (ViewGroup) view.findViewById(R.id.status_bar));
        // Flag 1 is applied on creation and again in fragmentResume; fragmentPause sets 0.
        TitleBar.setStatusBarIconColor(getActivity(), 1);

        // initView must run first: it finds refreshLayout for initPullHeader, and the views that
        // request responses write into.
        initView(view);
        initPullHeader();
        refreshAllReq();
        showAdvertisement();
        //加载未读消息
        MessageStatusPresenter.getInstance().getUnReadMessageNum();
        com.meituan.metrics.Metrics.getInstance().getAppSpeedMeter().recordNow("HomePage.onCreateView-");
        return view;
    }

    /**
     * Called only when the module list request finishes or fails, so a pull gesture spins until
     * that request ends.
     */
    private void endPullAnim() {
        refreshLayout.setRefreshing(false);
    }

    private void initPullHeader() {
        refreshLayout.setRefreshView(new SimplePullModel(getActivity()));
        refreshLayout.setOnRefreshListener(new SimpleRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAllReq();
            }
        });
    }

    @Override
    public void onStop() {
        // Modules are stopped before super.onStop. The top-activity check runs afterwards, when
        // the next activity is already in front.
        moduleAction(2);
        super.onStop();
        switchToOtherDpmer = switchToOtherDpmer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Code 1 pauses every module after the fragment itself has paused.
        moduleAction(1);
    }

    @Override
    public void onResume() {
        com.meituan.metrics.Metrics.getInstance().getAppSpeedMeter().recordNow("HomePage.onResume+");
        super.onResume();
        // Code 0 resumes each module, then both red dots are refreshed on every resume.
        moduleAction(0);
        homeFragmentUtils.newUpDateRedDot(superscriptIcon, frequentFoldView != null ? frequentFoldView.getRedPot() : null);

        // Only a return from the background set by the broadcast shows the ad again; the flag is
        // cleared so the next resume does not repeat it.
        if (switchToBackground) {
            showAdvertisement();
            switchToBackground = false;
        }
        switchToOtherDpmer = false;
        com.meituan.metrics.Metrics.getInstance().getAppSpeedMeter().recordNow("HomePage.onResume-");
    }

    /**
     * If the control already holds an ad, HomeAdActivity opens with a fade. loadData runs after
     * that check, so data it fetches can only be shown by a later call, such as the next return
     * from the background.
     */
    private void showAdvertisement() {
        // for home ad
        if (HomeAdvertisementControl.getInstance().hasAdAndGuide()) {
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), HomeAdActivity.class));
                getActivity().overridePendingTransition(R.anim.fade_light_in, R.anim.fade_light_out);
            }
        }
        HomeAdvertisementControl.getInstance().loadData();
    }

    @Override
    public void fragmentResume() {
        com.meituan.metrics.Metrics.getInstance().getAppSpeedMeter().recordNow("HomePage.fragmentResume+");
        // The status-bar icon flag is set to 1 here and back to 0 in fragmentPause.
        super.fragmentResume();
        TitleBar.setStatusBarIconColor(getActivity(), 1);
        com.meituan.metrics.Metrics.getInstance().getAppSpeedMeter().recordNow("HomePage.fragmentResume-");
    }

    @Override
    public void fragmentPause() {
        TitleBar.setStatusBarIconColor(getActivity(), 0);
        super.fragmentPause();
    }

    @Override
    public void onDestroy() {
        // The receiver may never have been registered when onCreate ran without an activity. A
        // failed unregister is logged rather than thrown, so the modules still get destroy code 3
        // afterwards.
        super.onDestroy();
        homeFragmentUtils.onFragmentDestroy();
        try {
            unregisterReceiver(mainHomeReceiver);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "unregisterReceiver failed," + e.getMessage());
        }
        moduleAction(3);
    }

    @Override
    public void onClick(View v) {
        // The envelope opens the message center and reports a click; the unread tip opens the chat
        // list.
        int viewId = v.getId();
        if (viewId == R.id.envelopeLayout) {
            // The red alert is updated before the click is reported, so the reported type and text
            // come from the state read after that update.
            RedAlertManager.getInstance().updateRedAlert("消息中心");
            IntentUtils.openUrl(getActivity(), "dpmer://messagecenter");
            // 获取红点信息， 埋点上报
            DPObject redAlert = RedAlertManager.getInstance().checkRedAlertByModuleName("消息中心");
            Map<String, Object> custom = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            if (redAlert != null) {
                try {
                    jsonObject.put("reddot_type", redAlert.getInt("Type"));
                    jsonObject.put("reddot_text", redAlert.getString("Content"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                custom.put("custom", jsonObject);
            } else {
                try {
                    jsonObject.put("reddot_text", "");
                    jsonObject.put("reddot_type", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                custom.put("custom", jsonObject);
            }
            String pageInfoKey = AppUtil.generatePageInfoKey(HomeMainFragment.class);
            Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "home_home_news_tap", custom, "c_8x7udnff");

        } else if (viewId == R.id.tv_home_msg_tip) {
            TitansIntentUtils.startActivity(getActivity(), "dpmer://chatuserlist");
        }
    }

    /**
     * Looks up and caches every view the other methods use, wires both click targets and reports
     * one view event with the current message-center red-dot state. It must run before any request
     * response arrives.
     */
    public void initView(View container) {
        titleText = (TextView) container.findViewById(R.id.titleText);
        msgTips = (TextView) container.findViewById(R.id.tv_home_msg_tip);
        msgTips.setOnClickListener(this);
        superscriptIcon = (BadgeView) container.findViewById(R.id.superscriptIcon);
        // Kept invisible until a red-dot update decides whether it shows.
        superscriptIcon.setVisibility(View.INVISIBLE);
        ModuleUtils.getInstance().recoverLayout(superscriptIcon);
        container.findViewById(R.id.envelopeLayout).setOnClickListener(this);

        // 消息 埋点 , 上报当前红点状态和信息
        Map<String, Object> custom = new HashMap<>();
        DPObject redAlert = RedAlertManager.getInstance().checkRedAlertByModuleName("消息中心");
        JSONObject jsonObject = new JSONObject();
        if (redAlert != null) {
            try {
                jsonObject.put("reddot_type", redAlert.getInt("Type"));
                jsonObject.put("reddot_text", redAlert.getString("Content"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            custom.put("custom", jsonObject);
        } else {
            try {
                jsonObject.put("reddot_text", "");
                jsonObject.put("reddot_type", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            custom.put("custom", jsonObject);
        }
        String pageInfoKey = AppUtil.generatePageInfoKey(HomeMainFragment.class);
        Statistics.getChannel("cbg").writeModelView(pageInfoKey, "b_4or3igyw", custom, "c_8x7udnff");

        headerLayout = (LinearLayout) container.findViewById(R.id.headerLayout);
        refreshLayout = (SimpleRefreshLayout) container.findViewById(R.id.ssrl_view);
        scrollContainer = (LinearLayout) container.findViewById(R.id.scrollContainer);
        frequentFoldView = (FrequentOperateFoldView) container.findViewById(R.id.view_frequent);
        statusBar = container.findViewById(R.id.ll_status_bar_title);
        appBarLayout = (AppBarLayout) container.findViewById(R.id.app_bar);
        collLayout = (CollapsingToolbarLayout) container.findViewById(R.id.coll_view);
        coverView = container.findViewById(R.id.view_cover);
        // The scroll container is made focusable and takes focus once the views are found.
        scrollContainer.setFocusable(true);
        scrollContainer.setFocusableInTouchMode(true);
        scrollContainer.requestFocus();

    }

    /**
     * Maps the collapse offset to visibility and alpha. Offset 0 (fully expanded) shows the status
     * bar and a transparent cover and hides the fold strip. An offset at or past the total range
     * shows the fold strip instead. Between these, the first 255 pixels tint the cover and pixels
     * beyond 255 fade the strip. With offset -100: delta 155, cover alpha 100. With offset -300
     * and range 400: delta -45, strip alpha 45.
     */
    private void updateAlpha(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            statusBar.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
            frequentFoldView.setVisibility(View.GONE);
            frequentFoldView.setCoverVisibility(View.GONE);
            setStatusBarAlpha(0);
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            statusBar.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            frequentFoldView.setVisibility(View.VISIBLE);
            frequentFoldView.setCoverVisibility(View.VISIBLE);
            frequentFoldView.setAlpha(0);
        } else {
            int deltaAlpha = 255 - Math.abs(verticalOffset);
            if (deltaAlpha < 0) {
                frequentFoldView.setAlpha(Math.abs(deltaAlpha));
            } else {
                setStatusBarAlpha(Math.abs(verticalOffset) <= 255 ? Math.abs(verticalOffset) : 255);
            }
        }
    }

    private void setStatusBarAlpha(int alpha) {
        // Only the alpha changes with the offset; 0 leaves the cover transparent and 255 makes it
        // fully opaque.
        coverView.setBackgroundColor(Color.argb(alpha, 0x45, 0x3f, 0x4e));
    }

    /**
     * 请求商家名
     */
    public void getShopTitle() {
        getShopNameRequest = BasicMApiRequest.mapiPost("https://api.example/merchant/index/loadnewindexheadername.mp");
        MerBaseApplication.instance().mapiService().exec(getShopNameRequest, this);
    }

    /**
     * 请求是否有点创入
     */
    public void requireBusiness() {
        RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("https://api.example/");
        builder.appendPath("merchant/index/business.mp");

        // Sent as a POST with caching disabled. A successful Business response is stored in bizObj
        // and written to preferences by updateBusiness.
        getbusinessRequest = new BasicMApiRequest<DPObject>(builder.buildUrl(), "POST", null, CacheType.DISABLED, false, null);

        mapiService().exec(getbusinessRequest, this);
    }

    /**
     * 广告弹窗
     */
    public void requireDlgAds() {
        // Skips the call while an earlier dialog ad request is still in flight.
        if (null != dlgAdsRequest) {
            return;
        }
        RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("https://api.example/");
        try {
            // The resource id list is URL-encoded into the query. UTF-8 is always supported by
            // Java, so the catch is not reached in practice.
            builder.appendPath("merchant/ads/fetchdelivery.mp?resourceIdsJson=" + URLEncoder.encode("[1,4]", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        dlgAdsRequest = new BasicMApiRequest<DPObject>(builder.buildUrl(), "GET", null, CacheType.DISABLED, false, null);

        mapiService().exec(dlgAdsRequest, this);
    }

    /**
     * 获取模块列表
     */
    private void getModuleList() {
        // Skips the call while a module list request is in flight. The pull spinner still ends
        // when that request completes.
        if (getModuleListReq != null) {
            return;
        }
        // The request posts the account's edper value as the edper parameter.
        getModuleListReq = mapiPost(this, "https://api.example/merchant/index/homemodule.mp", "edper", accountService().edper());
        mapiService().exec(getModuleListReq, this);
    }

    /**
     * 显示首页模块
     */
    private void showHomeModule(String[] list) {
        // Saves the list as the new local copy before building. The offset listener is detached so
        // alpha tracking stays off until onFrequentAllFinished re-enables it. Names that
        // addModuleView does not know are skipped.
        if (list == null || list.length < 0) {
            return;
        }
        HomeModuleListHelper.getIntance().saveHomeModuleList(getActivity(), list);
        appBarLayout.removeOnOffsetChangedListener(this);
        for (int i = 0; i < list.length; i++) {
            addModuleView(list[i]);
        }
    }

    /**
     * 判断两个list数据一致是否
     */
    private boolean compareStringList(String[] a, String[] b) {
        // Order-sensitive element-by-element equality. Any null array makes the result false, so
        // two nulls are unequal. Example: [A,B] vs [B,A] is false; [A,B] vs [A,B] is true.
        if (a == null || b == null) {
            return false;
        }
        if (a.length == b.length) {
            for (int i = 0; i < a.length; i++) {
                if (!a[i].equals(b[i])) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // 模块
        if (request == getModuleListReq) {
            // Cleared first so a refresh can send a new request even if handling below throws.
            getModuleListReq = null;
            endPullAnim();
            DPObject dpo = (DPObject) response.result();
            String[] list = dpo.getStringArray("Modules");
            String[] loalList = HomeModuleListHelper.getIntance().loadHomeModuleList(getActivity());
            // A server list equal to the saved copy with nothing shown builds the views. If the
            // shown names also match, the modules just update with code 4; otherwise they are
            // rebuilt. A server list that differs from the saved copy always causes a rebuild,
            // which also saves it. Example: saved [A,B], server [A,B], shown [A,B] gives an
            // update; server [A,C] gives a rebuild.
            if (compareStringList(list, loalList)) {
                if (moduleList.size() == 0) {
                    removeAllView();
                    showHomeModule(list);
                } else if (compareStringList(showModuleList.toArray(new String[showModuleList.size()]), list)) {
                    moduleAction(4);
                } else {
                    removeAllView();
                    showHomeModule(list);
                }
            } else {
                removeAllView();
                showHomeModule(list);
            }
            // App-bar scrolling is enabled here when a frequent-operations module has been
            // created. onFrequentAllFinished may later change that.
            enableAppBarScroll(frequentOperateModule != null);
            return;
        }

        // dialog
        if (request == dlgAdsRequest) {
            dlgAdsRequest = null;

            DPObject dpo = (DPObject) response.result();
            // Only a ResourceAd result is applied, and the hosting activity is cast to
            // MerchantTabActivity for it.
            if (DSUtils.isDPObjectof(dpo, "ResourceAd"))
                homeFragmentUtils.updateDlgAds(dpo, (MerchantTabActivity) getActivity());

            return;
        }

        // business
        if (request == getbusinessRequest) {
            getbusinessRequest = null;

            DPObject dpo = (DPObject) response.result();
            // A result of any other type leaves bizObj and the stored preferences unchanged.
            if (DSUtils.isDPObjectof(dpo, "Business")) {
                bizObj = dpo;
                updateBusiness();
            }

            return;
        }

        // shopname
        if (request == getShopNameRequest) {
            getShopNameRequest = null;

            DPObject dpo = (DPObject) response.result();
            String shopName = dpo.getString("ShopName");
            // A null name keeps whatever title is already shown.
            if (shopName != null) {
                lastRequestShopName = shopName;
                titleText.setText(shopName);
            }

            return;
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {

        //模块
        if (request == getModuleListReq) {
            getModuleListReq = null;
            endPullAnim();
            // With no saved copy, the two default modules are built and become the saved list.
            // Otherwise the saved list goes through the same update-or-rebuild choice as a
            // successful response. App-bar scrolling is not changed here.
            String[] localModuleList = HomeModuleListHelper.getIntance().loadHomeModuleList(getActivity());
            if (localModuleList == null) {
                removeAllView();
                showHomeModule(new String[]{"MTAHomeHighFrequencyModule", "MTAHomeFunctionEntryModule"});
            } else {
                if (moduleList.size() == 0) {
                    removeAllView();
                    showHomeModule(localModuleList);
                } else if (compareStringList(showModuleList.toArray(new String[showModuleList.size()]), localModuleList)) {
                    moduleAction(4);
                } else {
                    removeAllView();
                    showHomeModule(localModuleList);
                }
            }
            return;
        }

        //dialog
        if (request == dlgAdsRequest) {
            dlgAdsRequest = null;
            return;
        }

        //business
        if (request == getbusinessRequest) {
            getbusinessRequest = null;
            return;
        }

        //shopname
        if (request == getShopNameRequest) {
            getShopNameRequest = null;

            // Restores the last fetched name; before any success, a fixed default title is shown.
            if (lastRequestShopName != null)
                titleText.setText(lastRequestShopName);
            else
                titleText.setText("示例网站");

            return;
        }
    }

    /**
     * Old modules get pause, stop and destroy in that order before the lists are replaced.
     * Replacing the lists afterwards means moduleAction no longer reaches the discarded views.
     * Every rebuild path calls this before showHomeModule.
     */
    private void removeAllView() {
        headerLayout.removeAllViews();
        scrollContainer.removeAllViews();
        moduleAction(1);
        moduleAction(2);
        moduleAction(3);
        moduleList = new ArrayList<>();
        showModuleList = new ArrayList<>();
    }

    /**
     * 添加模块到列表
     */
    private void addModuleView(String moduleName) {

        if (moduleName.equals("MTAHomeHighFrequencyModule")) { // //常用功能
            // Registers the fragment so onFrequentAllFinished can set up the fold strip and the
            // app-bar behaviour.
            frequentOperateModule = new FrequentOperateModule(getActivity());
            frequentOperateModule.registerListener(this);
            headerLayout.removeAllViews();
            headerLayout.addView(frequentOperateModule);
            moduleList.add(frequentOperateModule);
            showModuleList.add(moduleName);
        } else if (moduleName.equals("MTAHomeRegisterModule")) { // //入驻进度
            SettledInProgressView settledInProgressView = new SettledInProgressView(getActivity());
            headerLayout.removeAllViews();
            headerLayout.addView(settledInProgressView);
            moduleList.add(settledInProgressView);
            showModuleList.add(moduleName);
        } else if (moduleName.equals("MTAHomeDataModule")) { // //数据上传面板
            DataModule dataModule = new DataModule(getActivity());
            scrollContainer.addView(dataModule);
            moduleList.add(dataModule);
            showModuleList.add(moduleName);
        } else if (moduleName.equals("MTAHomeFunctionEntryModule")) { // //功能入口
            OpenCommonEntranceModule commonEntranceModule = new OpenCommonEntranceModule(getActivity());
            scrollContainer.addView(commonEntranceModule);
            moduleList.add(commonEntranceModule);
            showModuleList.add(moduleName);
        } else if (moduleName.equals("MTAHomeSuggestionModule")) { // //经营建议
            ManagerSuggestionsModule managerSuggestionsModule = new ManagerSuggestionsModule(getActivity());
            scrollContainer.addView(managerSuggestionsModule);
            moduleList.add(managerSuggestionsModule);
            showModuleList.add(moduleName);
        } else if (moduleName.equals("MTAHomeCustomerGuidedModule")) { // //转化进度
            CustomMarketingView customMarketingView = new CustomMarketingView(getActivity());
            customMarketingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            scrollContainer.addView(customMarketingView);
            moduleList.add(customMarketingView);
            showModuleList.add(moduleName);
        } else if (moduleName.equals("MTAHomeSeizeMarketModule")) { // //抢占市场
            SeizeActResourceModule actResouceModule = new SeizeActResourceModule(getActivity());
            scrollContainer.addView(actResouceModule);
            moduleList.add(actResouceModule);
            showModuleList.add(moduleName);
        } else if (moduleName.equals("MTAHomeBeautyUniversityEntryModule")) { // //美业学院
            BeautySchoolView beautySchoolView = new BeautySchoolView(getActivity());
            scrollContainer.addView(beautySchoolView);
            moduleList.add(beautySchoolView);
            showModuleList.add(moduleName);
        } else if (moduleName.equals("MTAHomeSuccessCaseModule")) { // //成功案例
            SuccessfulCaseView successfulCaseView = new SuccessfulCaseView(getActivity());
            scrollContainer.addView(successfulCaseView);
            moduleList.add(successfulCaseView);
            showModuleList.add(moduleName);
        } else if (moduleName.equals("MTAHomeBannerModule")) { // //实时推荐
            // The banner is built with the customer id of the default account service.
            AdBannerModule bannerModule = new AdBannerModule(getActivity(), DefaultAccountService.getInstance(getActivity()).customerId());
            scrollContainer.addView(bannerModule);
            moduleList.add(bannerModule);
            showModuleList.add(moduleName);
        } else if (moduleName.equals("MTAHomeCommunityModule")) { //商家社区
            MerchantCommunityModule communityModule = new MerchantCommunityModule(getActivity());
            scrollContainer.addView(communityModule);
            moduleList.add(communityModule);
            showModuleList.add(moduleName);
        } else if (moduleName.equals("MTAReputationManagementModule")) {    //koubei manager // //口碑管理
            KoubeiManagerView koubeiManagerView = new KoubeiManagerView(getActivity());
            scrollContainer.addView(koubeiManagerView);
            moduleList.add(koubeiManagerView);
            showModuleList.add(moduleName);
        } else if (moduleName.equals("MTAHomeMarketingPromotionModule")) {    //marketing center module
            MarketingCenterModule marketingCenterModule = new MarketingCenterModule(getActivity());
            scrollContainer.addView(marketingCenterModule);
            moduleList.add(marketingCenterModule);
            showModuleList.add(moduleName);
        } else if (moduleName.startsWith("Picasso")) {    //picasso module
            // For names with the checked prefix, the text after the first underscore becomes the
            // view's URL. Example: "X_abc" gives "abc"; with no underscore, indexOf returns -1 and
            // the whole name is used.
            String picassoUrl = moduleName.substring(moduleName.indexOf("_") + 1);
            PicassoViewModule picassoViewModule = new PicassoViewModule(getActivity(), picassoUrl);
            scrollContainer.addView(picassoViewModule);
            moduleList.add(picassoViewModule);
            showModuleList.add(moduleName);
        }
    }

    /**
     * 通知各个模块
     * 0 resume, 1 pause, 2 stop, 3 destroy, 4 update, 5 红点更新, 6 账户改变
     */
    private void moduleAction(int operation) {
        // An empty list makes every code a no-op, as does any code outside 0 to 6.
        if (moduleList == null || moduleList.size() <= 0) {
            return;
        }

        for (int i = 0; i < moduleList.size(); i++) {
            if (operation == 0) {
                moduleList.get(i).onResume();
            } else if (operation == 1) {
                moduleList.get(i).onPause();
            } else if (operation == 2) {
                moduleList.get(i).onStop();
            } else if (operation == 3) {
                moduleList.get(i).onDestroy();
            } else if (operation == 4) {
                moduleList.get(i).update();
            } else if (operation == 5) {
                moduleList.get(i).moduleRedUpdate();
            } else if (operation == 6) {
                moduleList.get(i).accountChange();
            }
        }
    }

    /**
     * 更新是否有点创，
     */
    public void updateBusiness() {
        // HasHui is stored on every business response. HasMerchant is stored only while the
        // HasMerchant_done flag is false or unset.
        if (bizObj != null) {

            PreferencesUtils.putBoolean(getActivity(), "HasHui", bizObj.getBoolean("HasHui"));
            if (!PreferencesUtils.getBoolean(getActivity(), "HasMerchant_done", false))//点创单店版本，如果点创请求失败就不显示点创图标
                PreferencesUtils.putBoolean(getActivity(), "HasMerchant", bizObj.getBoolean("HasMerchant"));
            bizObj.getInt("Type");
        }
    }

    /**
     * 账户改变
     */
    @Override
    public void onAccountSwitched(AccountService account) {

        // Only a non-empty token sends account-change code 6 to the modules.
        if (account.token().length() != 0) {
            moduleAction(6);
        }

    }

    @Override
    public void onFrequentAllFinished(boolean frequentModuleEnable, List<HighFrequencyEntity> datas) {
        // The fold strip gets the loaded entries. The scroll and offset-alpha behaviour then
        // follow the enabled flag, so a disabled module leaves the header fixed and untinted.
        // Afterwards a completion speed mark is recorded and reported.
        frequentFoldView.update(datas);
        enableAppBarScroll(frequentModuleEnable);
        enableAppBarAlpha(frequentModuleEnable);

        com.meituan.metrics.Metrics.getInstance().getAppSpeedMeter().recordNow("complete").report(null); //Metrics
    }

    /**
     * Adding registers onOffsetChanged, so updateAlpha only runs while the frequent-operations
     * module is enabled.
     */
    private void enableAppBarAlpha(boolean frequentModuleEnable) {
        if (frequentModuleEnable) {
            appBarLayout.addOnOffsetChangedListener(this);
        } else {
            appBarLayout.removeOnOffsetChangedListener(this);
        }
    }

    private void enableAppBarScroll(boolean enable) {
        // Any other kind of layout params means the toolbar is not inside an AppBarLayout, and
        // nothing changes.
        if (!(collLayout.getLayoutParams() instanceof AppBarLayout.LayoutParams)) {
            return;
        }
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collLayout.getLayoutParams();
        if (enable) {
            // With the scroll flag, the collapsing toolbar scrolls away until its collapsed height
            // and snaps to a whole state. With snap alone it does not scroll, because AppBarLayout
            // ignores the other flags without the scroll flag.
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        } else {
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        }
        // The params are set again so the changed flags take effect.
        collLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        updateAlpha(appBarLayout, verticalOffset);

    }

    /**
     * True only when the top activity's class name starts with the checked package prefix; a null
     * name gives false.
     */
    private boolean switchToOtherDpmer() {
        String activityName = getTopActivityName(getActivity());
        return activityName != null && activityName.startsWith("com.dianping");
    }

    public String getTopActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Only the first running task is read, and its top activity's class name is returned.
            // With no activity manager or no tasks, null is returned.
            List<ActivityManager.RunningTaskInfo> forgroundActivities = activityManager.getRunningTasks(1);
            if (forgroundActivities != null && forgroundActivities.size() > 0) {
                return forgroundActivities.get(0).topActivity.getClassName();
            }
        }
        return null;
    }

    /**
     * The tip slides between 0 and a 38dp offset. A positive count sets the text and slides it to
     * 0 over 1200 ms; zero slides it back over 800 ms. Each move starts only from the exact
     * opposite position, so a call during an animation changes the text but starts no new
     * animation.
     */
    private void showMsgTips(int msgCount) {
        if(msgTips!=null) {
            int height = PXUtils.dip2px(getActivity(), 38.0f);

            if(msgCount > 0){
                msgTips.setText(getString(R.string.home_unread_msg_count,msgCount));
                if(msgTips.getTranslationY()==height){
                    ObjectAnimator.ofFloat(msgTips,"translationY",height,0).setDuration(1200).start();
                }
            }else{
                if(msgTips.getTranslationY()==0){
                    ObjectAnimator.ofFloat(msgTips,"translationY",0,height).setDuration(800).start();
                }
            }
        }
    }

}
