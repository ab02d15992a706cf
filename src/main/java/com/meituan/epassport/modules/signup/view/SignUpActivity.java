/*
 * Runs a two-page phone sign-up screen: page 0 takes a phone number with an international code and
 * an SMS code, and page 1 takes an account name and password. RxBinding text, focus and click
 * streams enable buttons and pass input to a SignUpContract presenter. The presenter calls back
 * through the view methods to start the SMS countdown, move to the next page, show messages and
 * report the result. pagerPosition is the shared state that decides which presenter call the
 * commit button makes, and only showNextPager advances it. Results go to a global sign-up callback
 * when one is registered, otherwise to the finish-register callback this activity installs in
 * onCreate and clears in onDestroy.
 */
package com.meituan.epassport.modules.signup.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.android.paladin.Paladin;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.signup.SignUpContract;
import com.meituan.epassport.modules.signup.SignUpHelper;
import com.meituan.epassport.modules.signup.presenter.SignUpPresenterImpl;
import com.meituan.epassport.network.errorhanding.ErrorHandler;
import com.meituan.epassport.plugins.callbacks.FinishRegisterCallback;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.StepView;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

@Deprecated
public class SignUpActivity extends BaseActivity implements SignUpContract.SignUpView {

    private StepView mStepView;
    private ViewFlipper mMFlipper;
    private ImageView mCodeArrow;
    private TextView mHeadCode;
    private EditText mPhoneEdit;
    private EditText mMsgEdit;
    private Button mCaptchaBtn;
    private ImageView mClearOne;
    private ImageView mClearTwo;
    private EditText mAccountEdit;
    private ImageView mClearAcc;
    private EditText mPasswordEdit;
    private ImageView mClearPassword;
    private ToggleButton mPasswordEye;
    private Button mCommitBtn;

    private ListPopupWindow mCountryListPopup;
    private PopupListAdapter mCountryListAdapter;
    /**
     * Current page index, 0 for the SMS step and 1 for the account step; it never goes above 1.
     */
    private int pagerPosition = 0;

    private SignUpContract.SignUpPresenter mPresenter;

