/*
 * Runs the screen that binds a phone number to the current account. The user picks an
 * international code, enters a phone number and an SMS code, then submits. The presenter is
 * created in onCreate. The views are found in onCreateView, and each Rx click or text stream on
 * them is added to the presenter's subscription set, which onDestroy releases. The presenter
 * reports results through the ReBindPhoneView callbacks. Bind results go first to the global
 * bind-phone callback, then to the plugin error callback, and only then to the default toast or
 * server-error handling.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.error.ErrorTranslator;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.libcore.ui.DropDownHelper;
import com.meituan.epassport.libcore.utils.CountryCodes;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.dropdown.DropDownCodeItem;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class EPassportBindPhoneFragment extends BaseFragment implements ReBindPhoneView {

    private SimpleActionBar actionBar;

    private EPassportFormEditText phoneEt;

    private EPassportFormEditText smsCodeEt;

    private CountdownButton codeDownButton;

    private Button bindBut;

    private EPassportDropDown interCodeDropDown;

    /**
     * Every subscription made in this fragment is registered with this presenter, so its
     * unsubscribe in onDestroy releases all of them together.
     */
    private BindPhonePresenter presenter;

    /**
     * Holds the selected country item's index, not its displayed code. It starts at
     * CountryCodes.defaultCode, and each send-code tap and each submit read it at tap time.
     */
    private int interCode;

    static {
        com.meituan.android.paladin.b.a("17142d0a6cf4b28dec55b4591b374073");
    }

    public static EPassportBindPhoneFragment instance() {
        EPassportBindPhoneFragment fragment = new EPassportBindPhoneFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must happen in onCreate, because findView, called from onCreateView, adds
        // subscriptions to this presenter and would hit a null reference otherwise.
        presenter = new BindPhonePresenter(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.meituan.android.paladin.b.a(R.layout.epassport_fragment_bind_phone), container, false);
        findView(rootView);
        return rootView;
    }

    private void findView(View rootView) {
        actionBar = rootView.findViewById(R.id.action_bar);
        phoneEt = rootView.findViewById(R.id.phoneEt);
        smsCodeEt = rootView.findViewById(R.id.smsCodeEt);
        bindBut = rootView.findViewById(R.id.bindBut);
        bindBut.setBackgroundResource(ThemeHolder.theme.getButtonBackground());
        // Both helpers must run before initViewEvent, because its phone-text subscription toggles
        // codeDownButton, which is only created in addSmsCodeEtRightView.
        addMobileLeftView();
        addSmsCodeEtRightView();
        initViewEvent();
    }

    private void addSmsCodeEtRightView() {
        if (smsCodeEt == null) {
            return;
        }
        codeDownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        codeDownButton.setLayoutParams(layoutParams);
        codeDownButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        codeDownButton.setTextSize(14);
        codeDownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        codeDownButton.setText(getString(R.string.epassport_retrieve_code));
        // throttleFirst(1, SECONDS) ignores further taps within one second of an accepted tap, so
        // a double tap sends one request. The phone number is read and trimmed at the moment of
        // the tap.
        presenter.getSubscriptions().add(
                RxView.clicks(codeDownButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(s -> presenter.sendSmsCode2(interCode, getPhoneNum()))
        );
        // When the countdown ends, the button is re-enabled so the user can ask for another code.
        codeDownButton.setCompletionListener(() -> {
            codeDownButton.setButtonEnabled();
        });
        smsCodeEt.addRightView(codeDownButton);
    }

    private void addMobileLeftView() {
        if (phoneEt == null) {
            return;
        }
        // The default is set before the dropdown exists, so a send or submit without any selection
        // still carries a valid index.
        interCode = CountryCodes.defaultCode;
        interCodeDropDown = DropDownHelper.createDropDown(getActivity(),
                CountryCodes.countries,
                getString(R.string.epassport_phone_inter_code_default),
                new DropDownHelper.OnSelectListener() {
                    @Override
                    public void onSelect(Object obj) {
                        if (obj instanceof DropDownCodeItem) {
                            DropDownCodeItem item = (DropDownCodeItem) obj;
                            // The label shows the item's code, while interCode stores the item's
                            // index; the two values are kept separately.
                            interCodeDropDown.setText(item.getCode());
                            interCode = item.getIndex();
                        }
                    }
                });
        // If no dropdown is returned, the phone field gets no left view and interCode keeps its
        // default.
        if (interCodeDropDown != null) {
            phoneEt.addLeftView(interCodeDropDown);
        }
    }

    private void initViewEvent() {
        actionBar.setLeftImage(view -> getFragmentActivity().finish());
        // RxTextView.textChanges emits the current text on subscribe, so the send-code button's
        // enabled state is set at once. After that it follows PhoneValidator on every edit.
        presenter.getSubscriptions().add(
                RxTextView.textChanges(phoneEt.getEditText()).subscribe(phoneNum -> codeDownButton.setEnabled(PhoneValidator.isValid(phoneNum.toString())))
        );
        // The phone, code and interCode values are all read at tap time, and the button is
        // throttled like the send-code button.
        presenter.getSubscriptions().add(
                RxView.clicks(bindBut).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(
                        aVoid -> presenter.submitBindPhone(interCode, getPhoneNum(), getSMSCaptcha(), 1)
                )
        );
        // The bind button's enabled state is the result of StringUtils.isAllNotEmpty on both
        // fields. The combined stream waits until each field has emitted once.
        presenter.getSubscriptions()
                .add(rx.Observable.combineLatest(RxTextView.textChanges(phoneEt.getEditText())
                                , RxTextView.textChanges(smsCodeEt.getEditText()),
                        (CharSequence charSequence, CharSequence charSequence2) -> StringUtils.isAllNotEmpty(charSequence, charSequence2))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(bindBut::setEnabled));
    }

    /**
     * This screen takes no action on bind-state query results.
     */
    public void onQueryBindStateSuccess(BizInfoResult bizData) {

    }

    public void onQueryBindStateFailed(Throwable throwable) {

    }

    @Override
    public void onSendSMSCaptchaSuccess() {
        if (codeDownButton != null) {
            codeDownButton.stopCountdown();
        }
    }

    @Override
    public void onSendSMSCaptchaFailed(Throwable throwable) {
        // Returns early if the activity is finishing, so no error UI appears on a closing screen.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        final EpassportException exception = ErrorTranslator.getInstance().toEpassportException(throwable);
        // The plugin error callback gets the first chance. Default server-error handling runs only
        // if the plugin declines, the throwable translates to a non-null EpassportException, and
        // that exception's isShow is true. A translated exception with isShow false therefore
        // shows nothing.
        if (!PluginRegistry.getInstance().getErrorCallback().
                handleError(getFragmentActivity(), throwable) && exception != null && exception.isShow()) {
            ApiResponseTransformers.handleServerError(this, throwable, 0);
        }
    }


    @Override
    public void onSendSMSCaptchaToOldPhoneSuccess() {

    }

    @Override
    public void onSendSMSCaptchaToOldPhoneFailed(Throwable throwable) {
        // Unlike the new-phone send failure, this path goes straight to server-error handling,
        // with no plugin, lifecycle or isShow checks.
        ApiResponseTransformers.handleServerError(this, throwable, 0);
    }

    @Override
    public void onCurrentAccountAlreadyBinded(Map<String, String> params, String warnInfo) {
        // Shows the server's warning text in a confirm dialog. Cancelling does nothing.
        final EPassportAlreadyBindPhoneDialog dialog = new EPassportAlreadyBindPhoneDialog();
        final Bundle bundle = new Bundle();
        bundle.putString("content", warnInfo);
        dialog.setArguments(bundle);
        dialog.setListener(new EPassportAlreadyBindPhoneDialog.BindPhoneDialogListener() {
            @Override
            public void onBind() {
                // Confirming adds forcebind=1 to the same params map received from the presenter
                // and sends the bind request again with it.
                params.put("forcebind", "1");
                presenter.requestBindPhone(params);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getFragmentManager(), "EPassportAlreadyBindPhoneDialog");
    }

    @Override
    public void onBindPhoneSuccess(String interCode, String phone) {
        // The global callback is notified before the lifecycle check, so it hears of success even
        // while the activity is finishing. The phone it receives is the code and number joined
        // with no separator; for example, "1" and "5551234" give "15551234".
        final EPassportSDK.IBindPhoneCallback callback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (callback != null) {
            callback.onBindPhoneSuccess(getFragmentActivity(), AccountGlobal.INSTANCE.getBindPhoneData(), interCode + phone);
        }
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // If the plugin handles success, no toast is shown and this fragment leaves the activity
        // open.
        if (PluginRegistry.getInstance().getErrorCallback().
                handleBindSuccess(getFragmentActivity())) {
            return;
        }
        ToastUtils.showToast(getFragmentActivity(), getString(R.string.epassport_bind_success));
        getFragmentActivity().finish();
    }

    @Override
    public void onBindPhoneFailed(Throwable throwable) {
        // This follows the same order as success: global callback first, then the lifecycle check,
        // then plugin or default error handling.
        final EPassportSDK.IBindPhoneCallback callback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (callback != null) {
            callback.onBindPhoneFailure(getFragmentActivity(), throwable);
        }
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        final EpassportException exception = ErrorTranslator.getInstance().toEpassportException(throwable);
        if (!PluginRegistry.getInstance().getErrorCallback().
                handleBindError(getFragmentActivity(), throwable)
                && exception != null && exception.isShow()) {
            ApiResponseTransformers.handleServerError(this, throwable, 0);

        }
    }

    @Override
    public void onVerifyOldPhoneBySmsFailed(Throwable throwable) {
    }

    @Override
    public void onVerifyOldPhoneBySmsSuccess() {
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing here stops every stream added above, so no click or text event can reach
        // the presenter after the fragment is destroyed.
        presenter.unsubscribe();
    }

    private String getPhoneNum() {
        // The bind button's enabled check uses the raw text, while submission sends the trimmed
        // value. A field holding only spaces therefore enables the button but submits an empty
        // string.
        return phoneEt.getText().trim();
    }

    private String getSMSCaptcha() {
        return smsCodeEt.getText().trim();
    }
}
