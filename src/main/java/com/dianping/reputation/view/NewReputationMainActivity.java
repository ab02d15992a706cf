/*
 * Hosts the reputation tabs. On create and on each new intent it asks the presenter for the tab
 * list, and the view callback rebuilds the tab bar from it, choosing a web, Picasso, shop-review
 * or deal-comment fragment for each entry. tabTags grows in step with the added tabs so that
 * setTabSelected can pick the tab named by the launching URI, by a "tab" query index or by
 * matching the URI host. chooseTopIndex then passes an "index" query parameter to the selected
 * fragment's inner tab. On resume a one-time guide icon may be overlaid, and onDestroy tells the
 * presenter to release its model.
 */
package com.dianping.reputation.view;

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
import com.dianping.model.KoubeiTab;
import com.dianping.model.KoubeiTabList;
import com.dianping.mvp.Task;
import com.dianping.reputation.fragment.DealCommentListFragment;
import com.dianping.reputation.fragment.ShopReputationFragment;
import com.dianping.reputation.presenter.ReputationMainPresenter;
import com.dianping.util.Logger;
import com.dianping.utils.PreferenceHelper;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class NewReputationMainActivity extends MerchantTabActivity implements NewReputationMainContract.View {
    private LinearLayout mLayout;
    /**
     * Holds one entry per added tab, in tab order, so a tag's position is that tab's index. H5 and
     * Picasso tabs store their full action URL. Native tabs store only the host part
     * ("dpmtshopreview", "dealcommentlist") so it can be compared with uri.getHost().
     */
    private ArrayList<String> tabTags;
    NewReputationMainContract.Presenter presenter;

    static {
        b.a("ec4130d0620eb052183d6a676d6832b2");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabTags = new ArrayList<>();
        presenter = new ReputationMainPresenter(this);
        presenter.getTabInfo();
    }

    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        // Starts with no pages; tabs are added later through addTab in getTabInfoSuccess once the
        // tab list arrives.
        return  new ArrayList<>();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; addGuideView's null check on mLayout keeps the icon from being
        // added twice.
        showGuideView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        presenter.getTabInfo();
    }

    /**
     * 显示新功能图标
     */
    private void showGuideView() {
        // The guide appears only while "HasMerchant_done" is false and "HasMerchant" is true.
        // Tapping it sets "HasMerchant_done", so later resumes skip it.
        if (!PreferenceHelper.getBoolean3(getBaseContext(), "HasMerchant_done", false)) {
            boolean fistTime = PreferenceHelper.getBoolean3(getBaseContext(), "HasMerchant", false);
            if (fistTime) {
                addGuideView();
            }
        }
    }

    /**
     * 添加新功能图标
     */
    private void addGuideView() {
        if (mLayout == null) {
            mLayout = (LinearLayout) View.inflate(getBaseContext(), b.a(R.layout.main_guide_icon), null);
            View toastView = mLayout.findViewById(R.id.toast_click);
            toastView.setClickable(true);

            // The left margin is a tenth of the screen width, for example 108 px on a 1080 px wide
            // screen.
            int margins = getResources().getDisplayMetrics().widthPixels / 10;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The bottom margin lifts the icon to the tab host height less 5 px, so it sits just
            // over the tab bar.
            layoutParams.setMargins(margins, 0, 0,
                    (int) getResources().getDimension(R.dimen.tab_host_widget_height) - 5);
            RelativeLayout root = (RelativeLayout) findViewById(R.id.rootView);
            root.addView(mLayout, layoutParams);
            toastView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceHelper.putBoolean(v.getContext(), "HasMerchant_done", true);
                    // The icon is hidden but stays attached, and mLayout stays non-null, so
                    // addGuideView will not add it again for this activity.
                    mLayout.setVisibility(View.GONE);
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        presenter.execute();
        super.onDestroy();
    }

    /**
     * 成功获取tab信息后的回调
     */
    @Override
    public void getTabInfoSuccess(KoubeiTabList tabList, boolean isDefaultTabs) {
        // A null or empty list leaves the current tabs untouched. Only a non-empty list clears and
        // rebuilds them.
        if (tabList != null && tabList.list != null && tabList.list.length != 0) {
            KoubeiTab[] listTabs = tabList.list;
            // Tabs and tags are cleared together so tag positions keep matching tab indexes after
            // a reload.
            clearsTabs();
            tabTags.clear();
            for (KoubeiTab listTab : listTabs) {
                if (listTab != null) {
                    // isH5Page is checked first, so an H5 entry becomes a web tab even if its
                    // pageType is 3.
                    if (listTab.isH5Page) {
                        TabItem tabItem = new TabItem(listTab.tabName, false, listTab.clickIconUrl, listTab.defaultIconUrl);
                        tabItem.elementId = listTab.elementId;
                        Bundle bundle = new Bundle();
                        bundle.putString("url", listTab.actionUrl);
                        FragmentPage page = new FragmentPage(NovaTitansFragment.class.getName(), tabItem, bundle, listTab.elementId);
                        addTab(page);
                        tabTags.add(listTab.actionUrl);
                    } else if (listTab.pageType == 3) {
                        //picasso 页面
                        TabItem tabItem = new TabItem(listTab.tabName, false, listTab.clickIconUrl, listTab.defaultIconUrl);
                        tabItem.elementId = listTab.elementId;
                        Bundle bundle = new Bundle();
                        String url = "";
                        if (!TextUtils.isEmpty(listTab.actionUrl)) {
                            // The Picasso fragment receives the nested "url" query parameter of
                            // the action URL, not the action URL itself. An empty action URL gives
                            // "".
                            url = Uri.parse(listTab.actionUrl).getQueryParameter("url");
                        }
                        bundle.putString("url", url);
                        FragmentPage page = new FragmentPage(PicassoFragment.class.getName(), tabItem, bundle, listTab.elementId);
                        addTab(page);
                        tabTags.add(listTab.actionUrl);
                    } else {
                        // Native tabs are recognised by exact action URL. Any other value adds
                        // neither a tab nor a tag, so indexes stay aligned.
                        switch (listTab.actionUrl) {
                            case "dpmer://dpmtshopreview":
                                // The shop id comes from the launching URI only when that URI
                                // contains "newreputation" and has a shopid parameter; otherwise
                                // an empty string is passed.
                                Uri uri = getIntent().getData();
                                String shopId = "";
                                if (uri != null) {
                                    if (uri.toString().contains("newreputation")) {
                                        if (uri.getQueryParameter("shopid") != null) {
                                            shopId = uri.getQueryParameter("shopid");
                                        }
                                    }
                                }
                                TabItem tabItem;
                                // Tabs from the server use their icon URLs, while default tabs use
                                // the bundled drawables.
                                if (!isDefaultTabs) {
                                    tabItem = new TabItem(listTab.tabName, false, listTab.clickIconUrl, listTab.defaultIconUrl);
                                } else {
                                    tabItem = new TabItem(listTab.tabName, false, b.a(R.drawable.koubei_icon_dianping_click), b.a(R.drawable.koubei_icon_dianping_normal));
                                }
                                Bundle shopReputationTabBundle = new Bundle();
                                shopReputationTabBundle.putString("url", listTab.actionUrl);
                                shopReputationTabBundle.putString("shopid", shopId);
                                tabItem.elementId = listTab.elementId;
                                FragmentPage shopReputationPage = new FragmentPage(ShopReputationFragment.class.getName(), tabItem, shopReputationTabBundle, listTab.elementId);
                                addTab(shopReputationPage);
                                tabTags.add("dpmtshopreview");
                                break;
                            case "dpmer://dealcommentlist":
                                TabItem dealTabTitleItem;
                                if (!isDefaultTabs) {
                                    dealTabTitleItem = new TabItem(listTab.tabName, false, listTab.clickIconUrl, listTab.defaultIconUrl);
                                } else {
                                    dealTabTitleItem = new TabItem(listTab.tabName, false, b.a(R.drawable.koubei_icon_tuandan_click), b.a(R.drawable.koubei_icon_tuandan_normal));
                                }
                                Bundle dealTabBundle = new Bundle();
                                dealTabBundle.putString("url", listTab.actionUrl);
                                dealTabTitleItem.elementId = listTab.elementId;
                                FragmentPage dealPage = new FragmentPage(DealCommentListFragment.class.getName(), dealTabTitleItem, dealTabBundle, listTab.elementId);
                                addTab(dealPage);
                                tabTags.add("dealcommentlist");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Selection runs after every tab is added because it relies on getTabSize() and the
            // filled tabTags.
            setTabSelected();
        }
    }


    /**
     * 根据跳转链接选中对应的tab
     */
    private void setTabSelected() {
        // A URI containing "newreputation" with a "tab" parameter selects by index and returns.
        // Otherwise the URI host is matched against tabTags. If nothing matches, the first tab is
        // chosen.
        Uri uri = getIntent().getData();
        if (uri != null) {
            if (uri.toString().contains("newreputation")) {
                if (uri.getQueryParameter("tab") != null) {
                    int tabIndex = 0;
                    try {
                        tabIndex = Integer.parseInt(uri.getQueryParameter("tab"));
                    } catch (NumberFormatException e) {
                        Log.d(getClass().getSimpleName(), "tabIndex parse to int failed");
                    }
                    // A non-numeric or out-of-range index falls back to 0; for example "tab=5"
                    // with three tabs selects tab 0.
                    if (tabIndex < 0 || tabIndex >= getTabSize()) {
                        tabIndex = 0;
                    }
                    setSelectedTab(tabIndex);
                    chooseTopIndex(tabIndex);
                    return;
                }
            }
        }
        if (uri != null && tabTags.contains(uri.getHost())) {
            for (int i = 0; i < tabTags.size(); i++) {
                if (tabTags.get(i).equals(uri.getHost())) {
                    setSelectedTab(i);
                    chooseTopIndex(i);
                    break;
                }
            }
        } else {
            // This fallback does not call chooseTopIndex, so no inner tab index is applied.
            if (tabTags.size() > 0) {
                setSelectedTab(0);
            }
        }
    }

    @Override
    protected void onTabChanged(int index) {
        List<FragmentPage> pages = getPages();
        // An out-of-range index or a missing page list skips logging. A missing page or tab item
        // is logged with an empty element id.
        if (index >= 0 && pages != null && index < pages.size()) {
            FragmentPage page = pages.get(index);
            TabItem item = page != null ? page.getTabItem() : null;
            String elementId = item != null ? item.elementId : "";
            String pageKey = AppUtil.generatePageInfoKey(NewReputationMainActivity.class);
            Statistics.getChannel("cbg").writeModelClick(pageKey, elementId, null, "c_c36mmj7l");
            Bundle bundle = page != null ? page.getArgBundle() : null;
            String url = bundle != null ? bundle.getString("url") : "";
            // The deal comment tab also records a view event on top of the click event.
            if ("dpmer://dealcommentlist".equals(url)) {
                Statistics.getChannel("cbg").writeModelView(pageKey, null, null, "c_v2uhpg24");
            }
        }
    }

    @Override
    public void showDialog(String message) {
        showProgressDialog(message);
    }

    public void setPresenter(Task... presenters) {

    }

    private void chooseTopIndex(int tabIndex) {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }

        // If the fragment for that tab has no tag match yet, no inner index is applied.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(tabIndex));
        if (currentFragment == null) {
            return;
        }

        int itemIndex = 0;
        // A missing "index" makes parseInt throw, and the catch leaves itemIndex at 0.
        try {
            itemIndex = Integer.parseInt(uri.getQueryParameter("index"));
        } catch (Exception e) {
            Logger.debug(getClass().getSimpleName(), e.getMessage());
        }

        // Only the two native fragments take an inner index. For the deal list it goes to
        // ReputationTitleTab.setCurrentTabByIndex, which ignores values other than 0 and 1.
        if (currentFragment instanceof DealCommentListFragment) {
            ((DealCommentListFragment) currentFragment).getCustomTitleTab().setCurrentTabByIndex(itemIndex);
        } else if (currentFragment instanceof ShopReputationFragment) {
            ((ShopReputationFragment) currentFragment).setTopIndex(itemIndex);
        }
    }
}
