/*
 * Lets the merchant choose new sale and receipt end dates for a deal, plus optional excluded
 * receipt ranges, and submits them. On creation it requires a MerchantDealItem extra and asks the
 * server for the allowed windows. The reply sets the picker bounds and preselects the earliest
 * date of each window. The date pickers and the excluded-times screen write saleEndDate,
 * receiptEndDate and exceptTimes, which setTime checks and sends. A successful save writes a key
 * to shared preferences and finishes with RESULT_OK, which DeallistDelayActivity answers by
 * replacing its adapter.
 */
package com.dianping.merchant.t.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.DSUtils;
import com.dianping.widget.DateTimePickerDialog;
import com.dianping.widget.view.NovaBasicSingleItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置团购延期，增加销售期和消费期
 *
 */
public class SetDelayTimeActivity extends MerchantActivity implements OnClickListener {
    /**
     * The deal being extended, passed in by the caller; its DealGroupId and current end times are
     * sent to the server.
     */
    DPObject dealInfo;
    /**
     * Each field holds its request only while it is pending; the callbacks compare against these
     * fields and then clear them.
     */
    private MApiRequest getTimeReq, setTimeReq;
    DateTimePickerDialog datePicker;
    NovaBasicSingleItem saleendBasicSingleItem, receiptendBasicSingleItem, excepttimeBasicSingleItem;
    /**
     * Allowed ranges from the server in epoch ms; null until the range request succeeds.
     */
    Long avaliableReceiptEndDate, avaliableReceiptBeginDate, avaliableSaleEndDate, avaliableSaleBeginDate;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The chosen dates as yyyy-MM-dd strings; exceptTimes is the comma-joined "begin_end" list
     * returned by the excluded-times screen.
     */
    String saleEndDate, receiptEndDate, exceptTimes;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saleend) {
            // Flag 2 sends the picked date to the sale end, and flag 1 sends it to the receipt
            // end.
            showDate(avaliableSaleBeginDate, avaliableSaleEndDate, 2);
        } else if (v.getId() == R.id.receiptend) {
            showDate(avaliableReceiptBeginDate, avaliableReceiptEndDate, 1);
        }  else if (v.getId() == R.id.excepttime) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://excepttimelist"));
            try {
                // The chosen receipt end becomes the upper bound for excluded ranges. While it is
                // null no extra is sent, and the list screen reads 0 and finishes with a toast.
                if (receiptEndDate != null) intent.putExtra("avaliablereceiptenddate", format.parse(receiptEndDate).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Excluded ranges may start no earlier than the day after the current receipt end,
            // which is that end time plus 86,400,000 ms.
            intent.putExtra("avaliablereceiptbegindate", dealInfo.getTime("ReceiptEndDate")+(long) 24*60*60*1000);
            intent.putExtra("excepttimes", exceptTimes);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.bc_tuangou_dealdelay_submitbtn_app) {
            this.setTime();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initView();
        dealInfo = getDPObjectParam("merchantdealitem");
        // A missing or wrongly typed item closes the screen before any request is made.
        if(!DSUtils.isDPObjectof(dealInfo, "MerchantDealItem")) {
            showShortToast("缺少必要参数");
            finish();
        } else this.getTime();
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.set_delay_time_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only request code 1 is ever started here, so any OK result comes from the
            // excluded-times list.
            exceptTimes = data.getStringExtra("excepttimes");
            ArrayList<String> exceptTimeList = CollectionUtils.toArrayList(exceptTimes, ",");
            if(exceptTimeList != null) {
                // Only the first range is parsed for the summary, and 等 is added when there are
                // more. For example, a list holding a_b and c_d shows "a至b等", while a_b alone
                // shows "a至b".
                ArrayList<String> timeList = CollectionUtils.toArrayList(exceptTimeList.get(0),"_");
                if(timeList.size() == 2 && exceptTimeList.size() > 1) {
                    excepttimeBasicSingleItem.setSubTitle(timeList.get(0) + "至" + timeList.get(1) + "等");
                } else if(timeList.size() == 2 && exceptTimeList.size() > 0) {
                    excepttimeBasicSingleItem.setSubTitle(timeList.get(0) + "至" + timeList.get(1));
                }
            } else {
                // When the helper returns null, the summary shows 无.
                excepttimeBasicSingleItem.setSubTitle("无");
            }
        }
    }

    private void initView() {
        saleendBasicSingleItem = (NovaBasicSingleItem) findViewById(R.id.saleend);
        receiptendBasicSingleItem = (NovaBasicSingleItem) findViewById(R.id.receiptend);
        excepttimeBasicSingleItem = (NovaBasicSingleItem) findViewById(R.id.excepttime);
        findViewById(R.id.saleend).setOnClickListener(this);
        findViewById(R.id.receiptend).setOnClickListener(this);
        findViewById(R.id.excepttime).setOnClickListener(this);
        findViewById(R.id.bc_tuangou_dealdelay_submitbtn_app).setOnClickListener(this);
    }

    private void getTime() {
        // Sends the deal's current end dates as yyyy-MM-dd together with its group id; the reply
        // gives the allowed ranges.
        getTimeReq = mapiPost("https://api.e.dianping.com/tuangou/app/geteffectivesquencetime.mp",this,
                "edper", accountService().edper(),
                "saleenddate", format.format(dealInfo.getTime("SaleEndDate")),
                "dealgroupid", dealInfo.getInt("DealGroupId") + "",
                "receiptenddate", format.format(dealInfo.getTime("ReceiptEndDate")));
        mapiService().exec(getTimeReq, this);
    }

    private void setTime() {
        // Both dates are filled once the range request succeeds, so this check mainly applies when
        // that request failed or is still pending.
        if(saleEndDate == null || receiptEndDate == null) {
            showShortToast("请选择日期！");
            return;
        }try {
            Long saleEnd = format.parse(saleEndDate).getTime();
            Long receiptEnd = format.parse(receiptEndDate).getTime();
            // The sale end must be strictly before the receipt end, so equal dates are also
            // rejected.
            if(saleEnd < receiptEnd) {
                // exceptTimes is sent as it stands; any confirmed date pick has already reset it
                // to an empty string.
                setTimeReq = mapiPost("https://api.e.dianping.com/tuangou/app/modifyeffectivetime.mp", this,
                        "edper", accountService().edper(),
                        "selectedsaleenddate", saleEndDate,
                        "dealgroupid", dealInfo.getInt("DealGroupId") + "",
                        "selectedreceiptenddate", receiptEndDate,
                        "excepttimesequence", exceptTimes);
                mapiService().exec(setTimeReq, this);
                // Cancelling this dialog aborts the save through onProgressDialogCancel.
                showProgressDialog("正在保存...");
            } else showShortToast("团购有效期不可小于售卖期！");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();
        if (request == this.getTimeReq) {
            getTimeReq = null;
            DPObject getTimeResult = (DPObject)response.result();
            avaliableReceiptEndDate = getTimeResult.getTime("AvaliableReceiptEndDate");
            avaliableReceiptBeginDate = getTimeResult.getTime("AvaliableReceiptBeginDate");
            avaliableSaleEndDate = getTimeResult.getTime("AvaliableSaleEndDate");
            avaliableSaleBeginDate = getTimeResult.getTime("AvaliableSaleBeginDate");
            // Both choices start at the earliest allowed date of their window, not at the deal's
            // current end.
            saleEndDate = format.format(avaliableSaleBeginDate);
            saleendBasicSingleItem.setSubTitle(saleEndDate);
            receiptEndDate = format.format(avaliableReceiptBeginDate);
            receiptendBasicSingleItem.setSubTitle(receiptEndDate);
        } else if (request == this.setTimeReq) {
            setTimeReq = null;
            SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // The refresh key is stored before finishing; apply writes it asynchronously.
            sp.edit().putString("deal_refresh", "0123").apply();
            setResult(RESULT_OK);
            finish();
        }
    }
    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        this.dismissProgressDialog();
        // The server message is shown for either request before that request's field is cleared.
        showShortToast(response.message().content());
        if (request == this.getTimeReq) {
            this.getTimeReq = null;
        } else if (request == this.setTimeReq) {
            this.setTimeReq = null;
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Only one request is aborted per cancel, and the range request is checked first.
        if (this.getTimeReq != null) {
            mapiService().abort(this.getTimeReq, this, true);
            this.getTimeReq = null;
        } else if (this.setTimeReq != null) {
            mapiService().abort(this.setTimeReq, this, true);
            this.setTimeReq = null;
        }
    }

    /**
     * min and max go into the picker's JSON setup as the date bounds; flag decides which field a
     * confirmed value goes to.
     */
    private void showDate(Long min, Long max, final int flag) {
        // Each call puts a new dialog in this field, and the button listeners read the field, so
        // they act on the dialog just shown.
        datePicker = new DateTimePickerDialog(this);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", "date");
            jsonObj.put("minDate", min);
            jsonObj.put("maxDate", max);
            datePicker.setPositiveButton("确定",new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(flag==1){
                        receiptEndDate=datePicker.getValue();
                        receiptendBasicSingleItem.setSubTitle(receiptEndDate);
                    }else if(flag==2){
                        saleEndDate =datePicker.getValue();
                        saleendBasicSingleItem.setSubTitle(saleEndDate);
                    }
                    // Any confirmed date change drops the chosen excluded ranges, because those
                    // were bounded by the previous receipt end.
                    exceptTimes="";
                    excepttimeBasicSingleItem.setSubTitle("无");
                    datePicker.dismiss();
                }
            }).setNegativeButton("取消",new OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePicker.dismiss();
                }
            }).setData(jsonObj);
            datePicker.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
