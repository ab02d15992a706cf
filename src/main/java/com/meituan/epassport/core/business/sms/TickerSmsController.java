/*
 * Handles the SMS-code request for a form whose phone field is a TickerInputText with its own
 * button, next to a free-text region field. Pressing the ticker's button parses the region field
 * and sends the request, with the ticker's number, through SmsController.
 */
package com.meituan.epassport.core.business.sms;

import android.view.View;
import android.widget.EditText;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.LoginPresenterFactory;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public class TickerSmsController extends SmsController {

    static {
        PaladinResources.record("21fa62f6c5828f7cfd405a9d059724e4");
    }

    private EditText interCodeInput;
    private TickerInputText tickerInput;

    public TickerSmsController(ViewControllerOwner<SendSmsResult> viewCallback, View rootView) {
        super(viewCallback, rootView);
    }

    @Override
    protected void createPresenter() {
        sendSmsPresenter = LoginPresenterFactory.produceSendSMSPresenter(viewCallback);
    }

    public static TickerSmsController create(ViewControllerOwner<SendSmsResult> viewCallback, View rootView) {
        return new TickerSmsController(viewCallback, rootView);
    }

    @Override
    public void initViews() {
        tickerInput = (TickerInputText) rootView.findViewById(R.id.container_phone);
        interCodeInput = (EditText) rootView.findViewById(R.id.international_code);
        // Runs inside the SmsController constructor, so the presenter does not exist yet when this
        // listener is attached.
        tickerInput.setOnButtonClickListener(TickerClickListener.create(this));
    }

    void onTickerButtonClick(View v) {
        // parseInterCode accepts "852", "+852" or "+852(…)"; empty or other text falls back to 86.
        // Unlike the phone controller, the number is sent without any validity check.
        int interCodeValue = InterCodeHelper.parseInterCode(interCodeInput.getText().toString());
        requestSmsCode(interCodeValue, tickerInput.getText());
    }

    @Override
    public void startCountdown() {
        tickerInput.stopCountdown();
    }
}
