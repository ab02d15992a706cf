/*
 * Shows the bill web page for one merchant account type, chosen from a list the server returns.
 * After the activity is created it posts a request for the account list and covers the web view
 * with a loading view. On success it refills the adapter and selects either the previously chosen
 * type or the first entry. Selecting an account stores it, rebuilds the action bar, sets the web
 * query and picks a page by type. The selection survives across instances through a disk cache
 * that is read in onCreate and written in onDestroy.
 */
package com.dianping.merchant.t.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.LoadingFragment;
import com.dianping.base.fragment.MerchantWebFragment;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.dputils.CollectionUtils;
import com.dianping.utils.DPObjectCacheUtils;
import com.dianping.widget.DSPopupWindow;
import com.dianping.widget.view.BasicAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * 账单
 */
public class BillFragment extends MerchantWebFragment implements LoadingFragment.RetryLoadingListener {

    /**
     * Cache key for the selected account object; the same key is used for the read in onCreate and
     * the write in onDestroy.
     */
    public final String ACCOUNT_CACHE_NAME = "yyf83afdsbaf242nvmn";
    /**
     * Currently selected account, or null before anything is cached or loaded; the title,
     * processUrl and the reselection check in onRequestFinish all read it.
     */
    DPObject dpAccountInfo;
    MApiRequest accountInfoListReq;
    AccountInfoAdapter accountInfoAdapter;

    DSPopupWindow accountDlg;

