/*
 * Connects a phone-number input to a request for a voice verification code. onCreate finds the
 * phone field and the international-code field under root. It then sets the phone field's button
 * to call performClick with the parsed code and the typed number. generateSMSPresenter supplies
 * the YodaVoicePresenter that the base class sends requests through.
 */
package com.meituan.epassport.component.voice;

import android.view.View;
import android.widget.EditText;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.AbsSMSController;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public class SendYodaVoiceController extends AbsSMSController {

    private TickerInputText phoneNumber;
    private EditText editText;

    static {
        b.a("f30bf10370e620c1f80640d2fe91ddd5");
    }

    public SendYodaVoiceController(ViewControllerOwner<SendSmsResult> parent, View view) {
        super(parent, view);
    }

    @Override
    public void onCreate() {
        phoneNumber = (TickerInputText) root.findViewById(R.id.container_phone);
        editText = (EditText) root.findViewById(R.id.international_code);
        // The code text is read when the button is clicked, so edits made after onCreate are
        // picked up; toNumberInt turns it into an int.
        phoneNumber.setOnButtonClickListener((view) ->
                performClick(BizConstants.toNumberInt(editText.getText().toString()), phoneNumber.getText()));
    }

    @Override
    protected void generateSMSPresenter() {
        // The second argument is the type passed on to AbsSendSMSPresenter.
        sendSMSPresenter = new YodaVoicePresenter(owner, 2);
    }

    @Override
    public void startTicker() {
        phoneNumber.stopCountdown();
    }
}
