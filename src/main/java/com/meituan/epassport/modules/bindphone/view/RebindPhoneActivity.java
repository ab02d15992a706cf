/*
 * Runs a two-step flow for replacing the phone number bound to an account. First the user proves
 * ownership of the current number with an SMS code, then enters a new number and verifies it with
 * its own code. The activity is the view of RebindPhoneContract: it forwards send and verify
 * requests to the presenter, and the presenter calls back into methods such as oldCountDown,
 * verifyOldSmsSuccess and verifyNewSmsSuccess. RxBinding streams on the text fields drive the
 * clear icons and the enabled state of the captcha and commit buttons. pagerPosition decides which
 * page the single commit button submits, and it only moves forward, from 0 to 1, after the old
 * code is verified.
 */
package com.meituan.epassport.modules.bindphone.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.dialog.BindResumeDialog;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.modules.bindphone.RebindPhoneContract;
import com.meituan.epassport.modules.bindphone.presenter.RebindPhonePresenter;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.CountdownManager;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.StepView;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Presenter-backed screen with a ViewFlipper holding two pages: page 0 for the current number and
 * page 1 for the new number.
 */
@Deprecated
public class RebindPhoneActivity extends BaseActivity implements RebindPhoneContract.View {

    static {
        PaladinResources.trace("");
    }

    /**
     * Stays null until showBindDialogFragment runs; publishBindObservable checks it for that
     * reason.
     */
    protected BindResumeDialog mBindResumeDialog;
    /**
     * 0 while verifying the current number, 1 while binding the new one; showNextPager keeps it
     * from going past 1.
     */
    private int pagerPosition = 0;
    private EditText mOldPhoneEdit;
    private EditText mOldMsgEdit;
    private EditText mNewPhoneEdit;
    private EditText mNewMsgEdit;
    private Button mOldCaptchaBtn;
    private Button mCommitBtn;
    private Button mNewCaptchaBtn;
    private ImageView mOldClearOne;
    private ImageView mOldClearTwo;

    private ImageView mNewClearOne;
    private ImageView mNewClearTwo;

    private ImageView mCodeArrow;
    private TextView mHeadCode;
    private StepView mStepView;
    private ViewFlipper mMFlipper;

    private ListPopupWindow mCountryListPopup;
    private PopupListAdapter mCountryListAdapter;

    /**
     * Country code of the current number, read from the launching intent and sent with both the
     * old-number SMS request and its verification.
     */
    private int mInterCode;
    private RebindPhoneContract.Presenter mPresenter;
    /**
     * Current number without its country code; sent to the presenter as-is instead of being
     * re-read from the prefixed edit text.
     */
    private String mPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(PaladinResources.resolve(R.layout.epassport_rebind_activity), true);
        showBackButton();
        setBackButtonImage(ThemeHolder.theme.getBackIcon());
        setToolbarTitle(R.string.epassport_rebind_phone);

