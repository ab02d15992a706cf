/*
 * Shows the progress of one payment plan as a vertical timeline. onCreate reads IsOld, PayPlanId
 * and ProductCode from the PayPlanDo intent extra, shows a waiting dialog and sends one uncached
 * GET with them as query parameters. When the response arrives, onRequestFinish turns each
 * PayPlanLog string into a row built by getDynamicLayout, highlights the row whose 1-based
 * position equals PayPlanStatus and then reveals the root view. A failed request, a null result or
 * an exception while building rows shows the error view instead.
 */
package com.dianping.merchant.t.bill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class PaymentProgressActivity extends MerchantActivity {

    /**
     * Query values for the request; they stay 0 when the PayPlanDo extra is missing, and the
     * request is still sent with those zeros.
     */
    private int isOld, payPlanId, productCode;
    
    private LinearLayout contentLayout;
    private LinearLayout rootView;
    /**
     * Kept so onRequestFinish can match its callback by identity; cleared once the response has
     * been handled.
     */
    private MApiRequest paymentProgressRequest;
    /**
     * Inflated from the ViewStub on first use by showErrorView and reused after that.
     */
    private View errorView;
    private TextView errorTextView;

    static {
        b.a("7640e19cf6fc67ac5218d2b827c14705");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activity_payment_progress));
        DPObject payPlan = (DPObject) getIntent().getParcelableExtra("PayPlanDo");
        if(payPlan != null){
            this.isOld = payPlan.getInt("IsOld");
            this.payPlanId = payPlan.getInt("PayPlanId");
            this.productCode = payPlan.getInt("ProductCode");
        }
        this.contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        this.rootView = (LinearLayout) findViewById(R.id.root_view);
        // Closed in onRequestFinish after the rows are built, or by showErrorView on failure.
        this.showProgressDialog("请稍候...");
        this.loadDataFromMAPI();
    }
    
    private void loadDataFromMAPI() {
        // Caching is disabled so each visit fetches the current progress instead of a stored copy.
        this.paymentProgressRequest = mapiGet("https://api.example/billapp/payplanlog.mp?isold="+isOld+"&payplanid="+payPlanId+"&productcode="+productCode, this, CacheType.DISABLED);
        this.mapiService().exec(this.paymentProgressRequest, this);
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse error) {
        super.onRequestFailed(request, error);
        showErrorView("暂无支付进度信息!");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == paymentProgressRequest) {
            DPObject item = (DPObject) response.result();
            try {
                if(item != null){
                    String[] logs = item.getStringArray("PayPlanLog");
                    int status = item.getInt("PayPlanStatus");
                    // The index runs from 1 to length so it can be compared with PayPlanStatus
                    // directly: with three logs and status 2, only the second row is highlighted,
                    // while a status of 0 or above the log count highlights none.
                    for(int index=1; index<=logs.length; index++){
                        boolean isHighlight = false;
                        isHighlight = status == index ? true:false;
                        // each log entry is "title|time"; the time part is optional
                        String[] log = logs[index-1].split("\\|");
                        View itemView;
                        // A string with no bar, or one ending in a bar such as "Paid|", splits
                        // into one part and gets an empty time; three or more parts also fall to
                        // the else branch and keep only the title.
                        if(log.length  == 2){
                            // The first row hides its upper connector and the last row its lower
                            // one; a single log hides both.
                            itemView = this.getDynamicLayout(log[0], log[1], isHighlight, index==1?true:false, index==logs.length?true:false);
                        } else {
                            itemView = this.getDynamicLayout(log[0], "", isHighlight, index==1?true:false, index==logs.length?true:false);
                        }
                        // Each row is full width and 70dp tall, converted to pixels by dip2px.
                        contentLayout.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(70)));
                    }
                    this.rootView.setVisibility(View.VISIBLE);
                }else {
                    showErrorView("暂无支付进度信息!");
                }
            } catch (Exception e) {
                showErrorView("暂无支付进度信息!");
            }
            dismissDialog();
            // Clearing the field means a later callback carrying this same request object is
            // ignored.
            this.paymentProgressRequest = null;
        }
    }
    
    /**
     * Inflates one timeline row: isDark picks the orange text colour and the progress_ico drawable
     * over the gray ones, and the two flags hide the connector lines above and below the icon.
     */
    private View getDynamicLayout(String title,String date,boolean isDark,boolean isTopLineHide,boolean isFloorLineHide){
        View itemLayout = LayoutInflater.from(this).inflate(b.a(R.layout.payment_progress_item), null);
        int color = getResources().getColor(isDark ? R.color.text_color_progress_orange : R.color.text_color_gray);
        LinearLayout topLineView = (LinearLayout)itemLayout.findViewById(R.id.top_line);
        LinearLayout floorLineView = (LinearLayout)itemLayout.findViewById(R.id.floor_line);
        TextView titleTextView = (TextView) itemLayout.findViewById(R.id.progress_text);
        TextView dateTextView = (TextView) itemLayout.findViewById(R.id.progress_time);
        titleTextView.setTextColor(color);
        titleTextView.setText(title);
        dateTextView.setTextColor(color);
        dateTextView.setText(date);
        ImageView icoImageView = (ImageView) itemLayout.findViewById(R.id.progress_img);
        icoImageView.setImageResource(b.a(isDark ? R.drawable.progress_ico : R.drawable.progress_gary_ioc));
        if(isTopLineHide){
            topLineView.setVisibility(View.GONE);
        }
        if(isFloorLineHide){
            floorLineView.setVisibility(View.GONE);
        }
        return itemLayout;
    }
    
    private void showErrorView(String msg){
        dismissDialog();
        if(errorView == null){
            // A ViewStub can be inflated only once and is replaced in the hierarchy, so the
            // inflated view is cached and later calls only update the message.
            this.errorView = ((ViewStub) findViewById(R.id.error_view)).inflate();
            this.errorTextView = (TextView)errorView.findViewById(R.id.error_default_textview);
        }
        errorTextView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Rounds to the nearest pixel: 70dp at density 2.75 is 192.5, and adding 0.5 before truncating
     * gives 193.
     */
    private int dip2px(float dipValue) {  
        final float scale = getResources().getDisplayMetrics().density;  
        return (int) (dipValue * scale + 0.5f);  
    }  
}
