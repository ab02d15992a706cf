/*
 * Runs a two-step phone change screen: step 0 checks the current phone, read from the host
 * activity's intent, with an SMS code, and step 1 binds a new phone with its own SMS code. Taps
 * and text edits become RxJava subscriptions held by a BindPhonePresenter, and the presenter
 * reports back through the ReBindPhoneView callbacks implemented here. The field currentStep is
 * shared state: it picks which request the bind button sends and which pair of fields enables that
 * button, and goNextStep advances it once the old phone is verified. onCreate must create the
 * presenter before onCreateView wires subscriptions into it, and onDestroy unsubscribes them.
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
import android.widget.ViewFlipper;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.InterCodeHelper;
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
import com.meituan.epassport.widgets.StepView;
import com.meituan.epassport.widgets.dropdown.DropDownCodeItem;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func4;

/**
 * "变更手机号"页面：第一步校验旧手机号，第二步绑定新手机号
 */
public class EPassportReBindPhoneFragment extends BaseFragment implements
        ReBindPhoneView {

    private SimpleActionBar actionBar;
    private EPassportFormEditText oldPhoneEt;
    private EPassportFormEditText oldSmsCodeEt;
    private EPassportFormEditText smsCodeEt;
    private EPassportFormEditText phoneEt;
    private Button bindBut;
    private EPassportDropDown interCodeDropDown;
    /**
     * Created in onCreate and owns the subscription list that every view listener below is added
     * to.
     */
    private BindPhonePresenter presenter;
    /**
     * International code used for the new phone; it starts as CountryCodes.defaultCode and is
     * replaced by the index of whatever item is picked in the drop-down.
     */
    private int interCode;

    /**
     * Code button for the new phone; its enabled state follows whether phoneEt holds a number that
     * PhoneValidator accepts.
     */
    private CountdownButton codeDownButton;

    private CountdownButton oldCodeDownButton;

    /**
     * Holds one page per step; showNext moves from the old-phone page to the new-phone page.
     */
    private ViewFlipper mFlipper;

    static {
        PaladinResources.record("f273ce42cf554bae1f6115f3ca3c359b");
    }

    /**
     * 0 while verifying the old phone, 1 while binding the new one; only goNextStep changes it.
     */
    private int currentStep = 0;

    private StepView mStepView;

    /**
     * Takes no arguments because the old phone is read from the host activity's intent, not from
     * fragment arguments.
     */
    public static EPassportReBindPhoneFragment instance() {
        return new EPassportReBindPhoneFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView, because findView adds subscriptions to
        // presenter.getSubscriptions().
        presenter = new BindPhonePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(
                PaladinResources.resolve(R.layout.epassport_fragment_rebind_phone),
                container, false);
        findView(view);
        return view;
    }

    /**
     * Finds the views, sets up the step header, fills in the old phone, and adds the two code
     * buttons and the country drop-down. initViewEvent runs last because it reads codeDownButton
     * and all four edit texts.
     */
    private void findView(View parent) {
        oldPhoneEt = (EPassportFormEditText) parent.findViewById(R.id.oldPhoneEt);
        // The old phone field is display-only; its text is set from the intent further down.
        oldPhoneEt.getEditText().setFocusable(false);
        oldSmsCodeEt = (EPassportFormEditText) parent.findViewById(R.id.oldSmsCodeEt);

        actionBar = (SimpleActionBar) parent.findViewById(R.id.action_bar);

        phoneEt = (EPassportFormEditText) parent.findViewById(R.id.phoneEt);
        smsCodeEt = (EPassportFormEditText) parent.findViewById(R.id.smsCodeEt);
        bindBut = (Button) parent.findViewById(R.id.bindBut);
        bindBut.setBackgroundResource(ThemeHolder.theme.getButtonBackground());

        mStepView = (StepView) parent.findViewById(R.id.step_header);
        // Two-step adapter; getItemTitle returns null for index 2 or higher, because the title
        // array has only two entries.
        mStepView.setAdapter(new StepView.StepAdapter() {
            int[] titleIds = {R.string.epassport_check_previous_phone, R.string.epassport_bind_new_phone};

            @Override
            public String getItemTitle(int index) {
                if (index < titleIds.length) {
                    return getString(titleIds[index]);
                }
                return null;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // currentStep is still 0 here, so the header starts on the first step.
        mStepView.setStepPosition(currentStep);

        mFlipper = (ViewFlipper) parent.findViewById(R.id.mFlipper);

        int oldPhoneInterCode = getOldInterCode();
        String oldPhoneNum = getOldPhoneNum();
        // With code 86 the text reads "+86 " followed by the number; if the intent has no phone
        // extra, getStringExtra gives null and the text ends in "null".
        oldPhoneEt.setText("+" + oldPhoneInterCode + " " + oldPhoneNum);

        addOldSmsCodeEtRightView();
        addSmsCodeEtRightView();
        addMobileLeftView();
        initViewEvent();
    }

    /**
     * 旧手机验证码获取
     */
    private void addOldSmsCodeEtRightView() {
        // Does nothing if the layout has no oldSmsCodeEt, which leaves oldCodeDownButton null; the
        // success callback checks for that.
        if (oldSmsCodeEt == null) {
            return;
        }
        oldCodeDownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams codeLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        codeLp.gravity = Gravity.CENTER_VERTICAL;
        oldCodeDownButton.setLayoutParams(codeLp);
        oldCodeDownButton.setTextColor(ContextCompat.getColorStateList(getContext(),
                R.color.epassport_sign_up_color_get_captcha));
        oldCodeDownButton.setTextSize(14);
        oldCodeDownButton.setBackgroundColor(ContextCompat.getColor(getContext(),
                R.color.epassport_color_transparent));
        oldCodeDownButton.setText(getString(R.string.epassport_retrieve_code));
        oldCodeDownButton.setNeedThemeColor(true);
        // Taps are throttled to one per second. Each accepted tap sends a code to the old phone,
        // reading its code and number from the intent again at tap time.
        presenter.getSubscriptions().add(
                RxView.clicks(oldCodeDownButton)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void v) {
                                presenter.sendOldPhoneSmsCode(getOldInterCode(), getOldPhoneNum());
                            }
                        }));
        // Re-enables the button when its countdown ends, so the user can ask for another code.
        oldCodeDownButton.setCompletionListener(new CountdownButton.CompletionListener() {
            @Override
            public void onCompleted() {
                oldCodeDownButton.setButtonEnabled();
            }
        });
        oldSmsCodeEt.addRightView(oldCodeDownButton);
    }

    private void addSmsCodeEtRightView() {
        if (smsCodeEt == null) {
            return;
        }
        codeDownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams codeLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        codeLp.gravity = Gravity.CENTER_VERTICAL;
        codeDownButton.setLayoutParams(codeLp);
        codeDownButton.setTextColor(ContextCompat.getColorStateList(getContext(),
                R.color.epassport_sign_up_color_get_captcha));
        codeDownButton.setTextSize(14);
        codeDownButton.setBackgroundColor(ContextCompat.getColor(getContext(),
                R.color.epassport_color_transparent));
        codeDownButton.setText(getString(R.string.epassport_retrieve_code));
        codeDownButton.setNeedThemeColor(true);
        presenter.getSubscriptions().add(
                RxView.clicks(codeDownButton)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void v) {
                                // Uses interCode and the trimmed phone text as they are at the
                                // moment of the tap, so a later change in the drop-down affects
                                // the next request.
                                presenter.sendSmsCode2(interCode, getPhoneNum());
                            }
                        }));
        codeDownButton.setCompletionListener(new CountdownButton.CompletionListener() {
            @Override
            public void onCompleted() {
                codeDownButton.setButtonEnabled();
            }
        });
        smsCodeEt.addRightView(codeDownButton);
    }

    private void addMobileLeftView() {
        if (phoneEt == null) {
            return;
        }
        // The default is set before the drop-down exists, so a request made without a selection
        // still has a code.
        interCode = CountryCodes.defaultCode;
        interCodeDropDown = DropDownHelper
                .createDropDown(getActivity(), CountryCodes.countries,
                        getString(R.string.epassport_phone_inter_code_default),
                        new DropDownHelper.OnSelectListener() {
                            @Override
                            public void onSelect(Object object) {
                                // Other object types are ignored. The label shows item.getCode(),
                                // while interCode stores item.getIndex(), and that value is what
                                // the requests send.
                                if (object instanceof DropDownCodeItem) {
                                    DropDownCodeItem item = (DropDownCodeItem) object;
                                    interCodeDropDown.setText(item.getCode());
                                    interCode = item.getIndex();
                                }
                            }
                        });
        // The drop-down is added only when createDropDown returned a view.
        if (interCodeDropDown != null)
            phoneEt.addLeftView(interCodeDropDown);
    }

    private void initViewEvent() {
        // The back arrow finishes the whole host activity, not just this fragment.
        actionBar.setLeftImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentActivity().finish();
            }
        });

        // 获取短信验证码按钮事件
        presenter.getSubscriptions().add(
                RxTextView.textChanges(phoneEt.getEditText())
                        .subscribe(new Action1<CharSequence>() {
                            @Override
                            public void call(CharSequence s) {
                                // textChanges emits the current text when subscribed, so the
                                // new-phone code button gets a valid initial state and is then
                                // updated on every edit.
                                codeDownButton
                                        .setEnabled(PhoneValidator
                                                .isValid(s.toString()));
                            }
                        }));

        //下一步/完成按钮
        presenter.getSubscriptions().add(
                RxView.clicks(bindBut)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                // Step 0 sends the old phone and its code for verification. Step 1
                                // submits the new phone with interCode, its code and a last
                                // argument of 0. Any other step value does nothing.
                                if (currentStep == 0) {
                                    presenter.verifyOldPhoneSmsCode(getOldInterCode(), getOldPhoneNum(), getOldSMSCaptcha());
                                } else if (currentStep == 1) {
                                    presenter.submitBindPhone(interCode, getPhoneNum(), getSMSCaptcha(), 0);
                                }
                            }
                        }));

        //设置最后按钮是否可以点击
        presenter.getSubscriptions().add(
                Observable.combineLatest(RxTextView.textChanges(oldPhoneEt.getEditText()), RxTextView.textChanges(oldSmsCodeEt.getEditText()),
                        RxTextView.textChanges(phoneEt.getEditText()), RxTextView.textChanges(smsCodeEt.getEditText()),
                        new Func4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean>() {
                            @Override
                            public Boolean call(
                                    CharSequence oldPhoneNum,
                                    CharSequence senOldPhoneRequest,
                                    CharSequence phoneNumber,
                                    CharSequence senPhoneRequest) {
                                // Step 0 needs both the old phone and its code to be non-empty,
                                // and step 1 needs both the new phone and its code. For example,
                                // in step 1 a filled phone with an empty code gives false. The
                                // check reruns only on an edit, so after goNextStep the button
                                // stays disabled until some field changes.
                                if (currentStep == 0) {
                                    return StringUtils.isAllNotEmpty(oldPhoneNum, senOldPhoneRequest);
                                }
                                return StringUtils.isAllNotEmpty(phoneNumber, senPhoneRequest);
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean enable) {
                                bindBut.setEnabled(enable);
                            }
                        }));
    }

    private int getOldInterCode() {
        // Falls back to InterCodeHelper.getCurrentInterCode() when the intent carries no code
        // extra.
        return getFragmentActivity().getIntent().getIntExtra(InterCodeHelper.interCodeKey, InterCodeHelper.getCurrentInterCode());
    }

    private String getOldPhoneNum() {
        // Returns null when the intent has no phone extra.
        return getFragmentActivity().getIntent().getStringExtra(InterCodeHelper.phoneNumKey);
    }


    private String getPhoneNum() {
        // Trims surrounding whitespace, so " 123 " is sent as "123"; the other two getters below
        // work the same way.
        return phoneEt.getText().trim();
    }

    private String getOldSMSCaptcha() {
        return oldSmsCodeEt.getText().trim();
    }

    private String getSMSCaptcha() {
        return smsCodeEt.getText().trim();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the click and text streams registered above, so they no longer call back into this
        // fragment.
        presenter.unsubscribe();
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

    public void onQueryBindStateFailed(Throwable error) {

    }

    public void onQueryBindStateSuccess(BizInfoResult bizInfoResult) {

    }

    @Override
    public void onSendSMSCaptchaToOldPhoneSuccess() {
        // Acts only when the old-phone button was created in addOldSmsCodeEtRightView.
        if (oldCodeDownButton != null) {
            oldCodeDownButton.stopCountdown();
        }
    }

    /**
     * 获取旧手机短信验证码失败
     */
    @Override
    public void onSendSMSCaptchaToOldPhoneFailed(Throwable error) {
        // Every failure handler here follows the same order: return if the activity is finishing,
        // translate the error, let the plugin error callback take it (a true result ends
        // handling), and otherwise show the server error only when the translated exception exists
        // and isShow() is true.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EpassportException epassportException = ErrorTranslator.getInstance().toEpassportException(error);
        if (PluginRegistry.getInstance().getErrorCallback().onSendSMSCaptchaToOldPhoneFailed(getFragmentActivity(), error)) {
            return;
        }
        if (epassportException != null && epassportException.isShow()) {
            ApiResponseTransformers.handleServerError(this, error, 0);
        }
    }

    @Override
    public void onSendSMSCaptchaSuccess() {
        // Acts only when the new-phone button was created in addSmsCodeEtRightView.
        if (codeDownButton != null) {
            codeDownButton.stopCountdown();
        }
    }

    /**
     * 获取手机验证码失败通知
     */
    @Override
    public void onSendSMSCaptchaFailed(Throwable error) {
        // Same order as the old-phone failure handler, but it goes through the plugin's
        // onSendSMSCaptchaFailed hook.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EpassportException epassportException = ErrorTranslator.getInstance().toEpassportException(error);
        if (PluginRegistry.getInstance().getErrorCallback().onSendSMSCaptchaFailed(getFragmentActivity(), error)) {
            return;
        }
        if (epassportException != null && epassportException.isShow()) {
            ApiResponseTransformers.handleServerError(this, error, 0);
        }
    }

    /**
     * Step page 1 verify old phone sms code success
     */
    @Override
    public void onVerifyOldPhoneBySmsSuccess() {
        ToastUtils.show(getFragmentActivity(), getString(R.string.epassport_mobile_verify_success));
        // Only a successful old-phone check moves the screen on to step 1.
        goNextStep();
    }

    /**
     * Step page 1 verify old phone sms code failure
     */
    @Override
    public void onVerifyOldPhoneBySmsFailed(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EpassportException epassportException = ErrorTranslator.getInstance().toEpassportException(throwable);
        // The plugin hook is checked before the translated exception, so a plugin that returns
        // true hides every server message for this step.
        if (PluginRegistry.getInstance().getErrorCallback().onVerifyOldPhoneBySmsFailed(getFragmentActivity(), throwable)) {
            return;
        }
        if (epassportException != null && epassportException.isShow()) {
            ApiResponseTransformers.handleServerError(this, throwable, 0);
        }
    }

    private void goNextStep() {
        // Moves from 0 to 1, then updates the header, the flipper page and the button label to
        // match. The button is disabled until an edit reruns the enable check.
        currentStep++;
        mStepView.setStepPosition(currentStep);
        mFlipper.showNext();
        bindBut.setText(getString(R.string.epassport_complete));
        bindBut.setEnabled(false);
    }

    @Override
    public void onCurrentAccountAlreadyBinded(final Map<String, String> requestBindPhoneMap, String bindPhone) {
        // Shows the phone that is already bound, passed under the "content" key, and lets the user
        // confirm a forced bind.
        EPassportAlreadyBindPhoneDialog dialog = new EPassportAlreadyBindPhoneDialog();
        Bundle b = new Bundle();
        b.putString("content", bindPhone);
        dialog.setArguments(b);
        dialog.setListener(new EPassportAlreadyBindPhoneDialog.BindPhoneDialogListener() {
            @Override
            public void onBind() {
                // Changes the presenter's own request map in place, adding forcebind "1", and
                // sends it again. Cancelling sends nothing.
                requestBindPhoneMap.put("forcebind", String.valueOf(1));
                presenter.requestBindPhone(requestBindPhoneMap);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getFragmentManager(), "EPassportAlreadyBindPhoneDialog");
    }

    @Override
    public void onBindPhoneSuccess(String areaCode, String phoneNum) {
        // The global bind callback runs before the finishing check, so it is notified even when
        // the activity is closing. Its phone argument is areaCode joined to phoneNum with no
        // separator, so "86" and "13800000000" become "8613800000000".
        EPassportSDK.IBindPhoneCallback bindPhoneCallback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (bindPhoneCallback != null) {
            bindPhoneCallback.onBindPhoneSuccess(getFragmentActivity(), AccountGlobal.INSTANCE.getBindPhoneData(), areaCode + phoneNum);
        }
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // A plugin that returns true takes over, and then there is no toast and the activity stays
        // open.
        if (PluginRegistry.getInstance().getErrorCallback().onBindPhoneSuccess(getFragmentActivity())) {
            return;
        }
        ToastUtils.show(getFragmentActivity(), getString(R.string.epassport_bind_success));
        getFragmentActivity().finish();
    }

    @Override
    public void onBindPhoneFailed(Throwable error) {
        // Like onBindPhoneSuccess, the global callback hears of the failure before the finishing
        // check.
        EPassportSDK.IBindPhoneCallback bindPhoneCallback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (bindPhoneCallback != null) {
            bindPhoneCallback.onBindPhoneFailure(getFragmentActivity(), error);
        }
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EpassportException epassportException = ErrorTranslator.getInstance().toEpassportException(error);
        if (PluginRegistry.getInstance().getErrorCallback().onBindPhoneFailed(getFragmentActivity(), error)) {
            return;
        }
        if (epassportException != null && epassportException.isShow()) {
            // Unlike the SMS failures, this shows the exception's own message in a toast instead
            // of calling handleServerError.
            showToast(epassportException.getShowMessage());
        }
    }
}
