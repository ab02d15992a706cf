/*
 * Runs the merchant app's bottom-tab main screen. It builds the tab pages from a cached tab
 * configuration, or from a fixed default list of three pages when no configuration is cached, and
 * then picks a tab from the launch intent's index extra or URI host. onCreate brings the local
 * account in line with the unified-login token, registers a broadcast receiver and replays any
 * intent carried through login. Tab changes drive red-alert reloads, view and click statistics and
 * title bar visibility. Two network requests, one recording a login and one fetching a tab guide
 * layer, report back through onRequestFinish and onRequestFailed, which clear the request fields.
 */
package com.dianping.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dianping.accountservice.AccountService;
import com.dianping.archive.DPObject;
import com.dianping.base.PicassoFragment;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.base.widget.TabView;
import com.dianping.base.widget.TitleBar;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.communication.callback.CustomFlagInterface;
import com.dianping.communication.ui.fragment.BellUserChatListFragment;
import com.dianping.communication.utils.ParrotFragmentCallBack;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainMRNFragment;
import com.dianping.fragment.UserMyMRNFragment;
import com.dianping.managesuggestion.fragment.ManageSuggestionFragment;
import com.dianping.networklog.Logan;
import com.dianping.push.PushStatisticsHelper;
import com.dianping.utils.ActivityStackManager;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.BundlePageNameItem;
import com.dianping.utils.DPObjectCacheUtils;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.utils.LogoutUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.RequestUrlBuilder;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.mrn.container.MRNBaseFragment;
import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;
import com.sankuai.xm.ui.ChatKit;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab host that also acts as the network callback for its own requests and the title bar provider
 * for its fragments; clickItem and the custom-flag methods are the hooks the tab view and
 * fragments call into.
 */
