/*
 * Shows a merchant's bill screen with two tabs: revenue (tab 0, RevenueFragment) and cost (tab 1,
 * CostFragment), both for one selected customer id. On a fresh start it requests the customer
 * list. Once an id is known, initTitle builds the title tab and changeFragment shows the matching
 * fragment, creating each fragment only once with that id. A separate request decides whether a
 * wallet button goes in the title bar. The tab index and customer id are saved across recreation,
 * and a failed list request leaves a tap-to-retry view on the root layout.
 */
package com.dianping.merchant.t.bill.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.bill.CostFragment;
import com.dianping.bill.CustomerSelectPopup;
import com.dianping.bill.RevenueFragment;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.widget.CustomTitleTab;
import com.meituan.android.paladin.b;

public class Bill_MainActivity extends MerchantActivity{
    CustomTitleTab customTitleTab;
    /**
     * Index of the visible tab; changeFragment treats 0 as revenue and any other value as cost.
     */
    private int current_index = 0;
    private static final String CURRENT_INDEX = "current_index";
    /**
     * Passed to both fragments' newInstance, so it must be set before changeFragment first creates
     * a fragment. Existing fragments keep the id they were built with.
     */
    public int selected_customer_id;
    private static final String CUSTOMER_ID = "customer_id";
    private MApiRequest getCustomerListReq;
    private MApiRequest rightButtonFlagReq;
    /**
     * Tag used to find the retry view inside root_view, so at most one is added and it can be
     * removed later.
     */
    private String NET_ERROR_VIEW_TAG = "net_error_view_tag";
    private CustomerSelectPopup pop;
    RevenueFragment revenueFragment;
    CostFragment costFragment;

    static {
        b.a("6bc13ac723a7767f8584854763246ebf");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore the fragment manager has already re-added both fragments under their tags.
        // Looking them up here stops changeFragment from adding a second copy. The customer list
        // is fetched again only if no tab had been built; otherwise the saved id is reused.
        if (savedInstanceState != null) {
            current_index = savedInstanceState.getInt(CURRENT_INDEX);
            selected_customer_id = savedInstanceState.getInt(CUSTOMER_ID);
            revenueFragment = (RevenueFragment) getSupportFragmentManager().findFragmentByTag("0");
            costFragment = (CostFragment) getSupportFragmentManager().findFragmentByTag("1");
            if (revenueFragment == null && costFragment == null) {
                getcustomerList();
            } else {
                initTitle();
            }
        }else {
            getcustomerList();
        }
        // Runs on every create, restored or not, so the wallet button decision is always made
        // fresh.
        getRightButtonFlag();
    }

    private void getcustomerList() {
        getCustomerListReq = mapiGet(this, "https://apie.dianping.com/billapp/customerlist.mp", CacheType.CRITICAL);
        mapiService().exec(getCustomerListReq,Bill_MainActivity.this);
        // The dialog stays up until onRequestFinish or onRequestFailed dismisses it for this
        // request.
        showProgressDialog("请稍候...");
    }

