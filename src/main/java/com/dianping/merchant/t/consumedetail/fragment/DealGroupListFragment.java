/*
 * Hosts the consumption statistics screen. onCreateView reads the stored HasHui flag, posts a
 * permission request and builds the title bar. The response's HasPermission decides what root_view
 * shows: the consume list (index 0) or a PermissonFragment built from the response (index 2). When
 * HasHui is set, a two-tab title lets a permitted user switch between the list and a web fragment
 * that loads the HUI URL (index 1). Child fragments are added once, then shown or hidden. onDetach
 * clears the private child manager field, so cached children that belong to an older manager are
 * recreated.
 */
package com.dianping.merchant.t.consumedetail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.PreferencesUtils;
import com.dianping.widget.CustomTitleTab;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.b;

import java.lang.reflect.Field;

public class DealGroupListFragment extends MerchantFragment {

    /**
     * Cached child for index 0, reused by later changeFragment calls.
     */
    public AllConsumeListFragment couponVerifiedRecordFragment;
    public NovaTitansFragment novaTitansFragment;
    /**
     * Non-null only while the permission request is pending; callbacks match against it and cancel
     * aborts it.
     */
    private MApiRequest getPermissonrReq;
    private DPObject permissonDPObjcet;
    /**
     * Stays false until a response grants permission, so tab taps before then, or after a denial,
     * do nothing.
     */
    private boolean permisson;
    public PermissonFragment permissonFragment;

    CustomTitleTab customTitleTab;
    /**
     * Reread on each onCreateView; it decides between tabs and a plain title.
     */
    private boolean hasHui = false; //闪惠权限


    private final String HUI = "https://e.merchant.example/mopay/dpAdmin/getConsumeList?bizType=10";

    static {
        b.a("bcd848dbd0c4ece0462850974daa1dad");
    }

