/*
 * Screen for editing an existing sub-account. It reads the account id from the host activity's
 * intent, asks the presenter to load the account, and fills the login, international code, mobile
 * and nickname fields from the result. The modify button stays disabled until the form is
 * complete, and each press is checked locally before the presenter sends the nickname, password,
 * code and mobile. The presenter reports loading and results back through the view callbacks,
 * where a plugin callback may take over each outcome before the default toast and finish. The
 * international code is kept in mInterCode, which the popup and the loaded account both set.
 */
package com.meituan.epassport.libcore.modules.modifysubaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.core.error.ErrorTranslator;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EPassportModifySubAccountFragment extends BaseFragment implements ModifySubAccountView {

    private EditText mLoginTv;
    private EditText mPasswordTv;
    private EditText mConfirmPasswordTv;
    private EditText mMobileTv;
    private EditText mNickNameTv;
    private Button mModifyBtn;
    /**
     * Created in onCreate so it exists before onViewCreated uses it to start the account query.
     */
    private ModifySubAccountPresenter mModifySubAccountPresenter;
    private SimpleActionBar mActionBar;
    /**
     * Built lazily in initInterCodePop. It stays null if the activity was already finishing at
     * that point.
     */
    private PopupListWindow mPopupListWindowManager;
    private TextView mInterCodeTv;
    private ImageView mInterCodeArrowIv;
    /**
     * Starting value only. It is overwritten by the popup's selected code in initInterCodePop, by
     * the loaded account's code when it is in the list, and by each later popup selection.
     */
    private int mInterCode = InterCodeHelper.getCurrentInterCode();
    /**
     * Read from the intent in onViewCreated and reused unchanged for the query and for every
     * modify request.
     */
    private String subAccountId;

    static {
        PaladinResources.register("5ea63512a2f601b977b66ce415185c35");
    }

    public static EPassportModifySubAccountFragment instance() {
        return new EPassportModifySubAccountFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mModifySubAccountPresenter = new ModifySubAccountPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.epassport_fragment_modify_sub_account), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mLoginTv = (EditText) view.findViewById(R.id.login_et);
        this.mPasswordTv = (EditText) view.findViewById(R.id.password_et);
        this.mConfirmPasswordTv = (EditText) view.findViewById(R.id.confirm_password_et);
        this.mMobileTv = (EditText) view.findViewById(R.id.mobile_et);
        this.mNickNameTv = (EditText) view.findViewById(R.id.nickname_et);
        this.mModifyBtn = (Button) view.findViewById(R.id.modify_btn);
        this.mInterCodeArrowIv = (ImageView) view.findViewById(R.id.international_code_arrow);
        this.mInterCodeTv = (TextView) view.findViewById(R.id.international_code_tv);
        // This runs before the query, so the code label first shows the popup's default. It is
        // replaced only if the loaded account's code matches an item.
        initInterCodePop(view.findViewById(R.id.mobile_container));
        // throttleFirst keeps the first click in each one-second window and drops the rest, so a
        // double tap opens the popup or submits the form only once.
        com.jakewharton.rxbinding.view.RxView.clicks(view.findViewById(R.id.international_code_container))
                .throttleFirst(1L, TimeUnit.SECONDS).subscribe(nil -> showInterCodePop());
        com.jakewharton.rxbinding.view.RxView.clicks(mModifyBtn).throttleFirst(1L, TimeUnit.SECONDS).subscribe(nil -> doModify());

        this.mActionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        // The back arrow finishes the host activity, and does nothing when the activity is already
        // finishing.
        mActionBar.setLeftImage(v -> {
            if (LifecycleUtils.isActivityFinish(getActivity())) return;
            getActivity().finish();
        });
        Intent intent = getActivity().getIntent();
        subAccountId = intent.getStringExtra(InterCodeHelper.subAccountIdKey);
        // Loading stays visible until the presenter calls back with onQuerySubAccInfoSuccess or
        // onQuerySubAccInfoFailed.
        mModifySubAccountPresenter.querySubAccInfoById(subAccountId);
        initEditPattern();
    }

    private void initEditPattern() {
        // The login is shown but cannot be edited, and the modify request never includes it.
        mLoginTv.setEnabled(false);
        mPasswordTv.requestFocus();

        // textChanges emits each field's current text on subscribe, so the button state is
        // computed at once and again after any edit. The first two values are the password and
        // confirm-password text, despite the lambda's names. Example: mobile and nickname filled,
        // password "a" and confirm empty gives false; both password fields empty gives true, which
        // leaves the password unchanged.
        rx.Observable.combineLatest(
                com.jakewharton.rxbinding.widget.RxTextView.textChanges(mPasswordTv),
                com.jakewharton.rxbinding.widget.RxTextView.textChanges(mConfirmPasswordTv),
                com.jakewharton.rxbinding.widget.RxTextView.textChanges(mMobileTv),
                com.jakewharton.rxbinding.widget.RxTextView.textChanges(mNickNameTv),
                (account, password, mobile, nickname) ->
                        StringUtils.isAllNotEmpty(mobile, nickname) && (StringUtils.isAllEmpty(account,
                                password) || StringUtils.isAllNotEmpty(account, password))
        ).subscribe(b -> {
            EpassportPrint.d("enable", "is enable:" + b);
            mModifyBtn.setEnabled(b);
        });
    }

    private void doModify() {
        if (checkParams()) {
            // The confirm field is what gets sent as the password. When either password field is
            // filled, checkParams has already made the two equal.
            mModifySubAccountPresenter.modifySubAccount(subAccountId, getNickName(), getConfirmPassword(), getInterCode(), getMobile());
        }
    }

    private boolean checkParams() {

        // Password rules apply only when a new password is entered, and both fields empty means
        // keep the current one. The mobile number is checked in every case.
        if (!TextUtils.isEmpty(getPassword()) || !TextUtils.isEmpty(getConfirmPassword())) {
            if (!PhoneValidator.isValidPassword(getPassword())) {
                showToast(R.string.epassport_password_rule);
                return false;
            } else if (!TextUtils.equals(getPassword(), getConfirmPassword())) {
                showToast(R.string.epassport_confirm_password_not_same);
                return false;
            }
        }

        if (!PhoneValidator.isValidMobile(getMobile())) {
            showToast(R.string.epassport_mobile_illegle);
            return false;
        }
        return true;
    }

    private void showInterCodePop() {
        // This is null when initInterCodePop returned early because the activity was finishing.
        if (mPopupListWindowManager != null) {
            mPopupListWindowManager.showPopup(true);
        }
    }

    /**
     * Attaches the code popup to the mobile row, then syncs the label and mInterCode with whatever
     * code the popup reports as selected.
     */
    private void initInterCodePop(View v) {
        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        if (mPopupListWindowManager == null) {
            mPopupListWindowManager = new PopupListWindow(getActivity());
        }
        mPopupListWindowManager.setListener(new PopupListWindow.PopupListListener<Integer>() {
            @Override
            public void onShow() {
                mInterCodeArrowIv.setImageResource(PaladinResources.resolve(R.drawable.epassport_ic_arrow_up));
            }

            @Override
            public void onDismiss() {
                mInterCodeArrowIv.setImageResource(PaladinResources.resolve(R.drawable.epassport_ic_arrow_down));
            }

            @Override
            public void onItemSelected(PopupListAdapter.Item2<Integer> selected) {
                // Empty selections are ignored so mInterCode is never set from a null value.
                // Otherwise a value of 86 shows as "+86" and mInterCode becomes 86.
                if (selected == null || selected.getValue() == null) return;
                mInterCodeTv.setText(String.format(Locale.getDefault(), "+%d", selected.getValue()));
                mInterCode = selected.getValue();
            }
        });

        mPopupListWindowManager.showAt(v, InterCodeHelper.interCodeItems, PaladinResources.resolve(R.layout.epassport_poplist_item));
        // The selected code text has its suffix stripped for the label and is parsed to the int
        // sent with the modify request.
        mInterCodeTv.setText(InterCodeHelper.stripInterCodeSuffix(mPopupListWindowManager.getSelectedCode()));
        mInterCode = InterCodeHelper.parseInterCode(mPopupListWindowManager.getSelectedCode());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes the presenter's pending requests so they stop delivering results to this
        // fragment.
        this.mModifySubAccountPresenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.mModifySubAccountPresenter.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mModifySubAccountPresenter.onPause();
    }

    private String getLogin() {
        return ViewUtils.getTextOrEmpty((TextView) mLoginTv);
    }

    private String getPassword() {
        return ViewUtils.getTextOrEmpty((TextView) mPasswordTv);
    }

    private String getConfirmPassword() {
        return ViewUtils.getTextOrEmpty((TextView) mConfirmPasswordTv);
    }

    private String getMobile() {
        return ViewUtils.getTextOrEmpty((TextView) mMobileTv);
    }

    private String getNickName() {
        return ViewUtils.getTextOrEmpty((TextView) mNickNameTv);
    }

    private int getInterCode() {
        return mInterCode;
    }

    @Override
    public void onQuerySubAccInfoSuccess(SubAccountBean.BizAcctInfoTOBean bean) {
        this.mLoginTv.setText(bean.getLogin());
        // Integer.valueOf throws on a null or non-numeric code; the catch then shows the raw
        // string and leaves mInterCode as it was. A parsed code such as 86 updates the label and
        // mInterCode only if an item has that value; otherwise both keep the popup's default.
        try {
            int intercode = Integer.valueOf(bean.getInterCode());
            for (PopupListAdapter.Item2<Integer> item : InterCodeHelper.interCodeItems) {
                // getValue() is unboxed here, so values are compared as numbers, not by Integer
                // identity.
                if (item.getValue() == intercode) {
                    mInterCodeTv.setText(item.getText());
                    mInterCode = intercode;
                    break;
                }
            }
        } catch (Exception e) {
            mInterCodeTv.setText(bean.getInterCode());
        }
        this.mMobileTv.setText(bean.getPhone());
        this.mNickNameTv.setText(bean.getName());
    }

    @Override
    public void onQuerySubAccInfoFailed(Throwable e) {

        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        EpassportException epassportException = ErrorTranslator.getInstance().toEpassportException(e);
        // A plugin that returns true has handled the failure itself, and the default handling
        // below is skipped.
        if (PluginRegistry.getInstance().getPhoneCallback().onQuerySubAccountFailed(getActivity(), epassportException))
            return;
        // Errors that are null or not marked for display end silently, leaving the screen open
        // with empty fields.
        if (epassportException == null || !epassportException.isShow()) {
            return;
        }
        showToast(epassportException.getShowMessage());

        // The screen cannot edit an account it failed to load, so it closes after the message.
        getActivity().finish();
    }

    @Override
    public void onModifySubAccSuccess() {
        if (LifecycleUtils.isActivityFinish(getActivity())) return;
        // As with failures, a plugin returning true replaces the default toast and finish.
        if (PluginRegistry.getInstance().getPhoneCallback().onModifySubAccountSuccess(getFragmentActivity()))
            return;
        showToast(StringUtils.getString(R.string.epassport_change_pwd_success));
        getActivity().finish();
    }

    @Override
    public void onModifySubAccFailed(Throwable e) {
        // Unlike a failed load, a failed modify keeps the screen open so the user can correct the
        // input and retry.
        if (LifecycleUtils.isActivityFinish(getActivity())) return;

        EpassportException epassportException = ErrorTranslator.getInstance().toEpassportException(e);
        if (PluginRegistry.getInstance().getPhoneCallback().onModifySubAccountFailed(getActivity(), epassportException))
            return;
        if (epassportException == null || !epassportException.isShow()) {
            return;
        }
        showToast(epassportException.getShowMessage());
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this.getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }
}
