/*
 * Runs the registration screen. It collects a mobile number, a country calling code, an SMS code
 * and a password, and checks them locally before passing them to RegisterPresenter. The presenter
 * reports back through the RegisterView methods. Each result first goes to the plugin user
 * callback, which on register success or failure can take over the messages. The presenter is
 * created in onCreate, before onViewCreated wires up the clicks, and it is paused and destroyed
 * together with the fragment.
 */
package com.meituan.epassport.libcore.modules.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.core.error.ErrorTranslator;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

@Deprecated
public class EPassportRegisterFragment extends BaseFragment implements RegisterView {

    private EditText mMobileEt;
    private EditText mSmsCodeEt;
    private EditText mPasswordEt;
    private TextView mInterCode;
    private ImageView mInterCodeArrowIv;
    private CountdownButton mCountdownButton;
    private View mRegisterBtn;
    /**
     * Starts from the helper's current code, but initInterCodePop overwrites it with the popup's
     * selected code, and each list selection overwrites it again.
     */
    private int interCode = InterCodeHelper.getCurrentInterCode();

    private RegisterPresenter mRegisterPresenter;

    private PopupListWindow mPopupListWindowManager;

    static {
        PaladinResources.record("add06bec807686d3e6db5f6a2b94684b");
    }

    public static EPassportRegisterFragment instance() {
        return new EPassportRegisterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that the click handlers set up in onViewCreated and the lifecycle hooks
        // below always find a presenter.
        mRegisterPresenter = new RegisterPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.epassport_fragment_register), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMobileEt = (EditText) view.findViewById(R.id.register_phone_input);
        mSmsCodeEt = (EditText) view.findViewById(R.id.sms_code);
        mPasswordEt = (EditText) view.findViewById(R.id.password);
        mInterCode = (TextView) view.findViewById(R.id.register_country_code);
        mInterCodeArrowIv = (ImageView) view.findViewById(R.id.inter_code_arrow);
        // The popup is anchored to the mobile input row. If the activity is already finishing, it
        // stays unset and taps on the code selector do nothing.
        initInterCodePop(view.findViewById(R.id.mobile_container));
        // throttleFirst passes the first tap and drops any further taps within one second, so a
        // double tap cannot open the popup twice or send two requests.
        RxView.clicks(view.findViewById(R.id.inter_code_container))
                .throttleFirst(1, TimeUnit.SECONDS).subscribe(v -> showInterCodePop());

