/*
 * Runs the bill screen for a merchant account. On create it requests the customer list and the
 * wallet-entrance flag. When the list holds one customer, that customer is taken directly; when it
 * holds several, a picker popup is shown, and onSelectedCustomer takes the choice. A known
 * customer triggers the current-month commission fetch for the header and builds the tab indicator
 * plus a one-row list whose row hosts the revenue and cost fragments, which changeFragment swaps
 * by showing and hiding them. Pull-to-refresh reloads the header and the visible fragment. The
 * request fields double as in-flight markers, and onDestroy aborts any that are still set.
 */
package com.dianping.bill;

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
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

public class NewBillActivity extends MerchantActivity implements View.OnClickListener, AbsListView.OnScrollListener, TabIndicator.TabChangeListener {

    PullToRefreshListView ptrListView;
    View header;
    public FrameLayout fragmentContainer;

    RevenueFragment revenueFragment;
    CostFragment costFragment;
    TabIndicator tabIndicator;


    private MApiRequest getCustomerListReq;

    private MApiRequest rightButtonFlagReq;

    private CustomerSelectPopup pop;

    /**
     * Set either from the single-customer reply or by onSelectedCustomer. It is read when each tab
     * fragment is first created, so it must be set before intiView runs.
     */
    private int selected_customer_id;

    /**
     * Holds the selected tab: 0 is revenue and any other value is cost. changeFragment writes it,
     * and both the refresh listener and the attach listener read it.
     */
    private int current_index = 0;

    /**
     * Non-null while the commission request is in flight. getCurrentMonthCommission uses it to
     * drop duplicate calls.
     */
    private MApiRequest savedcommissioncurrentmonthReq;