    public DealGroupListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(b.a(R.layout.consume_stastics_fragment), container, false);
        hasHui = PreferencesUtils.getBoolean(getActivity(), "HasHui", false);
        // The request is asynchronous, so changeFragment runs only later, from onRequestFinish.
        getConsumePermissonReq();
        onCreateActionBar();
        return view;
    }

    private void resetTitleBar() {
        // customTitleTab is inflated only when hasHui, so this branch relies on onCreateActionBar
        // having run first.
        if(hasHui){
            getTitleBar().setCustomContentView(customTitleTab);
        }else{
            TextView titleTextView = new TextView(getActivity());
            titleTextView.setText("消费统计");
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.CENTER;
            titleTextView.setLayoutParams(fl);
            getTitleBar().setCustomContentView(titleTextView);
        }

        // Drops any right-side items another screen left on the shared title bar.
        getTitleBar().removeAllRightViewItem();
        getTitleBar().show();
    }

    public void onCreateActionBar() {
        if(hasHui) {
            // The host activity must be a MerchantActivity, or this cast throws.
            customTitleTab = (CustomTitleTab)this.getActivity().getLayoutInflater().inflate(b.a(R.layout.custom_title_tab), null);
            ((MerchantActivity) this.getActivity()).getTitleBar().setCustomContentView(customTitleTab);
            customTitleTab.setTextByIndex(0, "团购");
            customTitleTab.setTextByIndex(1, "闪惠");

            customTitleTab.setTitleTabChangeListener(new CustomTitleTab.TitleTabChangeListener() {
                @Override
                public void onTitleTabChanged(View styleTitleTab, int index) {
                    // Both tabs require permisson, so taps during the request or after a denial
                    // are ignored.
                    if (index == 0 && permisson) {
                        changeFragment(0);
                    } else if (index == 1 && permisson) {
                        GAHelper.instance().contextStatisticsEvent(getActivity(),
                                "ConsumptionStatistics_Flash", null, "tap");
                        changeFragment(1);
                    }
                }
            });
        }

        resetTitleBar();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears Fragment's private child manager field after detach, so
            // getChildFragmentManager later returns a new manager and changeFragment's manager
            // checks recreate the children.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // A missing field or denied access fails the app rather than leaving the old manager
            // in place.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }


    }

    private void getConsumePermissonReq() {
        // Posts edper and the user type, converted to a string, as form parameters.
        getPermissonrReq = mapiPost("https://apie.merchant.example/mtuangou/transaction/mpermissioninfo.mp", this, "edper",
                accountService().edper(),
                "usertype", accountService().userType() + "");
        mapiService().exec(getPermissonrReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();

        if (request == getPermissonrReq) {
            // Skips the result when detached, but still clears the request below.
            if(getActivity()!=null){
                // Kept in a field so index 2 can pass it to PermissonFragment; the result must be
                // a DPObject.
                permissonDPObjcet = (DPObject)response.result();
                permisson = permissonDPObjcet.getBoolean("HasPermission");
                if(permisson){
                    changeFragment(0);
                }else{
                    changeFragment(2);
                }
            }

            getPermissonrReq = null;
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();

        // Only clears the marker; no fragment is shown, so root_view stays empty.
        if (request == getPermissonrReq) {
            getPermissonrReq = null;
        }

    }

    @Override
    public void onProgressDialogCancel() {
        if (getPermissonrReq != null) {
            // Aborts only a pending request, then clears the marker so later callbacks no longer
            // match.
            mapiService().abort(getPermissonrReq, this, true);
            getPermissonrReq = null;
        }
    }

    public void changeFragment(int index) {
        // One transaction per call; for index 1's first creation it commits early and returns,
        // otherwise it commits at the end.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (index == 0) {
            GAHelper.instance().contextStatisticsEvent(getActivity(),null, "团购", Integer.MAX_VALUE, "tap");
            // Recreated when null or owned by an older child manager after onDetach reset it.
            if(couponVerifiedRecordFragment==null
                    || couponVerifiedRecordFragment.getFragmentManager() != getChildFragmentManager()){
                couponVerifiedRecordFragment = new AllConsumeListFragment();
                transaction.add(R.id.root_view, couponVerifiedRecordFragment, "0");
            }
            transaction.show(couponVerifiedRecordFragment);
            if (novaTitansFragment != null) {
                transaction.hide(novaTitansFragment);
            }

        }
        else if (index == 1) {
            GAHelper.instance().contextStatisticsEvent(getActivity(), null, "闪惠", Integer.MAX_VALUE, "tap");
            // On first use the class comes from getNovaTitansFragment, so a subclass that
            // overrides it changes what is created.
            if (novaTitansFragment == null) {
                novaTitansFragment = (NovaTitansFragment) Fragment.instantiate(getActivity(), this.getNovaTitansFragment().getName());

                Bundle bundle = new Bundle();

                // Asks the web fragment not to show its own title bar; this screen's bar stays in
                // use.
                bundle.putBoolean("showTitleBar", false);
                novaTitansFragment.setArguments(bundle);

                transaction.add(R.id.root_view, novaTitansFragment, "1");
                transaction.show(novaTitansFragment).hide(couponVerifiedRecordFragment);
                transaction.commit();
                // Runs the add at once so the fragment is in place before loadUrl.
                this.getChildFragmentManager().executePendingTransactions();
                getTitleBar().show();
                novaTitansFragment.loadUrl(HUI);
                return;
            }
            // On later switches the page is only shown again and the URL is not reloaded.
            transaction.show(novaTitansFragment).hide(couponVerifiedRecordFragment);
        } else if (index == 2){

            // Created once per child manager, so its arguments keep the first response's DPObject.
            if(permissonFragment == null
                    || permissonFragment.getFragmentManager() != getChildFragmentManager()){
                permissonFragment = new PermissonFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("permissonDPObjcet",permissonDPObjcet);
                permissonFragment.setArguments(bundle);
                transaction.add(R.id.root_view, permissonFragment, "2");
            }
            // Nothing is hidden here; if index 0 or 1 was shown earlier in this manager, it stays
            // shown.
            transaction.show(permissonFragment);

        }

        // Allows state loss so a response arriving after state is saved does not throw; the
        // transaction runs at once, so later manager checks see the result.
        transaction.commitAllowingStateLoss();
        this.getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Hook that chooses the web fragment class for index 1.
     */
    protected Class<? extends NovaTitansFragment> getNovaTitansFragment() {
        return NovaTitansFragment.class;
    }

    @Override
    public void fragmentResume() {
        // Rebuilds the title each time, since other screens may have changed the shared bar.
        resetTitleBar();
    }

}
