/*
 * Shows whether WeChat password-free payment is on and lets the user change it. The setting is
 * fetched by a request, or restored from saved state, and its on/off flag drives both the checkbox
 * and the description rows with their agreement link. Tapping the checkbox either starts the
 * inherited open-through-WeChat flow or, after a confirm popup, sends a disable request. If that
 * reply is not a success, the activity polls a query request up to three times, 1.5 seconds apart,
 * through requestHandler, and shows a single failure popup when the last poll still fails. Request
 * results arrive through onRequestSucc and onRequestException, routed by tag.
 */
package com.meituan.android.paycommon.lib.wxpay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.WebView.WebViewActivity;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.utils.SystemInfoUtils;
import com.meituan.android.paycommon.lib.wxpay.bean.Agreement;
import com.meituan.android.paycommon.lib.wxpay.bean.WechatPayWithoutPswResult;
import com.meituan.android.paycommon.lib.wxpay.bean.WxNoPassInfo;
import com.meituan.android.paycommon.lib.wxpay.bean.WxNopassDisableResonse;
import com.meituan.android.paycommon.lib.wxpay.bean.WxNopassSetting;
import com.meituan.android.paycommon.lib.wxpay.request.WechatNopassDisableRequest;
import com.meituan.android.paycommon.lib.wxpay.request.WechatNopassPayQueryRequest;
import com.meituan.android.paycommon.lib.wxpay.request.WechatNopassSettingRequest;

public class WechatPayNoPasswordActivity extends MTWxNoPwdPayBaseActivity implements View.OnClickListener {
    /**
     * Key under which nopassSetting is written in onSaveInstanceState and read back in onCreate.
     */
    private static final String WX_NO_PASS_SETTING_INFO = "wx_no_pass_setting_info";//退出再进入时使用
    /**
     * Arguments for WechatNopassPayQueryRequest: DISABLE is used by the polling after a close,
     * OPEN by getResultRequest.
     */
    private static final int WX_NOPASS_DISABLE = 0;
    private static final int WX_NOPASS_OPEN = 1;
    /**
     * These tags route replies in onRequestSucc and onRequestException to the fetch, the close
     * call and the close-status poll.
     */
    private static final int TAG_INFO = 119;//request请求tag
    private static final int TAG_NOPASS_DISABLE = 117;//调用关闭免密接口
    private static final int TAG_QUERY_NOPASS_DISABLE = 118;//免密查询接口
    /**
     * Message code; each delivery runs queryForDisableNopass once more.
     */
    private static final int DISABLE_OF_WECHAT_PAY = 113;//查询是否关闭成功
    /**
     * Cap on polls per disable attempt, counted by totalDisableRequest.
     */
    private static final int DISABLE_RETRY_COUNT = 3;
    private WxNopassSetting nopassSetting;
    private String signUrl;

    private CheckBox wechatCheckbox;
    private LinearLayout wechatNoPasswordInfo;