public class MerchantMainActivity extends MerchantTabActivity implements TabView.TabItemClickListener, CustomFlagInterface {
    /**
     * Entry keys used as the mrn_entry query value and as keys into bundleNameMap; the home key
     * also builds the default home page URI.
     */
    public static final String TAB_HOME = "dpmer-biz-home-mrn";
    public static final String TAB_MYPAGE = "dpmer-com-mypage";
    private MApiRequest recordTokenReq;
    private MApiRequest imGuidRequest;
    /**
     * Dispatches on the intent action: refresh reloads red alerts and rebroadcasts home data,
     * account change is forwarded to the account service, and red-alert changes redraw the tab
     * items. The connectivity action it is also registered for matches none of these branches.
     */
    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dianping.dppos.main.MAIN_REFRESH")) {
                refreshActivityUI();
            } else if (action.equals("com.dianping.merchant.ACCOUNT_STATUS_CHANGE")) {
                MerBaseApplication.instance().accountService().dispatchAccountChanged();
            } else if (action.equals("com.dianping.merchant.action.RedAlerts")) {
                tabAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Key under which the tab configuration DPObject is read from DPObjectCacheUtils in
     * getTabFragmentPages.
     */
    private String CACHE_NAME = "MainTabCache";
    /**
     * Filled by getTabFragmentPages, which appends configured pages or swaps in the default list;
     * findTabIndexByName and handleIntent read it to turn a URI host into a tab index.
     */
    private ArrayList<FragmentPage> pageList = new ArrayList<>();
    /**
     * Query parameter names read from MRN tab URIs; MEN_ENTRY carries the entry key and
     * MRN_CONPONENT the page name checked against bundleNameMap.
     */
    public static final String MRN_CONPONENT = "mrn_component";
    public static final String MEN_ENTRY = "mrn_entry";
    public static final String MRN_BIZ = "mrn_biz";
    /**
     * Maps an entry key to the page name it must have and the dedicated fragment class to host it;
     * configured MRN tabs whose entry is a key here use that class instead of the generic MRN
     * fragment.
     */
    static final Map<String, BundlePageNameItem> bundleNameMap = new HashMap<>();

    static {
        bundleNameMap.put(TAB_HOME, new BundlePageNameItem("HomePage", HomeMainMRNFragment.class.getName()));
        bundleNameMap.put(TAB_MYPAGE, new BundlePageNameItem("MyPage", UserMyMRNFragment.class.getName()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus eventBus = EventBus.getDefault();
        // Posts the plain string "loginSuccess" on the default EventBus, so any subscriber taking
        // a String receives it.
        eventBus.post("loginSuccess");
        // 统一登录的 token 与本地登录态不一致时，更新本地登录态
        EPassportSDK epassport = EPassportSDK.getInstance();
        String token = epassport.getToken(this);
        String edper = accountService().edper();
        String loginfrom = preferences().getString("loginfrom", "");
        // All three must hold: a non-empty unified token that differs from the stored edper, with
        // loginfrom set to "unify"; only then is the local token replaced and the login reported
        // to the server.
        if (!token.isEmpty() && !token.equals(edper) && loginfrom.equals("unify")) {
            accountService().updateEdper(token);
            //接管登录接口回执
            recordToken(token);
        }
        // Unregistered in onDestroy; all four actions go to mainReceiver.
        BroadcastUtils.registerActions(this, mainReceiver, "com.dianping.dppos.main.MAIN_REFRESH", "com.dianping.merchant.ACCOUNT_STATUS_CHANGE", ConnectivityManager.CONNECTIVITY_ACTION, "com.dianping.merchant.action.RedAlerts");
        checkLogin();
        // The intent's currentIndex extra is applied only on a fresh start with the index still 0,
        // so a recreated activity keeps its own value.
        if (currentIndex == 0 && savedInstanceState == null) {
            currentIndex = getIntParam("currentIndex", 0);
        }
        // NoTabView comes from the cached tab configuration; with no configuration the tab bar
        // stays visible.
        if (mainTabObject == null) {
            noTabView = false;
        } else {
            noTabView = mainTabObject.getBoolean("NoTabView");
        }
        if (noTabView) {
            getTabView().setVisibility(View.GONE);
        } else {
            getTabView().setVisibility(View.VISIBLE);
        }
        getFragmentContainer().setBackgroundColor(Color.WHITE);
        // Runs after the tab view setup so the URI host can select a tab among the built pages.
        handleIntent();
        // 上报push_token
        PushStatisticsHelper.reportPushToken();
        GAHelper.instance().contextStatisticsEvent(this, "home_load", null, "tap");
        checkNotificationsEnabled();
        checkOverlayEnabled();
        // 调起登录时带来的Intent
        Intent dPLoginIntent = getIntent();
        Intent intent= null;
        if(dPLoginIntent != null)
        {
        	// The login flow may carry the intent the user was heading to before logging in; it is
        	// replayed here once the main screen exists.
        	intent = dPLoginIntent.getParcelableExtra("loginIntent");
        }
        if (intent != null) {
            String loginIntent =  intent.toString();
        	NovaCodeLog.i(MerchantMainActivity.class, "loginIntent: " + loginIntent);
        	// Only dpmer intents are relaunched. Component and selector are cleared, the URI grant
        	// flags are removed and the package is set to this app, so the intent can resolve only
        	// to this app's own activities and carries no URI permission grants.
        	if ("dpmer".equals(intent.getScheme())) {
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                intent.setPackage(getPackageName());
				startActivity(intent);
			} else {
				JlaShowToastUtil.showShortToast(this, "");
				// Any other scheme is logged as an error with its data string instead of being
				// started.
				String intentString = intent.getDataString();
				NovaCodeLog.e(MerchantMainActivity.class,
						"loginIntent:Scheme not fount " + intentString);	
			}
        	// Uploads the code log in both branches, so the loginIntent entries written above are
        	// sent.
        	NovaCodeLog.uploadLog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Repeats the onCreate tab bar visibility check, because a new intent may arrive after the
        // cached configuration has changed.
        if (mainTabObject == null) {
            noTabView = false;
        } else {
            noTabView = mainTabObject.getBoolean("NoTabView");
        }
        if (noTabView) {
            getTabView().setVisibility(View.GONE);
        } else {
            getTabView().setVisibility(View.VISIBLE);
        }
        // setIntent must come before handleIntent, which reads its URI from getIntent().
        setIntent(intent);
        handleIntent();
        goHome(intent);
        PushStatisticsHelper.reportPushToken();
    }

    /**
     * Switches tabs only for a valid, different index. For example, with currentIndex 0, extra 2
     * and four tabs, tab 2 is selected; a missing extra gives -1 and is ignored, as is an index
     * equal to the tab size.
     */
    private void goHome(Intent intent) {
        int currentIndex = intent.getIntExtra("currentIndex", -1);
        if (this.currentIndex != currentIndex && currentIndex >= 0 && currentIndex < getTabSize()) {
            setSelectedTab(currentIndex);
        }
    }

    /**
     * Reloads red-alert data and broadcasts the home data refresh action with no extras.
     */
    public void refreshActivityUI() {
        RedAlertManager.getInstance().reloadRedAlertInfo();
        BroadcastUtils.sendBroadcast(this, "com.dianping.dppos.home.all.data", null);
    }

    /**
     * 处理init时intent传进来来的url
     */
    private void handleIntent() {
        // The URI host names either an action or a tab. For example, a host of "managesuggestion"
        // becomes "businessmanage", that tab is selected, and if its fragment is a
        // ManageSuggestionFragment it is sent the tapIndex parameter.
        Uri uri = super.getIntent().getData();
        if (uri != null) {
            String actionroot = uri.getHost();
            // A logout host logs the user out and finishes this activity.
            if ("logout".equals(actionroot)) {
                LogoutUtils.logout(this);
                finish();
            }
            // Tab selection from the URI is skipped when isOnRestart() reports true.
            if (!isOnRestart()) {
                int index = findTabIndexByName(actionroot);
                // Only an index inside pageList changes the selected tab; -1 from
                // findTabIndexByName leaves the selection alone.
                if (pageList != null && index >= 0 && index <= pageList.size() - 1) {
                    currentIndex = index;
                    setSelectedTab(currentIndex);
                }
                //如果需要切换到经营参谋tab页内的二级页面 则segue过去
                if (getFragmentAtIndex(index) instanceof ManageSuggestionFragment) {
                    ManageSuggestionFragment manageSuggestionFragment = (ManageSuggestionFragment) getFragmentAtIndex(index);
                    manageSuggestionFragment.setCurrentTab(getIntParam("tapIndex"));
                }
            }
        }
    }

    /**
     * Turns a URI host into a tab index by case-insensitive comparison with each tab's elementId.
     * Hosts "biz" and "managesuggestion" are aliases for "info" and "businessmanage". Without a
     * tab bar every host maps to 0, and no match gives -1.
     */
    private int findTabIndexByName(String actionroot) {
        if (actionroot.equalsIgnoreCase("biz")) {
            actionroot = "info";
        } else if (actionroot.equalsIgnoreCase("managesuggestion")) {
            actionroot = "businessmanage";
        }
        if (null == pageList) {
            return -1;
        }
        if (noTabView) {
            return 0;
        }
        for (int i = 0; i < pageList.size(); i++) {
            if (pageList.get(i).getTabItem().elementId.equalsIgnoreCase(actionroot)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads red alerts on every resume and redraws the tab items so their badges stay
        // current.
        RedAlertManager.getInstance().reloadRedAlertInfo();
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the tab adapter react to the host pausing.
        tabAdapter.onHostPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each focus gain asks for the tab guide layer; requireImGuide ignores the call while a
        // request is still pending.
        if (hasFocus) {
            requireImGuide();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate before the parent tears down.
        super.unregisterReceiver(mainReceiver);
        super.onDestroy();
    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastQuitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTimeMillis = System.currentTimeMillis();
            // A second back press within 2000 ms exits. For example, presses at 0 ms and 1500 ms
            // exit, while presses at 0 ms and 2500 ms just show the toast again. On exit the xm UI
            // is torn down when it is connected, and the whole activity stack is popped before
            // super runs.
            if (currentTimeMillis - lastQuitTime < 2000) {
                if (ChatKit.getInstance().isConnected()) {
                    ChatKit.getInstance().disconnect();
                }
                ActivityStackManager.getInstance().finishAllActivities();
            } else {
                // Returning false without calling super keeps this back press from closing the
                // activity.
                showShortToast("再按一次退出程序");
                lastQuitTime = currentTimeMillis;
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void clickItem(int which) {
        // Reloads red alerts after the parent handles the tab click, so badges refresh on every
        // tab tap.
        super.clickItem(which);
        RedAlertManager.getInstance().reloadRedAlertInfo();
    }

    /**
     * Cached tab configuration; null until getTabFragmentPages reads the cache, in which case the
     * NoTabView checks treat the tab bar as shown.
     */
    private DPObject mainTabObject;

    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        // Each BottomTabList entry is mapped by the first Url substring it contains (web, business
        // manage, Picasso, chat list, MRN). Entries matching none are skipped. A missing or empty
        // list falls back to the default pages.
        mainTabObject = DPObjectCacheUtils.getInstance(this).get(CACHE_NAME);
        if (mainTabObject != null && mainTabObject.getArray("BottomTabList") != null && mainTabObject.getArray("BottomTabList").length != 0) {
            DPObject[] tabs = mainTabObject.getArray("BottomTabList");
            for (int index = 0; index < tabs.length; index++) {
                DPObject tabItem = tabs[index];
                String tabUrl = tabItem.getString("Url");
                if (tabUrl.contains("dpmer://web")) {
                    // An empty ClickIcon or DefaultIcon falls back to a bundled drawable reference
                    // turned into a string; the other tab kinds below fall back the same way with
                    // their own drawables.
                    TabItem webTabItem = new TabItem(tabItem.getString("Name"), false, TextUtils.isEmpty(tabItem.getString("ClickIcon")) ? b.a(R.drawable.dpgj_home_toolbar_icon_syj_click) + "" : tabItem.getString("ClickIcon"), TextUtils.isEmpty(tabItem.getString("DefaultIcon")) ? b.a(R.drawable.dpgj_home_toolbar_icon_syj) + "" : tabItem.getString("DefaultIcon"));
                    webTabItem.elementId = tabItem.getString("ElementId");
                    webTabItem.moduleName = tabItem.getString("Name");
                    webTabItem.cid = tabItem.getString("Cid");
                    webTabItem.bidView = tabItem.getString("BidView");
                    webTabItem.bidTap = tabItem.getString("BidTap");
                    Bundle webFragBundle = new Bundle();
                    // Removes the literal prefix and keeps the rest of the URL as is, without
                    // decoding. The page opens with a status bar and no back button.
                    tabUrl = tabUrl.replace("dpmer://web?url=", "");
                    webFragBundle.putString("url", tabUrl);
                    webFragBundle.putBoolean("statusBar", true);
                    webFragBundle.putBoolean("showback", false);
                    pageList.add(new FragmentPage(NovaTitansFragment.class.getName(), webTabItem, webFragBundle, tabItem.getString("Cid")));
                } else if (tabUrl.contains("dpmer://tabbusinessmanage")) {
                    // An empty Name falls back to the default label here, but moduleName still
                    // takes the raw Name, so statistics and red-alert lookups may see an empty
                    // name.
                    TabItem mbusinessManageTabItem = new TabItem(TextUtils.isEmpty(tabItem.getString("Name")) ? "经营参谋" : tabItem.getString("Name"), false, TextUtils.isEmpty(tabItem.getString("ClickIcon")) ? b.a(R.drawable.message_on) + "" : tabItem.getString("ClickIcon"), TextUtils.isEmpty(tabItem.getString("DefaultIcon")) ? b.a(R.drawable.message_off) + "" : tabItem.getString("DefaultIcon"));
                    mbusinessManageTabItem.elementId = tabItem.getString("ElementId");
                    mbusinessManageTabItem.moduleName = tabItem.getString("Name");
                    mbusinessManageTabItem.cid = tabItem.getString("Cid");
                    mbusinessManageTabItem.bidView = tabItem.getString("BidView");
                    mbusinessManageTabItem.bidTap = tabItem.getString("BidTap");
                    Bundle businessManageBundl = new Bundle();
                    businessManageBundl.putBoolean("showback", false);
                    businessManageBundl.putInt("tapIndex", getIntParam("tapIndex"));
                    pageList.add(new FragmentPage(ManageSuggestionFragment.class.getName(), mbusinessManageTabItem, businessManageBundl, tabItem.getString("Cid")));
                } else if (tabUrl.contains("dpmer://mtapicasso")) {
                    TabItem picassoTabItem = new TabItem(TextUtils.isEmpty(tabItem.getString("Name")) ? "Picasso" : tabItem.getString("Name"), false, TextUtils.isEmpty(tabItem.getString("ClickIcon")) ? b.a(R.drawable.dpgj_home_toolbar_icon_my_click) + "" : tabItem.getString("ClickIcon"), TextUtils.isEmpty(tabItem.getString("DefaultIcon")) ? b.a(R.drawable.dpgj_home_toolbar_icon_my) + "" : tabItem.getString("DefaultIcon"));
                    picassoTabItem.elementId = tabItem.getString("ElementId");
                    picassoTabItem.moduleName = tabItem.getString("Name");
                    picassoTabItem.cid = tabItem.getString("Cid");
                    picassoTabItem.bidView = tabItem.getString("BidView");
                    picassoTabItem.bidTap = tabItem.getString("BidTap");
                    // Unlike the web tab, the url is read as a decoded query parameter through Uri
                    // parsing.
                    Uri picassoUri = Uri.parse(tabUrl);
                    Bundle picassoBundl = new Bundle();
                    picassoBundl.putString("url", picassoUri.getQueryParameter("url"));
                    pageList.add(new FragmentPage(PicassoFragment.class.getName(), picassoTabItem, picassoBundl, tabItem.getString("Cid")));
                }else if (tabUrl.contains("dpmer://chatuserlist")) {
                    String name = "客户沟通";
                    if (!TextUtils.isEmpty(tabItem.getString("Name"))) {
                        name = tabItem.getString("Name");
                    }
                    TabItem bellUserChatListtabItem = new TabItem(name, false, TextUtils.isEmpty(tabItem.getString("ClickIcon")) ? b.a(R.drawable.dpgj_home_toolbar_icon_my_click) + "" : tabItem.getString("ClickIcon"), TextUtils.isEmpty(tabItem.getString("DefaultIcon")) ? b.a(R.drawable.dpgj_home_toolbar_icon_my) + "" : tabItem.getString("DefaultIcon"));
                    bellUserChatListtabItem.elementId = tabItem.getString("ElementId");
                    bellUserChatListtabItem.moduleName = tabItem.getString("Name");
                    bellUserChatListtabItem.cid = tabItem.getString("Cid");
                    bellUserChatListtabItem.bidView = tabItem.getString("BidView");
                    bellUserChatListtabItem.bidTap = tabItem.getString("BidTap");
                    Bundle bellUserChatListBundle = new Bundle();
                    pageList.add(new FragmentPage(BellUserChatListFragment.class.getName(), bellUserChatListtabItem, bellUserChatListBundle, tabItem.getString("Cid")));
                    // Only this tab kind adds itself to the title bar whitelist, so onTabChanged
                    // shows the title bar with this name when the tab is selected.
                    titleBarTabPageWhiteList.put(BellUserChatListFragment.class.getName(),name);
                } else if (tabUrl.contains("dpmer://mrn")) {
                    TabItem mrnTab = new TabItem(tabItem.getString("Name"), false, TextUtils.isEmpty(tabItem.getString("ClickIcon")) ? b.a(R.drawable.dpgj_home_toolbar_icon_syj_click) + "" : tabItem.getString("ClickIcon"), TextUtils.isEmpty(tabItem.getString("DefaultIcon")) ? b.a(R.drawable.dpgj_home_toolbar_icon_syj) + "" : tabItem.getString("DefaultIcon"));
                    mrnTab.elementId = tabItem.getString("ElementId");
                    mrnTab.moduleName = tabItem.getString("Name");
                    mrnTab.cid = tabItem.getString("Cid");
                    mrnTab.bidView = tabItem.getString("BidView");
                    mrnTab.bidTap = tabItem.getString("BidTap");
                    // Appends the current customer and shop account IDs to the configured URI
                    // before it is passed as the MRN argument.
                    Uri mrnUri = Uri.parse(tabUrl).buildUpon().appendQueryParameter("customerid", accountService().customerId() + "").appendQueryParameter("shopaccountid", accountService().shopAccountId() + "").build();
                    Bundle mrnBundle = new Bundle();
                    mrnBundle.putParcelable("mrn_arg", mrnUri);
                    String mrnEntry = mrnUri.getQueryParameter(MEN_ENTRY);
                    String mrnPage = mrnUri.getQueryParameter(MRN_CONPONENT);
                    // A known entry must also carry its expected page name. For example, entry
                    // TAB_HOME with component "HomePage" gets HomeMainMRNFragment, while any other
                    // component drops the tab entirely through continue. Unknown entries use the
                    // generic MRN fragment.
                    if (bundleNameMap.containsKey(mrnEntry)) {
                        if (!bundleNameMap.get(mrnEntry).getPageName().equals(mrnPage)) {
                            continue;
                        }
                        pageList.add(new FragmentPage(bundleNameMap.get(mrnEntry).getFragmentName(), mrnTab, mrnBundle, tabItem.getString("Cid")));
                    } else {
                        pageList.add(new FragmentPage(MRNBaseFragment.class.getName(), mrnTab, mrnBundle, tabItem.getString("Cid")));
                    }
                }
            }
        } else {
            // If BottomTabList has entries but none match a known Url, pageList can end up empty,
            // because this fallback runs only for a missing or empty list.
            pageList = getDefaultMainTabList();
        }
        StringBuilder sb = new StringBuilder();
        for (FragmentPage page : pageList) {
            sb.append(page.getTabItem().moduleName);
            sb.append(";");
        }
        // Logs the tab count and the semicolon-joined module names at level 2.
        Logan.w("MainTabList:" + pageList.size() + "tabName:"+sb.toString(),2);
        // Writes one view statistic per tab, tagged with that tab's red dot type and text, which
        // are 0 and "" when the module has no red alert.
        for(FragmentPage page : pageList){
            JSONObject redAlertObj = new JSONObject();
            DPObject redAlert = RedAlertManager.getInstance().checkRedAlertByModuleName(page.getTabItem().moduleName);
            int type = 0;
            String content = "";
            if (redAlert != null) {
                type = redAlert.getInt("Type");
                content = redAlert.getString("Content");
            }
            try {
                redAlertObj.put("reddot_type",type);
                redAlertObj.put("reddot_text",content);
            }catch (JSONException e){
                e.printStackTrace();
            }
            String pageInfoKey = AppUtil.generatePageInfoKey(this);
            Map<String, Object> valLab_intg = new HashMap<>();
            valLab_intg.put("title", page.getTabItem().moduleName);
            valLab_intg.put("custom", redAlertObj);
            Statistics.getChannel("cbg").writeModelView(pageInfoKey, page.getTabItem().bidView, valLab_intg, page.getTabItem().cid);
        }
        // Returns the field itself, so the parent and the later lookups share the same list.
        return pageList;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void onAccountChanged(AccountService service) {
        // Only an account change that leaves a non-empty token triggers a refresh, so logouts with
        // an empty token do not.
        if (service.token().length() != 0) {
            refreshActivityUI();
        }
    }

    /**
     * When shown without forceShowLeft, the left view is cleared by passing -1 and null; hiding
     * ignores forceShowLeft.
     */
    private void setTitleBarVisible(Boolean show, Boolean forceShowLeft) {
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            if (show) {
                titleBar.show();
                if (!forceShowLeft)
                    titleBar.setLeftView(-1, null);
            } else
                titleBar.hide();
        }
    }

    /**
     * Builds three pages, home, business manage and mine, whose elementIds "home",
     * "businessmanage" and "my" are the names findTabIndexByName matches.
     */
    private ArrayList<FragmentPage> getDefaultMainTabList() {
        Bundle webBundle = new Bundle();
        ArrayList<FragmentPage> fragmentPages = new ArrayList<>();
        TabItem homeTabItem = new TabItem("首页", false, b.a(R.drawable.dpgj_home_toolbar_icon_home_click), b.a(R.drawable.dpgj_home_toolbar_icon_home));
        homeTabItem.elementId = "home";
        homeTabItem.moduleName = "首页";
        homeTabItem.bidView = "b_o351yqgj";
        homeTabItem.bidTap = "b_1eownsef";
        homeTabItem.cid = "c_8x7udnff";

        Bundle bundle = new Bundle();
        Uri.Builder builder = new Uri.Builder();
        // The builder has no scheme or host, so the URI holds only query parameters; the home URI
        // carries the customer and shop account IDs, while the mine URI built below does not.
        Uri parseUri = builder.appendQueryParameter(MRN_BIZ, "gc")
                .appendQueryParameter(MEN_ENTRY, TAB_HOME)
                .appendQueryParameter(MRN_CONPONENT, bundleNameMap.get(TAB_HOME).getPageName())
                .appendQueryParameter("customerid", accountService().customerId() + "")
                .appendQueryParameter("shopaccountid", accountService().shopAccountId() + "")
                .build();
        bundle.putParcelable("mrn_arg", parseUri);
        fragmentPages.add(new FragmentPage(HomeMainMRNFragment.class.getName(), homeTabItem, bundle, "c_8x7udnff"));

        webBundle.putString("url", "https://portal.merchant.example/shopclaim/expertise/list");
        TabItem webTabItem = new TabItem("生意经", false, b.a(R.drawable.dpgj_home_toolbar_icon_syj_click), b.a(R.drawable.dpgj_home_toolbar_icon_syj));
        webTabItem.elementId = "info";
        // 底导处理,有相同的命名,切记不可修改, 会影响埋点
        webTabItem.moduleName = "生意经";
        webTabItem.bidView = "b_o351yqgj";
        webTabItem.bidTap = "b_1eownsef";
        webTabItem.cid = "c_paxl1h82";
        webBundle.putBoolean("showback", false);

        TabItem businessManageTabItem = new TabItem("经营参谋", false, b.a(R.drawable.message_on), b.a(R.drawable.message_off));
        businessManageTabItem.elementId = "businessmanage";
        businessManageTabItem.moduleName = "经营参谋";
        businessManageTabItem.bidView = "b_o351yqgj";
        businessManageTabItem.bidTap = "b_1eownsef";
        businessManageTabItem.cid = "c_71u6lrov";
        webBundle.putBoolean("showback", false);
        webBundle.putInt("tapIndex", getIntParam("tapIndex"));
        // webBundle becomes this page's arguments, so it carries url and showback as well as
        // tapIndex.
        fragmentPages.add(new FragmentPage(ManageSuggestionFragment.class.getName(), businessManageTabItem, webBundle, "c_71u6lrov"));


        TabItem mineTabItem = new TabItem("我的", false, b.a(R.drawable.dpgj_home_toolbar_icon_my_click), b.a(R.drawable.dpgj_home_toolbar_icon_my));
        mineTabItem.elementId = "my";
        mineTabItem.moduleName = "我的";
        mineTabItem.bidView = "b_o351yqgj";
        mineTabItem.bidTap = "b_1eownsef";
        mineTabItem.cid = "c_mkh0y88f";

        Bundle body = new Bundle();
        Uri.Builder uriBuilder = new Uri.Builder();
        Uri mineUri = uriBuilder.appendQueryParameter(MRN_BIZ, "gc").appendQueryParameter(MEN_ENTRY, TAB_MYPAGE)
                .appendQueryParameter(MRN_CONPONENT, bundleNameMap.get(TAB_MYPAGE).getPageName())
                .build();
        body.putParcelable("mrn_arg", mineUri);
        fragmentPages.add(new FragmentPage(UserMyMRNFragment.class.getName(), mineTabItem, body, "c_mkh0y88f"));
        return fragmentPages;
    }

    private void recordToken(String accessToken) {
        // The stored request lets onRequestFinish and onRequestFailed recognize this call and
        // clear the field.
        recordTokenReq = this.mapiPost("https://api.merchant.example/mapi/recordloginsuccess.mp", this, "edper", accessToken);
        mapiService().exec(recordTokenReq, this);
    }

    private void requireImGuide() {
        // At most one guide request is in flight; the field is cleared on both success and
        // failure, so the next focus gain asks again.
        if (imGuidRequest != null) {
            return;
        }
        RequestUrlBuilder urlBuilder = RequestUrlBuilder.createBuilder("https://api.merchant.example/");
        urlBuilder.appendPath("merchant/common/indextabfloatlayer.mp");
        // Caching is disabled, so each request fetches fresh guide data.
        imGuidRequest = this.mapiGet(urlBuilder.buildUrl(), this, CacheType.DISABLED);
        mapiService().exec(imGuidRequest, this);
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse response) {
        // Requests are matched by identity against the stored fields; for the guide request the
        // result is passed to the tab adapter before the field is cleared.
        if (req == recordTokenReq) {
            recordTokenReq = null;
        } else if (req == imGuidRequest) {
            DPObject resultObj = (DPObject) response.result();
            tabAdapter.notifyTabGuideLayerDataChanged(resultObj);
            imGuidRequest = null;
            return;
        }
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse response) {
        // Failures only clear the matching field; nothing is retried until the next call path runs
        // again.
        if (req == recordTokenReq) {
            recordTokenReq = null;
        } else if (req == imGuidRequest) {
            imGuidRequest = null;
            return;
        }
    }

    /**
     * Indexes outside the page list return early. The title and the title bar use the target page,
     * while the click statistic uses the bid, cid and red dot of the page at currentIndex as held
     * when this runs. JSON and other exceptions are caught and printed.
     */
    @Override
    protected void onTabChanged(int index) {
        try {
            List<FragmentPage> pages = getPages();
            if (pages != null) {
                if (index < 0 || index >= pages.size()) return;
                if (currentIndex < 0 || currentIndex >= pages.size()) return;
                if (titleBarTabPageWhiteList.containsKey(pages.get(index).getClassName())) {
                    setTitleBarVisible(true, false);
                    getTitleBar().setTitle(titleBarTabPageWhiteList.get(pages.get(index).getClassName()));
                } else {
                    setTitleBarVisible(false, false);
                }
                int currentTabPageType = tabAdapter.getItemView(currentIndex).getHotRedType();
                String currentTabPageContent = tabAdapter.getItemView(currentIndex).getHotRedContent();
                JSONObject redAlertObj = new JSONObject();
                redAlertObj.put("reddot_type", currentTabPageType);
                redAlertObj.put("reddot_text", currentTabPageContent);
                String pageInfoKey = AppUtil.generatePageInfoKey(this);
                Map<String, Object> val_lab = new HashMap<>();
                val_lab.put("title", pages.get(index).getTabItem().moduleName);
                val_lab.put("custom", redAlertObj);
                Statistics.getChannel("cbg").writeModelClick(pageInfoKey, pages.get(currentIndex).getTabItem().bidTap, val_lab, pages.get(currentIndex).getTabItem().cid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 屏蔽系统字体缩放，保持字体大小不变
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here resets a non-default font scale to 1 before the parent handles
        // the change. For example, a scale of 1.3 is written back as 1.
        if (newConfig != null && newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Changes the shared configuration in place and applies it through updateConfiguration, so
        // every later lookup uses a font scale of 1.
        if (res != null && res.getConfiguration() != null && res.getConfiguration().fontScale != 1) {
            Configuration newConfig = res.getConfiguration();
            newConfig.fontScale = 1;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void oldFragmentOnPause(Fragment fragment) {
        super.oldFragmentOnPause(fragment);
        // Forwards the outgoing tab fragment's pause to fragments implementing
        // ParrotFragmentCallBack.
        if (fragment instanceof ParrotFragmentCallBack) {
            ((ParrotFragmentCallBack) fragment).fragmentPause();
        }
    }

    @Override
    protected void newFragmentOnResume(Fragment fragment) {
        super.newFragmentOnResume(fragment);
        // Forwards the incoming tab fragment's resume the same way.
        if (fragment instanceof ParrotFragmentCallBack) {
            ((ParrotFragmentCallBack) fragment).fragmentResume();
        }
    }

    /***
     * 给fragment传递参数,创建获取右标题栏
     *
     * @param customerView 自定义的view
     * @param onClickListener view的点击事件
     */
    @Override
    public void createRightBar(View customerView, View.OnClickListener onClickListener) {
        // Removes every right item first, so only the latest custom view remains.
        getTitleBar().removeAllRightViewItem();
        getTitleBar().addRightViewItem(customerView, "rightTitle", onClickListener);
    }


    /***
     * 给fragment传递参数,创建获取左标题栏
     *
     * @param customerView 自定义的view
     * @param onClickListener view的点击事件
     */
    @Override
    public void createLeftBar(View customerView, View.OnClickListener onClickListener) {
        // Removes only the item tagged "leftView", leaving other left items in place.
        getTitleBar().removeLeftViewItem("leftView");
        getTitleBar().addLeftViewItem(customerView, "leftView", onClickListener);
    }

    @Override
    public boolean isTransTitleBar() {
        return true;
    }

    @Override
    protected boolean needCheckUpload() {
        return true;
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }

    /**
     * 是否隐藏 tabView
     */
    private boolean noTabView = false;
    /**
     * Maps a fragment class name to the title shown when its tab is selected; pages whose class is
     * absent get a hidden title bar.
     */
    private HashMap<String, String> titleBarTabPageWhiteList = new HashMap<>();


}
