/*
 * Screen where a user enters a phone number, requests an SMS code and binds the number, or skips.
 * onCreate makes the presenter. onCreateView finds the views and wires RxBinding streams into the
 * presenter's CompositeSubscription. onViewCreated has the presenter read the activity intent and
 * call back onInitBindInfo. Presenter results come back through the BindPhoneView methods, which
 * show toasts or a dialog. Bind success and skip first ask bindPhoneCallback, and only when it
 * returns false does the fragment finish the activity itself. onDestroy clears every subscription,
 * so no stream or request calls back afterwards.
 */
package com.meituan.epassport.libcore.modules.bindphonev2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.ui.DropDownHelper;
import com.meituan.epassport.libcore.utils.CountryCodes;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.TimerTextView;
import com.meituan.epassport.widgets.dropdown.DropDownCodeItem;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.widgets.v2.EPassportTitleBar;
import com.meituan.epassport.widgets.v2.TipsDialog;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Description:绑定手机
 */
public class EPassportBindPhoneFragmentV2 extends BaseFragment implements BindPhoneView {

    static {
        PaladinResources.register("a1081fdfe6d0f5b5380dbe54f3371c31");
    }

    /**
     * 国家区号
     */
    private int interCode;
    /**
     * Created in onCreate, before onCreateView, because findView already subscribes through its
     * CompositeSubscription.
     */
    private BindPhonePresenter presenter;

    /**
     * 电话
     */
    private EditText phoneEt;
    /**
     * 验证码
     */
    private TimerTextView smsCodeBtn;
    private TextView tvAccountTips;

    /**
     * 短信验证码输入框
     */
    private EditText codeEt;

    /**
     * 绑定按钮
     */
    private Button bindBut;

    /**
     * 跳过绑定
     */
    private TextView skipTv;

    /**
     * 国家区号下拉框
     */
    private EPassportDropDown interCodeDropDown;
    /**
     * 国家区号
     */
    private FrameLayout interCodeLayout;
    private EPassportTitleBar titleBar;
    /**
     * Defaults to a callback whose hooks both return false, so without setBindPhoneCallback the
     * fragment finishes the activity itself on bind or skip.
     */
    private BindPhoneCallback bindPhoneCallback = new BindPhoneCallback();

    public static EPassportBindPhoneFragmentV2 instance() {
        return new EPassportBindPhoneFragmentV2();
    }


    /**
     * Needs to be set before any bind or skip event; the activity sets it right after instance().
     */
    public void setBindPhoneCallback(BindPhoneCallback bindPhoneCallback) {
        this.bindPhoneCallback = bindPhoneCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView, since initViewEvent adds its streams to this presenter's
        // subscriptions.
        presenter = new BindPhonePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(PaladinResources.resolve(R.layout.epassport_fragment_bind_phone_v2),
                container, false);
        // findView also subscribes the view streams and adds the code dropdown, so every view must
        // be looked up first.
        findView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads extras from the host activity's intent, not from fragment arguments.
        presenter.initBindInfo(getFragmentActivity().getIntent());
    }

    @Override
    public void onInitBindInfo(AccountInfoNew accountInfoNew, String token) {
        // The text is set only when the layout has the tips view; the account's login is formatted
        // into the fixed sentence.
        if (tvAccountTips != null) {
            tvAccountTips.setText(String.format("您的账号 %s 未绑定手机号，存在风险，绑定后可使用手机号登录",
                    accountInfoNew.getLogin()));
        }
    }

    private void findView(View view) {
        tvAccountTips = (TextView) view.findViewById(R.id.account_name_tips);
        titleBar = (EPassportTitleBar) view.findViewById(R.id.title_bar);
        phoneEt = (EditText) view.findViewById(R.id.phoneEt);
        smsCodeBtn = (TimerTextView) view.findViewById(R.id.smsCodeTtv);
        codeEt = (EditText) view.findViewById(R.id.codeEt);
        bindBut = (Button) view.findViewById(R.id.bindBut);
        skipTv = (TextView) view.findViewById(R.id.skipBtn);
        interCodeLayout = (FrameLayout) view.findViewById(R.id.inter_code_layout);

        // Runs after all views are assigned, since the listeners and streams use them.
        initViewEvent();
        addMobileLeftView();
    }