    static {
        Paladin.trace("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout id passes through Paladin.trace before it is inflated.
        initContentView(Paladin.trace(R.layout.epassport_sign_up_activity), true);

        showBackButton();
        setBackButtonImage(ThemeHolder.theme.getBackIcon());
        setToolbarTitle(R.string.epassport_sign_up);

        // The presenter must exist before subscribeEvent, because the click handlers wired there
        // call it.
        mPresenter = createPresenter();

        findViews();

        initViews();

        subscribeEvent();

        // Starts on page 0, which disables the commit button and labels it as the next step.
        stepPosition(pagerPosition);

        // Installs the callback that stepPosition(1), signUpSuccess and signUpFailure read from
        // the registry; onDestroy clears it again.
        PluginRegistry.getInstance().setFinishRegisterCallback(new FinishRegisterCallback());
    }

    /**
     * Protected so a subclass can supply another presenter; this one uses the default scheduler
     * provider.
     */
    protected SignUpContract.SignUpPresenter createPresenter() {
        return new SignUpPresenterImpl(this, DefaultSchedulerProvider.getInstance());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the presenter's subscriptions when the screen leaves the foreground.
        mPresenter.unsubscribe();
    }

    private void findViews() {
        mStepView = (StepView) findViewById(R.id.step_header);
        mMFlipper = (ViewFlipper) findViewById(R.id.mFlipper);
        // Hides the whole international-code row when the theme turns that feature off.
        findViewById(R.id.inter_code_layout).setVisibility(ThemeHolder.theme.isInterCodeEnabled() ? View.VISIBLE : View.GONE);
        mCodeArrow = (ImageView) findViewById(R.id.code_arrow);
        mHeadCode = (TextView) findViewById(R.id.head_code);
        mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
        mMsgEdit = (EditText) findViewById(R.id.msg_edit);
        mCaptchaBtn = (Button) findViewById(R.id.captcha_btn);
        mClearOne = (ImageView) findViewById(R.id.clear_one);
        mClearTwo = (ImageView) findViewById(R.id.clear_two);
        mAccountEdit = (EditText) findViewById(R.id.account_edit);
        mClearAcc = (ImageView) findViewById(R.id.clear_acc);
        mPasswordEdit = (EditText) findViewById(R.id.password_edit);
        mClearPassword = (ImageView) findViewById(R.id.clear_password);
        mPasswordEye = (ToggleButton) findViewById(R.id.password_eye);
        mCommitBtn = (Button) findViewById(R.id.commit_btn);

        mCommitBtn.setBackgroundResource(ThemeHolder.theme.getButtonBackground());
    }

    private void initViews() {
        initPopupWindow();
        mStepView.setAdapter(new StepView.StepAdapter() {
            // titles is empty, so getItemTitle returns null for each of the two steps.
            int[] titles = {};
            @Override
            public int getItemCount() {
                return 2;
            }

            @Override
            public String getItemTitle(int position) {
                if (position < titles.length) {
                    return getString(titles[position]);
                }
                return null;
            }
        });

        // Caps phone input at 15 characters.
        mPhoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
    }

    private void subscribeEvent() {

        // share() multicasts one text watcher on the phone field to its three subscribers: the
        // clear button, the captcha check and the commit combineLatest. The account stream below
        // is shared in the same way.
        Observable<CharSequence> mPhoneChanges = RxTextView.textChanges(mPhoneEdit).share();
        Observable<CharSequence> mMsgChanges = RxTextView.textChanges(mMsgEdit);

        Observable<Boolean> mPhoneFocusChanges = RxView.focusChanges(mPhoneEdit);
        Observable<Boolean> mMsgFocusChanges = RxView.focusChanges(mMsgEdit);

        ObservableUtil.handleClearBtn(mClearOne, mPhoneChanges, mPhoneFocusChanges);
        ObservableUtil.handleClearBtn(mClearTwo, mMsgChanges, mMsgFocusChanges);

        ObservableUtil.handleClearBtnClick(mClearOne, mPhoneEdit);
        ObservableUtil.handleClearBtnClick(mClearTwo, mMsgEdit);

        Observable<CharSequence> mAccountChanges = RxTextView.textChanges(mAccountEdit).share();
        Observable<CharSequence> mPasswordChanges = RxTextView.textChanges(mPasswordEdit);

        Observable<Boolean> mAccountFocusChanges = RxView.focusChanges(mAccountEdit);
        Observable<Boolean> mPasswordFocusChanges = RxView.focusChanges(mPasswordEdit);

        ObservableUtil.handleClearBtn(mClearAcc, mAccountChanges, mAccountFocusChanges);
        ObservableUtil.handleClearBtn(mClearPassword, mPasswordChanges, mPasswordFocusChanges);

        ObservableUtil.handleClearBtnClick(mClearAcc, mAccountEdit);
        ObservableUtil.handleClearBtnClick(mClearPassword, mPasswordEdit);

        // The captcha button is enabled only when the phone is valid and the button still shows
        // the retrieve-code label. countdownMsgCode hands this button to
        // SignUpHelper.startCountdown, and while it shows any other text, typing cannot re-enable
        // it.
        mPhoneChanges.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return PhoneValidator.isValid(charSequence.toString()) &&
                        TextUtils.equals(mCaptchaBtn.getText(), getString(R.string.epassport_retrieve_code));
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean integer) {
                mCaptchaBtn.setEnabled(integer);
            }
        });

        // combineLatest waits until both fields have emitted. RxBinding emits each field's current
        // text on subscribe, so this fires at once with empty text and returns false. For example,
        // a valid phone with an empty SMS field also gives false, and the commit button stays
        // disabled.
        Observable.combineLatest(mPhoneChanges, mMsgChanges, new Func2<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence phone, CharSequence msg) {
                return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(msg) && PhoneValidator.isValid(phone.toString());
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean integer) {
                mCommitBtn.setEnabled(integer);
            }
        });

        RxView.clicks(mCaptchaBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The parsed international code is turned into a String by concatenating it with
                // an empty string before it is sent with the phone number.
                mPresenter.sendSmsCode4(mPhoneEdit.getText().toString(),
                        "" + InterCodeHelper.parseInterCode(mHeadCode.getText().toString()));
            }
        });

        RxView.clicks(mHeadCode).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
               showPopupWindow();
            }
        });

        RxView.clicks(mCommitBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // pagerPosition picks the request: page 0 verifies the SMS code, and page 1
                // registers with account and password. Any other value does nothing.
                if (pagerPosition == 0){
                    mPresenter.verifySmsCode2(mMsgEdit.getText().toString(), mPhoneEdit.getText().toString(),
                            "" + InterCodeHelper.parseInterCode(mHeadCode.getText().toString()));
                }else if (pagerPosition == 1){
                    mPresenter.signUpWithPassword(mAccountEdit.getText().toString(), mPasswordEdit.getText().toString());
                }
            }
        });

        // This subscription and the phone/SMS one above both stay live for the life of the
        // activity and both set the commit button's enabled state, so whichever emits most
        // recently decides it.
        Observable.combineLatest(mAccountChanges, mPasswordChanges, new Func2<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence phone, CharSequence msg) {
                return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(msg);
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean integer) {
                mCommitBtn.setEnabled(integer);
            }
        });

        // Reads the toggle's checked state after the click, so true means the password should be
        // shown in plain text.
        RxView.clicks(mPasswordEye).map(new Func1<Void, Boolean>() {
            @Override
            public Boolean call(Void aVoid) {
                return mPasswordEye.isChecked();

            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    mPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    mPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Changing the input type rebuilds the field, so the cursor is placed back after
                // the last character when there is text.
                Editable text = mPasswordEdit.getText();
                if (!TextUtils.isEmpty(text)) {
                    Selection.setSelection(text, text.length());
                }
            }
        });
    }

    private void initPopupWindow() {
        mCountryListPopup = new ListPopupWindow(this);
        // A transparent background leaves the adapter's rows to draw the popup.
        mCountryListPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCountryListPopup.setAnchorView(mHeadCode);
        mCountryListPopup.setModal(true);
        // Puts back the down arrow however the popup closes, matching the up arrow set in
        // showPopupWindow.
        mCountryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCodeArrow.setImageResource(Paladin.trace(R.drawable.epassport_ic_arrow_down));
            }
        });

        mCountryListAdapter = new PopupListAdapter(this, PopupListAdapter.createItems(Arrays.asList(InterCodeHelper.interCodeNames), true));
        mCountryListPopup.setAdapter(mCountryListAdapter);
        // Shows the adapter's initially selected code in the header before the user opens the
        // list.
        mHeadCode.setText(mCountryListAdapter.getSelectedCode());
    }

    public void showPopupWindow() {
        // The isShowing check stops a second click from reopening the popup and adding another
        // item-click subscription.
        if (mCountryListPopup != null && !mCountryListPopup.isShowing()) {
            mCountryListPopup.show();
            mCodeArrow.setImageResource(Paladin.trace(R.drawable.epassport_ic_arrow_up));

            // ListPopupWindow creates its ListView only in show(), so this lookup must come after
            // show() and can still be null.
            ListView listView = mCountryListPopup.getListView();
            if (listView != null) {
                RxAdapterView.itemClicks(listView).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer index) {
                        // Clears only the first selected item it finds, which assumes at most one
                        // item is selected at a time.
                        for (PopupListAdapter.Item2 item : (List<PopupListAdapter.Item2>) mCountryListAdapter.getItems()) {
                            if (item.isSelected()) {
                                item.setSelected(false);
                                break;
                            }
                        }
                        PopupListAdapter.Item2 item = (PopupListAdapter.Item2) mCountryListAdapter.getItem(index);
                        item.setSelected(true);
                        // The header now holds the chosen item's text, and the SMS and commit
                        // handlers parse the international code from it.
                        mHeadCode.setText(item.getText());
                        mCountryListAdapter.notifyDataSetChanged();
                        mCountryListPopup.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Called by the presenter after the SMS code is verified. It moves from page 0 to page 1 once,
     * and later calls do nothing.
     */
    @Override
    public void showNextPager() {
        if (pagerPosition < 1){
            pagerPosition++;
            stepPosition(pagerPosition);
            mMFlipper.showNext();
        }
    }

    private void stepPosition(int stepPostion) {
        mStepView.setStepPosition(stepPostion);
        // Each page starts with commit disabled until its field streams report valid input.
        mCommitBtn.setEnabled(false);
        if (stepPostion == 0) {
            mCommitBtn.setText(R.string.epassport_next_step);
        } else if (stepPostion == 1) {
            mCommitBtn.setText(R.string.epassport_sign_up);
            // On the account page the commit button is passed to the finish-register callback set
            // in onCreate.
            PluginRegistry.getInstance().getFinishRegisterCallback().onButtonBound(mCommitBtn);
        }
    }

    @Override
    public void countdownMsgCode() {
        SignUpHelper.startCountdown(mCaptchaBtn);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(this, message);
    }

    public ListPopupWindow getCountryListPopup() {
        return mCountryListPopup;
    }


    /**
     * The left button does nothing; the right button dismisses the dialog and then closes the
     * activity.
     */
    public void showSuccessDialog() {
        SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder()
                .setContent(StringUtils.getString(R.string.epassport_register_normal))
                .setRightText(StringUtils.getString(R.string.epassport_i_know))
                .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onLeftClick(View v, DialogFragment dialogFragment) {

                    }

                    @Override
                    public void onRightClick(View v, DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                        finish();
                    }
                });

        SimpleDialogFragment dialog = builder.build();
        dialog.show(getSupportFragmentManager(), "showSuccessDialog");
    }

    @Override
    public void signUpSuccess(User user) {
        // The user is saved before any callback runs, so a callback already sees the stored
        // account.
        AccountStore.saveUser(this, user);
        EPassportSDK.ISignUpCallback callback = AccountGlobal.INSTANCE.getSignUpCallback();
        // A registered global callback takes priority and is reset after one use. Only when none
        // is set does the plugin's finish-register callback receive the result.
        if (null != callback) {
            callback.onSignUpSuccess(this, user);
            AccountGlobal.INSTANCE.resetSignUpCallback(this);
        } else {
            PluginRegistry.getInstance().getFinishRegisterCallback().onRegisterSuccess(this, user);
        }
    }

    @Override
    public void signUpFailure(Throwable throwable) {
        // Uses the same routing as signUpSuccess: the global callback first, reset after use,
        // otherwise the plugin callback.
        EPassportSDK.ISignUpCallback signUpCallback = AccountGlobal.INSTANCE.getSignUpCallback();
        if (null != signUpCallback) {
            signUpCallback.onSignUpFailure(this, throwable);
            AccountGlobal.INSTANCE.resetSignUpCallback(this);
        } else {
            PluginRegistry.getInstance().getFinishRegisterCallback().onRegisterFailure(this, throwable);
        }
    }

    @Override
    public void handleThrowable(Throwable throwable) {
        ErrorHandler.showError(this, throwable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the callback installed in onCreate so the registry does not keep it after this
        // screen is gone.
        PluginRegistry.getInstance().clearFinishRegisterCallback();
    }
}
