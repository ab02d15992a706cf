/*
 * Shows the name and ID number read earlier from an ID card, loads the saved back-side photo, and
 * lets the user correct the name before submitting. All data comes from the shared OCRRecord held
 * by OcrRecordManager, and the name is revalidated on every edit and again on confirm. Confirm
 * hides the keyboard, checks that the name, ID number and photo URLs are present, then posts them
 * to the three-element confirm endpoint. A true result clears the record and opens
 * IdCardDemoActivity with a JSON summary; a false result or some error codes open
 * IdCardVerifyFailedActivity.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.Paladin;
import com.meituan.fd.xiaodai.base.ApiCallback;
import com.meituan.fd.xiaodai.base.ApiClient;
import com.meituan.fd.xiaodai.base.model.NetResponse;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;
import com.meituan.fd.xiaodai.base.utils.ToastUtils;
import com.meituan.fd.xiaodai.ocr.OcrRecordManager;
import com.meituan.fd.xiaodai.ocr.model.IdCardTwoElementBean;
import com.meituan.fd.xiaodai.ocr.model.OCRRecord;
import com.meituan.fd.xiaodai.ocr.ui.idcard.IdCardBaseActivity;
import com.meituan.fd.xiaodai.ocr.utils.ImageLoader2;
import com.meituan.fd.xiaodai.ocr.utils.KeyboardUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TextWatcher for the name field, click listener for the edit tip and layout
 * listener for the scroll view; onDestroy removes the text and layout listeners.
 */
public class IdCardVerifyActivity extends IdCardBaseActivity implements TextWatcher, View.OnClickListener, View.OnLayoutChangeListener {
    private TextView editTip;
    private EditText nameTxt;
    private ScrollView scroll_view;

    static {
        Paladin.trace("92a721608bf9e44cf5ad0bf3e5ae6931");
    }

