/*
 * Runs a phone-binding screen: the user optionally picks an international dialing code, types a
 * phone number, requests an SMS code and submits it. RxBinding text-change streams for the three
 * inputs are joined with combineLatest to set the enabled state of the send-code and complete
 * buttons and to build RetrieveInfo and MobileLoginInfo requests. Button clicks pick up the latest
 * request with withLatestFrom and pass it to the presenter. The presenter reports back through the
 * BindPhoneContract.View methods, which drive the send-code countdown, the resume dialog and the
 * success or failure outcome.
 */
package com.meituan.epassport.modules.bindphone.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.dialog.BindResumeDialog;
import com.meituan.epassport.modules.bindphone.BindPhoneContract;
import com.meituan.epassport.modules.bindphone.presenter.BindPhonePresenter;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.FuncN;

/**
 * 绑定手机
 */
@Deprecated
public class BindPhoneActivity extends BaseActivity implements BindPhoneContract.View {
    private TextView mTvPhoneLeft;
    private TextView mTvCountryLeft;
    private TextView mTvMsgCodeLeft;
    private ImageView mIvClearPhone;
    private ImageView mIvClearMsgCode;
    private Button mBtnSentMsgCode;
    private TextView mTvCountryCode;
    private ImageView mIvCountryArrow;
    private AutoCompleteTextView mTvPhone;
    private AutoCompleteTextView mTvMsgCode;
    private Button mCompleteBtn;
    private TextView mForgetAccOrPwdMobile;
    private View mTvWaimaiSignUp;
    /**
     * Created in onCreate before any click stream can reach it, and told to unSubscribe on every
     * pause.
     */
    private BindPhoneContract.Presenter mPresenter;
    /**
     * Stays null unless the theme enables international codes, so every use must tolerate null.
     */
    private ListPopupWindow mCountryListPopup;
    private PopupListAdapter mCountryListAdapter;
    private ViewGroup mVGCountry;
    private ViewGroup mVGPhone;
    private ViewGroup mVGMsgCode;
    /**
     * Null until showBindDialogFragment runs; publishBindObservable depends on this to decide
     * between an empty stream and the dialog's stream.
     */
    protected BindResumeDialog mBindResumeDialog;

    static {
        b.a("902b0efd9e216c84c7dba9dcf126c379");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the presenter must exist before initEvent wires clicks to it,
        // and initView must look up the views before initEvent subscribes to them.
        super.onCreate(savedInstanceState);
        // The mobile-login layout is reused here; initView relabels its main button and hides the
        // parts that do not apply to binding.
        initContentView(b.a(R.layout.epassport_mobile_login), true);
        showBackButton();
        setBackButtonImage(ThemeHolder.theme.getBackIcon());
        setToolbarTitle(getString(R.string.epassport_bind_phone));

        mPresenter = createPresenter();

        initView();
        initEvent();
        // The back-pressed callback is read from AccountGlobal once, at creation, so a later
        // change there does not reach this screen.
        setBackPressedCallback(AccountGlobal.INSTANCE.getBackPressedCallback());
    }

    /**
     * Subclasses can override this hook to supply another presenter; the default uses the shared
     * DefaultSchedulerProvider instance.
     */
    protected BindPhoneContract.Presenter createPresenter() {
        return new BindPhonePresenter(this, DefaultSchedulerProvider.getInstance());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, not only on destroy, so presenter work is released whenever
        // the screen leaves the foreground.
        mPresenter.unSubscribe();
    }


