/*
 * Entry screen that chooses which of two fragments to show, based on whether the merchant has a
 * history of solutions. onCreate looks the fragments up by tag ("1" for the main view, "0" for the
 * introduction) and asks the server about the history. A true HasHistorySolution shows the main
 * fragment; false or a failed request shows the introduction. changeFragment swaps the
 * introduction for the main fragment on request. The title button logs a tap and opens a help
 * page.
 */
package com.dianping.merchant.marketing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;
import com.dianping.merchant.marketing.fragment.MarketComplexMainFragment;
import com.dianping.merchant.marketing.fragment.MarketIntroductionFragment;
import com.dianping.widget.view.GAHelper;

public class MarketComplexMainActivity extends MerchantActivity{
    private MarketComplexMainFragment marketComplexMainFragment;
    private MarketIntroductionFragment marketIntroductionFragment;
    private MApiRequest checkHasPushReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleButton("使用帮助", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the help tap as a statistics event before opening the help web page
                // through the app's own scheme.
                GAHelper.instance().contextStatisticsEvent(MarketComplexMainActivity.this,"market_help",null, "tap");
                startActivity("dpmer://web?url=https://portal.shopservice.example/shopportal/helpcenter/app/questiondetail?questionId=60");
            }
        });

        // Looks up fragments restored after recreation so they are reused and not added a second
        // time under the same tag.
        marketComplexMainFragment = (MarketComplexMainFragment) getSupportFragmentManager().findFragmentByTag("1");
        marketIntroductionFragment = (MarketIntroductionFragment) getSupportFragmentManager().findFragmentByTag("0");
        setCheckHasPush();
    }

    @Override
    protected void onSetContentView() {
        // The layout supplies root_view, the container that both fragments are added to.
        setContentView(R.layout.activity_market_complex_main);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive at the activity first and are forwarded only to the main fragment, when
        // it exists; the introduction fragment never receives them.
        super.onActivityResult(requestCode, resultCode, data);
        if (marketComplexMainFragment != null) {
            marketComplexMainFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Removes the introduction, adds the main fragment under tag "1" if it does not exist yet, and
     * shows it. commitAllowingStateLoss lets this commit even after state is saved, and
     * executePendingTransactions applies it at once, so the fragment is attached when the method
     * returns.
     */
    public void changeFragment(){
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        if (marketIntroductionFragment != null) {
            tran.remove(marketIntroductionFragment);
        }

        if (marketComplexMainFragment == null) {
            marketComplexMainFragment = new MarketComplexMainFragment();
            tran.add(R.id.root_view,marketComplexMainFragment,"1");
        }
        tran.show(marketComplexMainFragment);
        tran.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    private void setCheckHasPush(){
        checkHasPushReq = mapiPost("https://api.shopservice.example/gm/accusolution/queryhashistory.mp", this);
        mapiService().exec(checkHasPushReq,this);
        // The dialog is dismissed in both callbacks, whatever the outcome.
        showProgressDialog("加载中");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        dismissDialog();
        if(request == checkHasPushReq){
            checkHasPushReq = null;
            // No fragment change is made once the activity is finishing.
            if(!isFinishing()){
                DPObject dpResult = (DPObject)response.result();
                FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
                // The flag in the response decides the fragment; an existing fragment is reused
                // and only shown.
                if(dpResult.getBoolean("HasHistorySolution")){
                    if(marketComplexMainFragment == null){
                        marketComplexMainFragment = new MarketComplexMainFragment();
                        tran.add(R.id.root_view, marketComplexMainFragment, "1");
                    }
                    tran.show(marketComplexMainFragment);
                }else{
                    if(marketIntroductionFragment == null){
                        marketIntroductionFragment = new MarketIntroductionFragment();
                        tran.add(R.id.root_view, marketIntroductionFragment, "0");
                    }
                    tran.show(marketIntroductionFragment);
                }
                tran.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissDialog();
        // A failed check falls back to the introduction fragment.
        if(request == checkHasPushReq){
            checkHasPushReq = null;
            if(!isFinishing()){
                FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
                if(marketIntroductionFragment == null){
                    marketIntroductionFragment = new MarketIntroductionFragment();
                    tran.add(R.id.root_view, marketIntroductionFragment,"0");
                }
                tran.show(marketIntroductionFragment);
                tran.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
        }
    }
}
