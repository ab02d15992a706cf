/*
 * Drives the send-voice-code control on a login screen. initViews finds the phone and
 * international-code inputs under rootView and hooks the send button. A click turns their text
 * into a code request, and createPresenter supplies the voice presenter that carries it out.
 * initViews must run before any click.
 */
package com.meituan.epassport.component.voice;

import android.view.View;
import android.widget.EditText;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.SmsController;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public class VoiceSmsController extends SmsController {

    private TickerInputText phoneInput;
    private EditText interCodeInput;

    static {
        PaladinResources.register("f30bf10370e620c1f80640d2fe91ddd5");
    }

    public VoiceSmsController(ViewControllerOwner<SendSmsResult> viewCallback, View rootView) {
        super(viewCallback, rootView);
    }

    @Override
    public void initViews() {
        phoneInput = (TickerInputText) rootView.findViewById(R.id.container_phone);
        interCodeInput = (EditText) rootView.findViewById(R.id.international_code);
        // The listener keeps a reference to this controller, so clicks reach onSendClicked for as
        // long as the view holds it.
        phoneInput.setOnButtonClickListener(VoiceSmsClickListener.create(this));
    }


    void onSendClicked(View view) {
        // Both fields are read when the button is clicked, so edits made after setup are included.
        requestSmsCode(InterCodeHelper.parseInterCode(interCodeInput.getText().toString()), phoneInput.getText());
    }

    @Override
    protected void createPresenter() {
        // The 2 is passed unchanged to the presenter, which hands it to its parent constructor.
        sendSmsPresenter = new VoiceRetrieveCodePresenter(viewCallback, 2);
    }

    @Override
    public void startCountdown() {
        phoneInput.stopCountdown();
    }

}