    private void initEvent() {

        // RxBinding's textChanges emits the current text as soon as it is subscribed, so the
        // combineLatest streams below get a first value without any typing.
        Observable<CharSequence> phoneObservable = RxTextView.textChanges(mTvPhone); // 获取手机号的文字变化
        Observable<CharSequence> countryCodeObservable = RxTextView.textChanges(mTvCountryCode); // 国际码的文字变化
        Observable<CharSequence> msgCodeObservable = RxTextView.textChanges(mTvMsgCode); // 获取验证码的文字变化


        // 验证码输入框按下回车时，模拟点击获取验证码按钮
        mTvMsgCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                        && mBtnSentMsgCode.isEnabled()) {
                    mBtnSentMsgCode.performClick();
                }
                // Returning false leaves the Enter key to its default handling after any send-code
                // click is simulated.
                return false;
            }
        });

        Observable<Boolean> phoneFocus = RxView.focusChanges(mTvPhone);
        Observable<Boolean> msgCodeFocus = RxView.focusChanges(mTvMsgCode);


        // The clear icons for phone and SMS code are driven by each field's text stream together
        // with its focus stream.
        ObservableUtil.handleClearBtn(mIvClearPhone, phoneObservable, phoneFocus);
        ObservableUtil.handleClearBtn(mIvClearMsgCode, msgCodeObservable, msgCodeFocus);

        ObservableUtil.handleClearBtnClick(mIvClearPhone, mTvPhone);
        ObservableUtil.handleClearBtnClick(mIvClearMsgCode, mTvMsgCode);

        // 是否支持国际区号
        if (ThemeHolder.theme.isInterCodeEnabled()) {
            // The list items come from InterCodeHelper.interCodeNames, and the adapter's selected
            // entry supplies the starting country-code text below.
            mCountryListAdapter = new PopupListAdapter(
                    this,
                    PopupListAdapter.createItems(Arrays.asList(InterCodeHelper.interCodeNames), true));

            mCountryListPopup = new ListPopupWindow(this);
            // INPUT_METHOD_NEEDED keeps the soft keyboard usable while the list is open.
            mCountryListPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mCountryListPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Resets the arrow to point down. showCountryListPopupWindow switches it to point up,
            // so the arrow follows every way the popup can close.
            mCountryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIvCountryArrow.setImageResource(b.a(R.drawable.epassport_ic_arrow_down));
                }
            });
            mCountryListPopup.setModal(true);

            // The popup is anchored to the whole country row rather than to the code text, so it
            // opens under the full row.
            mCountryListPopup.setAnchorView(mVGCountry);
            mCountryListPopup.setAdapter(mCountryListAdapter);
            // This text is what parseInterCode later reads when the retrieve and verify requests
            // are built.
            mTvCountryCode.setText(mCountryListAdapter.getSelectedCode());

            RxView.clicks(mTvCountryCode)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            showCountryListPopupWindow();

                        }
                    });


            RxView.clicks(mIvCountryArrow).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // Clicking the arrow rebuilds the item list from interCodeNames before showing
                    // the popup; clicking the code text reuses the current items.
                    mCountryListAdapter.setItems(
                            PopupListAdapter.createItems(Arrays.asList(InterCodeHelper.interCodeNames), true));
                    showCountryListPopupWindow();
                }
            });
        }

        List<Observable<Boolean>> list = new ArrayList<>();
        // 手机号有效且不在倒计时中时，获取验证码按钮才可点击
        list.add(phoneObservable.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence phone) {
                // The button text check blocks re-enabling during a countdown. While it shows the
                // retry or already-sent text, a valid number such as an edited phone string still
                // yields false. Only after countdown(0) restores the retrieve-code text can the
                // next phone edit enable it again. The button text is read only when the phone
                // text changes.
                return !TextUtils.isEmpty(phone) && PhoneValidator.isValid(phone.toString())
                        && TextUtils.equals(mBtnSentMsgCode.getText(),
                        getString(R.string.epassport_retrieve_code));
            }
        }));
        // With a single source in the list, combineLatest only passes through its value in
        // args[0].
        Observable.combineLatest(list,
                new FuncN<Boolean>() {

                    @Override
                    public Boolean call(Object... args) {
                        return (Boolean) args[0];
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean enabled) {
                        mBtnSentMsgCode.setEnabled(enabled);
                    }
                });


        List<Observable<?>> btnSentMsgCodeInfoObservables = new ArrayList<>();
        btnSentMsgCodeInfoObservables.add(phoneObservable);
        btnSentMsgCodeInfoObservables.add(countryCodeObservable);

        // 获取验证码按钮相关信息  手机号码和国际编码
        Observable<RetrieveInfo> btnSentMsgCodeInfoObservable = Observable.combineLatest(
                btnSentMsgCodeInfoObservables,
                new FuncN<RetrieveInfo>() {
                    @Override
                    public RetrieveInfo call(Object... objects) {
                        // A fresh RetrieveInfo is built on each phone or country-code change. The
                        // inter code is parsed from the current view text rather than from
                        // objects[1], and partType is read from AccountGlobal at the moment the
                        // change is emitted.
                        RetrieveInfo retrieveInfo = new RetrieveInfo();
                        retrieveInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                        retrieveInfo.setMobile(objects[0].toString());
                        retrieveInfo.setIntercode(InterCodeHelper.parseInterCode(mTvCountryCode.getText().toString()));
                        return retrieveInfo;
                    }
                });

        // share() keeps a single click listener behind this chain. withLatestFrom can forward a
        // click only after the info stream has emitted, which its initial text values ensure.
        RxView.clicks(mBtnSentMsgCode) // 获取验证码按钮
                .share()
                .withLatestFrom(btnSentMsgCodeInfoObservable,
                        new Func2<Void, RetrieveInfo, RetrieveInfo>() {
                            @Override
                            public RetrieveInfo call(Void aVoid, RetrieveInfo retrieveinfo) {
                                return retrieveinfo;
                            }
                        })
                .filter(new Func1<RetrieveInfo, Boolean>() {
                    @Override
                    public Boolean call(RetrieveInfo info) {
                        return !TextUtils.isEmpty(info.getMobile());
                    }
                })
                .subscribe(new Action1<RetrieveInfo>() {
                    @Override
                    public void call(RetrieveInfo retrieveinfo) {
                        mPresenter.sendRetrieveCode(retrieveinfo);
                    }
                });


        // 获取完成按钮的信息 手机号码  国际编码  和对应的验证码
        Observable<MobileLoginInfo> completeBtnInfoObservable = Observable.combineLatest(
                phoneObservable,
                msgCodeObservable,
                new Func2<CharSequence, CharSequence, MobileLoginInfo>() {
                    @Override
                    public MobileLoginInfo call(CharSequence s, CharSequence t1) {
                        // The inter code is set only when the theme enables it; otherwise the
                        // field keeps whatever default MobileLoginInfo has. This stream reacts to
                        // phone and SMS-code changes only, but it reads the country text afresh
                        // each time.
                        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
                        if (ThemeHolder.theme.isInterCodeEnabled()) {
                            mobileLoginInfo.setInterCode(InterCodeHelper.parseInterCode(mTvCountryCode.getText().toString()));
                        }
                        mobileLoginInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                        mobileLoginInfo.setMobile(s.toString());
                        mobileLoginInfo.setSmsCode(t1.toString());
                        return mobileLoginInfo;
                    }
                });

        Observable<Boolean> phoneNonEmptyObservable =
                phoneObservable.map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence t) {
                        return !TextUtils.isEmpty(t);
                    }
                });

        Observable<Boolean> msgCodeNonEmptyObservable =
                msgCodeObservable.map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence t) {
                        return !TextUtils.isEmpty(t);
                    }
                });

        // 完成是否可点击判断  合并两个可点击的事件
        Observable.combineLatest(phoneNonEmptyObservable,
                msgCodeNonEmptyObservable,
                new Func2<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean s, Boolean t) {
                        return s && t;
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean enabled) {
                        mCompleteBtn.setEnabled(enabled);
                    }
                });

        RxView.clicks(mCompleteBtn)
                .share()
                .withLatestFrom(completeBtnInfoObservable,
                        new Func2<Void, MobileLoginInfo, MobileLoginInfo>() {
                            @Override
                            public MobileLoginInfo call(Void aVoid, MobileLoginInfo loginInfo) {
                                return loginInfo;
                            }
                        })
                .filter(new Func1<MobileLoginInfo, Boolean>() {
                    @Override
                    public Boolean call(MobileLoginInfo info) {
                        // The live view text is checked again at click time, and the country code
                        // is included only when international codes are enabled. For example, a
                        // cleared country code with phone and code filled blocks submission only
                        // in that mode.
                        if (ThemeHolder.theme.isInterCodeEnabled()) {
                            return !(TextUtils.isEmpty(mTvCountryCode.getText()) ||
                                    TextUtils.isEmpty(mTvPhone.getText()) ||
                                    TextUtils.isEmpty(mTvMsgCode.getText()));
                        } else {
                            return !(TextUtils.isEmpty(mTvPhone.getText()) ||
                                    TextUtils.isEmpty(mTvMsgCode.getText()));
                        }
                    }
                })
                .subscribe(new Action1<MobileLoginInfo>() {
                    @Override
                    public void call(MobileLoginInfo loginInfo) {
                        mPresenter.verifySms(loginInfo);
                    }
                });
    }

    public void showCountryListPopupWindow() {
        // Does nothing when international codes are off, since the popup is null, or when the
        // popup is already open. getListView is used only after show(), because the list view is
        // created when the popup is shown.
        if (mCountryListPopup != null && !mCountryListPopup.isShowing()) {
            mCountryListPopup.show();
            mIvCountryArrow.setImageResource(b.a(R.drawable.epassport_ic_arrow_up));
            ListView countryListView = mCountryListPopup.getListView();
            if (countryListView != null) {
                // Each opening subscribes to item clicks on the popup's current list view.
                RxAdapterView.itemClicks(countryListView).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer position) {
                        // Clears the first selected item before marking the clicked one, which
                        // keeps a single selection. The casts assume the adapter holds
                        // PopupListAdapter.Item2 entries.
                        for (PopupListAdapter.Item2 item : (List<PopupListAdapter.Item2>) mCountryListAdapter.getItems()) {
                            if (item.isSelected()) {
                                item.setSelected(false);
                                break;
                            }
                        }
                        PopupListAdapter.Item2 item = (PopupListAdapter.Item2) mCountryListAdapter.getItem(position);
                        item.setSelected(true);
                        // Setting this text fires countryCodeObservable, so the next RetrieveInfo
                        // carries the newly chosen code.
                        mTvCountryCode.setText(item.getText());
                        mCountryListAdapter.notifyDataSetChanged();
                        // Dismissing also triggers the dismiss listener, which turns the arrow
                        // back down.
                        mCountryListPopup.dismiss();
                    }
                });
            }
        }
    }

    private void initView() {
        mVGCountry = (ViewGroup) findViewById(R.id.biz_container_country);
        // The country row is shown only when international codes are enabled, which matches the
        // null checks on the popup.
        mVGCountry.setVisibility(ThemeHolder.theme.isInterCodeEnabled() ? View.VISIBLE : View.GONE);
        mVGPhone = (ViewGroup) findViewById(R.id.biz_container_phone);
        mVGMsgCode = (ViewGroup) findViewById(R.id.biz_container_msgcode);

        mIvCountryArrow = (ImageView) findViewById(R.id.biz_ic_country_code_arrow);
        mTvCountryLeft = (TextView) findViewById(R.id.biz_tv_country_code_left);
        mTvPhoneLeft = (TextView) findViewById(R.id.biz_tv_phone_left);
        mTvMsgCodeLeft = (TextView) findViewById(R.id.biz_tv_msgcode_left);


        mTvCountryCode = (TextView) findViewById(R.id.biz_tv_country_code);
        mTvPhone = (AutoCompleteTextView) findViewById(R.id.biz_tv_phone);
        mTvMsgCode = (AutoCompleteTextView) findViewById(R.id.biz_tv_msgcode);

        mIvClearPhone = (ImageView) findViewById(R.id.biz_ic_clear_phone);
        mIvClearMsgCode = (ImageView) findViewById(R.id.biz_ic_clear_msgcode);

        mBtnSentMsgCode = (Button) findViewById(R.id.biz_btn_getCode);
        mCompleteBtn = (Button) findViewById(R.id.biz_login_btn_mobile);
        // The shared login button is relabeled Complete and given the theme's background.
        mCompleteBtn.setText(this.getString(R.string.epassport_complete));
        mCompleteBtn.setBackgroundResource(ThemeHolder.theme.getButtonBackground());
        mForgetAccOrPwdMobile = (TextView) findViewById(R.id.biz_mobile_login_warning_tv);
        mForgetAccOrPwdMobile.setVisibility(View.GONE);
        mTvWaimaiSignUp = findViewById(R.id.biz_waimai_sign_up_tv);
        // This view is looked up with a null check, so a layout that lacks it still works.
        if (mTvWaimaiSignUp != null) {
            mTvWaimaiSignUp.setVisibility(View.GONE);
        }
    }

    @Override
    public void smsAlreadySend() {
        // Moving the text away from the retrieve-code string keeps phone edits from enabling the
        // button until the countdown finishes.
        mBtnSentMsgCode.setText(R.string.epassport_retrieve_code_send);
    }

    @Override
    public void setBtnEnabled(boolean enabled) {
        mBtnSentMsgCode.setEnabled(enabled);
    }

    @Override
    public void countdown(Integer seconds) {
        // The retry text is formatted with the remaining seconds each tick. At zero it is replaced
        // at once, so for example 3, 2, 1 show the retry text and 0 shows the retrieve-code text
        // with the button enabled. Ticks above zero leave the enabled state unchanged.
        mBtnSentMsgCode.setText(String.format(Locale.getDefault(), StringUtils.getString(R.string.epassport_timer_retry), seconds));
        if (seconds == 0) {
            mBtnSentMsgCode.setText(R.string.epassport_retrieve_code);
            mBtnSentMsgCode.setEnabled(true);
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(this, message);
    }

    @Override
    public void bindSuccess(String partType) {
        // When an external callback is registered, it receives this activity, the stored bind data
        // and partType, and is then reset; closing the screen is left to that callback. Without a
        // callback, a toast is shown and the screen finishes.
        EPassportSDK.IBindPhoneCallback callback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (callback != null) {
            callback.onBindPhoneSuccess(this, AccountGlobal.INSTANCE.getBindPhoneData(), partType);
            AccountGlobal.INSTANCE.resetBindPhoneCallback(this);
        } else {
            ToastUtils.show(this, this.getString(R.string.epassport_bind_success));
            finish();
        }
    }

    @Override
    public void bindFailure(Throwable throwable) {
        // The screen stays open in both branches. Without a registered callback, the user sees
        // only a toast and can retry.
        EPassportSDK.IBindPhoneCallback callback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (callback != null) {
            callback.onBindPhoneFailure(this, throwable);
            AccountGlobal.INSTANCE.resetBindPhoneCallback(this);
        } else {
            ToastUtils.show(this, getString(R.string.epassport_bind_phone_failure_message));
        }
    }

    /**
     * Returns null when international codes are disabled.
     */
    public ListPopupWindow getCountryListPopup() {
        return mCountryListPopup;
    }

    @Override
    public Observable<Void> publishBindObservable() {
        // Returns an empty stream until a resume dialog has been shown; after that it gives the
        // latest dialog's stream.
        return mBindResumeDialog == null ? Observable.empty() : mBindResumeDialog.publishObservable();
    }

    @Override
    public void showBindDialogFragment(String content) {
        // Each call creates a new dialog and replaces the stored reference. The message is passed
        // in the arguments under the "content" key.
        mBindResumeDialog = new BindResumeDialog();
        Bundle data = new Bundle();
        data.putString("content", content);
        mBindResumeDialog.setArguments(data);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, at the cost of that add not being restored.
        getSupportFragmentManager()
                .beginTransaction()
                .add(mBindResumeDialog, "resumeDialog")
                .commitAllowingStateLoss();
    }
}
