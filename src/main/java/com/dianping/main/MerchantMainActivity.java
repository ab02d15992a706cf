/*
 * Builds and runs the merchant app's main tabbed screen: it assembles the bottom tab pages, routes
 * deep links and intents to a tab, and tracks tab views and clicks for statistics. Tab pages come
 * from a cached server object under "MainTabCache"; each entry's Url scheme chooses a web,
 * business-manage, Picasso, chat-list or MRN fragment, and a hard-coded default list is used when
 * the cache has no tabs. When the "preload_mrn_home_tab" switch is on, the home tab is not loaded
 * by the base class; `preloadHomePage` shows it once its JS bundle is ready or after a 3-second
 * fallback. `hasFinishPreload` is shared state: deep-link tab switches wait on it. Two network
 * requests, a login-token record and a tab guide layer, are tracked by identity in fields and
 * cleared when each finishes or fails.
 */
package com.dianping.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.dianping.communication.callback.NavBarCallback;
import com.dianping.communication.ui.fragment.BellUserChatListFragment;
import com.dianping.communication.utils.FragmentStateListener;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.managesuggestion.fragment.ManageSuggestionFragment;
import com.dianping.my.fragment.UserMyMRNFragment;
import com.dianping.networklog.NetworkLog;
import com.dianping.push.PushMessageHelper;
import com.dianping.utils.ActivityStackManager;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.DPObjectCache;
import com.dianping.utils.RedDotManager;
import com.dianping.utils.ToastUtils;
import com.dianping.utils.UrlBuilder;
import com.dianping.widget.view.GAHelper;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.mrn.config.MRNErrorType;
import com.meituan.android.mrn.container.MRNBaseFragment;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstancePool;
import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.mrn.engine.MRNPreRenderUtil;
import com.meituan.android.paladin.PaladinManager;
import com.meituan.epassport.EPassportSDK;
import com.sankuai.xm.ui.ChatKit;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantMainActivity extends MerchantTabActivity implements TabView.TabItemClickListener, NavBarCallback {

    static {
        PaladinManager.record("2cdc65a2659cb857409997e7f0096ce8");
    }

    /**
     * MRN entry names for the home and "my" tabs. They are keys of bundleNameMap and the mrn_entry
     * values the default tab list writes.
     */
    public static final String TAB_HOME = "dpmer-biz-home-mrn";
    public static final String TAB_MYPAGE = "dpmer-com-mypage";

    /**
     * Set only by getTabFragmentPages from DPObjectCache. If it is null, noTabView stays false and
     * the tab bar is shown.
     */
    private DPObject mainTabObject;
    /**
     * Request handles kept so onRequestFinish and onRequestFailed can tell responses apart by
     * reference. A non-null imGuidRequest means a guide request is still in flight.
     */
    private MApiRequestSpec recordTokenReq;
    private MApiRequestSpec imGuidRequest;

    /**
     * Maps an MRN entry name to its page component name and its dedicated fragment class. A tab is
     * only built with that fragment when both the entry and the component match.
     */
    static final Map<String, BundlePageNameItem> bundleNameMap = new HashMap<String, BundlePageNameItem>();
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first back press always shows the toast.
     */
    private long lastQuitTime;
    /**
     * True once the home tab has been selected after preload, or at once when preload is off.
     * handleIntent only switches tabs directly when this is true, and loadHomePage runs its body
     * at most once.
     */
    boolean hasFinishPreload = false;
    /**
     * Read from the config switch in preloadHomePage. needLoadTab returns its inverse, so the base
     * class skips its own tab load while preload is on.
     */
    boolean preloadOpen = false;
    public static final String MRN_BIZ = "mrn_biz";
    public static final String MEN_ENTRY = "mrn_entry";
    public static final String MRN_CONPONENT = "mrn_component";

    static {
        bundleNameMap.put(TAB_HOME, new BundlePageNameItem("HomePage", HomeMainMRNFragment.class.getName()));
        bundleNameMap.put(TAB_MYPAGE, new BundlePageNameItem("MyPage", UserMyMRNFragment.class.getName()));
    }

    /**
     * Handles refresh, account-status and red-alert broadcasts. Any action not matched below is
     * ignored, and getAction() is assumed non-null.
     */
    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dianping.dppos.main.MAIN_REFRESH")) {
                refreshActivityUI();
            } else if (action.equals("com.dianping.merchant.ACCOUNT_STATUS_CHANGE")) {
                MerBaseApplication.instance().accountService().refreshAccount();
            } else if (action.equals("com.dianping.merchant.action.RedAlerts")) {
                tabAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Cache key read in getTabFragmentPages.
     */
    private String CACHE_NAME = "MainTabCache";
    /**
     * Filled by getTabFragmentPages in tab order. Indexes into this list are the tab indexes used
     * by findTabIndexByName and handleIntent.
     */
    private ArrayList<FragmentPage> pageList = new ArrayList<FragmentPage>();
    /**
     * Maps a fragment class name to the title text to show. Tabs whose class is a key get a
     * visible title bar in onTabChanged, and all others hide it. Only the chat-list tab adds an
     * entry.
     */
    private HashMap<String, String> titleBarTabPageWhiteList = new HashMap<String, String>();
    private boolean noTabView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 统一登录后需要封装EPassport数据的逻辑
        EventBus.getDefault().post("loginSuccess");

        // Compares the passport SDK token with the account's token. The account is updated and the
        // login recorded only when the new token is non-empty, differs from the stored one, and
        // the saved "loginfrom" preference equals "unify".
        String newToken = EPassportSDK.getInstance().getToken(this);
        String oldToken = accountService().token();
        String loginfrom = preferences().getString("loginfrom", "");

        if (!newToken.isEmpty() && !newToken.equals(oldToken) && loginfrom.equals("unify")) {
            // 刷新token
            accountService().updateToken(newToken);
            // 埋点
            recordToken(newToken);
        }

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        BroadcastUtils.registerActions(this, mainReceiver, "com.dianping.dppos.main.MAIN_REFRESH", "com.dianping.merchant.ACCOUNT_STATUS_CHANGE",
                "android.net.conn.CONNECTIVITY_CHANGE", "com.dianping.merchant.action.RedAlerts");

        checkLogin();
        // The intent's "currentIndex" extra is applied only on a fresh start with no tab chosen
        // yet. After recreation the restored index is kept.
        if (currentIndex == 0 && savedInstanceState == null) {
            currentIndex = getIntParam("currentIndex", 0);
        }
        // Same visibility logic as in onNewIntent. The cached "NoTabView" flag hides the whole tab
        // bar, and findTabIndexByName then maps every name to tab 0.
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
        //Jsbundle 预加载
        preloadHomePage();
        handleIntent();
        PushMessageHelper.updatePushToken();

        GAHelper.instance().contextStatisticsEvent(this, "home_load", null, "tap");
        checkNotificationsEnabled();
        checkOverlayEnabled();

        // An optional intent forwarded from login. It is started inside this app only if its
        // scheme is "dpmer"; other schemes are logged as errors and not launched.
        Intent loginIntent = null;
        if (getIntent() != null) {
            loginIntent = getIntent().getParcelableExtra("loginIntent");
        }
        if (loginIntent != null) {
            NovaCodeLog.info(MerchantMainActivity.class, "loginIntent: " + loginIntent.toString());

            if ("dpmer".equals(loginIntent.getScheme())) {
                // Pins the intent to this app's package so the "dpmer" link resolves to one of its
                // own activities.
                loginIntent.setPackage(getPackageName());
                startActivity(loginIntent);
            } else { // 非 dpmer scheme 的情况
                ToastUtils.showDefaultToast(this, "");
                NovaCodeLog.error(MerchantMainActivity.class, "loginIntent:Scheme not fount " + loginIntent.getDataString());
            }
            NovaCodeLog.flush();
        }
    }

    /**
     * 用于展示首页
     */
    private void loadHomePage() {
        // Guards against a second call from the other preload path (JS-ready callback vs. 3-second
        // timer) and against touching tabs after destroy. The first caller always selects tab 0.
        if (hasFinishPreload || isDestroyed()) {
            return;
        }
        setSelectedTab(0);
        hasFinishPreload = true;
    }

    private void preloadHomePage() {
        // Reads a switch from the shared config preferences, default false. When it is off,
        // hasFinishPreload is set at once and the base class loads tabs normally.
        preloadOpen = ConfigCenter.getConfigSharePreference(getApplicationContext()).getBoolean("preload_mrn_home_tab", false);
        if (preloadOpen) {
            boolean reusePreloadInstance = isReuseMrnInstance();
            // If the MRN pool already holds an instance for the home bundle, the home tab is shown
            // right away without loading the bundle again.
            if (reusePreloadInstance) {
                loadHomePage();
            } else {
                // On preload success, jumpAfterPreLoadJsBundle waits for that instance's React
                // context. A preload error is ignored here because the delayed fallback below
                // still shows the home tab.
                MRNManager.preLoadJsBundle(this, "rn_gc_dpmer-biz-home-mrn", new MRNPreRenderUtil.IMRNPreLoadCallback() {
                        @Override
                        public void onPreLoadSuccess() {
                            jumpAfterPreLoadJsBundle();
                        }

                        @Override
                        public void onPreLoadError(MRNErrorType mrnErrorType) {
                        }
                    });

                // Fallback that shows the home tab 3000 ms after preload starts even if the JS
                // context is not ready. loadHomePage ignores whichever of the two calls comes
                // second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadHomePage();
                    }
                }, 3000);
            }
        } else {
            hasFinishPreload = true;
        }
    }

    @Override
    protected boolean needLoadTab() {
        return !preloadOpen;
    }

    /**
     * 根据情况加载首页和切换首页
     */
    private void jumpAfterPreLoadJsBundle() {
        // Attaches a listener to the first pooled instance running the home bundle. If none is
        // found, only the 3-second fallback will load the home page.
        for (MRNInstance instance : MRNInstancePool.getPool().getQueue()) {
            if ("rn_gc_dpmer-biz-home-mrn".equals(instance.currentBundleName)) {
                instance.getReactInstanceManager().addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                    @Override
                    public void onReactContextInitialized(final ReactContext context) {
                        // The context-ready callback is first queued on the JS thread, so it runs
                        // after JS work already queued there. It then hops to the UI thread,
                        // because setSelectedTab touches views.
                        context.runOnJSQueueThread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadHomePage();
                                    }
                                });

                            }
                        });
                    }
                });
                break;
            }
        }

    }

    /**
     * 是否可复用预加载的mrn实例
     */
    private boolean isReuseMrnInstance() {
        boolean isReuse = false;
        // Linear scan of the MRN instance pool for the home bundle name, stopping at the first
        // match.
        for (MRNInstance instance : MRNInstancePool.getPool().getQueue()) {
            if ("rn_gc_dpmer-biz-home-mrn".equals(instance.currentBundleName)) {
                isReuse = true;
                break;
            }
        }
        return isReuse;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads NoTabView because getTabFragmentPages may have refreshed mainTabObject since
        // onCreate.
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
        // setIntent must come before handleIntent, which reads getIntent().getData() for the
        // deep-link host.
        setIntent(intent);
        handleIntent();
        goHome(intent);
        PushMessageHelper.updatePushToken();
    }

    private void goHome(Intent intent) {
        // -1 is the default when the extra is absent. Example: with 3 tabs and tab 0 showing, an
        // extra of 2 selects tab 2, while 5 or -1 changes nothing.
        int jumpIndex = intent.getIntExtra("currentIndex", -1);
        if (currentIndex != jumpIndex) {
            if (jumpIndex >= 0 && jumpIndex < getTabSize()) {
                setSelectedTab(jumpIndex);
            }
        }
    }

    public void refreshActivityUI() {
        RedDotManager.getInstance().refresh();
        // 发送刷新主页的数据broadcast
        BroadcastUtils.sendBroadcast(this, "com.dianping.dppos.home.all.data", null);
    }


    private void handleIntent() {
        // The deep-link host names the target tab. The "logout" host opens login and finishes, but
        // the checks below still run.
        Uri uri = super.getIntent().getData();
        if (uri != null) {
            String host = uri.getHost();
            if ("logout".equals(host)) {
                AppNavigator.openLoginByEnv(this);
                this.finish();
            }
            // On a restart the deep link is not re-applied, so the user stays on the tab they
            // left.
            if (isOnRestart()) {
                return;
            }
            // An unknown host gives -1, which fails the range check and leaves currentIndex
            // unchanged.
            int toIndex = findTabIndexByName(host);
            if (pageList != null) {
                if (toIndex >= 0 && toIndex <= pageList.size() - 1) {
                    currentIndex = toIndex;
                    // Before the preload finishes, only currentIndex is stored.
                    if (hasFinishPreload) {
                        this.setSelectedTab(currentIndex);
                    }
                }
            }
            // Passes the intent's "tapIndex" to the business-manage fragment so it opens on that
            // inner tab.
            if (getFragmentAtIndex(toIndex) instanceof ManageSuggestionFragment) {
                ((ManageSuggestionFragment) getFragmentAtIndex(toIndex)).setCurrentTab(getIntParam("tapIndex"));
            }
        }
    }

    /**
     * 根据名称找tab的index
     *
     * @param name tab名称
     * @return tab的index
     */
    private int findTabIndexByName(String name) {
        // Legacy host aliases. For example, "ManageSuggestion" becomes "businessmanage", which is
        // index 1 in the default list (home, businessmanage, my).
        if (name.equalsIgnoreCase("biz")) {
            name = "info";
        } else if (name.equalsIgnoreCase("managesuggestion")) {
            name = "businessmanage";
        }
        if (pageList == null) {
            return -1;
        }
        // With the tab bar hidden, every name resolves to the single visible page at index 0.
        if (noTabView) {
            return 0;
        }
        // Case-insensitive match on each tab's elementId, returning the first hit or -1.
        for (int i = 0; i < pageList.size(); i++) {
            if (pageList.get(i).getTabItem().elementId.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The red-dot refresh is requested on every resume, and the adapter is redrawn with
        // whatever red-dot data is cached now.
        RedDotManager.getInstance().refresh(); // 请求远程红点数据
        tabAdapter.notifyDataSetChanged(); // 重新绘制红点
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the tab adapter pause its current page along with the host.
        tabAdapter.onHostPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each time the window gains focus, the guide-layer request is made; requireImGuide skips
        // it while one is pending.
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
        // Unregisters the receiver added in onCreate before the base class tears down.
        super.unregisterReceiver(mainReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // Double-press to exit. With lastQuitTime 10000, a press at 11500 (1500 ms later)
            // disconnects chat and finishes all activities; a press at 12500 only shows the toast
            // again and resets the timer.
            if (currentTime - lastQuitTime >= 2000) {
                showShortToast("再按一次退出程序");
                lastQuitTime = currentTime;
                // Returning false consumes nothing, but the key is not passed to super, so the
                // first press does not close the activity.
                return false;
            } else {
                if (ChatKit.getInstance().isConnected()) {
                    ChatKit.getInstance().disconnect();
                }
                ActivityStackManager.getInstance().finishAllActivities();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void clickItem(int index) {
        super.clickItem(index);
        RedDotManager.getInstance().refresh();
    }

    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        // Called by the tab base class to get the pages. Falls back to getDefaultMainTabList when
        // the cache object is missing or its "BottomTabList" is null or empty.
        mainTabObject = DPObjectCache.getInstance(this).get(CACHE_NAME);
        if (mainTabObject == null || mainTabObject.getArray("BottomTabList") == null || mainTabObject.getArray("BottomTabList").length == 0) {
            pageList = getDefaultMainTabList();
        } else {
            DPObject[] tabs = mainTabObject.getArray("BottomTabList");
            // Each cached entry is matched by substring on its Url, in this order: web,
            // tabbusinessmanage, mtapicasso, chatuserlist, mrn. An entry matching none of these
            // adds no tab. Empty icon fields fall back to local drawable ids written as strings.
            for (int i = 0; i < tabs.length; i++) {
                DPObject obj = tabs[i];
                String url = obj.getString("Url");
                if (url.contains("dpmer://web")) {
                    TabItem item = new TabItem(obj.getString("Name"), false,
                            TextUtils.isEmpty(obj.getString("ClickIcon")) ? PaladinManager.record(com.dianping.dppos.R.drawable.dpgj_home_toolbar_icon_syj_click) + "" : obj.getString("ClickIcon"), TextUtils.isEmpty(obj.getString("DefaultIcon")) ? PaladinManager.record(com.dianping.dppos.R.drawable.dpgj_home_toolbar_icon_syj) + "" : obj.getString("DefaultIcon")
                    );
                    // 设置tab 元素 id
                    item.elementId = obj.getString("ElementId");
                    item.moduleName = obj.getString("Name");
                    item.cid = obj.getString("Cid");
                    item.bidView = obj.getString("BidView");
                    item.bidTap = obj.getString("BidTap");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url.replace("dpmer://web?url=", ""));
                    bundle.putBoolean("statusBar", true);
                    bundle.putBoolean("showback", false);
                    pageList.add(new FragmentPage(NovaTitansFragment.class.getName(), item, bundle, obj.getString("Cid")));
                } else if (url.contains("dpmer://tabbusinessmanage")) {
                    TabItem item = new TabItem(TextUtils.isEmpty(obj.getString("Name")) ? "经营参谋" : obj.getString("Name"), false,
                            TextUtils.isEmpty(obj.getString("ClickIcon")) ? PaladinManager.record(com.dianping.dppos.R.drawable.message_on) + "" : obj.getString("ClickIcon"),
                            TextUtils.isEmpty(obj.getString("DefaultIcon")) ? PaladinManager.record(com.dianping.dppos.R.drawable.message_off) + "" : obj.getString("DefaultIcon")
                    );
                    // 设置tab 元素 id
                    item.elementId = obj.getString("ElementId");
                    item.moduleName = obj.getString("Name");
                    item.cid = obj.getString("Cid");
                    item.bidView = obj.getString("BidView");
                    item.bidTap = obj.getString("BidTap");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showback", false);
                    // The tapIndex intent parameter is forwarded so the fragment can open on a
                    // given inner tab.
                    bundle.putInt("tapIndex", getIntParam("tapIndex"));
                    pageList.add(new FragmentPage(ManageSuggestionFragment.class.getName(), item, bundle, obj.getString("Cid")));
                } else if (url.contains("dpmer://mtapicasso")) {
                    TabItem item = new TabItem(TextUtils.isEmpty(obj.getString("Name")) ? "Picasso" : obj.getString("Name"), false,
                            TextUtils.isEmpty(obj.getString("ClickIcon")) ? PaladinManager.record(com.dianping.dppos.R.drawable.dpgj_home_toolbar_icon_my_click) + "" : obj.getString("ClickIcon"), TextUtils.isEmpty(obj.getString("DefaultIcon")) ? PaladinManager.record(com.dianping.dppos.R.drawable.dpgj_home_toolbar_icon_my) + "" : obj.getString("DefaultIcon")
                    );
                    // 设置tab 元素 id
                    item.elementId = obj.getString("ElementId");
                    item.moduleName = obj.getString("Name");
                    item.cid = obj.getString("Cid");
                    item.bidView = obj.getString("BidView");
                    item.bidTap = obj.getString("BidTap");
                    Bundle bundle = new Bundle();
                    // Uses Uri query parsing, so the "url" parameter arrives URL-decoded.
                    bundle.putString("url", Uri.parse(url).getQueryParameter("url"));
                    pageList.add(new FragmentPage(PicassoFragment.class.getName(), item, bundle, obj.getString("Cid")));

                } else if (url.contains("dpmer://chatuserlist")) {
                    String name;
                    if (TextUtils.isEmpty(obj.getString("Name"))) {
                        name = "客户沟通";
                    } else {
                        name = obj.getString("Name");
                    }
                    TabItem item = new TabItem(name,
                            false,
                            TextUtils.isEmpty(obj.getString("ClickIcon")) ? PaladinManager.record(com.dianping.dppos.R.drawable.dpgj_home_toolbar_icon_my_click) + "" : obj.getString("ClickIcon"),
                            TextUtils.isEmpty(obj.getString("DefaultIcon")) ? PaladinManager.record(com.dianping.dppos.R.drawable.dpgj_home_toolbar_icon_my) + "" : obj.getString("DefaultIcon")
                    );
                    // 设置tab 元素 id
                    item.elementId = obj.getString("ElementId");
                    item.moduleName = obj.getString("Name");
                    item.cid = obj.getString("Cid");
                    item.bidView = obj.getString("BidView");
                    item.bidTap = obj.getString("BidTap");
                    Bundle bundle = new Bundle();
                    pageList.add(new FragmentPage(BellUserChatListFragment.class.getName(), item, bundle, obj.getString("Cid")));
                    // Registers this tab for a visible title bar showing its name, with "客户沟通" as
                    // the default when Name is empty.
                    titleBarTabPageWhiteList.put(BellUserChatListFragment.class.getName(), name);
                } else if (url.contains("dpmer://mrn")) {
                    TabItem item = new TabItem(obj.getString("Name"), false,
                            TextUtils.isEmpty(obj.getString("ClickIcon")) ? PaladinManager.record(com.dianping.dppos.R.drawable.dpgj_home_toolbar_icon_syj_click) + "" : obj.getString("ClickIcon"), TextUtils.isEmpty(obj.getString("DefaultIcon")) ? PaladinManager.record(com.dianping.dppos.R.drawable.dpgj_home_toolbar_icon_syj) + "" : obj.getString("DefaultIcon")
                    );
                    // 设置tab 元素 id
                    item.elementId = obj.getString("ElementId");
                    item.moduleName = obj.getString("Name");
                    item.cid = obj.getString("Cid");
                    item.bidView = obj.getString("BidView");
                    item.bidTap = obj.getString("BidTap");
                    // Adds the current customer id and shop account id to the MRN link before it
                    // is handed to the fragment as "mrn_arg".
                    Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("customerid", accountService().customerId() + "").appendQueryParameter("shopaccountid", accountService().shopAccountId() + "")
                    .build();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("mrn_arg", uri);
                    String jsBundleName = uri.getQueryParameter(MEN_ENTRY);
                    String mrnPageComponent = uri.getQueryParameter(MRN_CONPONENT);
                    // A known entry gets its dedicated fragment only if mrn_component equals the
                    // mapped page name; otherwise no tab is added for it. Unknown entries use the
                    // generic MRNBaseFragment.
                    if (bundleNameMap.containsKey(jsBundleName)) {
                        if (bundleNameMap.get(jsBundleName).getPageName().equals(mrnPageComponent)) {
                            pageList.add(new FragmentPage(bundleNameMap.get(jsBundleName).getFragmentName(), item, bundle, obj.getString("Cid")));
                        }
                    } else {
                        pageList.add(new FragmentPage(MRNBaseFragment.class.getName(), item, bundle, obj.getString("Cid")));
                    }
                }
            }
        }
        // 记录底部tab列表日志
        StringBuilder tabs = new StringBuilder();
        for (FragmentPage page : pageList) {
            tabs.append(page.getTabItem().moduleName);
            tabs.append(";");
        }
        // Logs the tab count and names. The token itself is never written, only "******" when one
        // exists or an empty string when not.
        NetworkLog.log("MainTabList:" + pageList.size() +
                "UserToken:" + (TextUtils.isEmpty(accountService().token()) ? "" : "******") +
                "tabName:" + tabs.toString(), 2);
        // Writes one view event per tab to the "cbg" channel, with the tab's current red-dot type
        // and text. The values are 0 and "" when RedDotManager has no unread module for that tab
        // name.
        for (FragmentPage page : pageList) {
            JSONObject jsonObject = new JSONObject();
            DPObject unreadModule = RedDotManager.getInstance().getUnreadModule(page.getTabItem().moduleName);
            int reddot_type = 0;
            String reddot_text = "";
            if (unreadModule != null) {
                reddot_type = unreadModule.getInt("Type");
                reddot_text = unreadModule.getString("Content");
            }
            try {
                jsonObject.put("reddot_type", reddot_type);
                jsonObject.put("reddot_text", reddot_text);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            String pageInfoKey = AppUtil.generatePageInfoKey(this);
            Map<String, Object> analyseMap = new HashMap<>();
            analyseMap.put("title", page.getTabItem().moduleName);
            analyseMap.put("custom", jsonObject);
            // Uses the tab's own bidView and cid from the cache or defaults.
            Statistics.getChannel("cbg").writeModelView(pageInfoKey, page.getTabItem().bidView, analyseMap, page.getTabItem().cid);

        }
        return pageList;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void onAccountChanged(AccountService accountService) {
        // Only a non-empty session triggers the red-dot and home-data refresh, so logout-style
        // changes with an empty session do nothing here.
        if (accountService.session().length() != 0) {
            refreshActivityUI();
        }
    }

    /**
     * @param alwaysShow    是否显示titlebar
     * @param keepLeftView  如果titlebar的左侧区域内容有对应的page配置另外一套，就传true，否则传false
     */
    private void setTitleBarVisible(Boolean alwaysShow, Boolean keepLeftView) {
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            // With keepLeftView false, the left area is cleared through setLeftView(-1, null) so
            // no stale left item from another tab remains.
            if (alwaysShow) {
                titleBar.show();
                if (!keepLeftView) {
                    titleBar.setLeftView(-1, null);
                }
            } else {
                titleBar.hide();
            }
        }
    }

    private void recordToken(String token) {
        // Posts the new token to the login-record endpoint. The response is only used to clear
        // recordTokenReq.
        recordTokenReq = mapiPost("https://apie.merchant.example/mapi/recordloginsuccess.mp", this, "edper", token);
        this.mapiService().exec(recordTokenReq, this);
    }

    private void requireImGuide() {
        // Allows at most one guide-layer request in flight. The field is cleared on both success
        // and failure, so a later focus gain can request again.
        if (imGuidRequest != null) {
            return;
        }
        UrlBuilder builder = UrlBuilder.create("https://apie.merchant.example/");
        builder.appendPath("merchant/common/indextabfloatlayer.mp");
        imGuidRequest = mapiGet(builder.build(), this, CacheType.DISABLED);
        this.mapiService().exec(imGuidRequest, this);
    }

    @Override
    public void onRequestFinish(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
        // Requests are matched by reference to the stored specs. The guide-layer result is cast to
        // DPObject and passed to the tab adapter to draw the guide layer.
        if (mApiRequestSpec == recordTokenReq) {
            recordTokenReq = null;

        } else if (mApiRequestSpec == imGuidRequest) {
            DPObject res = (DPObject) mApiResponse.result();
            tabAdapter.notifyTabGuideLayerDataChanged(res);
            imGuidRequest = null;
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
        if (mApiRequestSpec == recordTokenReq) {
            recordTokenReq = null;

        } else if (mApiRequestSpec == imGuidRequest) {
            imGuidRequest = null;
        }
    }


    private ArrayList<FragmentPage> getDefaultMainTabList() {
        ArrayList<FragmentPage> list = new ArrayList<FragmentPage>();
        // Built-in tabs used when nothing is cached. The list added here holds home (MRN),
        // business manage and my (MRN), in that order. Each page's cid is passed again as the
        // FragmentPage's last argument.
        TabItem item = new TabItem("首页", false, PaladinManager.record(com.dianping.dppos.R.drawable.dpgj_home_toolbar_icon_home_click), PaladinManager.record(com.dianping.dppos.R.drawable.dpgj_home_toolbar_icon_home));
        item.elementId = "home";
        item.moduleName = "首页";
        item.bidView = "b_o351yqgj";
        item.bidTap = "b_1eownsef";
        item.cid = "c_8x7udnff";
        Bundle bundle = new Bundle();
        Uri.Builder builder = new Uri.Builder();
        // The home tab's MRN arguments: biz "gc", the home entry and component from bundleNameMap,
        // plus the customer and shop account ids.
        builder.appendQueryParameter(MRN_BIZ, "gc")
                .appendQueryParameter(MEN_ENTRY, TAB_HOME)
                .appendQueryParameter(MRN_CONPONENT, bundleNameMap.get(TAB_HOME).getPageName())
                .appendQueryParameter("customerid", accountService().customerId() + "")
                .appendQueryParameter("shopaccountid", accountService().shopAccountId() + "");
        bundle.putParcelable("mrn_arg", builder.build());
        list.add(new FragmentPage(HomeMainMRNFragment.class.getName(), item, bundle, "c_8x7udnff"));

        item = new TabItem("生意经", false, PaladinManager.record(com.dianping.dppos.R.drawable.dpgj_home_toolbar_icon_syj_click), PaladinManager.record(com.dianping.dppos.R.drawable.dpgj_home_toolbar_icon_syj));
        item.elementId = "info";
        item.moduleName = "生意经";
        item.bidView = "b_o351yqgj";
        item.bidTap = "b_1eownsef";
        item.cid = "c_paxl1h82";
        bundle = new Bundle();
        bundle.putString("url", "https://e.merchant.example/shopclaim/expertise/list");
        bundle.putBoolean("showback", false);


        item = new TabItem("经营参谋", false, PaladinManager.record(com.dianping.dppos.R.drawable.message_on), PaladinManager.record(com.dianping.dppos.R.drawable.message_off));
        item.elementId = "businessmanage";
        item.moduleName = "经营参谋";
        item.bidView = "b_o351yqgj";
        item.bidTap = "b_1eownsef";
        item.cid = "c_71u6lrov";
        bundle.putBoolean("showback", false);
        bundle.putInt("tapIndex", getIntParam("tapIndex"));
        list.add(new FragmentPage(ManageSuggestionFragment.class.getName(), item, bundle, "c_71u6lrov"));

        item = new TabItem("我的", false, PaladinManager.record(com.dianping.dppos.R.drawable.dpgj_home_toolbar_icon_my_click), PaladinManager.record(com.dianping.dppos.R.drawable.dpgj_home_toolbar_icon_my));
        item.elementId = "my";
        item.moduleName = "我的";
        item.bidView = "b_o351yqgj";
        item.bidTap = "b_1eownsef";
        item.cid = "c_mkh0y88f";
        bundle = new Bundle();
        builder = new Uri.Builder();
        // The "my" tab's MRN arguments carry only biz, entry and component, without account ids.
        builder.appendQueryParameter(MRN_BIZ, "gc")
                .appendQueryParameter(MEN_ENTRY, TAB_MYPAGE)
                .appendQueryParameter(MRN_CONPONENT, bundleNameMap.get(TAB_MYPAGE).getPageName());
        bundle.putParcelable("mrn_arg", builder.build());

        list.add(new FragmentPage(UserMyMRNFragment.class.getName(), item, bundle, "c_mkh0y88f"));
        return list;
    }

    @Override
    protected void onTabChanged(int current) {
        try {
            List<FragmentPage> pages = getPages();
            // Both the new index and currentIndex must be in range before anything is touched. The
            // title bar is set from the new page, while the click event uses the red-dot state,
            // bidTap and cid of the tab at currentIndex.
            if (pages != null && current >= 0 && current < pages.size()) {
                if (currentIndex >= 0 && currentIndex < pages.size()) {
                    // Tabs listed in titleBarTabPageWhiteList show the title bar with their stored
                    // title; all others hide it.
                    if (titleBarTabPageWhiteList.containsKey(pages.get(current).getClassName())) {
                        setTitleBarVisible(true, false);
                        getTitleBar().setTitle(titleBarTabPageWhiteList.get(pages.get(current).getClassName()));
                    } else {
                        setTitleBarVisible(false, false);
                    }

                    // 获取tab的红点信息
                    int unAboutReadType = tabAdapter.getItemView(currentIndex).getHotRedType();
                    String unAboutReadContent = tabAdapter.getItemView(currentIndex).getHotRedContent();
                    // 记录 内容
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("reddot_type", unAboutReadType);
                    jsonObject.put("reddot_text", unAboutReadContent);
                    String pageInfoKey = AppUtil.generatePageInfoKey(this);
                    Map<String, Object> analyseMap = new HashMap<>();
                    analyseMap.put("title", pages.get(current).getTabItem().moduleName);
                    analyseMap.put("custom", jsonObject);
                    // Any exception, including JSONException from the puts above, is caught and
                    // printed, so a tab switch never fails on statistics.
                    Statistics.getChannel("cbg").writeModelClick(pageInfoKey, pages.get(currentIndex).getTabItem().bidTap, analyseMap, pages.get(currentIndex).getTabItem().cid);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When the system font scale changes, getResources is called first to force the scale back
        // to 1.0 before the base class applies the new configuration.
        if (newConfig != null && newConfig.fontScale != 1.0f) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Resets any non-1.0 fontScale to 1.0 on the shared Resources, so this screen's text
        // ignores the system font size setting.
        if (res != null && res.getConfiguration() != null
                && res.getConfiguration().fontScale != 1.0f) {
            Configuration config = res.getConfiguration();
            config.fontScale = 1.0f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        return res;
    }

    @Override
    protected void oldFragmentOnPause(Fragment fragmentOnPause) {
        super.oldFragmentOnPause(fragmentOnPause);
        // Forwards tab pause and resume to fragments implementing FragmentStateListener, since
        // switching tabs does not pause or resume them on its own.
        if (fragmentOnPause instanceof FragmentStateListener) {
            ((FragmentStateListener) fragmentOnPause).fragmentPause();
        }
    }

    @Override
    protected void newFragmentOnResume(Fragment fragmentOnResume) {
        super.newFragmentOnResume(fragmentOnResume);
        if (fragmentOnResume instanceof FragmentStateListener) {
            ((FragmentStateListener) fragmentOnResume).fragmentResume();
        }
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

    @Override
    public void createRightBar(View rightBarItem, View.OnClickListener onClickListener) {
        // NavBarCallback hooks for embedded pages. Adding a right item first removes all existing
        // right items, so only one remains.
        getTitleBar().removeAllRightViewItem();
        getTitleBar().addRightViewItem(rightBarItem, "rightTitle", onClickListener);
    }

    @Override
    public void createLeftBar(View leftBarItem, View.OnClickListener onClickListener) {
        // Replaces only the left item tagged "leftView", keeping any other left items.
        getTitleBar().removeLeftViewItem("leftView");
        getTitleBar().addLeftViewItem(leftBarItem, "leftView", onClickListener);
    }
}