        // The presenter is created before the views and subscriptions so that every click handler
        // wired in subscribeEvent has a presenter to call.
        mPresenter = createPresenter();
        findViews();
        initViews();
        subscribeEvent();
        // Runs after subscribeEvent so that the page-0 label and the disabled commit button are
        // applied after the streams have set up the buttons.
        stepPosition(pagerPosition);
        setBackPressedCallback(AccountGlobal.INSTANCE.getBackPressedCallback());
    }

    /**
     * Protected so a subclass can supply a different presenter; it is called once from onCreate.
     */
    protected RebindPhoneContract.Presenter createPresenter() {
        return new RebindPhonePresenter(this, DefaultSchedulerProvider.getInstance());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Presenter work is released on every pause, not only on destroy.
        mPresenter.unSubscribe();
    }

    private void findViews() {
        mStepView = findViewById(R.id.step_header);
        mMFlipper = findViewById(R.id.mFlipper);
        mOldPhoneEdit = findViewById(R.id.old_phone_edit);
        mOldMsgEdit = findViewById(R.id.old_msg_edit);
        mOldCaptchaBtn = findViewById(R.id.old_captcha_btn);
        Intent intent = getIntent();
        if (intent != null) {
            // With no extra, the code falls back to the helper's current country code.
            mInterCode = intent.getIntExtra(InterCodeHelper.interCodeKey, InterCodeHelper.getCurrentInterCode());
            mPhoneNum = intent.getStringExtra(InterCodeHelper.phoneNumKey);
            // Shows the number as "+<code> <number>", for example "+86 13800000000". The old-phone
            // validators depend on this by stripping everything up to the first space.
            mOldPhoneEdit.setText("+" + mInterCode + " " + mPhoneNum);
        }
        mOldClearOne = findViewById(R.id.old_clear_one);
        mOldClearTwo = findViewById(R.id.old_clear_two);

        // The country-code picker row on the new-number page is hidden entirely when the theme
        // turns international codes off.
        findViewById(R.id.inter_code_layout).setVisibility(ThemeHolder.theme.isInterCodeEnabled() ? View.VISIBLE : View.GONE);
        mCodeArrow = findViewById(R.id.code_arrow);
        mHeadCode = findViewById(R.id.head_code);
        mNewPhoneEdit = findViewById(R.id.new_phone_edit);
        mNewMsgEdit = findViewById(R.id.new_msg_edit);
        mNewCaptchaBtn = findViewById(R.id.new_captcha_btn);
        mNewClearOne = findViewById(R.id.new_clear_one);
        mNewClearTwo = findViewById(R.id.new_clear_two);
        mCommitBtn = findViewById(R.id.commit_btn);
        mCommitBtn.setBackgroundResource(ThemeHolder.theme.getButtonBackground());
    }

    private void initViews() {
        initPopupWindow();
        // The header always reports two steps. A title is looked up only when the position is
        // inside titleIds; any other position gets null.
        mStepView.setAdapter(new StepView.StepAdapter() {

            int[] titleIds = {
            };

            @Override
            public String getItemTitle(int position) {
                return position < titleIds.length ? getString(titleIds[position]) : null;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
    }

    private void subscribeEvent() {
        // The current-number field feeds three consumers: the clear icon, the captcha-button
        // enable check and the commit-button enable check.
        Observable oldPhoneEditObservable = RxTextView.textChanges(mOldPhoneEdit);
        Observable oldMsgEditObservable = RxTextView.textChanges(mOldMsgEdit);
        // 是否获得焦点
        Observable oldPhoneObservable = RxView.focusChanges(mOldPhoneEdit);
        Observable oldMsgObservable = RxView.focusChanges(mOldMsgEdit);
        // 处理clear显示逻辑
        ObservableUtil.handleClearBtn(mOldClearOne, oldPhoneEditObservable, oldPhoneObservable);
        ObservableUtil.handleClearBtn(mOldClearTwo, oldMsgEditObservable, oldMsgObservable);
        // 绑定清空逻辑
        ObservableUtil.handleClearBtnClick(mOldClearOne, mOldPhoneEdit);
        ObservableUtil.handleClearBtnClick(mOldClearTwo, mOldMsgEdit);
        // 处理获取验证码点击事件是否可以点击(手机号不为空)
        oldPhoneEditObservable
                .map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        String num = charSequence.toString();
                        // Drops the "+code " prefix before validating. For "+86 13800000000",
                        // indexOf(" ") is 3, so substring(4) gives "13800000000". With no space,
                        // indexOf gives -1 and the whole text is validated.
                        String phoneStr = num.substring(num.indexOf(" ") + 1);
                        return PhoneValidator.isValid(phoneStr);
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean enable) {
                        EpassportPrint.d("", "mOldCaptchaBtn::enable=" + enable);
                        mOldCaptchaBtn.setEnabled(enable);
                    }
                });
        // 处理提交按钮可点击事件
        Observable
                .combineLatest(oldPhoneEditObservable, oldMsgEditObservable, new Func2<CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence num, CharSequence code) {
                        String numStr = num.toString();
                        String phoneStr = numStr.substring(numStr.indexOf(" ") + 1);
                        EpassportPrint.d("", "phoneNum=" + num + ",smsCode=" + (TextUtils.isEmpty(code) ? "" : "***") + ",phoneStr=" + phoneStr);
                        return !TextUtils.isEmpty(num) && !TextUtils.isEmpty(code) && PhoneValidator.isValid(phoneStr);
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean enable) {
                        EpassportPrint.d("", "mCommitBtn::enable=" + enable);
                        mCommitBtn.setEnabled(enable);
                    }
                });

        // 处理获取验证码点击事件
        RxView.clicks(mOldCaptchaBtn)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Sends the stored number and code from the intent rather than the edit
                        // text, so edits to the displayed field do not change where the SMS goes.
                        // The false flag marks the old-number request.
                        mPresenter.sendSmsCode(mPhoneNum, "" + mInterCode, false);
                    }
                });

        //================================== 手机号和短信验证码 ====================================
        Observable newPhoneEditObservable = RxTextView.textChanges(mNewPhoneEdit).share();
        Observable newMsgEditObservable = RxTextView.textChanges(mNewMsgEdit);
        // 是否获得焦点
        Observable newPhoneObservable = RxView.focusChanges(mNewPhoneEdit);
        Observable newMsgObservable = RxView.focusChanges(mNewMsgEdit);
        // 处理clear显示逻辑
        ObservableUtil.handleClearBtn(mNewClearOne, newPhoneEditObservable, newPhoneObservable);
        ObservableUtil.handleClearBtn(mNewClearTwo, newMsgEditObservable, newMsgObservable);
        // 绑定清空逻辑
        ObservableUtil.handleClearBtnClick(mNewClearOne, mNewPhoneEdit);
        ObservableUtil.handleClearBtnClick(mNewClearTwo, mNewMsgEdit);
        // choose inter-code
        RxView.clicks(mHeadCode).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                showPopupWindow();
            }
        });
        // 处理获取验证码点击事件是否可以点击(手机号不为空)
        newPhoneEditObservable
                .map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        // The captcha button is enabled only when the number is valid and the
                        // button shows the idle "retrieve code" label. While the countdown label
                        // is showing, typing cannot re-enable it early.
                        return PhoneValidator.isValid(charSequence.toString())
                                && TextUtils.equals(mNewCaptchaBtn.getText(), getString(R.string.epassport_retrieve_code));
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean enable) {
                        mNewCaptchaBtn.setEnabled(enable);
                    }
                });
        // 处理提交按钮可点击事件
        Observable
                .combineLatest(newPhoneEditObservable, newMsgEditObservable, new Func2<CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence num, CharSequence code) {
                        return !TextUtils.isEmpty(num) && !TextUtils.isEmpty(code) && PhoneValidator.isValid(num.toString());
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean enable) {
                        mCommitBtn.setEnabled(enable);
                    }
                });
        // 处理获取验证码点击事件
        RxView.clicks(mNewCaptchaBtn)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The country code is parsed from the picker label each time, so a change
                        // in the popup applies to the next request. The true flag marks the
                        // new-number request.
                        mPresenter.sendSmsCode(mNewPhoneEdit.getText().toString()
                                , "" + InterCodeHelper.parseInterCode(mHeadCode.getText().toString()), true);
                    }
                });

        // 处理下一步提交
        RxView.clicks(mCommitBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Restores the new-number captcha button to its idle label and enables it before
                // any verification. This also clears the countdown-label guard used in the enable
                // check above.
                countDownReset();
                // pagerPosition selects which page's code, number and country code are verified;
                // the trailing boolean tells the presenter old (false) from new (true).
                if (pagerPosition == 0) {
                    mPresenter.verifySmsCode(mOldMsgEdit.getText().toString(), mPhoneNum, "" + mInterCode, false);
                } else if (pagerPosition == 1) {
                    mPresenter.verifySmsCode(mNewMsgEdit.getText().toString(), mNewPhoneEdit.getText().toString(), "" + InterCodeHelper.parseInterCode(mHeadCode.getText().toString()), true);
                }
            }
        });
    }

    /**
     * Resets the new-number captcha button only; the old-number button is left to oldCountDown.
     */
    private void countDownReset() {
        mNewCaptchaBtn.setText(R.string.epassport_retrieve_code);
        mNewCaptchaBtn.setEnabled(true);
    }


    private void initPopupWindow() {
        mCountryListPopup = new ListPopupWindow(this);
        // The transparent background leaves the list's look to the adapter's item views.
        mCountryListPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCountryListPopup.setAnchorView(mHeadCode);
        // Modal, so touches outside the list dismiss it instead of reaching the activity.
        mCountryListPopup.setModal(true);
        mCountryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, whether from outside touch or item click, flips the arrow back
                // down.
                mCodeArrow.setImageResource(PaladinResources.resolve(R.drawable.epassport_ic_arrow_down));
            }
        });
        mCountryListAdapter = new PopupListAdapter(this, PopupListAdapter.createItems(Arrays.asList(InterCodeHelper.interCodeNames), true));
        mCountryListPopup.setAdapter(mCountryListAdapter);
        // The head label starts at the adapter's preselected code; the new-number handlers parse
        // this text later.
        mHeadCode.setText(mCountryListAdapter.getSelectedCode());
    }

    public void showPopupWindow() {
        // Ignores taps while the popup is already open.
        if (mCountryListPopup != null && !mCountryListPopup.isShowing()) {
            mCountryListPopup.show();
            mCodeArrow.setImageResource(PaladinResources.resolve(R.drawable.epassport_ic_arrow_up));
            ListView listView = mCountryListPopup.getListView();
            if (listView != null) {
                // Subscribes to item clicks on the list created by show().
                RxAdapterView.itemClicks(listView).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer position) {
                        // Single-selection rule: the first selected item found is cleared before
                        // the clicked one is marked, so at most one item stays selected.
                        for (PopupListAdapter.Item2 it : (List<PopupListAdapter.Item2>) mCountryListAdapter.getItems()) {
                            if (it.isSelected()) {
                                it.setSelected(false);
                                break;
                            }
                        }
                        PopupListAdapter.Item2 item = (PopupListAdapter.Item2) mCountryListAdapter.getItem(position);
                        item.setSelected(true);
                        // The item text becomes the head label, and parseInterCode later turns it
                        // into the code that is sent.
                        mHeadCode.setText(item.getText());
                        mCountryListAdapter.notifyDataSetChanged();
                        mCountryListPopup.dismiss();
                    }
                });
            }
        }
    }

    private void showNextPager() {
        // Advances only from page 0 to 1. stepPosition disables the commit button and the new
        // captcha button is disabled until the new-number stream re-enables it.
        if (pagerPosition < 1) {
            pagerPosition++;
            stepPosition(pagerPosition);
            mNewCaptchaBtn.setEnabled(false);
            mMFlipper.showNext();
        }
        // Runs after stepPosition, so this label replaces the one stepPosition set for page 1, and
        // it is set on every call.
        mCommitBtn.setText(getString(R.string.epassport_complete));
    }

    private void stepPosition(int position) {
        mStepView.setStepPosition(position);
        // Each step change disables the commit button until the text streams emit again for the
        // new page's fields.
        mCommitBtn.setEnabled(false);
        if (position == 0) {
            mCommitBtn.setText(R.string.epassport_next_step);
        } else if (position == 1) {
            mCommitBtn.setText(R.string.epassport_sign_up);
        }
    }

    @Override
    public void oldSmsAlreadySend() {
        // Disabled right after sending so the user cannot request another code until oldCountDown
        // reaches 0.
        mOldCaptchaBtn.setText(R.string.epassport_retrieve_code_send);
        mOldCaptchaBtn.setEnabled(false);
    }

    @Override
    public void oldCountDown(Integer mTelCountdown) {
        // Shows the remaining seconds through the retry format. When the count reaches 0, the
        // formatted text is replaced by the idle label and the button is enabled again. For
        // example, 5 shows the retry text with 5, and 0 restores "retrieve code".
        mOldCaptchaBtn.setText(String.format(Locale.getDefault(),
                StringUtils.getString(R.string.epassport_timer_retry), mTelCountdown));
        if (mTelCountdown == 0) {
            mOldCaptchaBtn.setText(R.string.epassport_retrieve_code);
            mOldCaptchaBtn.setEnabled(true);
        }
    }

    @Override
    public void newSmsAlreadySend() {
        mNewCaptchaBtn.setText(R.string.epassport_retrieve_code_send);
        mNewCaptchaBtn.setEnabled(false);
    }

    @Override
    public void newCountDown(Integer mTelCountdown) {
        // Mirrors oldCountDown for the new-number button. The idle label restored at 0 is also
        // what the enable check on the new-phone stream compares against.
        mNewCaptchaBtn.setText(String.format(Locale.getDefault(),
                StringUtils.getString(R.string.epassport_timer_retry), mTelCountdown));
        if (mTelCountdown == 0) {
            mNewCaptchaBtn.setText(R.string.epassport_retrieve_code);
            mNewCaptchaBtn.setEnabled(true);
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(this, message);
    }

    public void showSuccessDialog() {
        // Only the right button is wired: it dismisses the dialog and closes the activity. The
        // left click does nothing.
        new SimpleDialogFragment.Builder()
                .setContent(StringUtils.getString(R.string.epassport_register_normal))
                .setRightText(StringUtils.getString(R.string.epassport_i_know))
                .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onLeftClick(View v, DialogFragment dialog) {

                    }

                    @Override
                    public void onRightClick(View v, DialogFragment dialog) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "showSuccessDialog");
    }

    @Override
    public Observable<Void> publishBindObservable() {
        // Before any bind dialog exists, returns an empty Observable that completes at once
        // without emitting, so subscribers never receive a click.
        return mBindResumeDialog == null ? Observable.empty() : mBindResumeDialog.publishObservable();
    }

    @Override
    public void showBindDialogFragment(String password) {
        // A new dialog replaces the field on each call, so publishBindObservable follows the most
        // recent one.
        mBindResumeDialog = new BindResumeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", password);
        mBindResumeDialog.setArguments(bundle);
        // commitAllowingStateLoss lets the dialog be added even after the activity's state has
        // been saved, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction().add(mBindResumeDialog, "resumeDialog").commitAllowingStateLoss();
    }

    @Override
    public void verifyOldSmsSuccess() {
        ToastUtils.show(this, getString(R.string.epassport_mobile_verify_success));
        // The shared countdown is stopped before switching pages so ticks for the old number stop.
        CountdownManager.getInstance().stopCountdown();
        showNextPager();
    }

    @Override
    public void verifyNewSmsSuccess(String phoneNumber) {
        EPassportSDK.IBindPhoneCallback bindPhoneCallback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (bindPhoneCallback != null) {
            // When a bind callback is registered, the outcome is handed to it and the activity is
            // not finished here. Only without a callback does it show a toast and close itself.
            bindPhoneCallback.onBindPhoneSuccess(this, AccountGlobal.INSTANCE.getBindPhoneData(), phoneNumber);
        } else {
            ToastUtils.show(this, getString(R.string.epassport_bind_success));
            finish();
        }
    }

    @Override
    public void verifyNewSmsFailure(Throwable throwable) {
        EPassportSDK.IBindPhoneCallback bindPhoneCallback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        // Without a registered callback, a failure is not surfaced by this method.
        if (bindPhoneCallback != null) {
            bindPhoneCallback.onBindPhoneFailure(this, throwable);
        }
    }
}