    private void getRightButtonFlag(){
        rightButtonFlagReq = mapiPost(this,"https://apie.dianping.com/billapp/querywalletentrance.mp");
        mapiService().exec(rightButtonFlagReq,this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.activity_bill_main));
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Requests are matched by reference. The isFinishing check keeps a late response from
        // building views on a closing activity.
        if (request == getCustomerListReq && !isFinishing()) {
            dismissDialog();
            dismissNetErrorView();
            // Clearing the field means any later callback no longer matches this branch.
            getCustomerListReq = null;
            DPObject result = (DPObject) response.result();
            if (result != null) {
                if (result.getArray("List").length>1) {
                    showSelecteCustomerPop(result);
                } else if (result.getArray("List").length==1){
                    selected_customer_id = result.getArray("List")[0].getInt("CustomerId");
                    initTitle();
                }
            }
        } else if (request == rightButtonFlagReq && !isFinishing()) {
            final DPObject result = (DPObject) response.result();
            // The button appears only when the flag is true. The listener keeps the result and
            // reads walletEntranceUrl when tapped.
            if(result != null && result.getBoolean("isShowWalletEntrance")){
                setTitleButton("我的钱包", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(result.getString("walletEntranceUrl"));
                    }
                });
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // Only a failed customer-list request is handled. If the wallet-flag request fails, no
        // button is added.
        if (request == getCustomerListReq) {
            getCustomerListReq = null;
            dismissDialog();
            showShortToast(response.message().content());
            // Id 0 makes the retry view call getcustomerList again when tapped.
            showNetErrorView(0);
        } 
    }

    /**
     * Sets the chosen customer and builds the tabs, starting on current_index, which is 0 unless
     * it was restored.
     */
    public void onSelectedCustomer(DPObject object) {
        selected_customer_id = object.getInt("CustomerId");
        initTitle();
    }

    private void showSelecteCustomerPop(DPObject object) {
    }


    // 展示发生网络错误的view
    private void showNetErrorView(final int id) {
        // Returns early if the view is already attached, so repeated failures never stack retry
        // views.
        ViewGroup root = (ViewGroup) findViewById(R.id.root_view);
        View netErrorView = root.findViewWithTag(NET_ERROR_VIEW_TAG);
        if (netErrorView != null) {
            return;
        }
        // The view stays over the content until dismissNetErrorView removes it on the next
        // finished list request.
        netErrorView = LayoutInflater.from(this).inflate(b.a(R.layout.net_error_view), null);
        netErrorView.setTag(NET_ERROR_VIEW_TAG);
        root.addView(netErrorView);
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id == 0) {
                    getcustomerList();
                }
            }
        });
    }

    // 取消错误重试的view
    private void dismissNetErrorView() {
        ViewGroup root = (ViewGroup) findViewById(R.id.root_view);
        View netErrorView = root.findViewWithTag(NET_ERROR_VIEW_TAG);
        if (netErrorView != null) {
            root.removeView(netErrorView);
        }
    }

    /**
     * Replaces the title bar content with a new two-tab view on each call. It selects the saved
     * tab and then calls changeFragment directly, so the fragment matches the tab.
     */
    private void initTitle() {
        if (isFinishing()){
            return;
        }
        customTitleTab = (CustomTitleTab) getLayoutInflater().inflate(b.a(R.layout.custom_title_tab), null);
        getTitleBar().setCustomContentView(customTitleTab);
        customTitleTab.setTextByIndex(0,"结款");
        customTitleTab.setTextByIndex(1,"费用");
        customTitleTab.setTitleTabChangeListener(new CustomTitleTab.TitleTabChangeListener() {
            @Override
            public void onTitleTabChanged(View v, int index) {
                if (index == 0) {
                    changeFragment(0);
                } else if (index == 1) {
                    changeFragment(1);
                }
            }
        });
        customTitleTab.setCurrentTabByIndex(current_index);
        changeFragment(current_index);
    }

    /**
     * Builds the fragment for index on first use and adds it under tag "0" or "1", the tags
     * onCreate looks up on restore. It then shows that fragment and hides the other. For example,
     * index 0 then 1 adds revenue, then adds cost, shows cost and hides revenue.
     */
    public void changeFragment(int index) {
        current_index = index;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (index == 0){
            if (revenueFragment == null){
                revenueFragment = RevenueFragment.newInstance(selected_customer_id);
                transaction.add(R.id.root_view,revenueFragment,"0");
            }
            transaction.show(revenueFragment);
            if (costFragment != null){
                transaction.hide(costFragment);
            }
        }else {
            if (costFragment == null){
                costFragment = CostFragment.newInstance(selected_customer_id);
                transaction.add(R.id.root_view,costFragment,"1");
            }
            transaction.show(costFragment);
            if (revenueFragment != null){
                transaction.hide(revenueFragment);
            }
        }
        // The commit still goes through if state was already saved, for example when a response
        // arrives after onSaveInstanceState. The pending transaction then runs at once, not later.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a restore that finds a built fragment can reuse the id without fetching the
        // list again.
        outState.putInt(CUSTOMER_ID, selected_customer_id);
        outState.putInt(CURRENT_INDEX, current_index);
    }
}
