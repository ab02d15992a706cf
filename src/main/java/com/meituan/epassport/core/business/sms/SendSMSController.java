/*
 * Sends an SMS code from a TickerInputText phone field. onCreate wires the field's own button to
 * performClick, passing the number and the code that BizConstants.toNumberInt parses from the code
 * text. startTicker calls stopCountdown on the field.
 */
package com.meituan.epassport.core.business.sms;

import android.view.View;
import android.widget.EditText;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.LoginPresenterFactory;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public class SendSMSController extends AbsSMSController {
    private TickerInputText phoneNumber;
    private EditText editText;

    static {
        b.a("21fa62f6c5828f7cfd405a9d059724e4");
    }

    public SendSMSController(ViewControllerOwner<SendSmsResult> owner, View root) {
        super(owner, root);
    }

    @Override
    protected void generateSMSPresenter() {
        sendSMSPresenter = LoginPresenterFactory.produceSendSMSPresenter(owner);
    }

    public static SendSMSController of(ViewControllerOwner<SendSmsResult> owner, View rootView) {
        return new SendSMSController(owner, rootView);
    }

    @Override
    public void onCreate() {
        // The phone field carries its own button, so no separate button or country picker is set
        // up here.
        phoneNumber = root.findViewById(R.id.container_phone);
        editText = root.findViewById(R.id.international_code);
        phoneNumber.setOnButtonClickListener(v -> performClick(BizConstants.toNumberInt(editText.getText().toString()), phoneNumber.getText()));
    }

    @Override
    public void startTicker() {
        phoneNumber.stopCountdown();
    }

}
