/*
 * Shows a verification list page in the embedded web fragment. When the server reports that a
 * second feature is open, it adds two title tabs that switch the fragment between that list and a
 * URL from the server. Each resume sends the check request and reloads the list page. The response
 * is matched to its request by identity.
 */
package com.dianping.merchant.t.activity;

import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.zeus.component.FlexibleZeusActivity;
import com.dianping.widget.CustomTitleTab;
import com.dianping.widget.view.GAHelper;

public class VerifyRecordActivity extends FlexibleZeusActivity {
    final String BASE_URL = "https://api.merchant.example/tuangou/steward/verifylist";
	
	CustomTitleTab customTitleTab;
    private MApiRequest checkHuiReq;
    boolean showHuiFlag = false;
	

    @Override
    protected void onResume() {
        // This runs on every resume, so the check request and the page load repeat whenever the
        // activity comes back to the front.
        checkShanHui();
        initZeusWebFragment();
        super.onResume();
    }

    private void checkShanHui() {
        checkHuiReq = mapiPost("https://api.merchant.example/tuangou/app/getvipconsumerecordurl.mp", this, "shopid", shopConfig().shopId()+"","edper",accountService().edper());
        mapiService().exec(checkHuiReq,this);
    }

    private void initZeusWebFragment(){
        mZeusWebFragment.loadUrl(getQuanUrl());
    }

    private String getQuanUrl(){
        return BASE_URL +"?edper=" +accountService().edper() + "&customerid="+accountService().customerId()+"&shopid="+shopConfig().shopId() + "&datetype=1";
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse res) {
        // Other responses are ignored. The field is cleared so a later callback cannot match this
        // request again.
        if(req == checkHuiReq){
            checkHuiReq = null;
            DPObject checkResult = (DPObject)res.result();
            // When IsOpen is false, no tabs are added and the default title stays.
            showHuiFlag = checkResult.getBoolean("IsOpen");
            if(showHuiFlag){
                showShanHui(checkResult.getString("OpenUrl"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly and does not call the superclass handler.
        finish();
    }

    private void showShanHui(final String url){
        customTitleTab = (CustomTitleTab) actionBar().setCustomTitleView(R.layout.custom_title_tab);
        customTitleTab.setTextByIndex(0, "团购");
        customTitleTab.setTextByIndex(1, "尊享券");
        customTitleTab.setTitleTabChangeListener(new CustomTitleTab.TitleTabChangeListener() {
            @Override
            public void onTitleTabChanged(View view, int index) {
                GAHelper.instance().statisticsEvent(view,"tap");
                // Tab 1 loads the URL from the check response; any other index rebuilds and
                // reloads the list URL.
                mZeusWebFragment.loadUrl(index == 1 ? url: getQuanUrl());
                onNewGAPager();
            }
        });
    }
	
	@Override
    protected boolean showZeusTitleBar() {
        return false;
    }

    @Override
    public ActionBarType actionBarType() {
        return MerchantActivity.ActionBarType.DSACTIONBAR;
    }
}
