/*
 * Drives a three-page wizard in a ViewFlipper for recovering a login, in one of three flows picked
 * by the launch intent: account (business number plus account, then an SMS check, then a new
 * password), phone (phone plus SMS code, then pick an account, then a new password), and tenant
 * (phone plus SMS code, then pick an account, which is returned to the caller). The activity
 * gathers input and enables or hides the commit button, while the FindPasswordContract presenter
 * makes the requests and calls back into showNextPager, showAccountList, getMaskPhoneSuccess, the
 * countdown methods and showFinishDialog. mPosition and mModeType are the shared state that every
 * click handler and stepPosition branch on. Each page change also ends tracking for the previous
 * page and starts it for the new one through StatUtil.
 */
package com.meituan.epassport.modules.password.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.dianping.dppos.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.core.extra.InputFilterUtils;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.modules.password.FindPasswordContract;
import com.meituan.epassport.modules.password.model.AccInfo;
import com.meituan.epassport.modules.password.model.PhoneInfo;
import com.meituan.epassport.modules.password.presenter.FindPassWordPresenter;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.track.StatUtil;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.DialUtil;
import com.meituan.epassport.utils.KeyboardDetector;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.SystemUtil;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.StepView;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the FindPasswordContract view for the presenter, and as the keyboard visibility listener
 * so the country-code popup can be hidden or re-shown when the soft keyboard opens or closes.
 */
