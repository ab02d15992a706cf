/*
 * Shows a shop's verification records as a row of tabs, one page per tab, with a refund link in
 * the title bar. The tab list comes from VerifiedTabPresenter through initTitleBar; when it is
 * empty a default 团购 tab is used, plus a 闪惠 tab if the stored HasHui flag is set.
 * generateFragments turns each tab into a web, Picasso or coupon-record fragment, which
 * TabPagerAdapter serves by index from the shared verifiedTabDos and fragments fields. Selecting a
 * tab runs infoView(int), which sets the info link target and decides whether the refund entry
 * shows. The entry's title, link and red dot then come from a red-dot request.
 */
package com.dianping.tuan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.PicassoFragment;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.base.widget.BadgeView;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.model.VerifiedTabDo;
import com.dianping.mvp.Task;
import com.dianping.tuan.fragment.CouponVerifiedRecordFragment;
import com.dianping.tuan.presenter.VerifiedTabContract;
import com.dianping.tuan.presenter.VerifiedTabPresenter;
import com.dianping.tuan.widget.CustomScrollViewPager;
import com.dianping.tuan.widget.VerifyRecordTabPageIndicator;
import com.dianping.utils.PreferenceHelper;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;

public class VerifyRecordAndShanHuiActivity extends MerchantActivity implements VerifiedTabContract.TabView2 {

    private static final String REFUND_ENTRY_TAG = "refund_entry";
    /**
     * Fallback refund link; the shop id is appended to it, so shop 123 gives a link ending in
     * "shopId%3D123".
     */
    private static final String defaultRefundUrl = "dpmer://web?url=https%3A%2F%2Fh5.dianping.com%2Fapp%2Fcs-fe-clienthub%2Frefund.html%23%2F%3FshopId%3D";
    private TabPagerAdapter adapter;
    CustomScrollViewPager pager;
    VerifyRecordTabPageIndicator indicator;
    private boolean hasHui = false;
    VerifiedTabContract.TabPresenter presenter;
    private View infoView;
    private ArrayList<Fragment> fragments;
    VerifiedTabDo[] verifiedTabDos;
    private TextView refundTitleView;
    private BadgeView refundRedDotView;
    private MApiRequestSpec getRedDot;
    private String shopId = "";
    private String refundUrlFromServer;
    /**
     * Index of the tab whose title equals the "flag" parameter, or -1 when none matched.
     */
    int flagIndex = -1;
    String flag = "";
    String HUI = "https://e.dianping.com/mopay/dpAdmin/getConsumeList?bizType=10";
    String TUAN = "dpmer://consumelist";
    /**
     * Target opened by the info view; infoView(int) switches it between TUAN and HUI as tabs are
     * selected.
     */
    String intoJumpTo = TUAN;

    static {
        PaladinResources.register("cbbd05b3e58cceb464208d1b3a7e9f2c");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments = new ArrayList<>();
        // A shop id of -1 means no shop, so the coupon fragment's static shop fields are cleared
        // instead of filled.
        if (this.shopConfig().shopId() != -1) {
            shopId = this.shopConfig().shopId()+"";
            CouponVerifiedRecordFragment.shop_id = shopId;
            CouponVerifiedRecordFragment.shop_name = this.shopConfig().shopFullName();
        } else {
            CouponVerifiedRecordFragment.shop_id = "";
            CouponVerifiedRecordFragment.shop_name = "";
        }
        // Starts with the fallback link so the refund entry works before, or without, a red-dot
        // response.
        refundUrlFromServer = defaultRefundUrl + shopId;

    }