    @Override
    protected void initView() {
        super.initView();
        this.scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        // Removed again in onDestroy.
        this.scroll_view.addOnLayoutChangeListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils2.hideSoftInput(IdCardVerifyActivity.this, IdCardVerifyActivity.this.nameTxt.getWindowToken());
                IdCardVerifyActivity.this.threeElement();
                // The confirm stat is logged on every tap, even when threeElement returned early
                // because the name failed validation.
                IdCardVerifyActivity.this.clickStat(IdCardVerifyActivity.this.getIdFromActivityMetaData("evt_confirm_id"));
            }
        });
        initEditView();
    }

    private void changeScrollView(final int scrollY) {
        // Posting defers the scroll until the current layout pass has finished, so it uses the new
        // bounds.
        this.scroll_view.post(new Runnable() {
            @Override
            public void run() {
                IdCardVerifyActivity.this.scroll_view.smoothScrollTo(0, scrollY);
            }
        });
    }

    private void initEditView() {
        this.editTip = (TextView) findViewById(R.id.click_edit_tip);
        TextView textView = (TextView) findViewById(R.id.id_card_number);
        ImageView imageView = (ImageView) findViewById(R.id.img_id_card_back);
        this.nameTxt = (EditText) findViewById(R.id.id_card_name);
        // Added before setText below, so the prefilled name is validated at once and the error tip
        // shows if the recognised name is invalid.
        this.nameTxt.addTextChangedListener(this);
        // The record's fields are read directly, so getRecord is expected to return a non-null
        // record here.
        OCRRecord record = OcrRecordManager.getInstance().getRecord();
        String localFdIdCardBackPhotoPath = record.localFdIdCardBackPhotoPath;
        // Without a local back-photo path the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(localFdIdCardBackPhotoPath)) {
            Point point = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getWindowManager().getDefaultDisplay().getRealSize(point);
            } else {
                getWindowManager().getDefaultDisplay().getSize(point);
            }
            ImageLoader2.loadImage(imageView, new File(localFdIdCardBackPhotoPath), -1, -1, true, true, false);
        }
        String fdName = record.fdName;
        String fdIdCard = record.fdIdCard;
        this.nameTxt.setText(fdName);
        textView.setText(fdIdCard);
        this.editTip.setOnClickListener(this);
        // The field starts unfocused with a hidden cursor; the focus listener below shows the
        // cursor and hides the edit tip once the user enters the field.
        this.nameTxt.clearFocus();
        this.nameTxt.setCursorVisible(false);
        this.nameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Log.d("aaa", "onFocusChange：" + hasFocus);
                IdCardVerifyActivity.this.nameTxt.setCursorVisible(hasFocus);
                if (hasFocus) {
                    IdCardVerifyActivity.this.editTip.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns the entered name if it is 2 to 15 Chinese characters (middle dot allowed), otherwise "".
     */
    private String checkCurrentName() {
        String name = this.nameTxt.getText().toString();
        TextView textView = (TextView) findViewById(R.id.name_error_tip);
        // A one-character name fails the length test, 2 to 15 characters pass if each is in the
        // regex range or is the middle dot, and 16 fails; a Latin letter, digit or space fails the
        // regex.
        if (!TextUtils.isEmpty(name) && name.length() > 1 && name.length() <= 15 && name.matches("^[一-龥·]+$")) {
            textView.setVisibility(View.GONE);
            return name;
        }
        // The error tip stays visible until a later edit passes, and the empty return tells
        // threeElement to stop.
        textView.setVisibility(View.VISIBLE);
        return "";
    }

    @Override
    protected int getLayoutId() {
        return Paladin.trace(R.layout.xiaodai_ocr_activity_id_card_verify);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result for request 99 restarts the capture flow at IdCardDemoActivity and
        // closes this screen.
        if (resultCode == RESULT_OK && requestCode == 99) {
            IdCardDemoActivity.startActivity(this, null, false);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        this.scroll_view.removeOnLayoutChangeListener(this);
        this.nameTxt.removeTextChangedListener(this);
        KeyboardUtils2.hideSoftInput(this, this.nameTxt.getWindowToken());
        super.onDestroy();
        // The shared record is cleared after super.onDestroy, so nothing should read it once this
        // screen is destroyed.
        OcrRecordManager.getInstance().getRecord().clear();
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils2.hideSoftInput(this, this.nameTxt.getWindowToken());
        super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The returned name is ignored here; the call is made only to show or hide the error tip
        // on each edit.
        checkCurrentName();
    }

    private void threeElement() {
        String name = checkCurrentName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        OCRRecord record = OcrRecordManager.getInstance().getRecord();
        String fdIdCard = record.fdIdCard;
        String frontUrl = record.fdIdCardFrontPhotoUrl;
        String backUrl = record.fdIdCardBackPhotoUrl;
        String holdUrl = record.holdUrl;
        // With no hand-held photo the back photo URL is sent in its place, so a missing hold URL
        // alone never blocks the request.
        if (TextUtils.isEmpty(holdUrl)) {
            holdUrl = backUrl;
        }
        // Any missing value means the earlier steps are incomplete: the record is cleared and the
        // user restarts at IdCardDemoActivity.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(fdIdCard) || TextUtils.isEmpty(backUrl) || TextUtils.isEmpty(frontUrl) || TextUtils.isEmpty(holdUrl)) {
            ToastUtils.getInstance().show("数据校验异常，请重新操作");
            record.clear();
            IdCardDemoActivity.startActivity(this, null, false);
            finish();
            return;
        }
        threeElementConfirm(frontUrl, backUrl, holdUrl, name, fdIdCard);
    }

    private void threeElementConfirm(final String frontUrl, final String backUrl, final String holdUrl, final String name, final String idCard) {
        // The dialog is hidden in both callbacks below.
        showProgressDialog("身份验证中...");
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("fdIdCardFrontPhotoUrl", frontUrl);
        hashMap.put("fdIdCardBackPhotoUrl", backUrl);
        hashMap.put("fdIdCardHoldonPhotoUrl", holdUrl);
        hashMap.put("fdName", name);
        hashMap.put("fdIdCard", idCard);
        ApiCallback apiCallback = new ApiCallback(this) {
            @Override
            public void getSuccessData(Object data) {
                // The cast matches the IdCardTwoElementBean class passed to sendRequest.
                handleSuccess((IdCardTwoElementBean) data);
            }

            public void handleSuccess(IdCardTwoElementBean idCardTwoElementBean) {
                super.getSuccessData(idCardTwoElementBean);
                IdCardVerifyActivity.this.hideProgressDialog();
                // On success the record is cleared before IdCardDemoActivity opens with the flag
                // true and the JSON string holding result plus the five submitted values; this
                // screen is not finished here.
                if (idCardTwoElementBean.getResult()) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("result", true);
                        result.put("frontUrl", frontUrl);
                        result.put("backUrl", backUrl);
                        result.put("holdUrl", holdUrl);
                        result.put("userName", name);
                        result.put("userIdCard", idCard);
                        OcrRecordManager.getInstance().getRecord().clear();
                        IdCardDemoActivity.startActivity(IdCardVerifyActivity.this, result.toString(), true);
                        onSubmitSuccess();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ErrorLogger.log(getClass(), e);
                    }
                } else {
                    // A false result is logged with type "result", then the failure screen opens
                    // with no error text.
                    statSubmitFail("result");
                    ToastUtils.getInstance().show("验证失败");
                    IdCardVerifyFailedActivity.startActivity(IdCardVerifyActivity.this, null);
                }
            }

            private void onSubmitSuccess() {
                IdCardVerifyActivity.this.pvStatByKey("submit_success_cid");
            }

            @Override
            public void getErrorData(NetResponse.ErrorBean errorBean) {
                super.getErrorData(errorBean);
                IdCardVerifyActivity.this.hideProgressDialog();
                // A null error only hides the dialog; no stat is sent and the user stays here.
                if (errorBean != null) {
                    // Only codes 20003, 20410 and 20411 open the failure screen, with the server
                    // message; for any other code the user stays here, though the "error" stat
                    // below is still sent.
                    switch (errorBean.getCode()) {
                        case 20003:
                        case 20410:
                        case 20411:
                            IdCardVerifyFailedActivity.startActivity(IdCardVerifyActivity.this, errorBean.getMessage());
                            break;
                        default:
                            break;
                    }
                    statSubmitFail("error");
                }
            }

            // Sends the submit-fail click stat with a single "type" parameter naming the failure
            // path.
            private void statSubmitFail(String type) {
                HashMap params = new HashMap<>();
                params.put("type", type);
                IdCardVerifyActivity.this.clickStat(IdCardVerifyActivity.this.getIdFromActivityMetaData("evt_submit_fail_id"), params);
            }
        };
        ApiClient apiClient = ApiClient.getInstance();
        // The request body holds the five values under the server's field names, including
        // fdIdCardHoldonPhotoUrl for the hold photo.
        apiClient.sendRequest(this, IdCardTwoElementBean.class, "api/v1/user/realname/three-element/confirm", hashMap, apiCallback);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Scroll when the layout shrinks, e.g. when the soft keyboard opens
        if (bottom < oldBottom) {
            // For example, if the bottom moves from 1800 to 1000, the view scrolls to y=1000 so
            // the lower content stays reachable.
            changeScrollView(bottom);
        }
    }

    @Override
    public void onClick(View view) {
        // Runs for taps on the edit tip: it focuses the name field, moves the cursor to the end of
        // any existing text and forces the keyboard open.
        this.nameTxt.requestFocus();
        String name = this.nameTxt.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            this.nameTxt.setSelection(name.length());
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(this.nameTxt, InputMethodManager.SHOW_FORCED);
    }
}
