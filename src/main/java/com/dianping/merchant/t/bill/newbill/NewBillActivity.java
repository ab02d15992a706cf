/*
 * Shows a bill screen for a merchant: a pull-to-refresh list whose header carries a commission
 * summary and whose single row hosts a revenue fragment and a cost fragment, switched by a
 * TabIndicator. onCreate starts two requests, one for the customer list and one for the wallet
 * entry flag. With several customers a SelectCustomerPop is shown and onSelectedCustomer continues
 * from there; with exactly one, its id is taken directly. Either path then fetches the current
 * month's commission and builds the tabs and adapter in intiView. The customer-list and commission
 * request fields are set while those requests are pending and cleared on finish or failure.
 * changeFragment adds each fragment at most once and then only toggles which one is visible.
 */
package com.dianping.merchant.t.bill.newbill;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.home.CostFragment;
import com.dianping.merchant.t.bill.home.RevenueFragment;
import com.dianping.merchant.t.bill.home.SelectCustomerPop;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.paladin.b;

public class NewBillActivity extends MerchantActivity implements View.OnClickListener, AbsListView.OnScrollListener,TabIndicator.TabChangeListener{

    PullToRefreshListView ptrListView;
    /**
     * Stays 0 until a customer is chosen; then it is sent with the commission request and passed
     * to each fragment's newInstance.
     */
    private int selected_customer_id;
    /**
     * Created on first use from the first customer list it receives, then reused.
     */
    private SelectCustomerPop pop;
    private MApiRequest getCustomerListReq;
    private MApiRequest rightButtonFlagReq;
    /**
     * While this field is non-null, getCurrentMonthCommission starts no new request.
     */
    private MApiRequest savedcommissioncurrentmonthReq;
    View header;
    TabIndicator tabIndicator;
    RevenueFragment revenueFragment;
    CostFragment costFragment;
    public FrameLayout fragmentContainer;
    /**
     * 0 selects the revenue tab and any other value selects the cost tab; it is read on
     * pull-to-refresh and whenever the fragment container is attached again.
     */
    private int current_index = 0;