    /**
     * @description: 事件
     */
    private void initViewEvent() {
        // The title bar's left button acts as skip, like skipTv, but without the one-second
        // throttle.
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.skipBind();
                }
            }
        });
        // textChanges emits the current text on subscribe, so the send-code button's enabled state
        // is set at once from PhoneValidator and again on every edit. The send-code click below
        // uses the same one-second throttle as the bind button.
        presenter.getCompositeSubscription().add(RxTextView.textChanges(phoneEt)
                .subscribe((str) ->
                        smsCodeBtn.setEnabled(PhoneValidator.isValid(str.toString()))));

        // throttleFirst passes the first click and drops others for one second, e.g. taps at 0 ms
        // and 400 ms send one bind request. Token, code, phone and captcha are all read at click
        // time, the token from EPassportSDK.
        presenter.getCompositeSubscription().add(RxView.clicks(bindBut)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe((nullable) -> presenter.bindPhone(EPassportSDK.getInstance().getToken(getFragmentActivity()),
                        getInterCode(), getPhoneNum(), getSMSCaptcha())));

        //SendSMS
        presenter.getCompositeSubscription().add(RxView.clicks(smsCodeBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((nullable) -> presenter.sendSmsCode(getInterCode(), getPhoneNum())));

        // combineLatest waits for both text streams, which each emit their current text on
        // subscribe, then recomputes on any edit. The bind button's enabled state follows
        // StringUtils.isAllNotEmpty over the latest phone and code text.
        presenter.getCompositeSubscription().add(Observable.combineLatest(RxTextView.textChanges(phoneEt),
                RxTextView.textChanges(codeEt), StringUtils::isAllNotEmpty)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe((aBoolean) -> bindBut.setEnabled(aBoolean)));

        // Both skip paths end in presenter.skipBind and then onSkipBind.
        presenter.getCompositeSubscription().add(RxView.clicks(skipTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe((nullable) -> {
                    presenter.skipBind();
                }));

    }

    /**
     * @description: 添加国家区号下拉框
     */
    private void addMobileLeftView() {
        // If the phone field is missing, the dropdown is not built and interCode keeps its field
        // default of 0.
        if (phoneEt == null) {
            return;
        }
        // Starts at CountryCodes.defaultCode until the user picks an item.
        interCode = CountryCodes.defaultCode;
        interCodeDropDown =
                DropDownHelper.createDropDown(getActivity(),
                        CountryCodes.countries,
                        getString(R.string.epassport_phone_inter_code_default), new DropDownHelper.OnSelectListener() {
                            @Override
                            public void onSelect(Object item) {
                                // Items other than DropDownCodeItem are ignored. A pick shows the
                                // item's code but stores its index as interCode, and that index is
                                // what sendSmsCode and bindPhone send.
                                if (item instanceof DropDownCodeItem) {
                                    DropDownCodeItem nowSelectedItem = (DropDownCodeItem) item;
                                    interCodeDropDown.setText(nowSelectedItem.getCode());
                                    interCode = nowSelectedItem.getIndex();
                                }
                            }
                        });
        // Adding is skipped when no dropdown was created.
        if (interCodeDropDown != null) {
            interCodeLayout.addView(interCodeDropDown);
        }
    }

    private void gotoNextPage() {
        // Ends the whole host activity, not only this fragment.
        getFragmentActivity().finish();
    }

    /**
     * @description: 发送验证码成功回调
     */
    @Override
    public void onSendSMSSuccess() {
        ToastUtils.show(getFragmentActivity(), getString(R.string.epassport_phone_bind_send_sms_success));
        // The countdown starts only after the server accepts the request, so a failed send leaves
        // the button without a countdown.
        smsCodeBtn.startCountdown();
    }

    @Override
    public void onSendSMSException(Throwable throwable) {
        // ServerException code 1044 opens a dialog with fixed bind-fail texts and a confirm button
        // that only dismisses it. Other server errors show the server's message, and any other
        // throwable shows a generic send-fail toast.
        if (throwable instanceof ServerException) {
            ServerException serverException = (ServerException) throwable;
            if (serverException.code == 1044) {
                TipsDialog
                        .create(getFragmentActivity())
                        .setTitleText(R.string.epassport_phone_bind_fail)
                        .setTipsText(R.string.epassport_phone_bind_fail_tips)
                        .setConfirmButton(R.string.epassport_i_know, DialogDismissListener.getInstance())
                        .show();
            } else {
                ToastUtils.show(getFragmentActivity(), serverException.message);
            }
        } else {
            ToastUtils.show(getFragmentActivity(), getString(R.string.epassport_phone_bind_send_sms_fail));
        }
    }

    @Override
    public void onBindPhoneSuccess(String interCode, String mobile) {
        // A true return means the callback handled success, so neither the toast nor finish runs
        // here.
        if (!bindPhoneCallback.onBindSuccess()) {
            ToastUtils.show(getFragmentActivity(), getString(R.string.epassport_phone_bind_success));
            gotoNextPage();
        }
    }

    @Override
    public void onBindPhoneException(Throwable e) {
        // Server errors show the server's message; anything else shows the generic bind-fail text.
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            ToastUtils.show(getFragmentActivity(), serverException.message);
        } else {
            ToastUtils.show(getFragmentActivity(), getString(R.string.epassport_phone_bind_fail));
        }
    }

    @Override
    public void onSkipBind() {
        // Finishes only when the callback does not claim the skip.
        if (!bindPhoneCallback.onSkip()) {
            gotoNextPage();
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    /**
     * Maps the view's loading hooks onto BaseFragment.showProgress; the presenter calls
     * hideLoading before each verification path.
     */
    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    /**
     * @return 返回值
     * @description: 获取选中的国家区号
     */
    private int getInterCode() {
        return interCode;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both network requests and view bindings, so none of them calls back into a
        // destroyed fragment.
        presenter.unsubscribe();
    }

    /**
     * @return 返回值
     * description:  获取手机号
     */
    private String getPhoneNum() {
        // Trimmed, so surrounding spaces are not sent; an empty field gives an empty string.
        return phoneEt.getText().toString().trim();
    }


    /**
     * @return 返回值
     * description: 获取短信验证码
     */
    private String getSMSCaptcha() {
        // Trimmed the same way as the phone number before bindPhone sends it.
        return codeEt.getText().toString().trim();
    }
}