@Deprecated
public class FindPassWordActivity extends BaseActivity implements FindPasswordContract.View,
        com.meituan.epassport.utils.KeyboardDetector.KeyboardVisibilityListener {
    private final String TAG = FindPassWordActivity.class.getSimpleName();
    // The name EPassportSDK.forgetAccount/forgetAccAndPwd/forgetTenant put the flow type under.
    public static final String LAUNCH_TYPE = "launch_type";
    /**
     * Holds TYPE_ACCOUNT, TYPE_PHONE or TYPE_TENANT, read once in onCreate. Any other value
     * matches no branch in switchMode or the commit handler, so the step adapter stays null and
     * commit does nothing.
     */
    private int mModeType;

    public static final int LOGIN_REQUEST = 1;
    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_PHONE = 2;
    public static final int TYPE_TENANT = 3;

    private StepView.StepAdapter mStepAdapter;
    private Button mCommitBtn;
    private LinearLayout mHeadCodeLayout;
    private TextView mHeadCode;
    private EditText mAccountEdit, mCodeEdit, mCaptchaEdit, mResetPwdEdit;
    private TextView mAccountText, mCodeText, mCallService, mAnotherWayTv, mCaptchaPhone;
    private ViewFlipper mFlipper;
    private StepView mStepView;
    private ToggleButton passwordEye;
    private ListView mAccountList;
    private LinearLayout mAccountCheck, mCaptcha;
    private ImageView mIvClearFirstOne, mIvClearFirstTwo, mIvClearSecondOne, mIvClearThirdOne;//清除图标
    private TextView mChooseViewHint;
    private Button mCaptchaBtn, mCaptchaPhoneBtn;
    private RelativeLayout mHeadCodeArrow;
    private View mCodeLayout;
    private ListPopupWindow mCountryListPopup;
    private PopupListAdapter mCountryListAdapter;
    private ImageView mIvArrow;

    /**
     * Index of the flipper page now shown, from 0 to 2. It is only ever incremented, by
     * showNextPager, so there is no way back to an earlier page.
     */
    private int mPosition;
    private KeyboardDetector mKeyboardDetector;
    /**
     * Updated by onVisibilityChanged and read by showPopupWindow to decide whether a tap on the
     * arrow closes the keyboard or opens the list.
     */
    private boolean isKeyboardVisible;
    private FindPasswordContract.Presenter mPresenter;

    static {
        com.meituan.android.paladin.b.a("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(com.meituan.android.paladin.b.a(R.layout.epassport_pass_word_activity), true);

        showBackButton();
        setBackButtonImage(ThemeHolder.theme.getBackIcon());
        // The mode must be read before findView, switchMode and setListener run, because all three
        // branch on it. Without the extra, the account flow is used.
        mModeType = getIntent().getIntExtra(LAUNCH_TYPE, TYPE_ACCOUNT);
        // The presenter is created before setListener, because the click and item listeners call
        // it directly.
        mPresenter = createPresenter();
        findView();
        switchMode();
        setListener();
    }

    /**
     * Protected so a subclass can supply its own presenter. The default one gets this view and the
     * shared scheduler provider.
     */
    protected FindPasswordContract.Presenter createPresenter() {
        return new FindPassWordPresenter(this, DefaultSchedulerProvider.getInstance());
    }

    private void findView() {
        mStepView = (StepView) findViewById(R.id.step_header);

        //账号页
        mIvClearFirstOne = (ImageView) findViewById(R.id.biz_iv_clear_one);
        mIvClearFirstTwo = (ImageView) findViewById(R.id.biz_iv_clear_two);
        mCodeLayout = findViewById(R.id.biz_code_layout);
        mCodeText = (TextView) findViewById(R.id.code_text);
        mCodeEdit = (EditText) findViewById(R.id.code_edit);
        mAccountText = (TextView) findViewById(R.id.account_text);
        mAccountEdit = (EditText) findViewById(R.id.account_edit);
        mCaptchaPhoneBtn = (Button) findViewById(R.id.code_btn);

        //设置长度为15位
        mCodeEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});

        mHeadCodeLayout = (LinearLayout) findViewById(R.id.head_code_layout);
        mHeadCodeArrow = (RelativeLayout) findViewById(R.id.head_code_arrow);
        mHeadCode = (TextView) findViewById(R.id.head_code);
        mIvArrow = (ImageView) findViewById(R.id.biz_ic_arrow);

        mIvClearSecondOne = (ImageView) findViewById(R.id.biz_iv_clear_second_one);
        mAccountCheck = (LinearLayout) findViewById(R.id.account_check);
        mAccountList = (ListView) findViewById(R.id.account_list);
        mChooseViewHint = (TextView) findViewById(R.id.choose_account_hint);

        //验证码
        mCaptcha = (LinearLayout) findViewById(R.id.captcha);
        mCaptchaPhone = (TextView) findViewById(R.id.captcha_phone);
        mCaptchaEdit = (EditText) findViewById(R.id.captcha_edit);
        mCaptchaBtn = (Button) findViewById(R.id.captcha_btn);

        mIvClearThirdOne = (ImageView) findViewById(R.id.biz_iv_clear_third_one);
        mResetPwdEdit = (EditText) findViewById(R.id.reset_password);
        // The reset-password field gets InputFilterUtils.applyAlnumFilter with 16 only when the
        // account params report a non-zero password type. Otherwise no extra filter is added here.
        if (AccountGlobal.INSTANCE.getAccountParams().getPasswordType() != 0) {
            InputFilterUtils.applyAlnumFilter(mResetPwdEdit, 16);
        }
        passwordEye = (ToggleButton) findViewById(R.id.password_eye);

        mCommitBtn = (Button) findViewById(R.id.commit_btn);
        mCommitBtn.setBackgroundResource(ThemeHolder.theme.getButtonBackground());
        mCallService = (TextView) findViewById(R.id.call_service);
        mCallService.setTextColor(ContextCompat.getColor(this, ThemeHolder.theme.getThemeColor()));
        mFlipper = (ViewFlipper) findViewById(R.id.mFlipper);
        mAnotherWayTv = (TextView) findViewById(R.id.another_way_tv);
    }

    @Override
    public void showNextPager() {
        // Stops at the last page, so repeated success callbacks or list taps cannot move past
        // index 2 or call showNext again.
        if (mPosition == 2) {
            return;
        }
        // The index is bumped before stepPosition runs, because stepPosition reads mPosition as
        // well as its argument. For example, it uses mPosition when deciding whether to show the
        // service-phone link.
        mPosition++;
        mFlipper.showNext();
        stepPosition(mPosition);
    }

    private void switchMode() {
        if (mModeType == TYPE_ACCOUNT) {
            // In account mode the business-number row appears only when the theme enables tenants.
            // The account text watcher applies the same switch when deciding whether both fields
            // are required.
            mCodeLayout.setVisibility(ThemeHolder.theme.isTenantEnabled() ? View.VISIBLE : View.GONE);
            setToolbarTitle(R.string.epassport_forget_password);
            mAccountText.setText(R.string.epassport_business_account); //账号
            mCodeText.setText(R.string.epassport_business_number); //商家号
            mCodeEdit.setHint(R.string.epassport_please_input_bus_num);
            mAccountEdit.setHint(R.string.epassport_please_input_bus_acc);
            mCaptchaPhoneBtn.setVisibility(View.GONE);
            mHeadCodeLayout.setVisibility(View.GONE);

            // Uses the email-address text variant so the keyboard suits account names rather than
            // digits.
            mAccountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mAccountCheck.setVisibility(View.GONE);
            mCaptcha.setVisibility(View.VISIBLE);
            // No titles are configured, so getItemTitle returns null for every position. The step
            // view only gets a count of 3, matching the three flipper pages.
            mStepAdapter = new StepView.StepAdapter() {
                int[] titleResIds = {};

                @Override
                public String getItemTitle(int position) {
                    return position < titleResIds.length ? getString(titleResIds[position]) : null;
                }

                @Override
                public int getItemCount() {
                    return 3;
                }
            };
        } else if (mModeType == TYPE_PHONE) {
            // The phone and tenant flows reuse the same two first-page fields: mCodeEdit takes the
            // phone number and mAccountEdit takes the SMS code. Hence the relabelling and the
            // visible send-code button.
            mCodeLayout.setVisibility(View.VISIBLE);
            setToolbarTitle(R.string.epassport_forget_acc_pw);
            mCodeText.setText(R.string.epassport_phone_number);
            mAccountText.setText(R.string.epassport_captcha_number);
            mCodeEdit.setHint(R.string.epassport_please_input_phone_number);
            mAccountEdit.setHint(R.string.epassport_please_captcha_number);
            mCaptchaPhoneBtn.setVisibility(View.VISIBLE);
            mHeadCodeLayout.setVisibility(ThemeHolder.theme.isInterCodeEnabled() ? View.VISIBLE : View.GONE);

            // Builds the country-code popup and seeds mHeadCode with its selected code. This runs
            // only in the phone and tenant flows, so in account mode mCountryListPopup stays null.
            initPopupWindow();

            mAccountCheck.setVisibility(View.VISIBLE);
            mCaptcha.setVisibility(View.GONE);
            mStepAdapter = new StepView.StepAdapter() {
                int[] titleResIds = {};

                @Override
                public String getItemTitle(int position) {
                    return position < titleResIds.length ? getString(titleResIds[position]) : null;
                }

                @Override
                public int getItemCount() {
                    return 3;
                }
            };
        } else if (mModeType == TYPE_TENANT) {
            switchForgetTenant();
        }
        // Every mode starts with the commit button disabled on page 0. The text watchers enable it
        // once the required fields are non-empty.
        mStepView.setAdapter(mStepAdapter);
        stepPosition(0);
        mCommitBtn.setEnabled(false);
    }

    /**
     * Sets up the same first page as the phone flow, but with a two-step indicator. This is
     * because choosing an account on page 1 ends the activity instead of going on to a reset page.
     */
    private void switchForgetTenant() {
        setToolbarTitle(R.string.epassport_forget_tenant);
        mCodeText.setText(R.string.epassport_phone_number);
        mAccountText.setText(R.string.epassport_captcha_number);
        mCodeEdit.setHint(R.string.epassport_please_input_phone_number);
        mAccountEdit.setHint(R.string.epassport_please_captcha_number);
        mCaptchaPhoneBtn.setVisibility(View.VISIBLE);
        mHeadCodeLayout.setVisibility(ThemeHolder.theme.isInterCodeEnabled() ? View.VISIBLE : View.GONE);

        initPopupWindow();

        mAccountCheck.setVisibility(View.VISIBLE);
        mCaptcha.setVisibility(View.GONE);
        mStepAdapter = new StepView.StepAdapter() {
            int[] titleResIds = {};

            @Override
            public String getItemTitle(int position) {
                return position < titleResIds.length ? getString(titleResIds[position]) : null;
            }

            @Override
            public int getItemCount() {
                // Only two steps are shown, since the tenant flow finishes from the account list
                // and never reaches the reset page.
                return 2;
            }
        };
    }

    @Override
    public void showAccountList(AccInfo accInfo) {
        // A null or empty result leaves the list as it was, with no adapter replaced.
        if (accInfo == null || accInfo.getList() == null || accInfo.getList().isEmpty()) {
            return;
        }
        // Builds a fresh adapter for each result, so a repeated lookup replaces the earlier list
        // rather than adding to it.
        AccountListAdapter adapter = new AccountListAdapter();
        adapter.setAccounts(accInfo.getList());
        mAccountList.setAdapter(adapter);
    }

    private String getInterCode(String headCode) {
        // Takes the text between the first character and the first '('. For example, "+852(...)"
        // gives "852". If the label is empty it falls back to InterCodeHelper's current code. A
        // non-empty label with no '(' makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        return !TextUtils.isEmpty(headCode) ? headCode.substring(1, headCode.indexOf('(')) : String.valueOf(InterCodeHelper.getCurrentInterCode());
    }

    private void initPopupWindow() {
        mCountryListPopup = new ListPopupWindow(this);
        // The transparent background lets the adapter's own item drawing show through. Being modal
        // means outside taps dismiss the popup instead of reaching the form.
        mCountryListPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCountryListPopup.setAnchorView(mHeadCodeLayout);
        mCountryListPopup.setModal(true);
        // However the popup closes, whether by selection, outside tap or the keyboard handler, the
        // arrow icon is set back to pointing down.
        mCountryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIvArrow.setImageResource(com.meituan.android.paladin.b.a(R.drawable.epassport_ic_arrow_down));
            }
        });
        mCountryListAdapter = new PopupListAdapter(this, PopupListAdapter.createItems(Arrays.asList(InterCodeHelper.interCodeNames), true));
        mCountryListPopup.setAdapter(mCountryListAdapter);
        mHeadCode.setText(mCountryListAdapter.getSelectedCode());
    }

    /**
     * Hides the keyboard if it is showing, otherwise opens the country code list.
     */
    public void showPopupWindow() {
        // While the keyboard is up, the first tap only hides it. The list opens on a later tap,
        // once onVisibilityChanged has cleared isKeyboardVisible.
        if (isKeyboardVisible) {
            SystemUtil.hideKeyboard(this);
        } else {
            // The null check covers account mode, where initPopupWindow is never called. The
            // isShowing check stops a second show while the list is open.
            if (mCountryListPopup != null && !mCountryListPopup.isShowing()) {
                mCountryListPopup.show();
                mIvArrow.setImageResource(com.meituan.android.paladin.b.a(R.drawable.epassport_ic_arrow_up));
                // The ListView exists only after show(), which is why click handling is attached
                // here instead of in initPopupWindow.
                ListView selectList = mCountryListPopup.getListView();
                if (selectList != null) {
                    com.jakewharton.rxbinding.widget.RxAdapterView.itemClicks(selectList)
                            .subscribe(new rx.functions.Action1() {
                                @Override
                                public void call(Object integer) {
                                    selectItem((Integer) integer);
                                }

                                private void selectItem(Integer position) {
                                    // Clears the first selected item it finds and stops there.
                                    // This relies on at most one item being selected at a time, so
                                    // that after the next lines exactly one is marked.
                                    for (PopupListAdapter.Item2 item : (List<PopupListAdapter.Item2>) mCountryListAdapter.getItems()) {
                                        if (item.isSelected()) {
                                            item.setSelected(false);
                                            break;
                                        }
                                    }
                                    PopupListAdapter.Item2 item = (PopupListAdapter.Item2) mCountryListAdapter.getItem(position);
                                    item.setSelected(true);
                                    // The chosen item's text becomes the header label, which
                                    // getInterCode later parses when an SMS code is sent or
                                    // verified.
                                    mHeadCode.setText(item.getText());
                                    mCountryListAdapter.notifyDataSetChanged();
                                    mCountryListPopup.dismiss();
                                }
                            });
                }
            }
        }
    }

    private void setListener() {
        // Attaching the detector to this activity is what makes onVisibilityChanged fire.
        // showPopupWindow and the popup re-show logic depend on it.
        mKeyboardDetector = new KeyboardDetector();
        mKeyboardDetector.attach(this);
        mKeyboardDetector.setVisibilityListener(this);

        mHeadCodeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first, so a commit started from the Enter key does not
                // leave it covering the result.
                SystemUtil.hideKeyboard(FindPassWordActivity.this);

                if (mModeType == TYPE_PHONE) {
                    clickPhoneCommitBtn();
                } else if (mModeType == TYPE_ACCOUNT) {
                    clickAccountCommitBtn();
                } else if (mModeType == TYPE_TENANT) {
                    clickPhoneCommitBtn();
                }
            }
        });

        // 账号不为空
        mAccountEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // With tenants enabled, both the business number and the account must be
                // non-empty. Otherwise the account alone decides. This watcher stays attached on
                // every page, but that field is no longer on screen after page 0.
                if (ThemeHolder.theme.isTenantEnabled()) {
                    if (s.length() == 0 || mCodeEdit.length() == 0) {
                        mCommitBtn.setEnabled(false);
                    } else {
                        mCommitBtn.setEnabled(true);
                    }
                } else {
                    mCommitBtn.setEnabled(s.length() != 0);

                }
            }
        });

        //账号清空监听
        rx.Observable<CharSequence> codeTextChangeEvents = com.jakewharton.rxbinding.widget.RxTextView.textChanges(mCodeEdit);
        rx.Observable<CharSequence> accTextChangeEvents = com.jakewharton.rxbinding.widget.RxTextView.textChanges(mAccountEdit);
        rx.Observable<Boolean> codeFocusChangeEvents = com.jakewharton.rxbinding.view.RxView.focusChanges(mCodeEdit);
        rx.Observable<Boolean> accFocusChangeEvents = com.jakewharton.rxbinding.view.RxView.focusChanges(mAccountEdit);
        // Each clear icon is tied to its field's text and focus streams through ObservableUtil.
        // Tapping the icon then empties the paired field through handleClearBtnClick.
        ObservableUtil.handleClearBtn(mIvClearFirstOne, codeTextChangeEvents,codeFocusChangeEvents);
        ObservableUtil.handleClearBtn(mIvClearFirstTwo, accTextChangeEvents,accFocusChangeEvents);

        ObservableUtil.handleClearBtnClick(mIvClearFirstOne, mCodeEdit);
        ObservableUtil.handleClearBtnClick(mIvClearFirstTwo, mAccountEdit);

        mAccountEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN triggers the commit, so one Enter press submits once rather
                // than on both down and up. Returning false lets the key still go on to the
                // field's default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mCommitBtn.performClick();
                }
                return false;
            }
        });

        //验证码清空监听
        rx.Observable<CharSequence> capchaTextChangeEvents = com.jakewharton.rxbinding.widget.RxTextView.textChanges(mCaptchaEdit);
        rx.Observable<Boolean> capchaFocusChangeEvents = com.jakewharton.rxbinding.view.RxView.focusChanges(mCaptchaEdit);
        ObservableUtil.handleClearBtn(mIvClearSecondOne, capchaTextChangeEvents,capchaFocusChangeEvents);
        ObservableUtil.handleClearBtnClick(mIvClearSecondOne, mCaptchaEdit);

        mCaptchaEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mCommitBtn.performClick();
                }
                return false;
            }
        });

        //重置密码清空监听
        rx.Observable<CharSequence> resetpwdTextChangeEvents = com.jakewharton.rxbinding.widget.RxTextView.textChanges(mResetPwdEdit);
        rx.Observable<Boolean> resetpwdFocusChangeEvents = com.jakewharton.rxbinding.view.RxView.focusChanges(mResetPwdEdit);
        mResetPwdEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mCommitBtn.performClick();
                }
                return false;
            }
        });
        ObservableUtil.handleClearBtn(mIvClearThirdOne, resetpwdTextChangeEvents,resetpwdFocusChangeEvents);
        ObservableUtil.handleClearBtnClick(mIvClearThirdOne, mResetPwdEdit);

        mCaptchaEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mCommitBtn.performClick();
                }
                return false;
            }
        });
        //验证码不为空
        mCaptchaEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // On the SMS-check page the button is enabled by the captcha alone. This replaces
                // whatever state the first page's watchers left.
                mCommitBtn.setEnabled(s.length() != 0);
            }
        });
        //登录密码不为空
        mResetPwdEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // On the last page, any non-empty new password enables commit. stepPosition(2)
                // disables the button on arrival, so the user has to type before submitting.
                if (s.length() == 0) {
                    mCommitBtn.setEnabled(false);
                } else {
                    mCommitBtn.setEnabled(true);
                }
            }
        });
        // 手机号和账号都不为空
        mCodeEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (ThemeHolder.theme.isTenantEnabled()) {
                    if (s.length() == 0 || mAccountEdit.length() == 0) {
                        mCommitBtn.setEnabled(false);
                    } else {
                        mCommitBtn.setEnabled(true);
                    }
                }

                // The send-code button is enabled only for a phone number PhoneValidator accepts,
                // and only while the button shows its idle retrieve label. This way, typing during
                // a countdown cannot re-enable it before the timer ends.
                mCaptchaPhoneBtn.setEnabled(PhoneValidator.isValid(s.toString()) && TextUtils.equals(mCaptchaPhoneBtn.getText(), getString(R.string.epassport_retrieve_code)));
            }
        });
        //选择账号
        mAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 忘记账号密码，选择账号
                if (mModeType == TYPE_PHONE) {
                    showNextPager();
                    AccInfo.Account account = (AccInfo.Account) parent.getAdapter().getItem(position);
                    if (account != null) {
                        mPresenter.setLogin(account.login);
                        mPresenter.setPartKey(account.part_key);
                    }
                }
                // In the tenant flow, tapping an account returns its part key and login to the
                // caller as RESULT_OK and closes the screen. The reset page is never shown.
                if (mModeType == TYPE_TENANT) {
                    Intent data = new Intent();
                    AccInfo.Account account = (AccInfo.Account) parent.getAdapter().getItem(position);
                    data.putExtra("", account.part_key);
                    data.putExtra("", account.login);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        mCaptchaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the presenter to send the SMS for the account flow's second page. A success
                // is expected to come back as countdownSmsPassword.
                mPresenter.sendSmsPassword(false);
            }
        });
        mCaptchaPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = mCodeEdit.getText().toString();
                // An empty phone number only shows a toast. Otherwise the number goes to the
                // presenter with the country code taken from the header label.
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.show(v.getContext(), StringUtils.getString(R.string.epassport_please_input_phone_number));
                    return;
                }
                mPresenter.sendSmsCode(phoneNumber, getInterCode(mHeadCode.getText().toString()));
            }
        });
        mCallService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialUtil.dial(FindPassWordActivity.this, AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone());
            }
        });

        setToggleEyeListener();


        // The extra "another way" link is offered only in the phone flow, and only when the theme
        // supplies both its text and its click listener.
        if (mModeType == TYPE_PHONE) {
            if (!TextUtils.isEmpty(ThemeHolder.theme.getAnotherWayText()) && ThemeHolder.theme.getAnotherWayListener() != null) {
                mAnotherWayTv.setVisibility(View.VISIBLE);
                mAnotherWayTv.setText(ThemeHolder.theme.getAnotherWayText());
                mAnotherWayTv.setTextColor(ContextCompat.getColor(this, ThemeHolder.theme.getThemeColor()));
                mAnotherWayTv.setOnClickListener(ThemeHolder.theme.getAnotherWayListener());
            }
        }
    }

    /**
     * Sets the commit button's state for the page just shown, toggles the service-phone link, and
     * moves analytics from the previous page to this one.
     */
    private void stepPosition(int position) {
        if (position == 0) {
            mCommitBtn.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            mCommitBtn.setEnabled(false);
            // Page 1 of the phone and tenant flows is the account list, where a tap on a row moves
            // on or finishes. So the commit button is hidden there. In account mode it stays
            // visible for submitting the SMS code.
            mCommitBtn.setVisibility(mModeType == TYPE_PHONE ? View.GONE : View.VISIBLE);
            if (mModeType == TYPE_TENANT) {
                mCommitBtn.setVisibility(View.GONE);
                mChooseViewHint.setText(getString(R.string.epassport_find_tenant_id));
            }
        } else if (position == 2) {
            mCommitBtn.setText(StringUtils.getString(R.string.epassport_dialog_sure));
            mCommitBtn.setEnabled(false);
            mCommitBtn.setVisibility(View.VISIBLE);
        }
        // The service-phone link shows only on the account flow's SMS page, and only when the
        // global config enables it. This check reads mPosition, which equals the argument on every
        // call in this class.
        if (mModeType == TYPE_ACCOUNT && mPosition == 1 && AccountGlobal.INSTANCE.isServicePhone()) {
            mCallService.setVisibility(View.VISIBLE);
            mCallService.setTextColor(ContextCompat.getColor(this, ThemeHolder.theme.getThemeColor()));
        } else {
            mCallService.setVisibility(View.GONE);
        }
        // Ends tracking for the page being left. On the first call, position is 0 and -1 is
        // passed, which exitTrack ignores.
        exitTrack(position - 1);
        enterTrack(position);
        mStepView.setStepPosition(position);
    }

    private void clickAccountCommitBtn() {
        // Each page of the account flow maps to one presenter call: look up the masked phone,
        // verify the SMS password, then reset the password. The presenter decides when to advance
        // the pager.
        switch (mPosition) {
            case 0:
                mPresenter.requestMaskMobile(mCodeEdit.getText().toString(), mAccountEdit.getText().toString());
                break;
            case 1:
                mPresenter.verifySmsPassword(mCaptchaEdit.getText().toString());
                break;
            case 2:
                mPresenter.resetPasswordForAcc(mResetPwdEdit.getText().toString());
                break;
            default:
                break;
        }
    }

    private void clickPhoneCommitBtn() {
        // Page 1 is the account list, where advancing happens on item click, so commit does
        // nothing there. The tenant flow shares this handler, but it finishes from the list before
        // any page 2.
        switch (mPosition) {
            case 0:
                String captcha = mAccountEdit.getText().toString();
                String phoneNumber = mCodeEdit.getText().toString();
                String interCode = getInterCode(mHeadCode.getText().toString());
                // The arguments follow the presenter's order: the SMS code from mAccountEdit, then
                // the phone from mCodeEdit, then the parsed country code.
                mPresenter.verifySmsCode(captcha, phoneNumber, interCode);
                break;
            case 2:
                mPresenter.resetPasswordForPhone(mResetPwdEdit.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void getMaskPhoneSuccess(PhoneInfo phoneInfo) {
        // Fills the SMS page's prompt with the masked number the presenter fetched. This lets the
        // user see which phone will get the code before pressing send.
        mCaptchaPhone.setText(String.format(getString(R.string.epassport_phone_captcha), phoneInfo.maskMobile));
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    @Override
    public void countdownSmsPassword() {
        countdown(mCaptchaBtn);
    }

    @Override
    public void countdownSmsCode() {
        countdown(mCaptchaPhoneBtn);
    }

    /**
     * Shows the "sent" label and disables the button at once. After a 2-second delay the label
     * counts down once per second, giving 60, 59 and so on down to 0.
     */
    private void countdown(final Button button) {
        button.setText(R.string.epassport_retrieve_code_send);
        button.setEnabled(false);
        // interval emits 0, 1, 2 and so on, which become 60 minus n. takeUntil also lets the value
        // 0 through before completing, so the button gets 61 updates in total. The last one, about
        // 62 seconds after the tap, sees the 0.
        rx.Observable.interval(2L, 1L, TimeUnit.SECONDS)
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object number) {
                        return 60 - ((Long) number).intValue();
                    }
                }).takeUntil(new rx.functions.Func1() {
            @Override
            public Object call(Object number) {
                return ((Integer) number).intValue() == 0;
            }
        }).onBackpressureDrop().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object number) {
                        Integer remaining = (Integer) number;
                        button.setText(String.format(Locale.getDefault(), StringUtils.getString(R.string.epassport_timer_retry), remaining));
                        // At zero, the retry text is replaced with the idle retrieve label. That
                        // exact label is what the phone watcher compares against before
                        // re-enabling the send-code button.
                        if (remaining.intValue() == 0) {
                            button.setText(R.string.epassport_retrieve_code);
                            button.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Implement eye button click event handler, including password visible switch.
     */
    private void setToggleEyeListener() {
        com.jakewharton.rxbinding.view.RxView.clicks(passwordEye)
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object aVoid) {
                        // The toggle has already flipped its checked state by the time the click
                        // is seen, so the new state decides which input type to apply.
                        return passwordEye.isChecked();
                    }
                })
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object checked) {
                        boolean isChecked = (Boolean) checked;
                        if (isChecked) {
                            mResetPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                                    .TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            mResetPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                                    .TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        // After the input type changes, the caret is moved back to the end of any
                        // text already typed.
                        Editable etable = mResetPwdEdit.getText();
                        if (!TextUtils.isEmpty(etable)) {
                            Selection.setSelection(etable, etable.length());
                        }
                    }
                });
        // This simulated click flips the toggle once and runs the subscriber. The field's input
        // type therefore matches the toggle's state before the user touches it.
        passwordEye.performClick();
    }

    @Override
    public void showFinishDialog() {
        // When a global forgot-password callback is registered, the success is handed to it and no
        // dialog is shown. The callback then decides whether this screen closes.
        if (AccountGlobal.INSTANCE.mIForgotCallback != null) {
            AccountGlobal.INSTANCE.mIForgotCallback.onResetPasswordSuccess(this);
        } else {
            new SimpleDialogFragment.Builder().setContent(StringUtils.getString(R.string.epassport_modify_success_hint))
                    .setRightText(StringUtils.getString(R.string.epassport_i_know)).setListener(new SimpleDialogFragment.OnButtonClickListener() {
                @Override
                public void onLeftClick(final View v, final DialogFragment dialogFragment) {
                }

                @Override
                public void onRightClick(final View v, final DialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                    finish();
                }
            }).build().show(getSupportFragmentManager(), "");

            // A view event is sent only for the account and phone flows. The tenant flow never
            // reaches a password reset.
            if (mModeType == TYPE_ACCOUNT) {
                StatUtil.sendView("", "", "");
            } else if (mModeType == TYPE_PHONE) {
                StatUtil.sendView("", "", "");
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // An open country list is closed on every keyboard change, and shown again only when the
        // keyboard goes away. This way it is laid out against the form's position without the
        // keyboard.
        isKeyboardVisible = visible;
        if (mCountryListPopup != null && mCountryListPopup.isShowing()) {
            mCountryListPopup.dismiss();
            if (!visible) {
                mCountryListPopup.show();
            }
        }
    }

    /**
     * 不同状态时的 PageId
     */
    private String getPageId(int position) {
        // Each mode and page index maps to the analytics page identifier. In the account and phone
        // flows every index from 2 up shares the last branch, and in the tenant flow every index
        // from 1 up does.
        switch (mModeType) {
            case TYPE_ACCOUNT://密码-找回账号
                if (position == 0) {
                    return "";
                } else if (position == 1) {
                    return "";
                } else {
                    return "";
                }
            case TYPE_PHONE://密码-找回手机
                if (position == 0) {
                    return "";
                } else if (position == 1) {
                    return "";
                } else {
                    return "";
                }
            case TYPE_TENANT:
                if (position == 0) {
                    return "";
                } else {
                    return "";
                }
            default:
                return "";
        }
    }

    /**
     * 不同状态时的 Cid
     */
    private String getCid(int position) {
        // Mirrors getPageId's branching to give the matching analytics cid for each mode and page.
        switch (mModeType) {
            case TYPE_ACCOUNT://密码-找回账号
                if (position == 0) {
                    return "";
                } else if (position == 1) {
                    return "";
                } else {
                    return "";
                }
            case TYPE_PHONE://密码-找回手机
                if (position == 0) {
                    return "";
                } else if (position == 1) {
                    return "";
                } else {
                    return "";
                }
            case TYPE_TENANT:
                if (position == 0) {
                    return "";
                } else {
                    return "";
                }
            default:
                return "";
        }
    }

    /**
     * 进入页面 打点记录
     */
    private void enterTrack(int position) {
        StatUtil.onPageStart(getPageId(position), getCid(position));
    }

    /**
     * 退出页面 打点记录
     */
    private void exitTrack(int position) {
        // A negative index means there was no earlier page, so no end event is sent.
        if (position < 0) {
            return;
        }
        StatUtil.onPageEnd(getPageId(position), getCid(position));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter's pending requests, then closes tracking for whichever page was
        // showing when the screen went away.
        mPresenter.unSubscribe();
        exitTrack(mPosition);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }

    /**
     * A watcher with empty methods, so each field's anonymous subclass only has to override
     * afterTextChanged.
     */
    private static class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