    static {
        b.a("89b679848d635f73b4ca0ea0198aa77a");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activity_new_bill));
        ptrListView = (PullToRefreshListView)findViewById(R.id.ptr_list_view);
        // Added before intiView runs, so this header stays above the tab indicator, because list
        // headers appear in the order they are added.
        header = LayoutInflater.from(this).inflate(b.a(R.layout.ptr_list_header), null);
        header.setOnClickListener(this);
        ptrListView.getRefreshableView().addHeaderView(header);
        // Both requests run at once, and onRequestFinish tells them apart by reference.
        getcustomerList();
        getRightButtonFlag();
    }

    //初始化商户列表
    private void getcustomerList(){
        getCustomerListReq = mapiGet(this, "https://apie.dianping.com/billapp/customerlist.mp", CacheType.CRITICAL);
        mapiService().exec(getCustomerListReq, this);
        // Both the finish branch and the failure branch for this request dismiss the dialog.
        showProgressDialog("请稍候...");
    }

    private void getRightButtonFlag(){
        rightButtonFlagReq = mapiPost(this,"https://apie.dianping.com/billapp/querywalletentrance.mp" );
        mapiService().exec(rightButtonFlagReq,this);
    }

    private void getCurrentMonthCommission(){
        // A refresh during a pending commission load adds no second request; the pending one
        // updates the header when it returns.
        if (savedcommissioncurrentmonthReq != null){
            return;
        }
        // The id is sent as a string, so customer 42 goes out as "42".
        savedcommissioncurrentmonthReq = mapiPost(this,"https://apie.dianping.com/billapp/savedcommissioncurrentmonth.mp", "customerid", "" + selected_customer_id);
        mapiService().exec(savedcommissioncurrentmonthReq, this);
    }

    @Override
    public void onRequestFinish(final MApiRequest request, MApiResponse response) {
        if (request == getCustomerListReq){
            dismissDialog();
            getCustomerListReq = null;
            DPObject d = (DPObject) response.result();
            if (d != null){
                // With two or more customers the picker is shown, and with one the screen is built
                // at once. An empty list builds neither the tabs nor the fragments.
                if (d.getArray("List").length > 1){

                    showSelecteCustomerPop(d);
                }else if (d.getArray("List").length == 1){
                    selected_customer_id = d.getArray("List")[0].getInt("CustomerId");
                    getCurrentMonthCommission();
                    intiView();
                }
            }
        }else if(request == rightButtonFlagReq){
            final DPObject result = (DPObject) response.result();
            // The title button is added only when the flag is true, and the URL is read from this
            // response when it is clicked.
            if (result != null && result.getBoolean("isShowWalletEntrance")){
                setTitleButton("我的钱包", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(result.getString("walletEntranceUrl"));
                    }
                });
            }

        }else if (request == savedcommissioncurrentmonthReq){
            dismissDialog();
            savedcommissioncurrentmonthReq = null;
            final DPObject dpObject = (DPObject) response.result();
            // The summary shows only for a non-empty commissionDetail; null or "" hides the header
            // content and removes its click handler, the same as a failed request.
            if (dpObject != null && dpObject.getString("commissionDetail") != null && dpObject.getString("commissionDetail").length() > 0){
                ((TextView)header.findViewById(R.id.save_money)).setText(dpObject.getString("commissionDetail"));
                header.findViewById(R.id.header_content_container).setVisibility(View.VISIBLE);
                header.findViewById(R.id.header_content_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://savecommission"));
                        intent.putExtra("customerid", selected_customer_id);
                        // These shop ids come from the commission response captured here, not from
                        // a later refresh.
                        intent.putExtra("ktvshopId",(dpObject.getInt("ktvshopId")));
                        intent.putExtra("bkshopId",(dpObject.getInt("bkshopId")));
                        intent.putExtra("tgshopId",(dpObject.getInt("tgshopId")));
                        startActivity(intent);
                    }
                });
            }else {
                header.findViewById(R.id.header_content_container).setVisibility(View.GONE);
                header.findViewById(R.id.header_content_container).setOnClickListener(null);
            }

        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // On failure the server message is shown as a toast, and no tabs or fragments are built.
        if (request == getCustomerListReq){
            getCustomerListReq = null;
            dismissDialog();
            showShortToast(response.message().content());
        }else if (request == savedcommissioncurrentmonthReq){
            // Clearing the field lets the next pull-to-refresh send the commission request again.
            savedcommissioncurrentmonthReq = null;
            header.findViewById(R.id.header_content_container).setVisibility(View.GONE);
            header.findViewById(R.id.header_content_container).setOnClickListener(null);
            dismissDialog();
        }
    }

    //显示商户列表
    private void showSelecteCustomerPop(DPObject d){
        // The picker is built only from the first customer list, and later calls show the same
        // instance.
        if (pop == null){
            pop = new SelectCustomerPop(this, d);
        }
        // Showing is deferred to a later pass of the UI thread and skipped if the activity is
        // finishing by then.
        getWindow().getDecorView().post(new Runnable()
        {
            public void run()
            {
                if(NewBillActivity.this.isFinishing())
                    return;

                pop.show();
            }
        });
    }

    /**
     * Continues exactly like the single-customer branch of onRequestFinish, using the chosen
     * object's CustomerId.
     */
    public void onSelectedCustomer(final DPObject d){
        selected_customer_id = d.getInt("CustomerId");
        getCurrentMonthCommission();
        intiView();
    }

    /**
     * The TabIndicator constructor selects tab 0 before the listener is set, so no tab callback
     * fires here. The first fragment appears when MyAdapter's container is attached.
     */
    private void intiView(){
        tabIndicator = new TabIndicator(this);
        tabIndicator.setTabChangeListener(this);
        ptrListView.getRefreshableView().addHeaderView(tabIndicator);
        // Pull only from the top starts a refresh.
        ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ptrListView.setAdapter(new MyAdapter());
        ptrListView.setOnScrollListener(this);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The refresh asks for the commission again and tells only the visible fragment to
                // reload, finding it by the same tag changeFragment used.
                getCurrentMonthCommission();
                FragmentManager fm = getSupportFragmentManager();
                if(current_index == 0){
                    Fragment fra = fm.findFragmentByTag("revenue");
                    if (fra != null && fra instanceof RevenueFragment){
                    ((RevenueFragment)fra).resonsePullToRefresh();
                    }
                }else {
                    Fragment fra = fm.findFragmentByTag("cost");
                    if (fra != null && fra instanceof CostFragment){
                        ((CostFragment)fra).resonsePullToRefresh();
                    }
                }
                // The spinner is stopped 200 ms later whether or not the fragment has finished
                // loading.
                ptrListView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (ptrListView.isRefreshing())
                    {
                        ptrListView.onRefreshComplete();
                    }
                }
                }, 200);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }

    @Override
    public void onTabChanged(int selectedTab) {
        changeFragment(selectedTab);
    }

    /**
     * Each fragment is created the first time its tab is chosen, with the current customer id and
     * a tag ("revenue" or "cost") that the refresh handler looks up. The other fragment is hidden,
     * not removed.
     */
    public void changeFragment(int index){
        current_index = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (index == 0){
            if (revenueFragment == null) {
                revenueFragment = RevenueFragment.newInstance(selected_customer_id);
                transaction.add(R.id.bill_manage_fragment_container, revenueFragment, "revenue");
            }
            transaction.show(revenueFragment);
            if (costFragment != null) {
                transaction.hide(costFragment);
            }
        }else {
            if (costFragment == null) {
                costFragment = CostFragment.newInstance(selected_customer_id);
                transaction.add(R.id.bill_manage_fragment_container, costFragment, "cost");
            }
            transaction.show(costFragment);
            if (revenueFragment != null) {
                transaction.hide(revenueFragment);
            }
        }
        // commitAllowingStateLoss lets this run from the attach callback even after state is
        // saved. executePendingTransactions applies the change at once, so findFragmentByTag finds
        // the fragment right away.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests whose fields are still set are aborted.
        if (getCustomerListReq != null){
            mapiService().abort(getCustomerListReq, this, true);
        }
        if (rightButtonFlagReq != null){
            mapiService().abort(rightButtonFlagReq, this, true);
        }
        if (savedcommissioncurrentmonthReq != null){
            mapiService().abort(savedcommissioncurrentmonthReq, this, true);
        }
    }

    /**
     * Has exactly one row, which holds the fragment container beneath the two list headers.
     */
    class MyAdapter extends BaseAdapter{

        private View row;

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row view is inflated once and returned again on later calls.
            if (row != null) {
                return row;
            }
            View ret = LayoutInflater.from(NewBillActivity.this).inflate(b.a(R.layout.bill_manage_content), null);
            row = ret;
            fragmentContainer = (FrameLayout) ret.findViewById(R.id.bill_manage_fragment_container);
            // Fragments are added only once the container is attached, because the fragment
            // manager looks up bill_manage_fragment_container among the activity's views. Every
            // attach selects the current tab.
            fragmentContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    changeFragment(current_index);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });

            return ret;
        }
    }
}
