/*
 * Coupon verification record screen. After the base activity starts, it asks the server whether
 * the Hui record is open for this shop. If it is, the screen adds a two-tab title that calls
 * changeFragment with the chosen index. onCreate sends the request. onRequestFinish stores the
 * returned URL in web_fragment_url and calls showShanHui only when IsOpen is true.
 */
package com.dianping.merchant.t.activity;

import android.os.Bundle;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.zeus.component.FlexibleZeusForCouponVerifiedRecordActivity;
import com.dianping.tuan_dppos.R;
import com.dianping.widget.CustomTitleTab;
import com.dianping.widget.view.GAHelper;

public class VerifyRecordNativeActivity extends FlexibleZeusForCouponVerifiedRecordActivity {

    CustomTitleTab customTitleTab;
    boolean showHuiFlag = false;
    private MApiRequest checkHuiReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkShanHui();
    }

    private void checkShanHui() {
        // Posts the current shop id and the account's edper value, with this activity receiving
        // the callback.
        checkHuiReq = mapiPost("https://apie.dianping.com/tuangou/app/getvipconsumerecordurl.mp",
                this,
                "shopid", String.valueOf(shopConfig().shopId()),
                "edper", accountService().edper());
        mapiService().exec(checkHuiReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Compared by identity, so responses to other requests this activity receives are ignored
        // here.
        if (request == checkHuiReq) {
            checkHuiReq = null;
            DPObject checkResult = (DPObject) response.result();
            showHuiFlag = checkResult.getBoolean("IsOpen");
            // Set whether or not IsOpen is true.
            web_fragment_url = checkResult.getString("OpenUrl");
            if (showHuiFlag) {
                showShanHui();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of running the inherited back handling.
        finish();
    }

    private void showShanHui() {
        customTitleTab = (CustomTitleTab) getLayoutInflater().inflate(R.layout.custom_title_tab, null);
        getTitleBar().setCustomContentView(customTitleTab);
        customTitleTab.setTextByIndex(0, "团购");
        customTitleTab.setTextByIndex(1, "尊享券");
        customTitleTab.setTitleTabChangeListener(new CustomTitleTab.TitleTabChangeListener() {
            @Override
            public void onTitleTabChanged(View v, int index) {
                GAHelper.instance().statisticsEvent(v, "tap");
                if (index == 0) {
                    // Tab 0 shows the view tagged iv_search and tab 1 hides it; tab 1 also calls
                    // onNewGAPager.
                    changeFragment(0);
                    getWindow().getDecorView().findViewWithTag("iv_search").setVisibility(View.VISIBLE);
                } else if (index == 1) {
                    changeFragment(1);
                    onNewGAPager();
                    getWindow().getDecorView().findViewWithTag("iv_search").setVisibility(View.GONE);
                }
            }
        });
    }

}
