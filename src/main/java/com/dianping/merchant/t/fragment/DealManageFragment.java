/*
 * Hosts a five-tab pager of deal lists, one AllDealListFrament per CONTENT entry, under an action
 * bar titled for deal management. Accounts with user type 2 see the pager at once and register for
 * sticky badge events. Other accounts first post a privilege check, then either reveal the pager
 * or add an AuthorityPointLayout built from the response. On resume and on every badge event,
 * showRedDot reads a stored badge string and toggles tab tips, and checkTabIndex selects the tab
 * named by the host activity's index parameter.
 */
package com.dianping.merchant.t.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.activity.TuanActivity;
import com.dianping.merchant.t.viewpagerindicator.TabPageIndicator;
import com.dianping.merchant.t.widget.AuthorityPointLayout;
import com.dianping.utils.DSLog;
import com.dianping.web.zeus.jshandler.SetBadgeJshandler;

import de.greenrobot.event.EventBus;

public class DealManageFragment extends MerchantFragment {
    /**
     * Built once per fragment instance. Page 4 is backed by getInstance(6),
     * not getInstance(4), and the order must match CONTENT.
     */
    private AllDealListFrament[] allDealListFrament = {
            AllDealListFrament.getInstance(0),
            AllDealListFrament.getInstance(1),
            AllDealListFrament.getInstance(2),
            AllDealListFrament.getInstance(3),
            AllDealListFrament.getInstance(6)
    };

    public static final String[] CONTENT = new String[] {
            "全部","待上线", "已上线", "已下线", "待商户确认"
    };

    /**
     * Serves the prebuilt page fragments; getItem falls back to getInstance(position) for a null
     * slot, and titles come from CONTENT.
     */
    class GoogleMusicAdapter extends FragmentPagerAdapter {

        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return allDealListFrament[position] == null ? AllDealListFrament.getInstance(position) :
                    allDealListFrament[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside CONTENT, whose five entries also set getCount.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }

    private MApiRequest privilegeReq;
    ViewPager pager;
    TabPageIndicator indicator;
    LinearLayout content;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context;
        // Inflating through a ContextThemeWrapper applies the page-indicator theme to this layout
        // only, leaving the activity theme unchanged.
        context = new ContextThemeWrapper(getActivity(),  R.style.Theme_PageIndicatorDeal);

        LayoutInflater localInflater = inflater.cloneInContext(context);

        View view = localInflater.inflate(R.layout.deal_manage_fragment, container, false);
        pager = (ViewPager)view.findViewById(com.sankuai.xm.ui.R.id.pager);

        indicator = (TabPageIndicator)view.findViewById(com.sankuai.xm.ui.R.id.indicator);
        content = (LinearLayout)view.findViewById(R.id.content);

        // The child fragment manager makes this fragment, not the activity, the owner of the page
        // fragments.
        FragmentPagerAdapter adapter = new GoogleMusicAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        if (accountService().userType() == 2) {
            showDealList();
            try {
                // Sticky registration delivers the most recently posted BadgeInfo immediately, so
                // the dots can refresh from an event posted before this fragment existed; a
                // registration failure is only logged.
                EventBus.getDefault().registerSticky(this);
            } catch (Exception e) {
                DSLog.e(e.getLocalizedMessage());
            }

        }else {
            checkPrivilege();
        }

        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasActionBar(true);
        actionBar().setTitle("团单管理");
    }

    @Override
    public void onResume() {
        super.onResume();
        showRedDot();
        checkTabIndex();

    }

    private void checkTabIndex() {

        try {
            // Index defaults to 0, and values past the last tab are ignored. Any exception is
            // swallowed, such as a failed cast when the host is not a TuanActivity.
            int index =  ((TuanActivity)getActivity()).getIntParam("index",0);
            if (index <= CONTENT.length-1) {
                indicator.setCurrentItem(index);
            }
        } catch (Exception e) {

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void checkPrivilege()
    {

        // A missing shop id (-1) is sent as 0.
        privilegeReq = mapiPost("https://api.merchant.example/mapi/checkprivilege.mp", this,
                "edper", accountService().edper(), "shopid", accountService().shopId() == -1 ? "0" : "" + accountService().shopId(), "customerid", "" + accountService().customerId(), "privilegeflag", "4");
        mapiService().exec(privilegeReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == privilegeReq) {
            privilegeReq = null;
            DPObject obj = (DPObject) response.result();
            // Without the privilege, showDealList is not called; the explanation layout is added
            // only while an activity is attached.
            if(obj.getBoolean("HasPrivilege")) {
                showDealList();
            }
            else {
                if(getActivity() != null) {
                    content.addView(new AuthorityPointLayout(getActivity(), obj));
                }
            }
        }
    }

    /**
     * Reveals the tab strip and pager; both the type-2 path and a granted privilege end here.
     */
    private void showDealList() {
        indicator.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);

    }



    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == privilegeReq) {
            privilegeReq = null;
        }
    }

    /**
     * EventBus callback, matched by its method name and parameter type; the event's contents are
     * ignored and the dots are reread from preferences.
     */
    public void onEvent(SetBadgeJshandler.BadgeInfo obj){
        showRedDot();
    }
    /**
     * Each index i whose digit appears anywhere in the stored string turns its tab tip on, and the
     * others are cleared. The last tab is never tested by its own digit; it mirrors tab 1. For
     * example, text 13 lights tabs 1, 3 and 4 and clears tabs 0 and 2.
     */
    private void showRedDot(){
        String text = getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE).getString("tuandan_badge_info", "");
        for (int i = 0; i < CONTENT.length; i++) {
            if (text.contains(""+i)) {
                if (i == 1) {
                    indicator.setTitleTip(true,CONTENT.length-1);
                    indicator.setTitleTip(true,1);
                }else if (i!=CONTENT.length - 1){
                    indicator.setTitleTip(true, i);
                }
            }else {
                if (i == 1) {
                    indicator.setTitleTip(false,CONTENT.length-1);
                    indicator.setTitleTip(false,i);
                }
                else if (i!=CONTENT.length - 1){
                    indicator.setTitleTip(false, i);
                }
            }
        }
    }
}
