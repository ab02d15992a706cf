/*
 * Shows verification records under a title bar that holds either a single plain title or a tab bar
 * built from tab descriptors. The body switches between a native coupon-record fragment and a web
 * fragment. onCreateView reads the index and flag arguments, asks the presenter to check the
 * title, and wires an info view that opens whatever intoJumpTo holds. initTitleBar builds the
 * title from the tabs it is given, onTabClick sends the chosen tab to changeFragment, and
 * changeFragment shows one child fragment while hiding the other, creating each on first use.
 * fragmentResume restores the search icon and the title view.
 */
package com.dianping.merchant.t.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.dppos.R;
import com.dianping.merchant.t.presenter.VerifyRecordAndShanHuiPresenter;
import com.dianping.merchant.t.view.VerifyRecordAndShanHuiContract;
import com.dianping.model.VerifiedTabDo;
import com.dianping.mvp.IPresenter;
import com.dianping.utils.PreferencesUtils;
import com.dianping.widget.ThreeCustomTitleTab;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Arrays;

public class NewVerifyRecordFragment extends MerchantFragment implements VerifyRecordAndShanHuiContract.View, ThreeCustomTitleTab.OnTabClickListener {

    VerifyRecordAndShanHuiContract.Presenter presenter;
    ThreeCustomTitleTab threeTabTitleBar;
    TextView titleTextView;
    public NovaTitansFragment webTitansFragment;
    public CouponVerifiedRecordFragment couponVerifiedRecordFragment;
    View infoView;
    /**
     * Target of the info view while the tab titled 闪惠 is shown; TUAN is the target while the
     * coupon records are shown.
     */
    static String HUI = "https://merchant.example/mopay/dpAdmin/getConsumeList?bizType=10";
    static String TUAN = "dpmer://consumelist";
    String intoJumpTo = TUAN;
    /**
     * Index from the arguments: 0 picks the group-buy tab, 2 picks the 闪惠 tab, and any nonzero
     * value hides the search icon at creation.
     */
    int index = 0;
    /**
     * Last tab clicked, which fragmentResume selects again.
     */
    int currIndex = 0;
    String flag = "";
    /**
     * Position of the tab whose title equals flag, or -1 if none matched; when set, it overrides
     * index in choosing the starting tab.
     */
    int flagIndex = -1;
    boolean hasHui = false;
    /**
     * URL last loaded into the web fragment, so returning to a tab with the same URL does not
     * reload it.
     */
    String lastUrl = "";
    ImageView iv_search;