    @Override
    protected void onSetContentView() {
        setContentView(PaladinResources.resolve(R.layout.activity_verify_record));
        pager = (CustomScrollViewPager) findViewById(R.id.pager);
        indicator = (VerifyRecordTabPageIndicator) findViewById(R.id.indicator);
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Read here because initTitleBar needs it to decide whether the default tab set gets a 闪惠
        // tab.
        hasHui = PreferenceHelper.getBoolean3(DPApplication.instance(), "HasHui", false);
        infoView = findViewById(R.id.info_text);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intoJumpTo));
                startActivity(intent);
            }
        });
        // The presenter gets this activity as its view; its loaded tabs come back through
        // initTitleBar.
        presenter = new VerifiedTabPresenter(this);
        presenter.loadTabs(accountService().edper());
        if (getIntent() != null) {
            flag = getStringParam("flag");
        }
    }

    @Override
    public void initTitleBar(VerifiedTabDo[] dos) {
        // Null or empty input falls back to built-in tabs: 团购 always, with no url, so it gets a
        // coupon-record fragment; 闪惠 only when hasHui, with an http url, so it gets a web
        // fragment.
        if (dos == null || dos.length <= 0) {
            VerifiedTabDo tuanDo = new VerifiedTabDo();
            tuanDo.title = "团购";
            if (hasHui) {
                VerifiedTabDo huiDo = new VerifiedTabDo();
                huiDo.title = "闪惠";
                huiDo.url = "https://e.dianping.com/mmopay/dpAdmin/apporderquerylatest?dateType=0";
                dos = new VerifiedTabDo[]{
                        tuanDo, huiDo
                };
            } else {
                dos = new VerifiedTabDo[]{
                        tuanDo
                };
            }
        } else {
            verifiedTabDos = dos;
            // The loop does not break, so if several tabs share the flag's title the last one
            // wins; for flag "闪惠" and tabs [团购, 闪惠], flagIndex becomes 1.
            for (int i = 0; i < dos.length; i++) {
                VerifiedTabDo tabDo = dos[i];
                if (tabDo != null && tabDo.title.equals(flag)) {
                    flagIndex = i;
                }
            }
        }

        // Must be set before generateFragments and setAdapter, since both read verifiedTabDos and
        // the adapter's page count comes from it.
        verifiedTabDos = dos;
        generateFragments(dos);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int index) {
                infoView(index);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        };
        indicator.setOnPageChangeListener(listener);
        pager.setScrollable(false);
        // The length check keeps a stale or out-of-range index from being selected.
        if (flagIndex != -1 && verifiedTabDos.length > flagIndex) {
            indicator.setCurrentItem(flagIndex);
        }
        // The indicator is made visible only when there is more than one tab; a single tab shows
        // just the page.
        if (verifiedTabDos.length > 1) {
            indicator.setVisibility(View.VISIBLE);
        }
        pager.setVisibility(View.VISIBLE);
        // This is posted so it runs after the pager and indicator are attached. It applies the
        // state for the selected tab.
        pager.post(new Runnable() {
            @Override
            public void run() {
                infoView(pager.getCurrentItem());
            }
        });
    }

    private void setRefundEntry(boolean visible) {
        // The entry is found by its tag; it is created only when it must be shown and does not
        // exist yet.
        View item = getTitleBar().findRightViewItemByTag(REFUND_ENTRY_TAG);
        if (item != null) {
            item.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            if (visible) {
                initRefundEntry();
            }
        }
    }

    private void initRefundEntry() {
        // All other right-side items are removed first, so the refund entry is the only one in the
        // title bar.
        getTitleBar().removeAllRightViewItem();
        View refundEntryView = LayoutInflater.from(this).inflate(PaladinResources.resolve(R.layout.coupon_title_bar), null, false);
        refundRedDotView = (BadgeView) refundEntryView.findViewById(R.id.coupon_refund_red_dot);
        refundTitleView = (TextView) refundEntryView.findViewById(R.id.coupon_title_tv);
        // The red dot stays hidden until a red-dot response asks for it.
        refundRedDotView.hide();
        getTitleBar().addRightViewItem(refundEntryView, REFUND_ENTRY_TAG, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads refundUrlFromServer at click time, so it opens whichever link the latest
                // response or fallback set.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(refundUrlFromServer)));
            }
        });
    }

    private void getRedDot() {
        // Uses the static shop id set in onCreate; an empty id sends no request.
        getRedDot(CouponVerifiedRecordFragment.shop_id);
    }

    /**
     * Stores the id in shopId so the fallback link built on response or failure uses this shop;
     * the cache is disabled so each call fetches fresh state, and the callbacks match the reply by
     * this request reference.
     */
    public void getRedDot(String shid) {
        if (!TextUtils.isEmpty(shid)) {
            shopId = shid;
            getRedDot = mapiGet(this,
                    "https://e.dianping.com/tuanRefund/refundmerchantreddotgn.bin?edper=" + accountService().edper() + "&shopids=" + shid
                    , CacheType.DISABLED);
            mapiService().exec(getRedDot, this);
        }
    }

    private void generateFragments(VerifiedTabDo[] dos) {
        // fragments is only null before onCreate has run.
        if (fragments == null) return;
        // Fragments are added in tab order, so tab i and fragment i line up for
        // TabPagerAdapter.getItem.
        for (int i = 0; i < dos.length; i++) {
            Fragment fragment;
            if (verifiedTabDos[i].url != null && (verifiedTabDos[i].url.startsWith("http") || verifiedTabDos[i].url.startsWith("dpmer://web"))) {
                fragment = Fragment.instantiate(this, NovaTitansFragment.class.getName());
                String my = verifiedTabDos[i].url;
                if (verifiedTabDos[i].url.startsWith("dpmer://web")) {
                    my = Uri.parse(my).getQueryParameter("url");
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("showTitleBar", false);
                bundle.putBoolean("showActivityTitleBar", true);
                bundle.putString("url", my);
                fragment.setArguments(bundle);

            } else if (verifiedTabDos[i].url != null && verifiedTabDos[i].url.startsWith("dpmer://mtapicasso")) {
                fragment = Fragment.instantiate(this, PicassoFragment.class.getName());
                Bundle bundle = new Bundle();
                bundle.putBoolean("showTitleBar", false);
                bundle.putBoolean("showActivityTitleBar", true);
                bundle.putString("notitlebar", "1");
                String picassourl = verifiedTabDos[i].url;
                bundle.putString("url", Uri.parse(picassourl).getQueryParameter("url"));
                fragment.setArguments(bundle);
            } else {
                fragment = new CouponVerifiedRecordFragment();
            }
            fragments.add(fragment);
        }
    }

    /**
     * Chooses by tab title, not index: 团购 shows the info link to TUAN and the refund entry, then
     * asks for the red dot; 闪惠 links to HUI and hides the entry; other tabs hide both.
     */
    void infoView(int flag) {
        if ("团购".equals(verifiedTabDos[flag].title)) {
            intoJumpTo = TUAN;
            infoView.setVisibility(View.VISIBLE);
            // The entry is created before the request goes out, so its title and red-dot views
            // exist when onRequestFinish fills them.
            setRefundEntry(true);
            getRedDot();
        } else if ("闪惠".equals(verifiedTabDos[flag].title)) {
            intoJumpTo = HUI;
            infoView.setVisibility(View.VISIBLE);
            setRefundEntry(false);
        } else {
            infoView.setVisibility(View.GONE);
            setRefundEntry(false);
        }
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        if (request == getRedDot) {
            getRedDot = null;
            DPObject dpObject = (DPObject) response.result();
            // A response with success and data but an empty title or url hides the entry; a failed
            // or data-less response only resets the link to the fallback for the current shopId.
            if (dpObject.getBoolean("success") && dpObject.getObject("data") != null) {
                DPObject object = dpObject.getObject("data");
                String title = object.getString("title");
                String url = object.getString("url");
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                    refundUrlFromServer = url;
                    refundTitleView.setText(title);
                    // The red dot shows only when the server sets showRedDot.
                    if (object.getBoolean("showRedDot")) {
                        refundRedDotView.setVisibility(View.VISIBLE);
                    } else {
                        refundRedDotView.hide();
                    }
                    setRefundEntry(true);
                } else {
                    setRefundEntry(false);
                }
            } else {
                refundUrlFromServer = defaultRefundUrl + shopId;
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        // On failure the fallback link is restored and the red dot hidden, keeping the entry
        // usable.
        if (request == getRedDot) {
            getRedDot = null;
            refundUrlFromServer = defaultRefundUrl + shopId;
            refundRedDotView.hide();
        }
    }

    public void setPresenter(Task... tasks) {

    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if (fragments != null) {
                return fragments.get(i);
            } else {
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside the tab array, or a missing array, get an empty title instead of
            // an exception.
            if (position < 0 || verifiedTabDos == null || position >= verifiedTabDos.length) {
                return "";
            }

            return verifiedTabDos[position % verifiedTabDos.length].title.toUpperCase();
        }

        @Override
        public int getCount() {
            return verifiedTabDos.length;
        }
    }


}
