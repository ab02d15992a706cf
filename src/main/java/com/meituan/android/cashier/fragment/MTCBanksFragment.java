/*
 * Hosts the credit and debit bank lists as action-bar tabs over a ViewPager. The caller hands in a
 * request, and optionally a BanksGenerator, before the activity is created. onActivityCreated runs
 * the request once; a successful response is turned into Banks by the generator or by a cast, and
 * then becomes tabs. Progress shows between request start and finish, and onDestroyView removes
 * the tabs and restores standard navigation on the shared action bar.
 */
package com.meituan.android.cashier.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.cashier.R;
import com.meituan.android.cashier.activity.MTCashierActivity;
import com.meituan.android.cashier.adapter.BankTabsAdapter;
import com.dianping.utils.CollectionUtils;
import com.meituan.android.cashier.model.bean.BankCard;
import com.meituan.android.cashier.model.bean.Banks;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;

import java.util.List;

public class MTCBanksFragment extends PayBaseFragment implements IRequestCallback {
    private static final String ARG_PAY_MONEY = "payMoney";
    private static final int REQ_BANK_LIST=0;
    private BaseBusinessRequest banksRequest;
    private double payMoney;
    private Banks banks;
    private BanksGenerator banksGenerator;


    public static MTCBanksFragment newInstance(double payMoney) {
        MTCBanksFragment fragment = new MTCBanksFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_PAY_MONEY,payMoney);
        fragment.setArguments(args);
        return fragment;
    }

    public MTCBanksFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            payMoney= getArguments().getDouble(ARG_PAY_MONEY);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.cashier__activity_bank_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request runs only when one is set and nothing has loaded yet, and it is cleared so a
        // recreated view reuses the cached banks instead. With neither a request nor banks, the
        // no-banks toast is shown.
        if (banksRequest!=null && banks==null) {
            banksRequest.exe(this,REQ_BANK_LIST);
            banksRequest = null;
        }else{
            handleBanks(banks);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.cashier__banklist_title);
    }

    @Override
    public void onDestroyView() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().removeAllTabs();
        ((ActionBarActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        super.onDestroyView();
    }

    private void handleBanks(Banks banks) {
        if(banks==null){
            DialogUtils.showToast(getActivity(),R.string.cashier__no_banks);
        }else{
            setUpTabs(banks);
        }
    }

    private void setUpTabs(Banks banks) {
        ActionBarActivity actionBarActivity = (ActionBarActivity)getActivity();
        ActionBar actionBar=actionBarActivity.getSupportActionBar();
        ( (ActionBarActivity)getActivity()).getSupportActionBar().removeAllTabs();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ViewPager pager = (ViewPager) getView().findViewById(R.id.pager_chasier_banks);
        BankTabsAdapter mTabsAdapter = new BankTabsAdapter(actionBarActivity, getChildFragmentManager(), pager);
        List<BankCard> creditBankList = banks.getCredit();
        List<BankCard> debitBankList = banks.getDebit();
        boolean privilegeTab =false;
        boolean storeTab = false;
        // At most one flag is true: credit when it has cards, otherwise debit when it has cards.
        // Example: empty credit with five debit cards sets only storeTab.
        if(!CollectionUtils.isEmpty(creditBankList)){
            privilegeTab =true;
        }else if(!CollectionUtils.isEmpty(debitBankList)){
            storeTab=true;
        }
        // Both tabs are always added, credit first and then debit, even when a list is empty.
        mTabsAdapter.addTab(actionBar.newTab().setText("信用卡"), creditBankList,payMoney,privilegeTab);
        mTabsAdapter.addTab(actionBar.newTab().setText("储蓄卡"), debitBankList,payMoney,storeTab);
    }

    @Override
    public void onRequestSucc(int requestCode, Object data) {
        // A null result is ignored without calling handleBanks, so no toast appears in that case.
        if(requestCode ==REQ_BANK_LIST && data!=null){
            if(banksGenerator!=null){
                banks = banksGenerator.getBanks(data);
            }else{
                banks = (Banks) data;
            }
            handleBanks(banks);
        }
    }

    @Override
    public void onRequestException(int requestCode, Exception exception) {
        ExceptionUtils.handleException(getActivity(),exception,MTCashierActivity.class);
    }

    @Override
    public void onRequestFinal(int requestCode) {
        hideProgress();
    }

    @Override
    public void onRequestStart(int requestCode) {
        showProgress();
    }


    /**
     * This only takes effect if called before onActivityCreated.
     */
    public void setBanksRequest(BaseBusinessRequest request) {
        this.banksRequest = request;
    }


    public void setBanksGenerator(BanksGenerator banksGenerator) {
        this.banksGenerator = banksGenerator;
    }

    /**
     * Converts a raw request result into Banks when the response is not a Banks itself.
     */
    public interface BanksGenerator{
        Banks getBanks(Object data);
    }

}
