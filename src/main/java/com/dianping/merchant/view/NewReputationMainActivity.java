/*
 * Shows reputation pages as tabs that come from the presenter rather than a fixed list. onCreate
 * and onNewIntent ask the presenter for tab info, and getTabInfoSuccess rebuilds the tabs from the
 * reply. Each tab becomes a web fragment, a Picasso fragment or one of two native fragments. The
 * parallel tabTags list lets setTabSelected choose a tab from the launch URI, and chooseTopIndex
 * then passes an inner index to a native fragment. onResume may also lay a guide overlay over the
 * tab bar, and every tab change is logged to the "cbg" statistics channel.
 */
package com.dianping.merchant.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dianping.base.PicassoFragment;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.dppos.R;
import com.dianping.merchant.presenter.NewReputationMainPresenter;
import com.dianping.merchant.reputation.ShopReputationFragment;
import com.dianping.merchant.t.fragment.DealCommentListFragment;
import com.dianping.model.KoubeiTab;
import com.dianping.model.KoubeiTabList;
import com.dianping.mvp.IPresenter;
import com.dianping.utils.PreferencesUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页口碑页
 */
public class NewReputationMainActivity extends MerchantTabActivity implements NewReputationMainContract.View {

    NewReputationMainContract.Presenter presenter;
    private LinearLayout mLayout;
    /**
     * One tag per added tab, in tab order, so a tag's index is its tab position. H5 and pageType 3
     * tabs store their full actionUrl, and native tabs store a bare host-like key.
     */
    private ArrayList<String> tabTags;