    /**
     * Page used for account types other than 0, 1 and 2; in this class processUrl replaces only
     * the accounttype placeholder.
     */
    public final String ACCOUNT_BILL_URL = "http://api.merchant.example/tuangou/steward/loadAccountDetails?customerid=*&accounttype=*&usertype=*&edper=*";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dpAccountInfo = DPObjectCacheUtils.getInstance(getActivity()).get(ACCOUNT_CACHE_NAME);
        accountInfoAdapter = new AccountInfoAdapter();
    }

    @Override
    public String processUrl(String url) {
        String returnUrl = super.processUrl(url);
        // Puts in the selected AccountType number, or an empty value when nothing is selected; for
        // example, with type 3 the text accounttype=* becomes accounttype=3.
        if (returnUrl.contains("accounttype=*")) {
            returnUrl = returnUrl.replace("accounttype=*", "accounttype=" + (dpAccountInfo == null ? "" : dpAccountInfo.getInt("AccountType")));
        }
        return returnUrl;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasActionBar(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 加载账号信息列表
        getAccoutInfoList();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a non-null selection is written, so a value cached earlier is kept when this
        // instance never selected anything.
        if (dpAccountInfo != null) {
            DPObjectCacheUtils.getInstance(getActivity()).put(dpAccountInfo, ACCOUNT_CACHE_NAME);
        }
    }

    @Override
    public void onCreateActionBar(final DSActionBar actionBar) {
        // The title falls back to the generic bill label until an account is chosen.
        setTitle(dpAccountInfo == null ? "账单" : dpAccountInfo.getString("AccountTypeName"));
        // The down arrow and the title tap appear only when there are two or more accounts;
        // setSelectAccountInfo invalidates the action bar, so this check runs again once the list
        // has loaded.
        if (accountInfoAdapter.getCount() > 1) {
            actionBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_black, 0);
            actionBar.setTitleOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAccountTypeDialog(actionBar);
                }
            });
        }
    }

    void showAccountTypeDialog(View anchor) {
        // The popup and its list are built once and reused; they share the fragment's adapter, so
        // a reloaded account list shows up in the same popup.
        if (accountDlg == null) {
            ListView listview = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_view, null);
            listview.setAdapter(accountInfoAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    accountDlg.dismiss();
                    setSelectAccountInfo(accountInfoAdapter.getItem(position));
                }
            });
            accountDlg = new DSPopupWindow(getActivity());
            accountDlg.setFloatView(listview);
        }
        accountDlg.show(anchor, false);
    }

    public void setSelectAccountInfo(DPObject dpAccountInfo) {
        try {
            this.dpAccountInfo = dpAccountInfo;
            invalidateActionBar();
            // Types 0, 1 and 2 load fixed pages from the shop-bill unit; any other type switches
            // to ACCOUNT_BILL_URL and calls refresh. The same query is set first in every case.
            int accountType = dpAccountInfo.getInt("AccountType");
            JSONObject query = new JSONObject();
            query.put("customerid", accountService().customerId());
            query.put("accounttype", accountType);
            query.put("usertype", accountService().userType());
            query.put("edper", accountService().edper());
            setEfteQuery(query);
            if (accountType == 0) {
                setUnitPath("unit-merchant-shopbill", "src/bill-index.html");
            } else if (accountType == 1) {
                setUnitPath("unit-merchant-shopbill", "src/bill-other.html");
            } else if (accountType == 2) {
                setUnitPath("unit-merchant-shopbill", "src/bill-guarantee.html");
            } else {
                url = ACCOUNT_BILL_URL;
                refresh();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public boolean isAutoLoadPage() {
        // Returns false so nothing loads on its own; the page is chosen only when
        // setSelectAccountInfo runs after the account list arrives.
        return false;
    }

    void getAccoutInfoList() {
        // Parameters are alternating name/value pairs; the numeric ids become strings by appending
        // an empty string.
        accountInfoListReq = mapiPost("http://api.merchant.example/tuangou/app/querytsaccountinfos.mp", this, CacheType.CRITICAL, "edper", accountService().edper(),
                "usertype", accountService().userType() + "", "customerid", accountService().customerId() + "");
        mapiService().exec(accountInfoListReq, this);
        // The tag bill_fragment ties this loading view to the hide and error calls in the request
        // callbacks.
        LoadingFragment.showLoadingView(getActivity(), this, R.id.webview, "bill_fragment");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        LoadingFragment.hideFragment(getActivity(), "bill_fragment");
        DPObject dpResult = (DPObject) response.result();
        DPObject[] dpAccountInfos = dpResult.getArray("List");
        // An empty or missing list leaves the earlier adapter contents and the current selection
        // as they were.
        if (!CollectionUtils.isEmpty(dpAccountInfos)) {
            accountInfoAdapter.dpAccountInfoList.clear();
            accountInfoAdapter.addData(dpAccountInfos);
            // The match is on AccountType only, and the old cached object itself is reselected,
            // not the fresh list entry. For example, cached type 1 with a list of types 0 and 1
            // keeps type 1; with only type 0 in the list, the first entry is chosen.
            if (accountInfoAdapter.contain(dpAccountInfo)) {
                setSelectAccountInfo(dpAccountInfo);
            } else {
                setSelectAccountInfo(dpAccountInfos[0]);
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        LoadingFragment.showErrorView(getActivity(), this, R.id.webview, "bill_fragment");
    }

    @Override
    public void onRetryLoad() {
        // Retrying sends the account list request again, which also shows the loading view again.
        getAccoutInfoList();
    }

    /**
     * Backs the account-type popup. The fragment clears dpAccountInfoList and refills it through
     * addData on each successful response.
     */
    class AccountInfoAdapter extends BasicAdapter {

        ArrayList<DPObject> dpAccountInfoList = new ArrayList<DPObject>();

        @Override
        public int getCount() {
            return dpAccountInfoList.size();
        }

        public void addData(DPObject[] data) {
            if (data != null) {
                Collections.addAll(dpAccountInfoList, data);
                this.notifyDataSetChanged();
            }
        }

        /**
         * Returns false for null, so a fragment with no cached selection falls through to the
         * first entry.
         */
        public boolean contain(DPObject dpAccountInfo) {
            if (dpAccountInfo != null) {
                for (DPObject dpObject : dpAccountInfoList) {
                    if (dpAccountInfo.getInt("AccountType") == dpObject.getInt("AccountType"))
                        return true;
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
            return position;
        }

        public String getTypeName(int position) {
            return dpAccountInfoList.get(position).getString("AccountTypeName");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No view recycling: every call inflates a fresh TextView.
            TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.tuan_bill_account_type_textview, parent, false);
            tv.setText(getTypeName(position));
            return tv;
        }
    }
}
