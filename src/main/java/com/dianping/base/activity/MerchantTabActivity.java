/*
 * Abstract tab host: a subclass supplies a list of FragmentPage entries, and from them the
 * activity builds tab items and fragment class names, wires a TabView through a TabAdapter, and
 * switches fragments inside one container when a tab is clicked. Fragments are found by a tag made
 * of this class's name and the tab index. clickItem creates a tab's fragment the first time it
 * finds none under that tag; after that it only hides and shows fragments. Query parameters from
 * the launching URI can be appended to a web tab's url before that tab is built.
 */
package com.dianping.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.MerFragmentLifeCycle;
import com.dianping.base.entity.TabAdapter;
import com.dianping.base.entity.TabItem;
import com.dianping.base.web.NovaTitansBaseFragment;
import com.dianping.base.widget.TabView;
import com.dianping.shield.ShieldActivity;
import com.dianping.utils.RedDotManager;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public abstract class MerchantTabActivity extends ShieldActivity implements TabView.TabItemClickListener {

    /**
     * Prefix of every fragment tag; it is this base class's name, so all subclasses share the same
     * tag scheme.
     */
    private final String CLS = MerchantTabActivity.class.getName();

    /**
     * Fragment class names, kept index-aligned with fragmentPageList by checkData and addTab;
     * clickItem instantiates from here.
     */
    protected List<String> fragmentList;

    /**
     * Source list for everything else; getTabFragmentPages fills it once, and only addTab appends
     * to it.
     */
    private ArrayList<FragmentPage> fragmentPageList;

    protected List<TabItem> tabItemList;

    /**
     * Shown tab. In this class it is set from the "index" extra in onCreate and updated only at
     * the very end of clickItem.
     */
    protected int currentIndex = 0;

    private Context context = this;

    protected TabAdapter tabAdapter;

    protected TabView tabView;

    /**
     * Cleared in onCreate and in clickItem when an existing tab is shown again; readable through
     * isOnRestart.
     */
    private boolean onRestart = false;

    protected FrameLayout fragmentContainer;
    protected RelativeLayout rootLayout;

    // 是否已经第一次运行onResume事件
    private boolean hasResume = false;

    private boolean isFirstResume = true;

    /**
     * Values from the launch URI: the "tab" parameter under key "tab", and the "e" parameter under
     * the key given by the "index" parameter.
     */
    private HashMap<String, String> extraData = new HashMap<String, String>();

    /**
     * The order matters: initExtraData must come before checkData, because setFragmentPageData
     * reads extraData; checkData must come before initTabView, because the adapter is built from
     * tabItemList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(b.a(com.dianping.dppos.R.layout.activity_merchant_tab));
        com.dianping.diting.DTAnalytics.setAutoModeEnable(this, false);
        initExtraData();
        hideTitleBar();
        checkData(savedInstanceState);
        initTabView();
        onRestart = false;
        // Picks the starting tab from the "index" parameter read with getIntParam, 0 when absent;
        // onStart then selects it.
        currentIndex = getIntParam("index", 0);
        isFirstResume = true;
    }

    /**
     * Empties the lists, the adapter and the tab view but keeps the list objects so that addTab
     * can refill them; fragments already in the fragment manager are left there.
     */
    protected void clearsTabs() {
        if (fragmentList != null) {
            fragmentList.clear();
        }
        if (tabItemList != null) {
            tabItemList.clear();
        }
        if (fragmentPageList != null) {
            fragmentPageList.clear();
        }
        if (tabAdapter != null) {
            tabAdapter.clear();
        }
        if (tabView != null) {
            tabView.clear();
        }
    }

    /**
     * Example: a URI ending in ?index=1&e=type%3D3&tab=2 gives {"1": "type=3", "tab": "2"},
     * because getQueryParameter decodes values. Both index and e are needed for the first entry.
     * Any exception is swallowed, which keeps whatever was stored before it.
     */
    private void initExtraData() {
        Intent intent = getIntent();
        try {
            Uri dataUri = intent.getData();
            if (dataUri == null) {
                return;
            }
            String tab = dataUri.getQueryParameter("tab");
            String index = dataUri.getQueryParameter("index");
            String status = dataUri.getQueryParameter("e");
            // 如果index和e都有值则put
            if (index != null && status != null) {
                extraData.put(index, status);
            }
            if (tab != null) {
                extraData.put("tab", tab);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keys are a tab index as a string, or "tab"; the result is null when nothing was stored.
     */
    public String getExtraData(String index) {
        return extraData.get(index);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subclasses return false to skip selecting the starting tab on each start.
        if (needLoadTab()) {
            setSelectedTab(currentIndex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped, so the page name and a fresh request id are set here only
        // on a return to the activity; tab switches set them in tabPV.
        if (hasResume) {
            GAHelper.instance().setGAPageName(getPageName());
            GAHelper.instance().setRequestId(this, UUID.randomUUID().toString(), null, false);
        }
        hasResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.dianping.diting.DTAnalytics.forcePD(this, getPageName(), null);
    }

    /**
     * Hides every fragment except the one at index, then marks that tab selected; this method
     * itself neither creates nor shows the target fragment, and it does not change currentIndex.
     */
    public void setSelectedTab(int index) {
        chooseSpecifiedTab(index);
        tabView.setSelectedTab(index);
    }

    private void chooseSpecifiedTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragmentPageList != null) {
            for (int i = 0; i < fragmentPageList.size(); i++) {
                if (i != index) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(i));
                    if (fragment != null) {
                        transaction.hide(fragment);
                    }
                }
            }
        }
        // commitAllowingStateLoss still commits after the state has been saved, and
        // executePendingTransactions applies the hides now instead of on a later pass of the main
        // loop.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Example: index 2 gives MerchantTabActivity's full class name followed by "_2".
     */
    public String getFragmentTag(int index) {
        return CLS + "_" + index;
    }

    /**
     * getTabFragmentPages must return a non-null list: the null check above covers only the url
     * step, while the sizing below uses the list directly.
     */
    private void checkData(Bundle savedInstanceState) {
        fragmentPageList = getTabFragmentPages();
        if (fragmentPageList != null) {
            for (int i = 0; i < fragmentPageList.size(); i++) {
                setFragmentPageData(fragmentPageList.get(i), i);
            }
        }

        fragmentList = new ArrayList<String>(fragmentPageList.size());
        tabItemList = new ArrayList<TabItem>(fragmentPageList.size());
        for (FragmentPage o : fragmentPageList) {
            tabItemList.add(o.getTabItem());
            fragmentList.add(o.getClassName());
        }
    }

    /**
     * Only pages whose class name equals NovaTitansFragment are changed. Example: url
     * "a/page?id=1" with extraData["0"] = "type=3" for tab 0 becomes "a/page?id=1&type=3";
     * "a/page" becomes "a/page?type=3". Nothing happens when the url or the value is missing, or
     * when the two are equal.
     */
    private void setFragmentPageData(FragmentPage fragmentPage, int tabIndex) {
        String className = fragmentPage.getClassName();
        try {
            // The class is looked up by name; if it cannot be loaded, the stack trace is printed
            // and the page stays as it was.
            Class<?> novaTitansFragmentClass = Class.forName("com.dianping.base.web.ui.NovaTitansFragment");
            if (className.equals(novaTitansFragmentClass.getName())) {
                String tUrl = fragmentPage.getArgBundle().getString("url");
                String status = extraData.get(String.valueOf(tabIndex));
                // 把uri中带入的参数拼接到对应tab的url上
                if (tUrl != null && status != null && !tUrl.contentEquals(status)) {
                    StringBuilder builder = new StringBuilder(tUrl);
                    if (tUrl.contains("?")) {
                        builder.append("&");
                    } else {
                        builder.append("?");
                    }
                    builder.append(status);
                    fragmentPage.getArgBundle().putString("url", builder.toString());
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Views come from activity_merchant_tab, so this must run after setContentView; the adapter is
     * handed tabItemList as it stands after checkData.
     */
    private void initTabView() {
        rootLayout = (RelativeLayout) findViewById(com.dianping.dppos.R.id.rootView);
        fragmentContainer = (FrameLayout) findViewById(com.dianping.dppos.R.id.fragmentContainer);
        tabView = (TabView) findViewById(com.dianping.dppos.R.id.tabLayout);
        tabAdapter = new TabAdapter(context, tabView, tabItemList);
        tabView.setTabAdapter(tabAdapter);
        tabView.setTabItemClickListener(this);
    }

    /**
     * Does nothing when there is no page list. The new page takes the next index, so URI
     * parameters given for that index are applied to it. The adapter gets the item before
     * getItemView is asked for the same index.
     */
    public void addTab(FragmentPage fragmentPage) {
        if (fragmentPageList == null) {
            return;
        }
        fragmentPageList.add(fragmentPage);
        setFragmentPageData(fragmentPage, fragmentPageList.size() - 1);
        fragmentList.add(fragmentPage.getClassName());
        tabAdapter.addTabItem(fragmentPage.getTabItem());
        tabView.addTab(tabAdapter.getItemView(fragmentPageList.size() - 1));
    }

    @Override
    public String getPageName() {
        String pageName = "";
        // An out-of-range index or an empty page name falls back to "MerchantTabActivity".
        if (currentIndex >= 0 && currentIndex < fragmentPageList.size()) {
            pageName = fragmentPageList.get(currentIndex).getPageName();
        }
        return TextUtils.isEmpty(pageName) ? "MerchantTabActivity" : pageName;
    }

    /**
     * Same fallback rule as getPageName, but for the given index; each call also sets a new random
     * request id, one per tab switch.
     */
    private void tabPV(int index) {
        String pageName = "";
        if (index >= 0 && index < fragmentPageList.size()) {
            pageName = fragmentPageList.get(index).getPageName();
        }
        pageName = TextUtils.isEmpty(pageName) ? "MerchantTabActivity" : pageName;
        GAHelper.instance().setGAPageName(pageName);
        GAHelper.instance().setRequestId(this, UUID.randomUUID().toString(), null, false);
    }

    @Override
    public void clickItem(int index) {
        if (index >= 0 && index < tabItemList.size()) {
            onTabChanged(index);
            tabItemList.get(index).isShowSuperscript = false;
            RedDotManager.getInstance().persistModule(tabItemList.get(index).moduleName);
            tabAdapter.notifyDataSetChanged();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Looked up before currentIndex changes at the end, so this is still the fragment of
            // the previously shown tab.
            Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(currentIndex));
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(index));
            if (oldFragment != null) {
                transaction.hide(oldFragment);
                // 第一步：停止上一个 Fragment 事件派发
                if (oldFragment instanceof MerFragmentLifeCycle) {
                    ((MerFragmentLifeCycle) oldFragment).fragmentPause();
                }

                oldFragmentOnPause(oldFragment);
            }
            // A fragment created here gets no fragmentResume or newFragmentOnResume call; those
            // run only when an existing fragment is shown again.
            if (fragment == null) {
                fragment = Fragment.instantiate(context, fragmentList.get(index),
                        fragmentPageList.get(index).getArgBundle());
                transaction.add(com.dianping.dppos.R.id.fragmentContainer, fragment, getFragmentTag(index));
            } else {
                transaction.show(fragment);
                // 第二步：开启新 Fragment 事件派发
                if (fragment instanceof MerFragmentLifeCycle) {
                    ((MerFragmentLifeCycle) fragment).fragmentResume();
                }

                newFragmentOnResume(fragment);
                if (fragment instanceof NovaTitansBaseFragment) {
                    NovaTitansBaseFragment novaTitansBaseFragment = (NovaTitansBaseFragment) fragment;
                    // When the web tab has not refreshed, its current url goes to gaExtra.url;
                    // otherwise a pending onRestart flag is cleared.
                    if (!novaTitansBaseFragment.tabRefreshed()) {
                        // 第三步：GA 同步当前 Fragment 的 url
                        gaExtra.url = novaTitansBaseFragment.getWebUrl();
                    } else if (onRestart) {
                        onRestart = false;
                    }
                } else {
                    onRestart = false;
                }
            }
            // The transaction is applied right away, and only after that are the page view logged
            // and currentIndex moved to the new tab.
            transaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            tabPV(index);
            currentIndex = index;
        }
    }

    /**
     * Hook called before any fragment changes, with currentIndex still set to the old tab.
     */
    protected void onTabChanged(int tabIndex) {

    }

    /**
     * Called after the old fragment's hide is queued and fragmentPause has run, but before the
     * commit.
     */
    protected void oldFragmentOnPause(Fragment oldFragment) {
    }

    protected boolean needLoadTab() {
        return true;
    }

    /**
     * Receives the fragment that is being shown again, not the old one; it runs after
     * fragmentResume.
     */
    protected void newFragmentOnResume(Fragment oldFragment) {
    }

    /**
     * Indexes are bounded by the page count; unlike clickItem, this does not persist anything
     * through RedDotManager.
     */
    public void hideSuperscriptAtTabIndex(int tabIndex) {
        if (tabIndex >= 0 && tabIndex < getTabSize()) {
            tabItemList.get(tabIndex).isShowSuperscript = false;
            tabAdapter.notifyDataSetChanged();
        }
    }

    public void showSuperscriptAtTabIndex(int tabIndex) {
        if (tabIndex >= 0 && tabIndex < getTabSize()) {
            tabItemList.get(tabIndex).isShowSuperscript = true;
            tabAdapter.notifyDataSetChanged();
        }
    }

    protected int getTabSize() {
        return fragmentPageList.size();
    }

    protected List<FragmentPage> getPages() {
        return fragmentPageList;
    }

    /**
     * Returns null when the tab at that index has not been created yet.
     */
    protected Fragment getFragmentAtIndex(int index) {
        return getSupportFragmentManager().findFragmentByTag(getFragmentTag(index));
    }

    /**
     * 获取tab子fragment的列表
     */
    protected abstract ArrayList<FragmentPage> getTabFragmentPages();

    public TabView getTabView() {
        return tabView;
    }

    public FrameLayout getFragmentContainer() {
        return fragmentContainer;
    }

    public boolean isOnRestart() {
        return onRestart;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getFragmentAtIndex(getCurrentIndex());
        if(fragment != null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Fragment getFragment() {
        return null;
    }

}