    /**
     * Built with no Looper argument, so it posts to the thread that creates the activity, the main
     * thread; onDestroy drops pending messages.
     */
    protected Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DISABLE_OF_WECHAT_PAY) {
                queryForDisableNopass();
            }
        }
    };

    /**
     * Reset to zero by initAllRecords before each polling round.
     */
    private int totalDisableRequest = 0;// 关闭轮询总次数
    /**
     * Set false once a close is confirmed, so a still-pending handler message sends no further
     * query.
     */
    private boolean needDisableRequest = true;// 是否需要关闭轮询
    /**
     * Allows at most one failure popup per disable attempt; cleared on success or once the popup
     * is shown.
     */
    private boolean needPopDisableFailWindow = true;// 是否需要弹出关闭失败提示窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycommon__wechat_no_password);
        getSupportActionBar().setTitle(getString(R.string.paycommon__wechat_title));
        wechatCheckbox = (CheckBox) findViewById(R.id.wechat_checkbox);
        wechatNoPasswordInfo = (LinearLayout) findViewById(R.id.wechat_no_password_info);
        findViewById(R.id.wechat_data_load_error).setVisibility(View.GONE);
        wechatCheckbox.setOnClickListener(this);

        // On restore, the saved setting is reused instead of fetching it again. If nothing was
        // saved, it is fetched again.
        if (savedInstanceState == null) {
            refresh();
        } else {
            nopassSetting = (WxNopassSetting) savedInstanceState.getSerializable(WX_NO_PASS_SETTING_INFO);
            if (nopassSetting != null) {
                signUrl = nopassSetting.getSignUrl();
                findViewById(R.id.wechat_data_load_error).setVisibility(View.GONE);
                findViewById(R.id.wechat_nopass_container).setVisibility(View.VISIBLE);
                refreshView(nopassSetting);
            } else {
                refresh();
            }
        }
    }

    /**
     * Fetches the setting using the device IMSI; the reply comes back as TAG_INFO in onRequestSucc
     * or onRequestException.
     */
    protected void refresh() {
        String imsi = SystemInfoUtils.getIMSI(this);
        new WechatNopassSettingRequest(imsi).exe(this, TAG_INFO);
    }

    @Override
    public void onRequestSucc(int tag, Object obj) {
        super.onRequestSucc(tag, obj);
        switch (tag) {
            case TAG_INFO:
                hideProgress();
                nopassSetting = (WxNopassSetting) obj;
                // signUrl is what getWechatUrl returns, and while it is empty, checkbox taps do
                // nothing.
                signUrl = nopassSetting.getSignUrl();
                findViewById(R.id.wechat_data_load_error).setVisibility(View.GONE);
                findViewById(R.id.wechat_nopass_container).setVisibility(View.VISIBLE);
                refreshView(nopassSetting);
                break;
            case TAG_NOPASS_DISABLE:
                // A success reply means the close took effect at once; otherwise the outcome is
                // confirmed by polling.
                WxNopassDisableResonse disableResonse = (WxNopassDisableResonse) obj;
                if (disableResonse.getIsSuccess()) {
                    hideProgress();
                    // The server message is shown only if the local flag still says on.
                    if (nopassSetting.getIsNoPassOn()) {
                        DialogUtils.showToast(this, disableResonse.getMessage(), false);
                    }
                    closeSuccessUpdateRecords();
                    refreshView(nopassSetting);
                } else {
                    // Counters are reset first so this attempt gets a full three queries and may
                    // show its own failure popup.
                    initAllRecords();
                    queryForDisableNopass();
                }
                break;
            case TAG_QUERY_NOPASS_DISABLE: {
                WechatPayWithoutPswResult wechatPayWithoutPswResult = (WechatPayWithoutPswResult) obj;
                if (wechatPayWithoutPswResult.isResult()) {
                    hideProgress();
                    if (nopassSetting.getIsNoPassOn()) {
                        DialogUtils.showToast(this, wechatPayWithoutPswResult.getMessage(), false);
                    }
                    closeSuccessUpdateRecords();
                    refreshView(nopassSetting);
                } else if (totalDisableRequest >= DISABLE_RETRY_COUNT) {
                    hideProgress();
                    String msg = !TextUtils.isEmpty(wechatPayWithoutPswResult.getMessage()) ? wechatPayWithoutPswResult.getMessage()
                            : getString(R.string.paycommon__close_wxnopasspay_fail_tip);
                    popUpCloseFailWindow(msg);
                }
            }
            break;
        }
    }

    @Override
    protected void handleOpenSuccessResonse() {
        // The flag is set locally and the view redrawn without fetching the setting again.
        nopassSetting.setIsNoPassOn(true);
        refreshView(nopassSetting);
    }

    @Override
    public void finishAndRemoveTask() {
        super.finishAndRemoveTask();
    }

    @Override
    public void onRequestException(int tag, Exception e) {
        super.onRequestException(tag, e);
        // On a failed fetch the error view becomes a tap-to-retry button and the content is
        // hidden.
        if (tag == TAG_INFO) {
            hideProgress();
            findViewById(R.id.wechat_data_load_error).setVisibility(View.VISIBLE);
            findViewById(R.id.wechat_data_load_error).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refresh();
                }
            });
            findViewById(R.id.wechat_nopass_container).setVisibility(View.GONE);
            ExceptionUtils.handleException(this, e, null);
        } else if (tag == TAG_NOPASS_DISABLE) {
            hideProgress();
            ExceptionUtils.handleException(this, e, null);
        } else if (tag == TAG_QUERY_NOPASS_DISABLE && totalDisableRequest >= DISABLE_RETRY_COUNT) {
            hideProgress();
            String msg = !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : getString(R.string.paycommon__close_wxnopasspay_fail_tip);
            popUpCloseFailWindow(msg);
        }
    }

    @Override
    public void onRequestFinal(int tag) {
    }

    private void refreshView(WxNopassSetting nopassSetting) {
        wechatCheckbox.setChecked(nopassSetting.getIsNoPassOn());
        addInfoView(nopassSetting);
    }

    private void closeSuccessUpdateRecords() {
        // needDisableRequest false stops the remaining scheduled polls, and the popup flag false
        // keeps a late failing reply from opening the failure popup.
        needDisableRequest = false;
        nopassSetting.setIsNoPassOn(false);
        needPopDisableFailWindow = false;
    }

    private void addInfoView(WxNopassSetting nopassSetting) {
        if (nopassSetting != null) {
            // Old rows are cleared first so repeated refreshes do not stack duplicates.
            wechatNoPasswordInfo.removeAllViews();
            // The on-state or off-state text is chosen by the current flag.
            WxNoPassInfo noPassInfo = nopassSetting.getIsNoPassOn() ? nopassSetting.getNoPassOnInfo() : nopassSetting.getNoPassOffInfo();
            for (int i = 0, size = noPassInfo.getDescription().size(); i < size; i++) {
                View newConfirmInfoView = View.inflate(this, R.layout.paycommon__wechat_nopass_info_item, null);
                TextView wechatNoPasswordInfoText = (TextView) newConfirmInfoView.findViewById(R.id.wechat_no_password_info_text);
                wechatNoPasswordInfoText.setText(noPassInfo.getDescription().get(i));
                wechatNoPasswordInfo.addView(newConfirmInfoView);
            }

            final Agreement agreement = noPassInfo.getAgreement();
            if (agreement != null) {
                View agreementItemView = View.inflate(this, R.layout.paycommon__wechat_nopass_agreement_item, null);
                TextView wechatAgreementText = (TextView) agreementItemView.findViewById(R.id.wechat_no_password_agreement_text);
                String prefix = agreement.getAgreementPrefix();
                // The name is wrapped in a font color tag so Html.fromHtml renders the prefix and
                // the colored name as one text.
                String agreementName = "<font color='#5a8bb0'>" + agreement.getAgreementName() + "</font>";
                wechatAgreementText.setText(Html.fromHtml(prefix + agreementName));
                wechatAgreementText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.openWithLinkedUrl(WechatPayNoPasswordActivity
                                .this, agreement.getAgreementUrl());
                    }
                });
                wechatNoPasswordInfo.addView(agreementItemView);
            }
        }
    }

    @Override
    public void onRequestStart(int reqCode) {
        if (reqCode != 31) {
            showProgress();
        }
    }

    @Override
    public String getOpenExceptionMessage() {
        return "";
    }

    @Override
    public String getWechatUrl() {
        return signUrl;
    }

    @Override
    public BaseBusinessRequest getResultRequest() {
        return new WechatNopassPayQueryRequest(WX_NOPASS_OPEN);
    }

    @Override
    public int getFailDialogLayoutId() {
        return R.layout.paycommon__wechat_nopass_two_button_window;
    }

    @Override
    public int getSuccessDialogLayoutId() {
        return R.layout.paycommon__wechat_nopass_open_success_window;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.wechat_checkbox) {
            // A CheckBox toggles itself before this listener runs; this restores the previous
            // state, so the box changes only when refreshView later applies a confirmed result.
            wechatCheckbox.setChecked(!wechatCheckbox.isChecked());
            if (!TextUtils.isEmpty(signUrl)) {
                // After the revert, checked means currently on, so the close is confirmed first;
                // unchecked means start opening through WeChat.
                if (wechatCheckbox.isChecked()) {
                    popUpOpenWithConfirmWindow(WechatPayNoPasswordActivity.this.getString(R.string.paycommon__close_wxnopasspay_tip));
                } else {
                    goToWechatToOpenNoPswPay();
                }
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated activity reads this back and skips the fetch.
        outState.putSerializable(WX_NO_PASS_SETTING_INFO, nopassSetting);
    }

    @Override
    protected void onDestroy() {
        // Removes a pending poll so no query is sent after the activity is gone.
        requestHandler.removeMessages(DISABLE_OF_WECHAT_PAY);
        super.onDestroy();
    }

    public void popUpCloseFailWindow(final String message) {
        // Guard that keeps repeated failure callbacks in one attempt from stacking popups.
        if (!needPopDisableFailWindow) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // Reuses the success window layout, hiding its icon and content so only the message title
        // and the dismiss button remain.
        View noPsnPayView = inflater.inflate(R.layout.paycommon__wechat_nopass_open_success_window, null);
        final PopupWindow window = new PopupWindow(noPsnPayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        View bankcardBindSuccessIcon = noPsnPayView.findViewById(R.id.napass_open_success_window_icon);
        TextView bankcardBindSuccessTitle = (TextView) noPsnPayView.findViewById(R.id.wechat_nopass_open_success_title);
        TextView bankcardBindSuccessContent = (TextView) noPsnPayView.findViewById(R.id.wx_nopass_tip_text);
        TextView kownContainer = (TextView) noPsnPayView.findViewById(R.id.wx_nopass_btn_known);

        bankcardBindSuccessIcon.setVisibility(View.GONE);
        bankcardBindSuccessTitle.setText(message);
        bankcardBindSuccessContent.setVisibility(View.GONE);
        kownContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        needPopDisableFailWindow = false;
    }


    /**
     * Cancel only dismisses; OK dismisses and sends the disable request, whose reply arrives as
     * TAG_NOPASS_DISABLE.
     */
    public void popUpOpenWithConfirmWindow(final String message) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View noPsnPayView = inflater.inflate(R.layout.paycommon__wechat_nopass_two_button_window, null);
        final PopupWindow window = new PopupWindow(noPsnPayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        TextView wechatNopassOpenConfirmTitle = (TextView) noPsnPayView.findViewById(R.id.wx_nopass_title_text);
        Button wechatNopassOpenWindowClose = (Button) noPsnPayView.findViewById(R.id.wx_nopass_btn_close);
        Button wechatNopassOpenWindowConfirm = (Button) noPsnPayView.findViewById(R.id.wx_nopass_btn_retry);

        wechatNopassOpenWindowClose.setText(R.string.paycommon__btn_cancel);
        wechatNopassOpenWindowConfirm.setText(R.string.paycommon__btn_ok);

        wechatNopassOpenConfirmTitle.setText(message);

        wechatNopassOpenWindowClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        wechatNopassOpenWindowConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                new WechatNopassDisableRequest().exe(WechatPayNoPasswordActivity.this, TAG_NOPASS_DISABLE);
            }
        });
    }

    private void initAllRecords() {
        needDisableRequest = true;
        totalDisableRequest = 0;
        needPopDisableFailWindow = true;
    }

    private void queryForDisableNopass() {
        // Each call sends one query and schedules the next call 1.5 s later; the guard stops it
        // after three sends or once a close is confirmed. Right after initAllRecords, queries go
        // out at about 0 s, 1.5 s and 3 s, and the call at 4.5 s sends nothing.
        if (needDisableRequest && totalDisableRequest < DISABLE_RETRY_COUNT) {
            totalDisableRequest++;
            new WechatNopassPayQueryRequest(WX_NOPASS_DISABLE).exe(this, TAG_QUERY_NOPASS_DISABLE);
            requestHandler.sendEmptyMessageDelayed(DISABLE_OF_WECHAT_PAY, 1500);
        }
    }
}
