/*
 * Radar-scan screen that animates while it fetches customer groups, then keeps the result on
 * screen for 5 s before acting on it. On success it shows the sizes of the first two groups; after
 * the delay it opens the create-solution screen with the whole list and closes. On failure it
 * hides the counts; after the delay it stops the radar and makes the page tappable so the user can
 * search again. pendingRunnable records which delayed step is still due, so onStart can post it
 * again after onStop removed it.
 */
package com.dianping.merchant.marketing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;
import com.dianping.merchant.marketing.widget.RadarView;
import com.dianping.utils.StringConvertUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

//雷达扫描查找顾客
public class RadarActivity extends MerchantActivity{

    private RelativeLayout radar_layout;
    private RadarView radarView;
    private TextView otherCustomer;
    private TextView oldCustomer;
    private Handler handler = new Handler();
    private TextView title;
    private MApiRequest getCustomerListReq;
    private List<DPObject> customerInfos;
    /**
     * The delayed step still due: runnableFinish, runnableFailed, or null when none is waiting.
     */
    private Runnable pendingRunnable;
    private static final String CustomerInfoUrl = "https://api.example/gm/solution/queryusergroups.mp";


    private Runnable runnableFinish = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://creatmarketingsolution"));
            // The list from Arrays.asList is passed as a Serializable extra under "customer".
            intent.putExtra("customer", (Serializable)customerInfos);
            startActivity(intent);
            finish();
        }
    };

    private Runnable runnableFailed = new Runnable() {
        @Override
        public void run() {
            // Cleared here so a later onStart does not show the failure again; runnableFinish
            // needs no reset because it closes the activity.
            pendingRunnable = null;
            title.setText("点击页面重新查找顾客");
            radarView.stop();
            radarView.setVisibility(View.GONE);
            // Taps are accepted only from this point, so the retry listener cannot start a second
            // request while one is running.
            radar_layout.setClickable(true);
            radar_layout.setBackgroundResource(R.color.main_bg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radarscan);
        initView();
        radarView.start();
        getCustomerInfos();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            // Removing first avoids a double post; the wait starts again at the full 5 s instead
            // of resuming.
            handler.postDelayed(pendingRunnable, 5 * 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen during the 5 s delay holds back the pending navigation or failure
        // display until the screen is shown again.
        handler.removeCallbacks(runnableFailed);
        handler.removeCallbacks(runnableFinish);
    }

    private void initView(){
        radar_layout = (RelativeLayout) findViewById(R.id.radar_layout);
        // Taps are ignored during the first scan; runnableFailed turns them back on.
        radar_layout.setClickable(false);
        radar_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turned off again at once, so further taps do nothing until this retry fails.
                radar_layout.setClickable(false);
                radarView.setVisibility(View.VISIBLE);
                radarView.start();
                title.setText("正在查找顾客...");
                getCustomerInfos();

            }
        });
        radarView = (RadarView) findViewById(R.id.radarview);
        radarView.setTime(3);
        otherCustomer = (TextView) findViewById(R.id.othercustomer);
        oldCustomer = (TextView) findViewById(R.id.oldcustomer);
        title = (TextView) findViewById(R.id.title);
    }

    public void getCustomerInfos(){
        getCustomerListReq = mapiPost(CustomerInfoUrl,this);
        mapiService().exec(getCustomerListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if(mApiRequest == getCustomerListReq){
            getCustomerListReq = null;
            DPObject dpObject = (DPObject) mApiResponse.result();
            // The response must hold at least two UserGroups, because entries 0 and 1 are read
            // below.
            customerInfos = Arrays.asList(dpObject.getArray("UserGroups"));
            //设置customer数量
            otherCustomer.setVisibility(View.VISIBLE);
            oldCustomer.setVisibility(View.VISIBLE);
            // Each line shows the group name, "约" and the size formatted by
            // StringConvertUtils.setCount inside an orange font tag, rendered by Html.fromHtml.
            otherCustomer.setText(Html.fromHtml(customerInfos.get(0).getString("UserGroupName")+"约 <font color = #FF5F11>"+ StringConvertUtils.setCount(customerInfos.get(0).getInt("UserGroupSize"))+"</font>"));
            oldCustomer.setText(Html.fromHtml(customerInfos.get(1).getString("UserGroupName")+"约 <font color = #FF5F11>"+ StringConvertUtils.setCount(customerInfos.get(1).getInt("UserGroupSize"))+"</font>"));

            pendingRunnable = runnableFinish;
            // The radar keeps running through the 5 s pause before navigation.
            handler.postDelayed(runnableFinish, 5 * 1000);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if(mApiRequest == getCustomerListReq){
            getCustomerListReq = null;
            otherCustomer.setVisibility(View.GONE);
            oldCustomer.setVisibility(View.GONE);
            pendingRunnable = runnableFailed;
            handler.postDelayed(runnableFailed,5*1000);
        }
    }
}
