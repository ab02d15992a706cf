/*
 * Screen that shows verification records as tabs in a pager, plus an info link and a title-bar
 * refund entry that depend on the visible tab. onCreate stores the selected shop in
 * CouponVerifiedRecordFragment's static fields and builds a default refund link. onSetContentView
 * finds the views and asks the presenter to check titles, and initTitleBar builds one fragment per
 * tab and wires up the pager. infoView reacts to the visible tab; for the "团购" tab it fetches
 * refund red-dot data, and the reply may replace the refund link, title and badge.
 */
package com.dianping.merchant.t.view;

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
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.fragment.CouponVerifiedRecordFragment;
import com.dianping.merchant.t.presenter.VerifyRecordAndShanHuiPresenter;
import com.dianping.merchant.t.widget.VerifyRecordTabPageIndicator;
import com.dianping.model.VerifiedTabDo;
import com.dianping.mvp.IPresenter;
import com.dianping.utils.PreferencesUtils;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class VerifyRecordAndShanHuiActivity extends MerchantActivity implements VerifyRecordAndShanHuiContract.View {
	static{
		b.a("5021a267b5b81ffd8e038f5a5c8b8489");
	}
	CustomScrollViewPager pager;
	VerifyRecordAndShanHuiContract.Presenter presenter;
	VerifyRecordTabPageIndicator indicator;
    /**
     * Tab list that drives the pager, the page titles and infoView; it is set in initTitleBar and
     * must exist before the adapter or infoView reads it.
     */
    VerifiedTabDo[] verifiedTabDos;
    private VerifyRecordFragmentAdapter adapter;
    private View infoView;
    /**
     * Read from preferences under "HasHui"; when no tabs arrive, it decides whether the fallback
     * "闪惠" tab is added.
     */
    private boolean hasHui = false;
    /**
     * Filled in the same order as verifiedTabDos, so pager position i maps to tab i.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Tag that lets setRefundEntry find the refund view among the title bar's right-hand items.
     */
    private static final String REFUND_ENTRY_TAG = "refund_entry";
    /**
     * Pending red-dot request; the callbacks ignore replies to any other request and null this
     * field when done.
     */
    private MApiRequest getRedDot;
    private TextView refundTitleView;
	private BadgeView refundRedDotView;
    private static final String defaultRefundUrl = "dpmer://web?url=https%3A%2F%2Fh5.merchant.example%2Fapp%2Fcs-fe-clienthub%2Frefund.html%23%2F%3FshopId%3D";
    /**
     * Link opened by the refund entry. It starts as the default link plus the shop id and is
     * replaced by the server url when a red-dot reply carries both a title and a url. It is reset
     * to the default when the reply is unsuccessful or the request fails.
     */
    private String refundUrlFromServer;
	/**
	 * Stays empty when no shop is selected.
	 */
	private String shopId = "";
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragments = new ArrayList<>();
		// -1 means no shop is chosen. The fragment's static fields are then blanked, because
		// static values would otherwise carry over from an earlier screen.
		if (shopConfig().shopId() != -1) {
			shopId = "" + shopConfig().shopId();
			CouponVerifiedRecordFragment.shop_id = shopId;
			CouponVerifiedRecordFragment.shop_name = shopConfig().shopFullName();
    	}else{
			CouponVerifiedRecordFragment.shop_id = "";
			CouponVerifiedRecordFragment.shop_name = "";
		}
		// With no shop, nothing is appended to the default link.
		refundUrlFromServer = defaultRefundUrl + shopId;
	}
	
	@Override
	protected void onSetContentView() {
		setContentView(b.a(R.layout.activity_verify_record));
		pager = (CustomScrollViewPager) findViewById(R.id.pager);
		indicator = (VerifyRecordTabPageIndicator) findViewById(R.id.indicator);
		adapter = new VerifyRecordFragmentAdapter(getSupportFragmentManager());
		// Read before the presenter is asked for titles, because initTitleBar uses it to build the
		// fallback tabs.
		hasHui = PreferencesUtils.getBoolean(DPApplication.instance(), "HasHui", false);
		infoView = findViewById(R.id.info_text);
		infoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// intoJumpTo is read at click time, so the link follows whichever tab infoView
				// chose last.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(intoJumpTo));
				startActivity(intent);
			}
			
		});
		presenter = new VerifyRecordAndShanHuiPresenter(this);
		// Passes the account's edper to the presenter, which decides the tabs.
		presenter.checkTitle(accountService().edper());
		if(getIntent()!=null) {
			// Title of the tab to open first; initTitleBar matches it against the tab titles.
			flag = getStringParam("flag");
		}
	}

	@Override
	public void initTitleBar(VerifiedTabDo[] VerifiedTabsList) {
		// Server tabs are used as given. Otherwise a local "团购" tab is created, plus a "闪惠" web
		// tab when hasHui is true.
		if (VerifiedTabsList != null && VerifiedTabsList.length > 0) {
			verifiedTabDos = VerifiedTabsList;
			for (int i = 0;i < VerifiedTabsList.length;i++){
				VerifiedTabDo v = VerifiedTabsList[i];
				// The loop has no break, so with duplicate titles the last match wins; if flag
				// matches nothing, flagIndex stays -1.
				if (v != null && v.title.equals(flag)){
					flagIndex = i;
				}
			}
		} else {
			// The default tab has no url, so generateFragments gives it a
			// CouponVerifiedRecordFragment.
			VerifiedTabDo defaultTab = new VerifiedTabDo();
			defaultTab.title = "团购";
			if (hasHui) {
                VerifiedTabDo messagetab = new VerifiedTabDo();
                messagetab.title = "闪惠";
                messagetab.url = "https://biz.merchant.example/mmopay/dpAdmin/apporderquerylatest?dateType=0";
                verifiedTabDos = new VerifiedTabDo[]{defaultTab, messagetab};
            } else {
                verifiedTabDos = new VerifiedTabDo[]{defaultTab};
            }
		}
		// Fragments must exist before the adapter is set, because getItem reads from that list.
		generateFragments(verifiedTabDos);

        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int index) {
                infoView(index);
            }
        };

        indicator.setOnPageChangeListener(pageChangeListener);
        // Swiping between tabs is disabled; pages change only through the indicator.
        pager.setScrollable(false);
        // The length check skips an index that is out of range, e.g. flagIndex 2 with two tabs
        // leaves the first tab selected.
        if (flagIndex != -1 && verifiedTabDos.length> flagIndex){
            indicator.setCurrentItem(flagIndex);
        }

        // The tab strip is made visible here only when there are two or more tabs.
        if (verifiedTabDos.length > 1) {
            indicator.setVisibility(View.VISIBLE);
        }
        pager.setVisibility(View.VISIBLE);
        // Posted so it runs on a later pass of the UI queue, after the selection above, and
        // getCurrentItem reports the tab actually shown.
        pager.post(new Runnable() {
            @Override
            public void run() {
                infoView(pager.getCurrentItem());
            }
        });
	}
	/**
	 * Shows or hides an existing refund view. When none exists yet, one is built only if it should
	 * be visible, so hiding on a fresh title bar does nothing.
	 */
	private void setRefundEntry(boolean visible) {
		View refundEntry = getTitleBar().findRightViewItemByTag(REFUND_ENTRY_TAG);
		if (refundEntry != null) {
			refundEntry.setVisibility(visible ? View.VISIBLE : View.GONE);
		} else {
			if(visible){
				initRefundEntry();
			}
		}

	}
	private void initRefundEntry() {
		// Removes every right-hand title bar item first, so the refund view is the only one left.
		getTitleBar().removeAllRightViewItem();
		View couponRefundHeader = LayoutInflater.from(this).inflate(b.a(R.layout.coupon_title_bar), null, false);
		refundRedDotView = (BadgeView) couponRefundHeader.findViewById(R.id.coupon_refund_red_dot);
		refundTitleView = (TextView) couponRefundHeader.findViewById(R.id.coupon_title_tv);
		// The badge starts hidden until a red-dot reply asks for it.
		refundRedDotView.hide();
		getTitleBar().addRightViewItem(couponRefundHeader, REFUND_ENTRY_TAG, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// refundUrlFromServer is read on each click, so the latest server link is used.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(refundUrlFromServer)));
			}
		});
	}
	private void getRedDot()  {
    	// Uses the fragment's static shop id; it is empty when no shop is selected, and then no
    	// request is sent.
    	getRedDot(CouponVerifiedRecordFragment.shop_id);
	}

    public void getRedDot(String shopId)  {
		if(!TextUtils.isEmpty(shopId)) {
			// Stored so the failure and unsuccessful-reply paths rebuild the default link for this
			// shop.
			this.shopId = shopId;
			getRedDot = mapiGet(this, "https://biz.merchant.example/tuanRefund/refundmerchantreddotgn.bin?edper=" + accountService().edper() + "&shopids=" + shopId, CacheType.DISABLED);
			mapiService().exec(getRedDot, this);
		}
	}
	private void generateFragments(VerifiedTabDo[] verifiedTabDos) {
		if (fragments != null) {
			Fragment fragment = null;
			for (int i = 0; i < verifiedTabDos.length; i++) {
				if (verifiedTabDos[i].url != null && (verifiedTabDos[i].url.startsWith("http") || verifiedTabDos[i].url.startsWith("dpmer://web"))) {
					fragment = Fragment.instantiate(this, NovaTitansFragment.class.getName());
					String url = verifiedTabDos[i].url;
					if (verifiedTabDos[i].url.startsWith("dpmer://web")) {
						Uri uri = Uri.parse(url);
						url = uri.getQueryParameter("url");
					}
					Bundle bundle = new Bundle();
					// Hides the fragment's own bar and keeps the activity's, so only one title bar
					// shows.
					bundle.putBoolean("showTitleBar", false);
					bundle.putBoolean("showActivityTitleBar", true);
					bundle.putString("url", url);
					fragment.setArguments(bundle);
				} else if (verifiedTabDos[i].url != null && verifiedTabDos[i].url.startsWith("dpmer://mtapicasso")) {
					fragment = Fragment.instantiate(this, PicassoFragment.class.getName());
					Bundle bundle = new Bundle();
					bundle.putBoolean("showTitleBar", false);
					bundle.putBoolean("showActivityTitleBar", true);
					bundle.putString("notitlebar","1");
					bundle.putString("url",Uri.parse(verifiedTabDos[i].url).getQueryParameter("url"));
					fragment.setArguments(bundle);
				} else {
					fragment = new CouponVerifiedRecordFragment();
				}
				fragments.add(fragment);
			}
		}
	}

    /**
     * Targets for the info link: HUI for the "闪惠" tab and TUAN for the "团购" tab. intoJumpTo holds
     * the current target and starts as TUAN.
     */
    String HUI = "https://biz.merchant.example/mopay/dpAdmin/getConsumeList?bizType=10";
    String TUAN = "dpmer://consumelist";
    String intoJumpTo = TUAN;
    /**
     * Index of the tab named by flag, or -1 when nothing matched.
     */
    int flagIndex = -1;
	String flag = "";
    /**
     * The parameter shadows the flagIndex field and holds the pager position. For "团购",
     * setRefundEntry(true) runs before the red-dot fetch so the badge views exist when the reply
     * arrives. For "闪惠", the info link shows and the refund entry hides. Any other title hides
     * both.
     */
    void infoView(int flagIndex) {
        if ("团购".equals(verifiedTabDos[flagIndex].title)) {
            intoJumpTo = TUAN;
            infoView.setVisibility(View.VISIBLE);
            setRefundEntry(true);
            getRedDot();
        } else if ("闪惠".equals(verifiedTabDos[flagIndex].title)) {
            intoJumpTo = HUI;
            infoView.setVisibility(View.VISIBLE);
            setRefundEntry(false);
        } else {
            infoView.setVisibility(View.GONE);
			setRefundEntry(false);
        }
    }

	@Override
	public void setPresenter(IPresenter... presenters) {

	}

	/**
	 * Gives the pager the prebuilt fragments by position. Count and titles come from
	 * verifiedTabDos, so it and fragments must stay the same length.
	 */
	class VerifyRecordFragmentAdapter extends FragmentPagerAdapter {
		public VerifyRecordFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return fragments != null ? fragments.get(i) : null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position >= 0 && verifiedTabDos != null && position < verifiedTabDos.length) {
				// The modulo leaves the index unchanged, because the bounds check already holds.
				return verifiedTabDos[position % verifiedTabDos.length].title.toUpperCase();
			}
			return "";
		}

		@Override
		public int getCount() {
			return verifiedTabDos.length;
		}
	}
	/**
	 * Only the red-dot reply is handled here.
	 */
	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if (request == getRedDot) {
			getRedDot = null;
			DPObject dpObject = (DPObject) response.result();
			// If the reply succeeded and has data, a title and url that are both present show the
			// entry with the server link and title, and showRedDot sets the badge; if either is
			// missing, the entry is hidden. An unsuccessful reply only restores the default link.
			if (dpObject.getBoolean("success") && dpObject.getObject("data") != null) {
				DPObject data = dpObject.getObject("data");
				String title = data.getString("title");
				String url = data.getString("url");
				if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
					refundUrlFromServer = url;
					refundTitleView.setText(title);
					if (data.getBoolean("showRedDot")) {
						refundRedDotView.setVisibility(View.VISIBLE);
					} else {
						refundRedDotView.hide();
					}
					setRefundEntry(true);
				}else{
					setRefundEntry(false);
				}
			} else {
				refundUrlFromServer = defaultRefundUrl + shopId;
			}
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if (request == getRedDot) {
			getRedDot = null;
			refundUrlFromServer = defaultRefundUrl + shopId;
			// refundRedDotView exists at this point because infoView builds the refund entry
			// before sending this request.
			refundRedDotView .hide();
		}
	}
}