        mCountdownButton = (CountdownButton) view.findViewById(R.id.button_getCode);
        // Once the countdown ends, the button is re-enabled so that a new code can be requested.
        mCountdownButton.setCompletionListener(() -> mCountdownButton.setButtonEnabled());
        RxView.clicks(mCountdownButton).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> doSendSmsCode());
        ((SimpleActionBar) view.findViewById(R.id.action_bar)).setLeftImage((v) -> back());
        mRegisterBtn = view.findViewById(R.id.register_btn);
        RxView.clicks(mRegisterBtn).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> register());
    }

    private void doSendSmsCode() {
        if (checkSendSmsParams()) {
            mRegisterPresenter.sendSmsCode(interCode, getMobile());
        }
    }

    /**
     * Checks run in order and the first failure toasts and stops. An empty field gives the "need
     * phone" message, and a non-empty number that PhoneValidator rejects gives the illegal-mobile
     * message.
     */
    private boolean checkSendSmsParams() {
        if (TextUtils.isEmpty(getMobile())) {
            showToast(StringUtils.getString(R.string.epassport_register_error_need_phone));
            return false;
        }
        if (!PhoneValidator.isValidMobile(getMobile())) {
            showToast(R.string.epassport_mobile_illegle);
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mRegisterPresenter.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter unsubscribes its pending requests here, so no result callback reaches a
        // destroyed fragment.
        mRegisterPresenter.destroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mRegisterPresenter.setHidden(hidden);
    }

    private void register() {
        if (checkRegisterParams()) {
            // The mobile number is sent both as the login and as the mobile field, together with
            // the calling code chosen in the popup.
            mRegisterPresenter.register(getMobile(), interCode, getMobile(), getSmsCode(), getPassword());
        }
    }

    /**
     * Applies the same two phone checks as sending an SMS, then requires a non-empty SMS code, a
     * non-empty password, and a password that PhoneValidator.isValidPassword accepts, in that
     * order.
     */
    private boolean checkRegisterParams() {
        if (TextUtils.isEmpty(getMobile())) {
            showToast(StringUtils.getString(R.string.epassport_register_error_need_phone));
            return false;
        }
        if (!PhoneValidator.isValidMobile(getMobile())) {
            showToast(R.string.epassport_mobile_illegle);
            return false;
        }
        if (TextUtils.isEmpty(getSmsCode())) {
            showToast(StringUtils.getString(R.string.epassport_register_error_need_captcha));
            return false;
        }
        if (TextUtils.isEmpty(getPassword())) {
            showToast(StringUtils.getString(R.string.epassport_register_error_need_password));
            return false;
        }
        if (!PhoneValidator.isValidPassword(getPassword())) {
            showToast(R.string.epassport_password_rule);
            return false;
        }
        return true;
    }

    private String getSmsCode() {
        return ViewUtils.getTextOrEmpty(mSmsCodeEt);
    }

    private String getPassword() {
        return ViewUtils.getTextOrEmpty(mPasswordEt);
    }

    private String getMobile() {
        return ViewUtils.getTextOrEmpty(mMobileEt);
    }

    private void back() {
        // Closing the host activity ends the whole flow. Nothing is done if LifecycleUtils reports
        // that the activity is already finishing.
        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        getActivity().finish();
    }

    private void initInterCodePop(View parentView) {
        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        // The popup is built only once; later calls reuse it and just replace its listener.
        if (mPopupListWindowManager == null)
            mPopupListWindowManager = new PopupListWindow<Integer>(getActivity());
        mPopupListWindowManager.setListener(new PopupListWindow.PopupListListener<Integer>() {
            @Override
            public void onShow() {
                // The arrow points up while the list is open and down after it is dismissed, which
                // shows the popup's state.
                mInterCodeArrowIv.setImageResource(PaladinResources.resolve(R.drawable.epassport_ic_arrow_up));
            }

            @Override
            public void onItemSelected(PopupListAdapter.Item2<Integer> selectedItem) {
                // A missing item or value leaves the current code unchanged. Otherwise a value of
                // 86, for example, shows "+86" in the label and sets interCode to 86.
                if (selectedItem == null || selectedItem.getValue() == null) return;
                mInterCode.setText(String.format(Locale.getDefault(), "+%d",
                        selectedItem.getValue()));
                interCode = selectedItem.getValue();
            }

            @Override
            public void onDismiss() {
                mInterCodeArrowIv.setImageResource(PaladinResources.resolve(R.drawable.epassport_ic_arrow_down));
            }
        });
        mPopupListWindowManager.showAt(parentView, InterCodeHelper.interCodeItems,
                PaladinResources.resolve(R.layout.epassport_poplist_item));
        // The label and interCode are both taken from the popup's selected code, so the text shown
        // and the value sent start out matching.
        mInterCode.setText(
                InterCodeHelper.stripInterCodeSuffix(mPopupListWindowManager.getSelectedCode()));
        interCode = InterCodeHelper.parseInterCode(mPopupListWindowManager.getSelectedCode());

    }

    private void showInterCodePop() {
        if (mPopupListWindowManager != null)
            mPopupListWindowManager.showPopup(true);
    }

    @Override
    public void onSendSmsSuccess() {
        // After the activity starts finishing, every presenter callback stops here, so a late
        // network response never touches a closing screen.
        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        // The plugin is told first, then the user sees the success toast.
        PluginRegistry.getInstance().getUserCallback().onSendSmsSuccess(getActivity());
        showToast(StringUtils.getString(R.string.epassport_sms_send_success));
        startTicker();
    }

    private void startTicker() {
        if (mCountdownButton != null) {
            mCountdownButton.stopCountdown();
        }
    }

    @Override
    public void onSendSmsFailed(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        // ErrorTranslator's result may be null. The toast needs a non-null exception flagged for
        // display, but the plugin is notified in every case.
        final EpassportException epassportException = ErrorTranslator.getInstance()
                .toEpassportException(throwable);
        if (epassportException != null && epassportException.isShow())
            showToast(epassportException.getShowMessage());
        PluginRegistry.getInstance().getUserCallback().onSendSmsFailed(getActivity(), epassportException);
    }

    @Override
    public void onRegisterSuccess(User user) {
        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        // The semicolon right after the condition makes the true branch empty. When the plugin
        // returns true, the fragment shows nothing and stays open; otherwise it toasts and closes
        // the activity.
        if (PluginRegistry.getInstance().getUserCallback()
                .onRegisterSuccess(getActivity(), user)) ;
            // 插件需要拦截消息提示并且自己处理的话，就不需要显示提示消息
        else {
            showToast(StringUtils.getString(R.string.epassport_register_success));
            getActivity().finish();
        }
    }

    @Override
    public void onRegisterFailed(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        final EpassportException epassportException = ErrorTranslator.getInstance()
                .toEpassportException(throwable);
        // The same empty-branch pattern applies here: a toast appears only if the plugin returns
        // false and the translated exception is non-null and flagged for display.
        if (PluginRegistry.getInstance().getUserCallback()
                .onRegisterFailed(getActivity(), epassportException)) ;
        else if (null != epassportException && epassportException.isShow())//再根据显示状态显示错误信息
            showToast(epassportException.getShowMessage());
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        // The presenter's loading hooks are routed to the base fragment's progress indicator.
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }
}
