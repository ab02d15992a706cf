/*
 * Shows the SMS-code login page: a calling-code chooser, a mobile field, a code field and a
 * countdown button for requesting a code. A send-code click only forwards the selected calling
 * code and mobile to the LoginErrorCallback set by the pager adapter. Validation and sending
 * happen in EPassportLoginFragment, which calls startCount after a successful send. The calling
 * code lives in interCode, seeded from InterCodeHelper and updated by the popup list.
 */
package com.meituan.epassport.libcore.modules.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.Locale;

@Deprecated
public class EPassportMobileLoginFragment extends BaseFragment {

    static {
        PaladinResources.register("278103695a1f72ce743429757b77abfa");
    }

    private EditText mMobileEt;
    private EditText mSMSCodeEt;
    private CountdownButton mCountdownButton;

    private PopupListWindow mPopupListWindowManager;

    /**
     * This starts at InterCodeHelper's current code. It is overwritten once the popup is set up in
     * onViewCreated and again on each selection.
     */
    private int interCode = InterCodeHelper.getCurrentInterCode();

    private View mInterCodeContainer;
    private ImageView mInterCodeArrowIv;
    private TextView mInterCode;

    private LoginErrorCallback mOnSmsListener;

    public static EPassportMobileLoginFragment instance() {
        return new EPassportMobileLoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.epassport_fragment_mobile_login), container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMobileEt = (EditText) view.findViewById(R.id.phone_number);
        mSMSCodeEt = (EditText) view.findViewById(R.id.sms_code);
        mCountdownButton = (CountdownButton) view.findViewById(R.id.button_getCode);
        mCountdownButton.setOnClickListener(MobileLoginClickListener.create(this));

        mCountdownButton.setCompletionListener(MobileCountdownListener.create(this));
        mInterCodeContainer = view.findViewById(R.id.inter_code_container);
        mInterCodeContainer.setOnClickListener(MobileLoginViewClickListener.create(this));
        mInterCodeArrowIv = (ImageView) view.findViewById(R.id.inter_code_arrow);
        mInterCode = (TextView) view.findViewById(R.id.international_code);

        initInterCodePop(view.findViewById(R.id.mobile_container));
    }


    /**
     * With no listener set the click is ignored. The listener gets the raw field text, which may
     * be empty.
     */
    final void onSendSmsClicked(final View view) {
        if (mOnSmsListener != null) {
            mOnSmsListener.onError(getInterCode(), getMobile());
        }
    }

    /**
     * Called when the countdown finishes, and re-enables the button for another request.
     */
    final void onCountdownCompleted() {
        mCountdownButton.setButtonEnabled();
    }

    final void onInterCodeClicked(final View view) {
        showInterCodePop();
    }

    private void initInterCodePop(final View view) {
        // When the activity is finishing this is skipped, the popup is never created, and
        // showInterCodePop then does nothing.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }

        if (mPopupListWindowManager == null) {
            mPopupListWindowManager = new PopupListWindow(getActivity());
        }
        mPopupListWindowManager.setListener(new PopupListWindow.PopupListListener<Integer>() {
            @Override
            public void onShow() {
                mInterCodeArrowIv.setImageResource(PaladinResources.resolve(R.drawable.epassport_ic_arrow_up));
            }

            @Override
            public void onItemSelected(final PopupListAdapter.Item2<Integer> item) {
                // A null item or value is ignored. Otherwise the label shows the code with a
                // leading plus, so 86 becomes +86, and interCode takes the same number.
                if (item == null || item.getValue() == null) {
                    return;
                }
                mInterCode.setText(String.format(Locale.getDefault(), "+%d", item.getValue()));
                interCode = (int) item.getValue();
            }

            @Override
            public void onDismiss() {
                mInterCodeArrowIv.setImageResource(PaladinResources.resolve(R.drawable.epassport_ic_arrow_down));
            }
        });

        // The popup gets the mobile row as its anchor and InterCodeHelper's items. Its selected
        // code then sets both the label and interCode, so the two agree from the start.
        mPopupListWindowManager.showAt(view, InterCodeHelper.interCodeItems,
                PaladinResources.resolve(R.layout.epassport_poplist_item));
        mInterCode.setText(InterCodeHelper.stripInterCodeSuffix(mPopupListWindowManager.getSelectedCode()));
        interCode = InterCodeHelper.parseInterCode(mPopupListWindowManager.getSelectedCode());
    }

    private void showInterCodePop() {
        if (mPopupListWindowManager != null) {
            mPopupListWindowManager.showPopup(true);
        }
    }

    public int getInterCode() {
        return interCode;
    }

    public String getMobile() {
        return ViewUtils.getTextOrEmpty((TextView) mMobileEt);
    }

    public String getSmsCode() {
        return ViewUtils.getTextOrEmpty((TextView) mSMSCodeEt);
    }

    public void setOnSmsListener(final LoginErrorCallback onSmsListener) {
        this.mOnSmsListener = onSmsListener;
    }

    /**
     * Called by the login fragment after an SMS is sent. It acts only once the view exists, since
     * the button is null before onViewCreated.
     */
    public void startCount() {
        if (mCountdownButton != null) {
            mCountdownButton.stopCountdown();
        }
    }
}
