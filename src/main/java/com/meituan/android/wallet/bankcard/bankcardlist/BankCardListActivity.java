/*
 * Hosts the wallet's bank card list screen and can jump straight into adding a card. Callers reach
 * it through the two static launchers, which can carry a CampaignInfo. That CampaignInfo is kept
 * across recreation and handed to the list fragment built in instantiateContentFragment. When the
 * launching link contains the binding marker, the activity sends the card-number request itself
 * with tag 0. onRequestSucc then converts the CardStartBind reply into a BankInfo and opens
 * CardVerifyActivity, while the start and final callbacks show and hide progress.
 */
package com.meituan.android.wallet.bankcard.bankcardlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.library.R;
import com.meituan.android.pay.model.bean.BankInfo;
import com.meituan.android.paycommon.lib.activity.PayBaseFragmentActivity;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.wallet.bankcard.append.CampaignInfo;
import com.meituan.android.wallet.bankcard.append.CardNumRequest;
import com.meituan.android.wallet.bankcard.append.CardStartBind;
import com.meituan.android.wallet.bankcard.append.CardVerifyActivity;
import com.meituan.android.wallet.index.WalletActivity;
import com.meituan.android.wallet.utils.AnnotationUtils;

public class BankCardListActivity extends PayBaseFragmentActivity implements IRequestCallback{

    /**
     * Key used both for the launch extra and for the saved-state entry, so a recreated activity
     * finds campaignInfo under the same name.
     */
    private static final String CAMPAIGN_INFO = "campaignInfo";
    private static final String BINDING = "bankcardbinding";

    /**
     * Tag 0 marks the card-number request started from a link; the fragment uses its own tags (1
     * and 2) through its own callbacks.
     */
    private static final int REQ_FOR_ADD_CARD = 0;

    private CampaignInfo campaignInfo;

    /**
     * Does nothing on a null context; CLEAR_TOP removes any activities stacked above an existing
     * instance of this screen.
     */
    public static void clearTopToSelf(Context context){
        if(context != null){
            Intent intent = new Intent(context, BankCardListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Same as clearTopToSelf, but attaches info under CAMPAIGN_INFO so the list fragment can show
     * the campaign popup.
     */
    public static void clearTopToSelfWithInfo(Context context, CampaignInfo info){
        if(context != null){
            Intent intent = new Intent(context, BankCardListActivity.class);
            intent.putExtra(CAMPAIGN_INFO, info);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A fresh launch reads campaignInfo from the intent, and a recreation reads it from the
        // bundle written in onSaveInstanceState. It is assigned before super.onCreate so it is
        // ready if the base class creates the content fragment there.
        if(savedInstanceState == null && intent != null){
            campaignInfo = (CampaignInfo) intent.getSerializableExtra(CAMPAIGN_INFO);
        }else{
            campaignInfo = (CampaignInfo) savedInstanceState.getSerializable(CAMPAIGN_INFO);
        }
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.wallet__bankcard_list_title);

        // A link containing the binding marker starts adding a new card right away
        if(intent.getData() != null){
            String url = intent.getData().toString();
            // Matches any URI whose text contains "bankcardbinding" anywhere; an absent or empty
            // URI starts no request.
            if(!TextUtils.isEmpty(url) && url.contains(BINDING)){
                CardNumRequest numRequest = new CardNumRequest();
                numRequest.exe(this,REQ_FOR_ADD_CARD);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CAMPAIGN_INFO, campaignInfo);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public PayBaseFragment instantiateContentFragment() {
        PayBaseFragment fragment ;
        // Without campaign info the fragment gets no arguments, so it shows the list with no
        // popup.
        if(campaignInfo == null){
            fragment =new BankCardListFragment();
        }else {
            fragment = BankCardListFragment.newInstance(campaignInfo);
        }
        return fragment;
    }

    @Override
    public void onRequestSucc(final int tag, final Object result) {
        if(tag == REQ_FOR_ADD_CARD){
            CardStartBind bindInfo = (CardStartBind)result;
            BankInfo bankInfo = null;
            try {
                // A mapping failure is reported as a data error through onRequestException and
                // returns before any navigation.
                bankInfo = (BankInfo) AnnotationUtils.transformEntity(bindInfo, BankInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                onRequestException(tag,ExceptionUtils.getDataErrorException(this));
                return;
            }
            // The verify screen receives the mapped BankInfo, marked as not paid and labelled with
            // the next-step button text, plus IfInputCardNum set to true; a null mapping still
            // opens it with a null extra.
            Intent intent = new Intent(this, CardVerifyActivity.class);
            intent.putExtra("bankInfo",bankInfo);
            if(bankInfo != null){
                bankInfo.setIsPayed(false);
                bankInfo.setButtonText(getString(R.string.wallet__next_step));
            }
            intent.putExtra("IfInputCardNum",true);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestException(final int tag, final Exception e) {
        // Every failure, whatever its tag, goes to the shared handler with WalletActivity as the
        // class passed along.
        ExceptionUtils.handleException(this, e, WalletActivity.class);
    }

    @Override
    public void onRequestFinal(final int tag) {
        // Pairs with onRequestStart, so the progress shown for a request is hidden once it ends,
        // on success or failure.
        hideProgress();
    }

    @Override
    public void onRequestStart(final int tag) {
        showProgress();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it returns to WalletActivity with CLEAR_TOP, dropping this
        // screen and anything above the wallet home.
        Intent intent = new Intent(this, WalletActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