    static {
        b.a("ab185958d71d88910adebb369ce9169b");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabTags = new ArrayList<String>();
        presenter = new NewReputationMainPresenter(this);
        // No tabs exist until the presenter calls getTabInfoSuccess, because getTabFragmentPages
        // supplies none.
        presenter.getTabInfo();
    }

    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        return new ArrayList<FragmentPage>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showGuideView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Asks for the tabs again so the list is rebuilt and a tab is reselected from the intent's
        // URI.
        presenter.getTabInfo();
    }

    private void showGuideView() {
        // The guide appears only while "HasMerchant" is true and "HasMerchant_done" is false;
        // clicking it sets the done flag, so later resumes skip it.
        if (!PreferencesUtils.getBoolean(getBaseContext(), "HasMerchant_done", false)
                && PreferencesUtils.getBoolean(getBaseContext(), "HasMerchant", false)) {
            addGuideView();
        }
    }

    private void addGuideView() {
        // The null check keeps repeated onResume calls from adding the overlay twice; after a
        // click it stays attached but GONE.
        if (mLayout == null) {
            mLayout = (LinearLayout) View.inflate(getBaseContext(), b.a(R.layout.main_guide_icon), null);
            View toast = mLayout.findViewById(R.id.toast_click);
            toast.setClickable(true);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // For a 1080 px wide screen this is 216, and the left margin below is half of it, 108
            // px.
            int screenWidthExpand = screenWidth * 1 / 5;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The bottom margin is the tab host height less 5 px, which lifts the guide to just
            // above the tab bar.
            layoutParams.setMargins(screenWidthExpand / 2, 0, 0, (int) getResources().getDimension(R.dimen.tab_host_widget_height) - 5);
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rootView);
            relativeLayout.addView(mLayout, layoutParams);
            toast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesUtils.putBoolean(v.getContext(), "HasMerchant_done", true);
                    mLayout.setVisibility(View.GONE);
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void getTabInfoSuccess(KoubeiTabList result, boolean useAlternateIcons) {
        // An empty or missing reply returns before clearing, so the tabs already shown stay as
        // they are.
        if (result == null || result.list == null || result.list.length == 0) {
            return;
        }

        KoubeiTab[] tabList = result.list;
        // Tabs and tags are cleared together so their positions stay aligned.
        clearsTabs();
        tabTags.clear();

        for (KoubeiTab tab : tabList) {
            if (tab == null) continue;
            // isH5Page is tested first, so it wins over pageType 3.
            if (tab.isH5Page) {
                TabItem tabItem = new TabItem(tab.tabName, false, tab.clickIconUrl, tab.defaultIconUrl);
                tabItem.elementId = tab.elementId;

                Bundle bundle = new Bundle();
                bundle.putString("url", tab.actionUrl);
                addTab(new FragmentPage(NovaTitansFragment.class.getName(), tabItem, bundle, tab.elementId));
                tabTags.add(tab.actionUrl);
            } else if (tab.pageType == 3) {
                TabItem tabItem = new TabItem(tab.tabName, false, tab.clickIconUrl, tab.defaultIconUrl);
                tabItem.elementId = tab.elementId;

                Bundle bundle = new Bundle();
                // The fragment gets only the "url" query parameter of actionUrl; for example, a
                // query of url=abc yields "abc", and an empty actionUrl yields "". The tag still
                // stores the full actionUrl.
                bundle.putString("url", !TextUtils.isEmpty(tab.actionUrl) ? Uri.parse(tab.actionUrl).getQueryParameter("url") : "");
                addTab(new FragmentPage(PicassoFragment.class.getName(), tabItem, bundle, tab.elementId));
                tabTags.add(tab.actionUrl);

            } else {
                // An actionUrl that matches neither case adds no tab and no tag.
                switch (tab.actionUrl) {
                    case "dpmer://dealcommentlist": {
                        TabItem tabItem;
                        // With useAlternateIcons, bundled drawables replace the icon URLs from the
                        // reply.
                        if (!useAlternateIcons)
                            tabItem = new TabItem(tab.tabName, false, tab.clickIconUrl, tab.defaultIconUrl);
                        else
                            tabItem = new TabItem(tab.tabName, false, b.a(R.drawable.koubei_icon_tuandan_click), b.a(R.drawable.koubei_icon_tuandan_normal)
                            );

                        Bundle bundle = new Bundle();
                        bundle.putString("url", tab.actionUrl);
                        tabItem.elementId = tab.elementId;
                        addTab(new FragmentPage(DealCommentListFragment.class.getName(), tabItem, bundle, tab.elementId));
                        tabTags.add("dealcommentlist");
                        break;
                    }
                    case "dpmer://dpmtshopreview":

                        // shopid is filled only when the launch URI contains "newreputation" and
                        // carries a shopid parameter; otherwise the fragment gets "".
                        String shopid = "";
                        Uri data = getIntent().getData();
                        if (data != null && data.toString().contains("newreputation") && data.getQueryParameter("shopid") != null) {
                            try {
                                shopid = data.getQueryParameter("shopid");
                            } catch (Exception e) {
                            }
                        }

                        TabItem tabItem;
                        if (!useAlternateIcons)
                            tabItem = new TabItem(tab.tabName, false, tab.clickIconUrl, tab.defaultIconUrl);
                        else
                            tabItem = new TabItem(tab.tabName, false, b.a(R.drawable.koubei_icon_dianping_click), b.a(R.drawable.koubei_icon_dianping_normal)
                            );
                        Bundle bundle = new Bundle();
                        bundle.putString("url", tab.actionUrl);
                        bundle.putString("shopid", shopid);
                        tabItem.elementId = tab.elementId;
                        addTab(new FragmentPage(ShopReputationFragment.class.getName(), tabItem, bundle, tab.elementId));
                        tabTags.add("dpmtshopreview");
                        break;
                }
            }
        }
        // Selection comes last because it depends on getTabSize and the finished tabTags.
        setTabSelected();
    }

    private void setTabSelected() {
        Uri data = getIntent().getData();
        // Order of choice: a "tab" number on a "newreputation" URI, then a tag equal to the URI
        // host, then the first tab.
        if (data != null && data.toString().contains("newreputation") && data.getQueryParameter("tab") != null) {
            int index = 0;
            try {
                index = Integer.parseInt(data.getQueryParameter("tab"));
            } catch (NumberFormatException e) {
                Log.d(getClass().getSimpleName(), "tabIndex parse to int failed");
            }
            // A non-numeric value leaves 0, and out-of-range values fall back to 0; for example,
            // tab=5 with three tabs selects tab 0.
            if (index < 0 || index >= getTabSize()) index = 0;
            setSelectedTab(index);
            chooseTopIndex(index);
        } else {
            if (data != null && tabTags.contains(data.getHost())) {
                for (int i = 0; i < tabTags.size(); i++) {
                    if (tabTags.get(i).equals(getIntent().getData().getHost())) {
                        setSelectedTab(i);
                        chooseTopIndex(i);
                        break;
                    }
                }
            } else {
                // The fallback selects tab 0 without chooseTopIndex, and with no tags it selects
                // nothing.
                if (tabTags.size() > 0) {
                    setSelectedTab(0);
                }
            }
        }
    }


    @Override
    protected void onTabChanged(int position) {
        List<FragmentPage> pages = getPages();
        // Positions outside the page list are ignored, so no event is written for them.
        if (position >= 0 && pages != null && position < pages.size()) {
            TabItem tabItem = null;
            FragmentPage page = pages.get(position);
            if (page != null) {
                tabItem = page.getTabItem();
            }
            // The tab's elementId is the clicked module id, or "" when the page has no tab item.
            String model_cid = tabItem != null ? tabItem.elementId : "";
            String page_cid = AppUtil.generatePageInfoKey(NewReputationMainActivity.class);
            String val_lab = null;

            Statistics.getChannel("cbg").writeModelClick(page_cid, model_cid, val_lab, "c_c36mmj7l");

            Bundle bundle = page != null ? page.getArgBundle() : null;
            String url = bundle != null ? bundle.getString("url") : "";

            // The extra view event fires only for the deal comment tab, which is recognised by the
            // "url" in its bundle.
            if ("dpmer://dealcommentlist".equals(url)) {
                Statistics.getChannel("cbg").writeModelView(page_cid, null, null, "c_v2uhpg24");
            }
        }

    }

    @Override
    public void showDialog(String message) {
        showProgressDialog(message);
    }

    /*无外层Tab跳转，根据外链参数确定tab内顶层Tab的index*/
    private void chooseTopIndex(int index) {
        // Runs only after the tab is selected; without a launch URI nothing changes.
        Uri data = getIntent().getData();
        if (data == null) return;

        // The fragment is found by the tag that getFragmentTag gives its position; if it has not
        // been added yet, nothing happens.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(index));
        if (fragment == null) return;

        // A missing or non-numeric "index" throws inside the try and leaves 0.
        int SelectTabIndex = 0;
        try {
            SelectTabIndex = Integer.parseInt(data.getQueryParameter("index"));
        } catch (Exception e) {

            com.dianping.util.Log.d(getClass().getSimpleName(), e.getMessage());
        }
        // Only the two native fragment types take an inner index; other fragments ignore it.
        if (fragment instanceof DealCommentListFragment) {
            ((DealCommentListFragment) fragment).getCustomTitleTab().setCurrentTabByIndex(SelectTabIndex);
        } else if (fragment instanceof ShopReputationFragment) {
            ((ShopReputationFragment) fragment).setTopIndex(SelectTabIndex);
        }
    }

    /**
     * The presenter is assigned directly in onCreate, not through this method.
     */
    @Override
    public void setPresenter(IPresenter... presenter) {
    }
}
