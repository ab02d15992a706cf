/*
 * Drives an SMS-code form with a country picker. onCreate binds the code label, phone input,
 * divider line, arrow and countdown button, wires the button to send, builds a country popup
 * anchored on the divider, and makes the code label open it. Choosing a country rewrites the label
 * through BizConstants.toNumberStr, and the arrow points up while the list is shown.
 */
package com.meituan.epassport.core.business.sms;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.LoginPresenterFactory;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;

import java.util.Arrays;
import java.util.List;

public class WaiMaiSMSLoginController extends AbsSMSController {

    private InputClearText mPhoneICT;
    private PopupListWindowManager mPopupListWindowManager;
    private CountdownButton mCountdownButton;
    private ImageView mArrowImageView;
    private TextView mInterCodeTV;
    private View mPhoneDiv;

    static {
        b.a("834965b39547ec7de61476bbec80cc54");
    }

    public static WaiMaiSMSLoginController of(ViewControllerOwner<SendSmsResult> owner, View rootView) {
        return new WaiMaiSMSLoginController(owner, rootView);
    }

    public WaiMaiSMSLoginController(ViewControllerOwner<SendSmsResult> owner, View root) {
        super(owner, root);
    }

    @Override
    protected void generateSMSPresenter() {
        sendSMSPresenter = LoginPresenterFactory.produceSendSMSPresenter(owner);
    }

    @Override
    public void startTicker() {
        // The button is only looked up in onCreate, so the null check keeps a reply from failing
        // when no button was found.
        if (null != mCountdownButton) {
            mCountdownButton.stopCountdown();
        }
    }

    private void initPopupWindow() {
        // Without an owner there is no activity to host the popup, so the manager stays null.
        if (owner == null) {
            return;
        }
        mPopupListWindowManager = new PopupListWindowManager<>(owner.getActivity());
        List<PopupListAdapter.Item2> data = PopupListAdapter.createItems(Arrays.asList(BizConstants.COUNTRY_ARRAY), false);
        mPopupListWindowManager.setPopWindowListener(new PopupListWindowManager.PopWindowListener() {
            @Override
            public void onShowing() {
                mArrowImageView.setImageResource(b.a(R.drawable.epassport_ic_arrow_up));
            }

            @Override
            public void onItemClick(PopupListAdapter.Item2 itemModel) {
                if (null == itemModel) {
                    return;
                }

                mInterCodeTV.setText(BizConstants.toNumberStr(itemModel.getText()));
            }

            @Override
            public void onDismiss() {
                mArrowImageView.setImageResource(b.a(R.drawable.epassport_ic_arrow_down));
            }
        });

        // The popup anchors to the phone divider line. The label starts from the selected or
        // default country, so the button has a code before any choice.
        mPopupListWindowManager.initSelf(mPhoneDiv, data, b.a(R.layout.epassport_poplist_item));
        mInterCodeTV.setText(BizConstants.toNumberStr(mPopupListWindowManager.getSelectedOrDefault()));
    }

    @Override
    public void onCreate() {
        mInterCodeTV = root.findViewById(R.id.international_code_tv);
        mPhoneICT = root.findViewById(R.id.phone_number);
        mPhoneDiv = root.findViewById(R.id.phone_line);
        mArrowImageView = root.findViewById(R.id.international_code_arrow);
        mCountdownButton = root.findViewById(R.id.button_getCode);
        // The button starts enabled, so the first code can be requested at once, and the
        // completion listener re-enables it after each countdown.
        mCountdownButton.setEnabled(true);

        mCountdownButton.setCompletionListener(() -> mCountdownButton.setButtonEnabled());
        // The label's first character is dropped and the rest parsed with Integer.parseInt, so a
        // label of "+1" gives 1. The label must be one character followed by digits.
        mCountdownButton.setOnClickListener(v -> performClick(Integer.parseInt(mInterCodeTV.getText().toString().substring(1)), mPhoneICT.getText().toString()));

        // initPopupWindow runs after all lookups because its listener and initSelf use
        // mArrowImageView, mInterCodeTV and mPhoneDiv.
        initPopupWindow();
        mInterCodeTV.setOnClickListener(v -> mPopupListWindowManager.showListPopupWindow(true));
    }
}