    static {
        b.a("d9b8b4e6821b888e2c420b3057f398c7");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(b.a(R.layout.fragment_new_verify_record), container, false);
        initRightView();
        // initTitleBar reads this when it gets no tabs, to choose between a two-tab bar and the
        // plain title.
        hasHui = PreferencesUtils.getBoolean(DPApplication.instance(), "HasHui", false);
        presenter = new VerifyRecordAndShanHuiPresenter(this);
        presenter.checkTitle(accountService().edper());
        index = getArguments().getInt("index");
        flag = getArguments().getString("flag");
        // initRightView has just created iv_search, so any nonzero index hides it here.
        if (index != 0 && iv_search != null) {
            iv_search.setVisibility(View.GONE);
        }

        infoView = view.findViewById(R.id.info_text);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intoJumpTo));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void setPresenter(IPresenter... presenters) {

    }

    @Override
    public void fragmentResume() {
        // Prefers the tab bar when both exist, selecting the tab last clicked again.
        if (threeTabTitleBar != null) {
            initRightView();
            threeTabTitleBar.setCurrentTab(currIndex);
            getTitleBar().setCustomContentView(threeTabTitleBar);
        } else if (titleTextView != null) {
            initRightView();
            getTitleBar().setCustomContentView(titleTextView);
        }
    }

    private void initRightView() {
        getTitleBar().removeAllRightViewItem();
        // The icon is created once and reused, so calls from onCreateView and fragmentResume
        // re-add the same view after the right items are cleared.
        if (iv_search == null) {
            iv_search = new ImageView(getContext());
            iv_search.setTag("iv_search");
            iv_search.setImageResource(b.a(R.drawable.icon_red_search));
            iv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://ticketquery"));
                    startActivity(intent);
                }
            });
        }
        getTitleBar().addRightViewItem(iv_search, "iv_search", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://ticketquery"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void initTitleBar(VerifiedTabDo[] tab) {
        if (tab != null && tab.length > 0) {
            ArrayList<VerifiedTabDo> tabList = new ArrayList<VerifiedTabDo>(Arrays.asList(tab));
            // Both default to 0, so a list without a matching title starts on the first tab; if
            // several titles match, the last one wins.
            int huiIndex = 0;
            int tuanIndex = 0;
            // A single tab always gets the plain record title; that tab's title and url are not
            // used, and no tab bar is built for it.
            if (tabList.size() == 1) {
                buildTuanTab();
            } else if (tabList.size() > 1) {
                initTab();
                for (int i = 0; i < tabList.size(); i++) {
                    VerifiedTabDo v = tabList.get(i);
                    if (v != null) {
                        if (v.title.equals("团购") || v.title.equals("验券记录")) {
                            tuanIndex = i;
                        }
                        if (v.title.equals("闪惠") || v.title.equals("闪惠记录")) {
                            huiIndex = i;
                        }
                        // If flag is null, equals is false and flagIndex keeps its earlier value.
                        if (v.title.equals(flag)) {
                            flagIndex = i;
                        }
                        threeTabTitleBar.addTabUnClick(v.title, v);
                    }
                }
                // Example: with flag unmatched and index 2, the 闪惠 tab is selected; with index 1,
                // no setCurrentTab call is made.
                if (flagIndex != -1) {
                    threeTabTitleBar.setCurrentTab(flagIndex);
                } else {
                    if (index == 0) {
                        threeTabTitleBar.setCurrentTab(tuanIndex);
                    } else if (index == 2) {
                        threeTabTitleBar.setCurrentTab(huiIndex);
                    }
                }
                getTitleBar().setCustomContentView(threeTabTitleBar);
            }
        } else {
            if (hasHui) {
                initTab();
                // These fallback tabs carry String tags, which onTabClick pairs with a fixed web
                // URL.
                threeTabTitleBar.addTabUnClick("团购", "团购");
                threeTabTitleBar.addTabUnClick("闪惠", "闪惠");
                // Index 0 picks the first tab, and any other value, such as 2, picks the second.
                threeTabTitleBar.setCurrentTab(index == 0 ? 0 : 1);
                getTitleBar().setCustomContentView(threeTabTitleBar);
            } else {
                buildTuanTab();//什么都没有
            }
        }
    }

    private void initTab() {
        threeTabTitleBar = new ThreeCustomTitleTab(getContext());
        threeTabTitleBar.setOnTabChangeListener(this);
        threeTabTitleBar.setGravity(Gravity.CENTER);
        threeTabTitleBar.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void buildTuanTab() {
        titleTextView = new TextView(getContext());
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText("验券记录");
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_size_18));
        getTitleBar().setCustomContentView(titleTextView);
        changeFragment("验券记录", null);
    }


    @Override
    public void onTabClick(ThreeCustomTitleTab titleTab, View v, int index, int lastIndex) {
        currIndex = index;
        // Tabs built from descriptors carry their VerifiedTabDo, whose title and url choose the
        // content.
        if (v.getTag() instanceof VerifiedTabDo) {
            VerifiedTabDo tag = (VerifiedTabDo) v.getTag();
            changeFragment(tag.title, tag.url);
        } else if (v.getTag() instanceof String) {
            changeFragment((String) v.getTag(), "https://merchant.example/mmopay/dpAdmin/apporderquerylatest?dateType=0");
        }
    }

    /**
     * The tag chooses the body: 团购 or 验券记录 shows the coupon-record fragment, and anything else
     * shows the web fragment loaded with url. Each fragment is added under root_view at most once
     * and the other is hidden, so switching tabs keeps both fragment instances.
     */
    public void changeFragment(String tag, String url) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (!tag.equals("团购") && !tag.equals("验券记录")) {
            if (!"闪惠".equals(tag)) {
                // Web tabs other than 闪惠 hide the info view and keep the previous intoJumpTo.
                infoView.setVisibility(View.GONE);
            } else {
                intoJumpTo = HUI;
                infoView.setVisibility(View.VISIBLE);
            }
            if (iv_search != null) {
                iv_search.setVisibility(View.GONE);
            }
            // On first web use, the transaction is executed before setUrl so the new fragment is
            // attached when the page loads; this path commits and returns early.
            if (webTitansFragment == null) {
                webTitansFragment = (NovaTitansFragment) Fragment.instantiate(
                        getContext(), NovaTitansFragment.class.getName());
                Bundle bundle = new Bundle();
                bundle.putBoolean("showTitleBar", false);
                bundle.putBoolean("showActivityTitleBar", true);
                webTitansFragment.setArguments(bundle);
                transaction.add(R.id.root_view, webTitansFragment, "1");
                transaction.show(webTitansFragment);
                if (couponVerifiedRecordFragment != null) {
                    transaction.hide(couponVerifiedRecordFragment);
                }
                transaction.commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
                setUrl(url);
                infoView.bringToFront();
                return;
            }
            setUrl(url);
            transaction.show(webTitansFragment);
            if (couponVerifiedRecordFragment != null) {
                transaction.hide(couponVerifiedRecordFragment);
            }
        } else {//团购
            if (iv_search != null) {
                iv_search.setVisibility(View.VISIBLE);
            }
            if(couponVerifiedRecordFragment==null){
                couponVerifiedRecordFragment = new CouponVerifiedRecordFragment();
                transaction.add(R.id.root_view,couponVerifiedRecordFragment,"0");

            }
            transaction.show(couponVerifiedRecordFragment);
            if (webTitansFragment != null) {
                transaction.hide(webTitansFragment);
            }
            intoJumpTo = TUAN;
            infoView.setVisibility(View.VISIBLE);
        }
        transaction.commit();
        getActivity().getSupportFragmentManager().executePendingTransactions();
        // Each switch raises the info view above whichever fragment is now shown.
        infoView.bringToFront();
    }


    private void setUrl(String url) {
        // A null url always loads and sets lastUrl to null, so the next call loads as well; the
        // same non-null url as last time is skipped.
        if (url == null || lastUrl == null || !lastUrl.equals(url)) {
            webTitansFragment.loadUrl(url);
            lastUrl = url;
        }
    }
}