    static {
        com.meituan.android.paladin.b.a("55c546291de4932925b692f79009d55c");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meituan.android.paladin.b.a(R.layout.activity_new_bill));
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptr_list_view);
        header = LayoutInflater.from(this).inflate(com.meituan.android.paladin.b.a(R.layout.ptr_list_header), null);
        header.setOnClickListener(this);
        ptrListView.getRefreshableView().addHeaderView(header);
        // The customer list and the wallet flag are requested together. The tabs are built only
        // after a customer is known.
        getcustomerList();
        getRightButtonFlag();

    }

    private void getcustomerList() {
        getCustomerListReq = mapiGet(this, "https://apie.merchant.example/billapp/customerlist.mp", CacheType.CRITICAL);
        mapiService().exec(getCustomerListReq, this);
        showProgressDialog("请稍候...");
    }

    private void getRightButtonFlag() {
        rightButtonFlagReq = mapiPost(this, "https://apie.merchant.example/billapp/querywalletentrance.mp");
        mapiService().exec(rightButtonFlagReq, this);
    }

    private void getCurrentMonthCommission() {
        // A pull-to-refresh that arrives while a commission fetch is still pending returns here
        // without sending a second request.
        if (this.savedcommissioncurrentmonthReq != null) {
            return;
        }
        this.savedcommissioncurrentmonthReq = mapiPost(this, "https://apie.merchant.example/billapp/savedcommissioncurrentmonth.mp", "customerid", selected_customer_id + "");
        mapiService().exec(this.savedcommissioncurrentmonthReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequestSpec, MApiResponse mApiResponse) {
        if (mApiRequestSpec == getCustomerListReq) {
            dismissDialog();
            getCustomerListReq = null;
            final DPObject body = (DPObject) mApiResponse.result();
            if (body != null) {
                // More than one customer opens the picker, and exactly one is selected directly.
                // An empty list or a null body leaves the screen with only the first header.
                if (body.getArray("List").length > 1) {
                    showSelecteCustomerPop(body);
                } else if (body.getArray("List").length == 1) {
                    selected_customer_id = body.getArray("List")[0].getInt("CustomerId");
                    getCurrentMonthCommission();
                    intiView();
                }
            }
        } else if (mApiRequestSpec == rightButtonFlagReq) {
            final DPObject walletInfo = (DPObject) mApiResponse.result();
            // The title button is added only when the flag is true. Its click opens
            // walletEntranceUrl from the same reply.
            if (walletInfo != null && walletInfo.getBoolean("isShowWalletEntrance")) {
                setTitleButton("我的钱包", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(walletInfo.getString("walletEntranceUrl"));
                    }
                });
            }
        } else if (mApiRequestSpec == this.savedcommissioncurrentmonthReq) {
            dismissDialog();
            this.savedcommissioncurrentmonthReq = null;
            final DPObject commissionInfo = (DPObject) mApiResponse.result();
            // The header block is shown only for a non-null, non-empty commissionDetail. Otherwise
            // it is hidden and its click listener removed, so a later refresh with no detail also
            // clears an earlier one.
            if (commissionInfo != null && commissionInfo.getString("commissionDetail") != null && commissionInfo.getString("commissionDetail").length() > 0) {
                ((TextView) this.header.findViewById(R.id.save_money)).setText(commissionInfo.getString("commissionDetail"));
                this.header.findViewById(R.id.header_content_container).setVisibility(View.VISIBLE);
                this.header.findViewById(R.id.header_content_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://savecommission"));
                        intent.putExtra("customerid", selected_customer_id);
                        intent.putExtra("ktvshopId", commissionInfo.getInt("ktvshopId"));
                        intent.putExtra("bkshopId", commissionInfo.getInt("bkshopId"));
                        intent.putExtra("tgshopId", commissionInfo.getInt("tgshopId"));
                        startActivity(intent);
                    }
                });
            } else {
                this.header.findViewById(R.id.header_content_container).setVisibility(View.GONE);
                this.header.findViewById(R.id.header_content_container).setOnClickListener(null);
            }
        }

    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequestSpec, MApiResponse mApiResponse) {
        // A failed customer-list load only shows the server message as a toast, and no tabs are
        // built.
        if (mApiRequestSpec == getCustomerListReq) {
            getCustomerListReq = null;
            dismissDialog();
            showShortToast(mApiResponse.message().content());
        } else if (mApiRequestSpec == this.savedcommissioncurrentmonthReq) {
            this.savedcommissioncurrentmonthReq = null;
            this.header.findViewById(R.id.header_content_container).setVisibility(View.GONE);
            this.header.findViewById(R.id.header_content_container).setOnClickListener(null);
            dismissDialog();
        }

    }

    private void showSelecteCustomerPop(DPObject customersData) {
        // The popup is built once, from the first data it receives, and is reused on later calls.
        if (pop == null) {
            pop = new CustomerSelectPopup(this, customersData);
        }
        // Showing is deferred to a runnable posted on the decor view. It is skipped if the
        // activity is finishing by the time the runnable runs.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    pop.show();
                }
            }
        });
    }

    /**
     * Takes the chosen customer's CustomerId, then follows the same steps as the single-customer
     * case.
     */
    public void onSelectedCustomer(final DPObject customer) {
        selected_customer_id = customer.getInt("CustomerId");
        getCurrentMonthCommission();
        intiView();
    }

    private void intiView() {
        tabIndicator = new TabIndicator(this);
        tabIndicator.setTabChangeListener(this);
        // The tab indicator becomes a second header below the commission header, so it scrolls
        // with the list.
        ptrListView.getRefreshableView().addHeaderView(tabIndicator);
        ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter's one row holds the fragment container, so tab content lives in fragments
        // inside that row rather than in list items.
        ptrListView.setAdapter(new FragmentContainerAdapter());
        ptrListView.setOnScrollListener(this);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh reloads the commission header and forwards to the fragment the current
                // tab shows, found by the tags that changeFragment assigns.
                getCurrentMonthCommission();
                FragmentManager fm = getSupportFragmentManager();
                if (current_index == 0) {
                    Fragment f = fm.findFragmentByTag("revenue");
                    if (f != null && f instanceof RevenueFragment) {
                        ((RevenueFragment) f).resonsePullToRefresh();
                    }
                } else {
                    Fragment f = fm.findFragmentByTag("cost");
                    if (f != null && f instanceof CostFragment) {
                        ((CostFragment) f).resonsePullToRefresh();
                    }
                }
                // The outer list's indicator is closed 200 ms later if it is still spinning. The
                // fragments' own onRefreshComplete calls act on their own lists.
                ptrListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ptrListView.isRefreshing()) {
                            ptrListView.onRefreshComplete();
                        }
                    }
                }, 200);
            }
        });
    }

    @Override
    public void onTabChanged(int index) {
        changeFragment(index);
    }

    /**
     * Each fragment is created and added once, then only shown or hidden. For example, the first
     * switch to index 1 adds the cost fragment tagged "cost", shows it, and hides the revenue
     * fragment if one exists.
     */
    public void changeFragment(int index) {
        current_index = index;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (index == 0) {
            if (revenueFragment == null) {
                revenueFragment = RevenueFragment.newInstance(selected_customer_id);
                ft.add(R.id.bill_manage_fragment_container, revenueFragment, "revenue");
            }
            ft.show(revenueFragment);
            if (costFragment != null) {
                ft.hide(costFragment);
            }
        } else {
            if (costFragment == null) {
                costFragment = CostFragment.newInstance(selected_customer_id);
                ft.add(R.id.bill_manage_fragment_container, costFragment, "cost");
            }
            ft.show(costFragment);
            if (revenueFragment != null) {
                ft.hide(revenueFragment);
            }
        }
        // commitAllowingStateLoss avoids the exception a plain commit throws after state is saved.
        // executePendingTransactions applies the change at once, so findFragmentByTag sees it.
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Always reports exactly one row.
     */
    class FragmentContainerAdapter extends BaseAdapter {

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

        private View child;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflated row is cached, so every getView returns the same view and the fragments
            // stay in a single container.
            if (child != null) {
                return child;
            }
            child = LayoutInflater.from(NewBillActivity.this).inflate(com.meituan.android.paladin.b.a(R.layout.bill_manage_content), null);
            fragmentContainer = ((FrameLayout) child.findViewById(R.id.bill_manage_fragment_container));
            // Fragments are added by container id, and that id only resolves once this row is in
            // the window. Each attach shows the current tab.
            fragmentContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    changeFragment(current_index);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
            return child;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each request field still non-null is aborted, with this activity as the listener, before
        // the activity goes away.
        if (getCustomerListReq != null) {
            mapiService().abort(getCustomerListReq, this, true);
        }
        if (rightButtonFlagReq != null) {
            mapiService().abort(rightButtonFlagReq, this, true);
        }
        if (this.savedcommissioncurrentmonthReq != null) {
            mapiService().abort(this.savedcommissioncurrentmonthReq, this, true);
        }
    }
}
