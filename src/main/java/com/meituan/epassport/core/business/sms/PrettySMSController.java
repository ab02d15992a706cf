/*
 * Drives an SMS-code form with a country-code picker. onCreate binds the phone field, code label,
 * countdown button and arrow icon, then wires the button and a popup list of countries. Picking a
 * country rewrites the code label, and the arrow flips while the list is shown. A button tap reads
 * the code label and, if the phone input is valid, sends the request through performClick.
 */
package com.meituan.epassport.core.business.sms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.LoginPresenterFactory;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;

import java.util.Arrays;
import java.util.List;

public class PrettySMSController extends AbsSMSController {
    private TextView editText;
    private EditText phoneNumber;
    private CountdownButton countDownButton;
    private ImageView imageView;
    private PopupListWindowManager popupListWindowManager;
    private ViewGroup registerParent;
    private ViewGroup registerCountryGroup;

    static {
        b.a("d083eb37fe5e196a154abfd142687790");
    }

    public PrettySMSController(ViewControllerOwner<SendSmsResult> owner, View root) {
        super(owner, root);
    }

    @Override
    protected void generateSMSPresenter() {
        sendSMSPresenter = LoginPresenterFactory.produceSendSMSPresenter(owner);
    }

    @Override
    public void onCreate() {
        phoneNumber = root.findViewById(R.id.phone_number);
        editText = root.findViewById(R.id.international_code);
        countDownButton = root.findViewById(R.id.button_getCode);
        imageView = root.findViewById(R.id.inter_code_arrow);
        registerParent = root.findViewById(R.id.mobile_container);
        registerCountryGroup = root.findViewById(R.id.inter_code_container);

        // initViewAction and initPopupWindow both use the views found above, so the lookups must
        // come first.
        initViewAction();
        initPopupWindow();
        this.registerCountryGroup.setOnClickListener(v -> popupListWindowManager.showListPopupWindow(true));
    }

    private void initPopupWindow() {
        // With no owner there is no activity to host the popup, so the list is not built and the
        // manager stays null.
        if (owner == null) {
            return;
        }

        popupListWindowManager = new PopupListWindowManager<>(owner.getActivity());
        // Each entry of BizConstants.COUNTRY_ARRAY becomes one list item.
        List<PopupListAdapter.Item2> data = PopupListAdapter.createItems(Arrays.asList(BizConstants.COUNTRY_ARRAY), false);
        popupListWindowManager.setPopWindowListener(new PopupListWindowManager.PopWindowListener() {
            @Override
            public void onShowing() {
                imageView.setImageResource(b.a(R.drawable.epassport_ic_arrow_up));
            }

            @Override
            public void onItemClick(PopupListAdapter.Item2 itemModel) {
                if (null == itemModel) {
                    return;
                }

                // The label shows the chosen item converted by BizConstants.toNumberStr, and the
                // button handler reads it back later.
                editText.setText(BizConstants.toNumberStr(itemModel.getText()));
            }

            @Override
            public void onDismiss() {
                imageView.setImageResource(b.a(R.drawable.epassport_ic_arrow_down));
            }
        });


        // The list is anchored to the mobile container. The label starts with the selected or
        // default item, so a tap before any choice still has a code.
        popupListWindowManager.initSelf(registerParent, data, b.a(R.layout.epassport_poplist_item));
        editText.setText(BizConstants.toNumberStr(popupListWindowManager.getSelectedOrDefault()));
    }

    @Override
    public void startTicker() {
        // Called by the owner after a send whose result is 1.
        countDownButton.stopCountdown();
    }

    private void initViewAction() {
        // When a countdown finishes, the button is enabled again.
        countDownButton.setCompletionListener(() -> countDownButton.setButtonEnabled());
        countDownButton.setEnabled(true);
        countDownButton.setOnClickListener(v -> {
            // substring(1) drops the first character of the label, so a label of "+86" passes on
            // 86. The label must be one character followed by digits for Integer.valueOf to parse
            // it.
            String substring = editText.getText().toString().substring(1);
            if (ViewUtils.isValidInput(phoneNumber)) {
                performClick(Integer.valueOf(substring), phoneNumber.getText().toString());
            }
        });
    }
}
