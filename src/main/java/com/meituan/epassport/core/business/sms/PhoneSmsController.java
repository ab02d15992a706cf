/*
 * Drives the phone-number form of an SMS screen: a region selector, a number field and a countdown
 * button that requests a verification code. initViews is called from the SmsController
 * constructor; it finds the views, wires the button and builds the region popup, whose selection
 * is written into the region text. A click on the button reads the code from that text and, if the
 * number passes validation, hands both to requestSmsCode.
 */
package com.meituan.epassport.core.business.sms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.LoginPresenterFactory;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.Arrays;
import java.util.List;

public class PhoneSmsController extends SmsController {

    private EditText phoneNumberInput;
    private TextView interCodeText;
    private ImageView arrowIcon;
    private CountdownButton getCodeButton;
    private ViewGroup mobileContainer;
    private ViewGroup interCodeContainer;
    private PopupListWindow interCodePopup;

    static {
        PaladinResources.record("d083eb37fe5e196a154abfd142687790");
    }

    public PhoneSmsController(ViewControllerOwner<SendSmsResult> viewCallback, View rootView) {
        super(viewCallback, rootView);
    }

    @Override
    protected void createPresenter() {
        sendSmsPresenter = LoginPresenterFactory.produceSendSMSPresenter(viewCallback);
    }

    @Override
    public void initViews() {
        // Every id must exist in rootView; a missing view leaves a null field that fails at its
        // first use below.
        phoneNumberInput = (EditText) rootView.findViewById(R.id.phone_number);
        interCodeText = (TextView) rootView.findViewById(R.id.international_code);
        getCodeButton = (CountdownButton) rootView.findViewById(R.id.button_getCode);
        arrowIcon = (ImageView) rootView.findViewById(R.id.inter_code_arrow);
        mobileContainer = (ViewGroup) rootView.findViewById(R.id.mobile_container);
        interCodeContainer = (ViewGroup) rootView.findViewById(R.id.inter_code_container);

        setupGetCodeButton();
        setupInterCodePopup();
        interCodeContainer.setOnClickListener(InterCodeClickListener.create(this));
    }

    final void showInterCodePopup(View view) {
        interCodePopup.showPopup(true);
    }

    private void setupInterCodePopup() {
        // With no owner there is no activity to host the popup. interCodePopup then stays null and
        // the region text keeps its value from the layout.
        if (viewCallback == null) {
            return;
        }
        interCodePopup = new PopupListWindow<>(viewCallback.getActivity());
        // Items are built from the region names only, in InterCodeHelper's order.
        List<PopupListAdapter.Item2> items = PopupListAdapter.createItems(Arrays.asList(InterCodeHelper.interCodeNames), false);
        interCodePopup.setListener(new PopupListWindow.PopupListListener() {
            @Override
            public void onShow() {
                arrowIcon.setImageResource(PaladinResources.resource(R.drawable.epassport_ic_arrow_up));
            }

            @Override
            public void onItemSelected(PopupListAdapter.Item2 item) {
                if (item == null) {
                    return;
                }
				// The region text keeps only the part before "(", or the default string when there
				// is none. onGetCodeClicked later parses this text.
				interCodeText.setText(InterCodeHelper.stripInterCodeSuffix(item.getText()));
            }

            @Override
            public void onDismiss() {
                arrowIcon.setImageResource(PaladinResources.resource(R.drawable.epassport_ic_arrow_down));
            }
        });
		interCodePopup.showAt(mobileContainer, items, PaladinResources.resource(R.layout.epassport_poplist_item));
		// Fills the region text from the popup's selected entry, so it is set before the user ever
		// opens the popup.
		interCodeText.setText(InterCodeHelper.stripInterCodeSuffix(interCodePopup.getSelectedCode()));
	}

    @Override
    public void startCountdown() {
        getCodeButton.stopCountdown();
    }

    private void setupGetCodeButton() {
        // When the countdown ends the listener calls enableGetCodeButton, so the button can be
        // pressed again.
        getCodeButton.setCompletionListener(CountdownFinishListener.create(this));
        getCodeButton.setEnabled(true);
        getCodeButton.setOnClickListener(GetCodeClickListener.create(this));
    }

    final void enableGetCodeButton() {
        getCodeButton.setButtonEnabled();
    }

    void onGetCodeClicked(View view) {
        // Drops the first character, the sign, so "+852" becomes "852". The region text must
        // therefore be one leading character followed by digits: an empty text or any other
        // characters make substring or Integer.valueOf throw. This step runs before the number
        // check.
        String interCode = interCodeText.getText().toString().substring(1);

        if (ViewUtils.isValidInput(phoneNumberInput)) {
            requestSmsCode(Integer.valueOf(interCode), phoneNumberInput.getText().toString());
        }
    }
}
