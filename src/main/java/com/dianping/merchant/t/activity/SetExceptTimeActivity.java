/*
 * Lets the user pick a begin date and an end date within a range supplied by the launching intent,
 * and returns them to the caller as one string. onCreate reads the allowed range and, when given,
 * an existing item whose begin and end prefill both rows. Tapping either row opens a date picker
 * bounded by that range, and its confirm button stores the chosen value in beginTime or endTime.
 * Submit checks that both are set and that begin is not after end. It then returns the pair, plus
 * the caller's position when one was passed.
 */
package com.dianping.merchant.t.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.widget.DateTimePickerDialog;
import com.dianping.widget.view.NovaBasicSingleItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SetExceptTimeActivity extends MerchantActivity implements View.OnClickListener{

    Long avaliableReceiptEndDate;
    Long avaliableReceiptBeginDate;
    DPObject exceptTime;
    NovaBasicSingleItem beginBasicSingleItem;
    NovaBasicSingleItem endBasicSingleItem;
    DateTimePickerDialog datePicker;
    String beginTime;
    String endTime;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.begin) {
            showDate(avaliableReceiptBeginDate, avaliableReceiptEndDate, 1);
        } else if (v.getId() == R.id.end) {
            showDate(avaliableReceiptBeginDate, avaliableReceiptEndDate, 2);
        } else if (v.getId() == R.id.submit) {
            // Both values are null until picked or prefilled, so submitting first is stopped here
            // with a toast.
            if (beginTime == null || endTime == null) {
                showShortToast("请选择日期");
                return;
            }
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date dt1 = df.parse(beginTime);
                Date dt2 = df.parse(endTime);
                // Equal days are accepted, so a single-day span is valid; only an end before the
                // begin shows the error toast and keeps the activity open.
                if (dt1.before(dt2) || dt1.equals(dt2)) {
                    Intent intent = new Intent();
                    // The caller receives both strings joined by an underscore, begin first.
                    intent.putExtra("excepttimeitem", beginTime +"_" + endTime);
                    // The default of -1 means no position was passed; the position is echoed back
                    // only when it is zero or more.
                    int position = getIntent().getIntExtra("position", -1);
                    if (position > -1) {
                        intent.putExtra("position", position);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showShortToast("结束时间不能小于开始时间");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        avaliableReceiptEndDate = this.getIntent().getLongExtra("avaliablereceiptenddate", 0);
        avaliableReceiptBeginDate = this.getIntent().getLongExtra("avaliablereceiptbegindate", 0);
        // A missing extra reads as 0, so if either bound is absent the activity closes at once
        // instead of opening a picker with no range.
        if (avaliableReceiptEndDate != 0L && avaliableReceiptBeginDate != 0L) {
            // The prefilled strings become beginTime and endTime directly, so submitting without
            // touching the rows returns the original pair, provided they are in yyyy-MM-dd form.
            exceptTime = getDPObjectParam("excepttimeitem");
            if (exceptTime != null) {
                beginTime = exceptTime.getString("begin");
                endTime = exceptTime.getString("end");
                beginBasicSingleItem.setSubTitle(beginTime);
                endBasicSingleItem.setSubTitle(endTime);
            }
        } else {
            showShortToast("缺少必要参数");
            finish();
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.set_except_time_activity);
    }

    private void initView() {
        beginBasicSingleItem = (NovaBasicSingleItem) findViewById(R.id.begin);
        endBasicSingleItem = (NovaBasicSingleItem) findViewById(R.id.end);
        findViewById(R.id.begin).setOnClickListener(this);
        findViewById(R.id.end).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    /**
     * A flag of 1 writes the begin row and 2 writes the end row; any other value only dismisses.
     * Each call replaces the datePicker field, and the confirm listener reads that field.
     */
    private void showDate(Long min, Long max, final int flag) {
        datePicker = new DateTimePickerDialog(this);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", "date");
            jsonObj.put("minDate", min);
            jsonObj.put("maxDate", max);

            datePicker.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flag == 1) {
                        // The picker's string is parsed later at submit with yyyy-MM-dd, so a
                        // value in another format makes submit fail silently.
                        beginTime = datePicker.getValue();
                        beginBasicSingleItem.setSubTitle(beginTime);
                    } else if (flag == 2) {
                        endTime = datePicker.getValue();
                        endBasicSingleItem.setSubTitle(endTime);
                    }
                    datePicker.dismiss();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePicker.dismiss();

                }
            }).setData(jsonObj);
            datePicker.show();
        } catch (JSONException e) {
            // If building the JSON throws, the dialog is never shown.
            e.printStackTrace();
        }
    }
}
