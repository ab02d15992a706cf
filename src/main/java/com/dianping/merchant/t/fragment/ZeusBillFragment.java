/*
 * Shows a merchant's bill pages in an embedded web view and picks one of three pages by account
 * type. Once the activity exists, it posts a request for the account list. onRequestFinish fills
 * the adapter and keeps the previous selection if its AccountType is still listed, otherwise it
 * takes the first account. It then loads that account's page and sets the title. The selection is
 * read from an on-device object cache in onCreate and written back in onDestroy, so it carries
 * over between visits. With more than one account, the title opens a popup list backed by the same
 * adapter.
 */
package com.dianping.merchant.t.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.fragment.LoadingFragment;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.widget.BillTitleBar;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.DPObjectCacheUtils;
import com.dianping.web.zeus.component.MerchantZeusFragment;
import com.dianping.widget.DSPopupWindow;
import com.dianping.widget.view.BasicAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * H5_账单列表
 */
public class ZeusBillFragment extends MerchantZeusFragment implements FullRequestHandle<MApiRequest, MApiResponse> {

    /**
     * Key for the selected account object in the object cache: onCreate reads it and onDestroy
     * writes it.
     */
    public final String ACCOUNT_CACHE_NAME = "yyf83afdsbaf242nvmn";
    /**
     * Pages chosen in setSelectAccountInfo for AccountType 0, 1 and 2 respectively.
     */
    private final String BILLINDEX = "https://h5.merchant.example/merchant-platform/merchant-shopbill/bill-index.html";
    private final String BILLOTHER = "https://h5.merchant.example/merchant-platform/merchant-shopbill/bill-other.html";
    private final String BILLGUARANTEE = "https://h5.merchant.example/merchant-platform/merchant-shopbill/bill-guarantee.html";
    DefaultAccountService accountService;
    BillTitleBar billTitleBar;
    AccountInfoAdapter accountInfoAdapter;
    MApiRequest accountInfoListReq;
    DSPopupWindow accountDlg;
    /**
     * Selected account; starts as the cached value, may be null before any selection, and is
     * replaced on every setSelectAccountInfo call.
     */
    DPObject dpAccountInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here but only installed by showTitle when the account list has more than one
        // entry.
        billTitleBar = new BillTitleBar(getActivity());
        billTitleBar.setBackgroundColor(getResources().getColor(com.sankuai.xm.ui.R.color.white));
        // The restored value lets onRequestFinish reopen the same account type instead of always
        // taking the first account.
        dpAccountInfo = DPObjectCacheUtils.getInstance(getActivity()).get(ACCOUNT_CACHE_NAME);
        accountInfoAdapter = new AccountInfoAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be assigned before getAccoutInfoList, which reads edper, user type and customer id
        // from it.
        accountService = ((MerchantActivity) getActivity()).accountService();
        getAccoutInfoList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dpAccountInfo != null) {
            // A null selection is not written, so the cache keeps whatever value it already held.
            DPObjectCacheUtils.getInstance(getActivity()).put(dpAccountInfo, ACCOUNT_CACHE_NAME);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBarHost().setLLButton(null, R.drawable.backandriod, false, null);
    }

    /**
     * 根据账户数量，展现对应的标题栏
     */
    public void showTitle() {
        // Uses a generic bill title until an account is selected.
        setTitle(dpAccountInfo == null ? "账单" : dpAccountInfo.getString("AccountTypeName"));
        // With one account the standard title bar stays and no chooser is attached; the count
        // reflects the latest response.
        if (accountInfoAdapter.getCount() > 1) {
            ((LinearLayout) billTitleBar.mTitleContent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAccountTypeDialog(getTitleBarHost());
                }
            });
            replaceTitleBar(billTitleBar);
        }
    }

    /**
     * 根据账户类型，展现对应的页面
     *
     * @param dpAccountInfo
     */
    public void setSelectAccountInfo(DPObject dpAccountInfo) {
        // The query carries customer id, edper, user type and account type, e.g. type 1 loads the
        // second page with accounttype=1. Any other type stores the selection but loads nothing,
        // and nothing loads while the fragment is detached.
        this.dpAccountInfo = dpAccountInfo;
        int accountType = dpAccountInfo.getInt("AccountType");
        if (getActivity() != null) {
            if (accountType == 0) {
                loadUrl(BILLINDEX + "?customerid=" + accountService.customerId() + "&edper=" + accountService.edper() + "&usertype=" + accountService.userType() + "&accounttype=" + accountType);
            } else if (accountType == 1) {
                loadUrl(BILLOTHER + "?customerid=" + accountService.customerId() + "&edper=" + accountService.edper() + "&usertype=" + accountService.userType() + "&accounttype=" + accountType);
            } else if (accountType == 2) {
                loadUrl(BILLGUARANTEE + "?customerid=" + accountService.customerId() + "&edper=" + accountService.edper() + "&usertype=" + accountService.userType() + "&accounttype=" + accountType);
            }
        }
    }

    void getAccoutInfoList() {
        // Posts the account-info query; this fragment is the handler, so the result arrives in
        // onRequestFinish.
        accountInfoListReq = ((MerchantActivity) getActivity()).mapiPost("https://api.merchant.example/tuangou/app/querytsaccountinfos.mp", this,
                "edper", accountService.edper(), "usertype", accountService.userType() + "", "customerid", accountService.customerId() + "");
        ((MerchantActivity) getActivity()).mapiService().exec(accountInfoListReq, this);
    }

    @Override
    public void onRequestStart(MApiRequest mApiRequest) {

    }

    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int i, int i1) {

    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // The loading overlay tagged "bill_fragment" is hidden for every finished response,
        // including one with an empty list.
        LoadingFragment.hideFragment(getActivity(), "bill_fragment");
        DPObject[] dpAccountInfos = ((DPObject) mApiResponse.result()).getArray("List");
        if (!CollectionUtils.isEmpty(dpAccountInfos)) {
            // Clearing first keeps a repeated response from duplicating rows; an empty or missing
            // list skips this block and leaves the adapter, page and title unchanged.
            accountInfoAdapter.dpAccountInfoList.clear();
            accountInfoAdapter.addData(dpAccountInfos);
            // Matching is by AccountType only. A cached type-2 selection matches a new list
            // holding a type-2 entry, and the cached object, not the new one, is loaded.
            if (accountInfoAdapter.contain(dpAccountInfo)) {
                setSelectAccountInfo(dpAccountInfo);
            } else {
                setSelectAccountInfo(dpAccountInfos[0]);
            }
            showTitle();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {

    }

    void showAccountTypeDialog(View anchorView) {
        // The popup and its list are built once and reused; sharing accountInfoAdapter means it
        // always shows the latest loaded accounts.
        if (accountDlg == null) {
            ListView view = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_view, null);
            view.setAdapter(accountInfoAdapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    accountDlg.dismiss();
                    // Loads the chosen account's page, and that choice becomes the value saved in
                    // onDestroy.
                    setSelectAccountInfo(accountInfoAdapter.getItem(position));
                }
            });
            accountDlg = new DSPopupWindow(getActivity());
            accountDlg.setFloatView(view);
        }
        accountDlg.show(anchorView, false);
    }

    /**
     * 账户信息列表适配器
     */
    class AccountInfoAdapter extends BasicAdapter {
        /**
         * Rows in server order; onRequestFinish clears it directly before calling addData.
         */
        ArrayList<DPObject> dpAccountInfoList = new ArrayList<>();

        @Override
        public int getCount() {
            return dpAccountInfoList.size();
        }

        public void addData(DPObject[] dpAccountInfos) {

            // A null array is ignored; otherwise the rows are appended and any attached list
            // refreshes.
            if (dpAccountInfos != null) {
                Collections.addAll(dpAccountInfoList, dpAccountInfos);
                notifyDataSetChanged();
            }
        }

        public boolean contain(DPObject dpAccountInfo) {
            // A null account, as on a first visit with nothing cached, returns false, so
            // onRequestFinish falls back to the first entry.
            if (dpAccountInfo != null) {
                Iterator<DPObject> iterator = dpAccountInfoList.iterator();
                while (iterator.hasNext()) {
                    DPObject obj = iterator.next();
                    if (dpAccountInfo.getInt("AccountType") == obj.getInt("AccountType")) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public DPObject getItem(int position) {
            return dpAccountInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        public String getTypeName(int position) {
            return dpAccountInfoList.get(position).getString("AccountTypeName");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call, ignoring convertView, and shows the account type
            // name.
            TextView t = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.tuan_bill_account_type_textview, parent, false);
            t.setText(getTypeName(position));
            return t;
        }
    }
}
