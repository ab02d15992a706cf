/*
 * Implements the waimai verification view, which lets the user log in either with tenant, login
 * name and password or with international code, mobile number and SMS code, and passes each
 * request to WaiMaiVerifyPresenter. Clicks on the code selector, the SMS button, the switch
 * button, the login button and the protocol row are throttled to one per second with RxBinding.
 * The isAccountLogin flag decides which container is visible and which presenter call performLogin
 * makes, while mInterCode is shared by the popup listener, sendSms and mobile login. Results
 * return through the WaiMaiVerifyView callbacks, where the PluginRegistry login-result callback
 * can claim an outcome before the default toast or finish.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.core.error.ErrorTranslator;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EPassportWaiMaiVerifyFragment extends BaseFragment implements WaiMaiVerifyView {

    static {
        com.meituan.android.paladin.b.a("643dd4e553209b8c6279333c2c98fbed");
    }

    /**
     * Created in onCreate with this fragment as its view; the lifecycle forwards and click
     * handlers below dereference it, so they depend on onCreate having run.
     */
    private WaiMaiVerifyPresenter mWaiMaiVerifyPresenter;

    public static EPassportWaiMaiVerifyFragment instance() {
        return new EPassportWaiMaiVerifyFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWaiMaiVerifyPresenter = new WaiMaiVerifyPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.epassport_fragment_waimai_verify), container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWaiMaiVerifyPresenter.onAttach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWaiMaiVerifyPresenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The flag is passed through as is, so true means the fragment has just become hidden.
        mWaiMaiVerifyPresenter.onVisibilityChanged(hidden);
    }

    /**
     * Read from InterCodeHelper when the fragment is constructed. It is overwritten by
     * initInterCodePop with the popup's selected code, and again by each popup selection.
     */
    private int mInterCode = InterCodeHelper.getCurrentInterCode();
    /**
     * Starts in account mode. switchLoginMethod flips it, and performLogin reads it to choose
     * between the account and mobile checks and presenter calls.
     */
    private boolean isAccountLogin = true;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleActionBar simpleActionBar = view.findViewById(R.id.action_bar);
        // The action bar's left image closes the screen through close.
        simpleActionBar.setLeftImage(ignored -> close());

        this.mTitleTv = view.findViewById(R.id.title);

        this.mAccountLoginContainer = view.findViewById(R.id.account_login_container);
        this.mTenantContainer = view.findViewById(R.id.tenant_container);
        this.mTenantEt = view.findViewById(R.id.tenant);
        this.mLoginEt = view.findViewById(R.id.username);
        this.mPasswordEt = view.findViewById(R.id.password);

        this.mMobileLoginContainer = view.findViewById(R.id.mobile_login_container);
        this.mInterCodeContainer = view.findViewById(R.id.international_code_container);
        // throttleFirst passes the first click in each one-second window and drops the rest, so a
        // double tap opens the popup only once.
        com.jakewharton.rxbinding.view.RxView.clicks(mInterCodeContainer).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(ignored -> this.showInterCodePop());
        this.mInterCodeTv = view.findViewById(R.id.international_code_tv);
        this.mInterCodeArrowIv = view.findViewById(R.id.international_code_arrow);
        this.mMobileEt = view.findViewById(R.id.phone_number);
        this.mSmsCodeEt = view.findViewById(R.id.sms_code);
        this.mCountdownButton = view.findViewById(R.id.countdown_btn);
        // Each click that passes the throttle asks for an SMS code through sendSms, which
        // validates the number first.
        com.jakewharton.rxbinding.view.RxView.clicks(mCountdownButton).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(ignored -> this.sendSms());
        // Re-enables the button once its countdown completes, so another code can be requested.
        mCountdownButton.setCompletionListener(() -> mCountdownButton.setButtonEnabled());

        this.mSwitchBtn = view.findViewById(R.id.switch_method_btn);
        // Tinted with the current theme color from ThemeHolder, as the login button background is
        // below.
        mSwitchBtn.setTextColor(ContextCompat.getColor(getContext(), ThemeHolder.theme.getThemeColor()));
        com.jakewharton.rxbinding.view.RxView.clicks(mSwitchBtn).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(ignored -> switchLoginMethod());

        this.mLoginBtn = view.findViewById(R.id.login_btn);
        mLoginBtn.setBackgroundResource(ThemeHolder.theme.getButtonBackground());
        // Each click that passes the throttle runs the full validation chain in performLogin.
        com.jakewharton.rxbinding.view.RxView.clicks(mLoginBtn).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(ignored -> performLogin());

        this.mCheckBox = view.findViewById(R.id.simple_checkbox);
        this.mProtocolTv = view.findViewById(R.id.simple_hint);
        // The whole protocol row toggles the checkbox, so tapping the text works too; the null
        // check covers a layout without the checkbox.
        com.jakewharton.rxbinding.view.RxView.clicks(view.findViewById(R.id.protocol_container)).throttleFirst(1l, TimeUnit.SECONDS).subscribe(ignored -> {
            if (mCheckBox != null) {
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });

        // Runs last because it writes mInterCodeTv immediately and its listener uses
        // mInterCodeArrowIv, both of which are bound above.
        this.initInterCodePop(view.findViewById(R.id.mobile_container));
    }

    private TextView mTitleTv;

    /**
     * Views for account mode, visible while isAccountLogin is true.
     */
    private ViewGroup mAccountLoginContainer;
    private EditText mTenantEt;
    private EditText mLoginEt;
    private EditText mPasswordEt;

    private ViewGroup mTenantContainer;


    /**
     * Views for mobile mode, visible while isAccountLogin is false.
     */
    private ViewGroup mMobileLoginContainer;
    private ViewGroup mInterCodeContainer;
    private TextView mInterCodeTv;
    private ImageView mInterCodeArrowIv;
    private EditText mMobileEt;
    private EditText mSmsCodeEt;
    private CountdownButton mCountdownButton;

    private TextView mSwitchBtn;
    private Button mLoginBtn;


    /**
     * Protocol agreement box; onCheckBox blocks both login modes until it is checked.
     */
    private CheckBox mCheckBox;
    private TextView mProtocolTv;

    @SuppressWarnings("unused")
    private void close() {
        // Returns early when LifecycleUtils.isActivityFinish holds, so finish is not called on that
        // activity.
        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        getActivity().finish();
    }

    /**
     * Created lazily by initInterCodePop and null until then, which showInterCodePop tolerates by
     * doing nothing.
     */
    private PopupListWindow mPopupListWindowManager;

    @SuppressWarnings("unused")
    private void showInterCodePop() {
        if (mPopupListWindowManager != null) {
            mPopupListWindowManager.showPopup(true);
        }

    }

    @SuppressWarnings("unused")
    private void sendSms() {
        // The request goes out only for a number PhoneValidator accepts; otherwise a toast asks
        // for a valid phone and nothing is sent.
        if (checkMobile()) {
            mWaiMaiVerifyPresenter.requestSmsCode(getInterCode(), getMobile());
        } else {
            showToast(StringUtils.getString(R.string.epassport_validate_phone_input_effective));
        }
    }

    @SuppressWarnings("unused")
    private void switchLoginMethod() {
        // Each call flips the mode and updates four views together: the containers swap
        // visibility, the switch button names the other mode, and the title names the current one.
        // Example: from account mode, one call shows the mobile container, labels the button with
        // the account title and sets the title to the mobile title.
        isAccountLogin = !isAccountLogin;
        mAccountLoginContainer.setVisibility(isAccountLogin ? View.VISIBLE : View.GONE);
        mMobileLoginContainer.setVisibility(isAccountLogin ? View.GONE : View.VISIBLE);
        mSwitchBtn.setText(isAccountLogin ? R.string.epassport_waimai_mobile_login_title
                : R.string.epassport_waimai_account_login_title);
        mTitleTv.setText(isAccountLogin ? R.string.epassport_waimai_account_login_title
                : R.string.epassport_waimai_mobile_login_title);
    }

    @SuppressWarnings("unused")
    protected void performLogin() {
        // Checks run in a fixed order: protocol agreement first, then the current mode's input
        // check. Any failed check shows its own toast and makes no presenter call.
        if (onCheckBox()) {
            if (isAccountLogin) {
                if (onBeforeAccountLogin()) {
                    mWaiMaiVerifyPresenter.loginWithAccount(getTenant(), getLogin(), getPassword());
                }
            } else {
                if (onBeforeMobileLogin()) {
                    // Sends the current mInterCode together with the mobile and SMS code text as
                    // typed.
                    mWaiMaiVerifyPresenter.loginWithMobile3(getInterCode(), getMobile(), getSmsCode());
                }
            }
        }
    }

    private void initInterCodePop(View anchor) {
        // Skipped when the activity is finishing, which leaves the popup null and the code label
        // at its layout text.
        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        if (mPopupListWindowManager == null) {
            mPopupListWindowManager = new PopupListWindow<>(getActivity());
        }
        // The listener shows an up arrow while the list is open and a down arrow after it closes.
        mPopupListWindowManager.setListener(new PopupListWindow.PopupListListener<Integer>() {
            @Override
            public void onShow() {
                mInterCodeArrowIv.setImageResource(com.meituan.android.paladin.b.a(R.drawable.epassport_ic_arrow_up));
            }

            @Override
            public void onItemSelected(PopupListAdapter.Item2<Integer> item) {
                // An item without a value is ignored, so the previous code stays in effect.
                if (item == null || item.getValue() == null) {
                    return;
                }
                // Example: a value of 86 shows as "+86" and sets mInterCode to 86, keeping the
                // label and the sent code in step.
                mInterCodeTv.setText(String.format(Locale.getDefault(), "+%d", item.getValue()));
                mInterCode = item.getValue();
            }

            @Override
            public void onDismiss() {
                mInterCodeArrowIv.setImageResource(com.meituan.android.paladin.b.a(R.drawable.epassport_ic_arrow_down));
            }
        });
        mPopupListWindowManager.showAt(anchor, InterCodeHelper.interCodeItems,
                com.meituan.android.paladin.b.a(R.layout.epassport_poplist_item));
        // Label and mInterCode are both taken from the popup's selected code, so the screen starts
        // consistent with the popup rather than with the value set at construction.
        mInterCodeTv.setText(InterCodeHelper.stripInterCodeSuffix(mPopupListWindowManager.getSelectedCode()));
        mInterCode = InterCodeHelper.parseInterCode(mPopupListWindowManager.getSelectedCode());
    }

    private boolean checkMobile() {
        // Only the national number is validated; the international code plays no part in this
        // check.
        return PhoneValidator.isValid(getMobile());
    }

    private int getInterCode() {
        return mInterCode;
    }

    private String getMobile() {
        return ViewUtils.getTextOrEmpty((TextView) mMobileEt);
    }

    protected boolean onCheckBox() {
        // A missing checkbox counts as not agreed, so login is blocked rather than allowed.
        if (mCheckBox == null || !mCheckBox.isChecked()) {
            showToast(StringUtils.getString(R.string.epassport_read_and_agree_protocol));
            return false;
        } else {
            return true;
        }
    }

    protected boolean onBeforeAccountLogin() {
        // The tenant is not checked: an empty tenant still passes, while an empty login or
        // password stops the request.
        if (TextUtils.isEmpty(getLogin()) || TextUtils.isEmpty(getPassword())) {
            showToast(StringUtils.getString(R.string.epassport_input_account_and_password));
            return false;
        } else {
            return true;
        }
    }

    private String getTenant() {
        return ViewUtils.getTextOrEmpty((TextView) mTenantEt);
    }

    private String getLogin() {
        return ViewUtils.getTextOrEmpty((TextView) mLoginEt);
    }

    private String getPassword() {
        return ViewUtils.getTextOrEmpty((TextView) mPasswordEt);
    }

    protected boolean onBeforeMobileLogin() {
        // Only emptiness is checked on this path; unlike sendSms, the number is not run through
        // PhoneValidator here.
        if (TextUtils.isEmpty(getMobile()) || TextUtils.isEmpty(getSmsCode())) {
            showToast(StringUtils.getString(R.string.epassport_input_phone_and_captcha));
            return false;
        } else {
            return true;
        }
    }

    private String getSmsCode() {
        // Returns "" when the field is unbound; otherwise the text is returned exactly as typed,
        // without trimming.
        return mSmsCodeEt != null ? mSmsCodeEt.getText().toString() : "";
    }

    @Override
    public void onSmsSendSuccess(SendSmsResult sendSmsResult) {
        // Every result callback returns early once the activity is finishing, so no toast or
        // plugin call reaches a closing screen.
        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        showToast(StringUtils.getString(R.string.epassport_sms_send_success));
        if (mCountdownButton != null) {
            mCountdownButton.stopCountdown();
        }
        // The plugin callback is informed after the toast, and its return value is not used here.
        PluginRegistry.getInstance().getLoginResultCallback().onSmsSendSuccess(getActivity(),sendSmsResult);
    }

    @Override
    public void onSmsSendFailed(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        // The throwable is translated once. The plugin callback gets first say, and the fragment
        // shows a toast only when that callback returns false and the exception is non-null and
        // flagged isShow.
        EpassportException epassportException = ErrorTranslator.getInstance().toEpassportException(throwable);
        if (!PluginRegistry.getInstance().getLoginResultCallback().onSmsSendFailed(getActivity(),epassportException)) {
            if(epassportException!=null && epassportException.isShow()) {
                showToast(epassportException.getShowMessage());
            }
        }
    }

    @Override
    public void onVerifySuccess(User user) {
        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        // When the plugin callback returns true, the fragment neither shows a toast nor finishes;
        // otherwise it shows the success toast and closes the activity.
        if(!PluginRegistry.getInstance().getLoginResultCallback().onVerifySuccess(getActivity(),user)) {
            showToast(StringUtils.getString(R.string.epassport_validate_success));
            getActivity().finish();
        }
    }

    @Override
    public void onVerifyFailed(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        EpassportException epassportException = ErrorTranslator.getInstance().toEpassportException(throwable);
        // Same fallback order as onSmsSendFailed: plugin first, then a toast only for a showable
        // exception.
        if (!PluginRegistry.getInstance().getLoginResultCallback().onVerifyFailed(getActivity(), epassportException)) {
            if(epassportException!=null && epassportException.isShow()) {
                showToast(epassportException.getShowMessage());
            }
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        // The presenter's loading state maps onto BaseFragment's progress indicator.
        this.showProgress(true);
    }

    @Override
    public void hideLoading() {
        this.showProgress(false);
    }
}
