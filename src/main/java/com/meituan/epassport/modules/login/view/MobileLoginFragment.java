/*
 * Shows the SMS-code login form for a phone number and turns its input into presenter calls. Text
 * changes from the phone, country-code and code fields go into RxJava streams. Those streams
 * decide when the send-code and login buttons are enabled and build the request objects that each
 * button click sends on. The presenter calls back through the view methods at the end to show the
 * sent state, run the retry countdown and save the logged-in user. onViewCreated must create the
 * presenter before initEvent subscribes, since the click handlers call it.
 */
package com.meituan.epassport.modules.login.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.android.paladin.Paladin;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.modules.login.MobileLoginContract;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.presenter.MobileLoginPresenter;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.SystemUtil;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.track.StatUtil;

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
 * 手机验证码登录界面展示相关的视图方法和用户操作逻辑
 */
@Deprecated
public class MobileLoginFragment extends BaseLoginFragment implements MobileLoginContract.MobileLoginView {

    private TextView mTvCountryCode;
    private AutoCompleteTextView mTvPhone;
    private AutoCompleteTextView mTvMsgCode;
    private Button mBtnSentMsgCode;
    private Button mMobileLoginBtn;
    private ImageView mIvClearMsgCode;
    private ImageView mIvClearPhone;
    private ImageView mIvCountryArrow;
    private TextView mMobileLoginWarningTv;

    private TextView mTvCountryLeft;
    private TextView mTvPhoneLeft;
    private TextView mTvMsgCodeLeft;

    private ViewGroup mVGRegionCode;
    private ViewGroup mVGPhone;
    private ViewGroup mVGMsgCode;

    /**
     * Made lazily by createPresenter in onViewCreated; every click stream and onPause use it, so
     * it must be set before initEvent runs.
     */
    private MobileLoginContract.MobileLoginPresenter mPresenter;

    /**
     * Created, and the country popup with it, only when the theme enables international codes;
     * otherwise both stay null and showCountryListPopupWindow returns at once.
     */
    private PopupListAdapter mCountryListAdapter;

    private ListPopupWindow mCountryListPopup;

    /**
     * Custom login button label from the arguments; null makes initView fall back to the default
     * account-login string.
     */
    private String mLoginBtnTxt;

    /**
     * Read once from the theme when the fragment is constructed, so later theme changes do not
     * affect this instance.
     */
    private boolean showWaimaiSignUpTxt = ThemeHolder.theme.isShowWaimaiSignUp();

    private TextView mWaimaiSignUpTv;
    private ImageView mWaimaiSignUpIcon;

    /**
     * Taken from the "Behavior" argument, default 0; any non-zero value hides both the bottom
     * warning link and the sign-up link.
     */
    private int behaviorMark;

    static {
        Paladin.register("c3900d4392c6e47fa11d3925658a3407");
    }

    public static MobileLoginFragment newInstance(String loginBtnTxt) {
        MobileLoginFragment fragment = new MobileLoginFragment();
        Bundle args = new Bundle();
        args.putString("loginBtnTxt", loginBtnTxt);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument factory, but also stores a login click listener; when that listener
     * is set, the login button hands the form data to it instead of the presenter.
     */
    public static MobileLoginFragment newInstance(String loginBtnTxt, EPassportSDK.LoginBtnClickListener listener, int behavior) {
        MobileLoginFragment fragment = new MobileLoginFragment();
        Bundle args = new Bundle();
        args.putString("loginBtnTxt", loginBtnTxt);
        args.putInt("Behavior",behavior);
        fragment.setArguments(args);
        fragment.mLoginBtnClickListener = listener;
        return fragment;
    }

    @Override
    public int getBehaviorMark(){
        return behaviorMark;
    }
    public void setBehaviorMark(int behaviorMark){
        this.behaviorMark = behaviorMark;
    }

    /**
     * Uses the SMS code field as the view for the keyboard call, so it only works once initView
     * has bound that field.
     */
    public void hideSoftKeyBoard() {
        SystemUtil.hideKeyboard(getActivity(), mTvMsgCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the label stays null and behaviorMark stays 0, which shows the default
        // label and lets the theme decide the bottom links.
        if (getArguments() != null) {
            mLoginBtnTxt = getArguments().getString("loginBtnTxt");
            behaviorMark = getArguments().getInt("Behavior",0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(Paladin.resolve(R.layout.epassport_mobile_login), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before initEvent, whose click subscriptions call mPresenter directly.
        mPresenter = createPresenter();

        initView(view);
        initEvent();

    }

    /**
     * When the sign-up link is shown, the warning text is moved to the right edge with a 16dp
     * right margin, with its other layout params copied from its current ones; otherwise the
     * sign-up text and icon are removed from the layout.
     */
    private void initBottomWarning(TextView mobileLoginWarningTv) {
        if (showWaimaiSignUpTxt && behaviorMark == 0) {
            mWaimaiSignUpTv.setVisibility(View.VISIBLE);
            mWaimaiSignUpIcon.setVisibility(View.VISIBLE);
            mWaimaiSignUpTv.setOnClickListener(this::onWarningClick);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mobileLoginWarningTv.getLayoutParams());
            params.rightMargin = dip2Px(16);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mobileLoginWarningTv.setLayoutParams(params);
        } else {
            mWaimaiSignUpTv.setVisibility(View.GONE);
            mWaimaiSignUpIcon.setVisibility(View.GONE);
        }
    }

    void onWarningClick(View view) {
        PluginRegistry.getInstance().getExitCallback().onSignUpClick(getActivity());
    }

    /**
     * Rounds to the nearest pixel: with density 2.0, 16dp gives 16 * 2 + 0.5 = 32.5, cast to 32;
     * with density 1.5 it gives 24.5, cast to 24.
     */
    private int dip2Px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private MobileLoginFragment onCreatePresenterHook(MobileLoginContract.MobileLoginPresenter presenter) {
        mPresenter = presenter;
        return this;
    }

    /**
     * Reuses a presenter that is already set and otherwise builds the default one with the shared
     * scheduler provider; subclasses can override it to supply their own.
     */
    protected MobileLoginContract.MobileLoginPresenter createPresenter() {
        if (mPresenter == null) {
            mPresenter = new MobileLoginPresenter(this, DefaultSchedulerProvider.getInstance());
        }
        return mPresenter;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the pause to the presenter so it can react to the fragment leaving the
        // foreground.
        mPresenter.onPause();
    }

    /**
     * Wires every reactive binding for the form; it needs initView to have bound all the fields
     * first. RxBinding's textChanges emits the current text on subscription, so each combined
     * stream has a value right away.
     */
    private void initEvent() {

        Observable<CharSequence> phoneObj = RxTextView.textChanges(mTvPhone);
        Observable<CharSequence> ccObj = RxTextView.textChanges(mTvCountryCode);
        Observable<CharSequence> codeObj = RxTextView.textChanges(mTvMsgCode);

        mTvMsgCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter on the SMS code field clicks the login button;
                // returning false lets the key event continue to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mMobileLoginBtn.performClick();
                }
                return false;
            }
        });

        Observable<Boolean> phoneEditObj = RxView.focusChanges(mTvPhone);
        Observable<Boolean> codeEditObj = RxView.focusChanges(mTvMsgCode);

        // Links each clear icon to its field's text and focus, and makes a tap on the icon clear
        // that field.
        ObservableUtil.handleClearBtn(mIvClearPhone, phoneObj, phoneEditObj);
        ObservableUtil.handleClearBtn(mIvClearMsgCode, codeObj, codeEditObj);
        ObservableUtil.handleClearBtnClick(mIvClearPhone, mTvPhone);
        ObservableUtil.handleClearBtnClick(mIvClearMsgCode, mTvMsgCode);

        // The country popup and its click handlers exist only with international codes on; the
        // field is then pre-filled with the adapter's selected code.
        if (ThemeHolder.theme.isInterCodeEnabled()) {
            mCountryListAdapter = new PopupListAdapter(getActivity(),
                    PopupListAdapter.createItems(Arrays.asList(InterCodeHelper.interCodeNames), true));

            mCountryListPopup = new ListPopupWindow(getActivity());
            // INPUT_METHOD_NEEDED lets the popup stay usable while the soft keyboard is open.
            mCountryListPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            mCountryListPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mCountryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIvCountryArrow.setImageResource(Paladin.resolve(R.drawable.epassport_ic_arrow_down));
                }
            });
            mCountryListPopup.setModal(true);
            mCountryListPopup.setAnchorView(mVGRegionCode);
            mCountryListPopup.setAdapter(mCountryListAdapter);
            mTvCountryCode.setText(mCountryListAdapter.getSelectedCode());

            RxView.clicks(mTvCountryCode).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    showCountryListPopupWindow();
                }
            });

            RxView.clicks(mIvCountryArrow).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // The arrow rebuilds the country items before opening, which resets the list,
                    // while a tap on the code text reopens the current list as it is.
                    mCountryListAdapter.setItems(PopupListAdapter.createItems(Arrays.asList(InterCodeHelper.interCodeNames), true));
                    showCountryListPopupWindow();

                }
            });
        }

        final List<Observable<?>> phoneFilledObjs = new ArrayList<>();

        // Send-code is enabled only when the phone is non-empty, passes PhoneValidator, and the
        // button still shows the plain retrieve-code label. While the button shows the sent text
        // or a countdown, editing the phone cannot enable it again.
        phoneFilledObjs.add(phoneObj.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence s) {
                return !TextUtils.isEmpty(s) && PhoneValidator.isValid(s.toString()) && TextUtils.equals(mBtnSentMsgCode.getText(), getString(R.string.epassport_retrieve_code));
            }
        }));

        // With one source, combineLatest just passes that source's Boolean through as args[0].
        Observable.combineLatest(phoneFilledObjs, new FuncN<Boolean>() {
            @Override
            public Boolean call(Object... args) {
                return (Boolean) args[0];
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                mBtnSentMsgCode.setEnabled(aBoolean);
            }
        });

        final List<Observable<?>> observables = new ArrayList<>();
        observables.add(phoneObj);
        observables.add(ccObj);
        // Rebuilt on each phone or country-code change. The intercode is read from the
        // country-code view at that moment, not from args[1]; ccObj only triggers the rebuild.
        Observable<RetrieveInfo> retrieveObj = Observable.combineLatest(observables,
                new FuncN<RetrieveInfo>() {

                    @Override
                    public RetrieveInfo call(Object... args) {
                        RetrieveInfo retrieveInfo = new RetrieveInfo();
                        retrieveInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                        retrieveInfo.setMobile(args[0].toString());
                        retrieveInfo.setIntercode(
                                InterCodeHelper.parseInterCode(mTvCountryCode.getText().toString()));
                        return retrieveInfo;
                    }
                });

        // A click takes the latest RetrieveInfo and is dropped when its mobile is empty; the
        // presenter is asked to send a code only for a non-empty number.
        RxView.clicks(mBtnSentMsgCode).share()
                .withLatestFrom(retrieveObj, new Func2<Void, RetrieveInfo, RetrieveInfo>() {
                    @Override
                    public RetrieveInfo call(Void aVoid, RetrieveInfo userInfo) {
                        return userInfo;
                    }
                }).filter(new Func1<RetrieveInfo, Boolean>() {
            @Override
            public Boolean call(RetrieveInfo retrieveInfo) {
                return !TextUtils.isEmpty(retrieveInfo.getMobile());
            }
        }).subscribe(new Action1<RetrieveInfo>() {
            @Override
            public void call(RetrieveInfo retrieveInfo) {
                mPresenter.retrieveByMobile(retrieveInfo);
            }
        });

        //login

        Observable<MobileLoginInfo> loginInfoObjs;

        // Combines phone and code text into the login payload. The intercode is set only when
        // international codes are enabled, read from the country-code view at build time.
        loginInfoObjs = Observable.combineLatest(phoneObj, codeObj,
                new Func2<CharSequence, CharSequence, MobileLoginInfo>() {
                    @Override
                    public MobileLoginInfo call(CharSequence charSequence, CharSequence charSequence2) {

                        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
                        if (ThemeHolder.theme.isInterCodeEnabled()) {
                            mobileLoginInfo.setInterCode(InterCodeHelper.parseInterCode(mTvCountryCode.getText().toString()));
                        }
                        mobileLoginInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                        mobileLoginInfo.setMobile(charSequence.toString());
                        mobileLoginInfo.setSmsCode(charSequence2.toString());
                        return mobileLoginInfo;
                    }
                });

        // Login is enabled when both the phone and code fields are non-empty; the phone is not run
        // through PhoneValidator here, unlike send-code.
        Observable.combineLatest(phoneObj.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence s) {
                return !TextUtils.isEmpty(s);
            }
        }), codeObj.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence s) {
                return !TextUtils.isEmpty(s);
            }
        }), new Func2<Boolean, Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean, Boolean aBoolean2) {
                return aBoolean && aBoolean2;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                mMobileLoginBtn.setEnabled(aBoolean);
            }
        });

        // Each login click takes the latest payload and rechecks the live field text, so it works
        // even if the button is clicked in code, as the Enter key handler does.
        RxView.clicks(mMobileLoginBtn).share()
                .withLatestFrom(loginInfoObjs, new Func2<Void, MobileLoginInfo, MobileLoginInfo>() {
                    @Override
                    public MobileLoginInfo call(Void aVoid, MobileLoginInfo userInfo) {
                        return userInfo;
                    }
                }).filter(new Func1<MobileLoginInfo, Boolean>() {
            @Override
            public Boolean call(MobileLoginInfo info) {
                // With international codes on, an empty country-code field also blocks the login;
                // otherwise only phone and code are checked.
                if (ThemeHolder.theme.isInterCodeEnabled()) {
                    return !(TextUtils.isEmpty(mTvCountryCode.getText()) || TextUtils.isEmpty(mTvPhone.getText()) || TextUtils.isEmpty(mTvMsgCode.getText()));
                } else {
                    return !(TextUtils.isEmpty(mTvPhone.getText()) || TextUtils.isEmpty(mTvMsgCode.getText()));
                }
            }
        }).subscribe(new Action1<MobileLoginInfo>() {
            @Override
            public void call(MobileLoginInfo mobileLoginInfo) {
                hideSoftKeyBoard();
                StatUtil.onClick("40629608", "c_zh5uep1k", "b_ne4kyo73");
                // A supplied click listener takes the payload instead of the presenter, so the
                // presenter's login is not started in that case.
                if (mLoginBtnClickListener != null) {
                    mLoginBtnClickListener.onMobileLoginClick(mobileLoginInfo);
                } else {
                    mPresenter.loginByMobile(mobileLoginInfo);
                }
            }
        });

        //warning
        RxView.clicks(mMobileLoginWarningTv).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                forgetAccOrPwd();
            }
        });
    }

    /**
     * Returns when there is no popup or it is already open. If the soft keyboard is showing, the
     * first tap only hides it, and a second tap opens the list.
     */
    private void showCountryListPopupWindow() {
        if (mCountryListPopup == null || mCountryListPopup.isShowing()) {
            return;
        }
        if (SystemUtil.isKeyboardShowing(getActivity())) {
            SystemUtil.hideKeyboard(getActivity());
        } else {
            mCountryListPopup.show();
            mIvCountryArrow.setImageResource(Paladin.resolve(R.drawable.epassport_ic_arrow_up));
            // The list view can be null right after show(); in that case no item handler is
            // attached for this opening.
            ListView listView = mCountryListPopup.getListView();
            if (listView == null) {
                return;
            }

            RxAdapterView.itemClicks(listView).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer position) {
                    // Clears only the first selected item found, then marks the tapped one, so the
                    // list keeps a single selection.
                    for (PopupListAdapter.Item2 item : (List<PopupListAdapter.Item2>) mCountryListAdapter.getItems()) {
                        if (item.isSelected()) {
                            item.setSelected(false);
                            break;
                        }
                    }
                    PopupListAdapter.Item2 item = (PopupListAdapter.Item2) mCountryListAdapter.getItem(position);
                    item.setSelected(true);
                    // Writing the chosen code into the field fires ccObj, which rebuilds the
                    // send-code request with the new intercode.
                    mTvCountryCode.setText(item.getText());
                    mCountryListAdapter.notifyDataSetChanged();
                    mCountryListPopup.dismiss();
                }
            });
        }
    }

    /**
     * Closes the country popup if it is open; safe to call when international codes are off, since
     * the popup is then null.
     */
    public void dismissPopupWindow() {
        if (mCountryListPopup != null && mCountryListPopup.isShowing()) {
            mCountryListPopup.dismiss();
        }
    }

    /**
     * Binds all the fields that initEvent and the view callbacks use and applies the theme, so it
     * must run before initEvent.
     */
    private void initView(View view) {
        mVGRegionCode = view.findViewById(R.id.biz_container_country);
        mVGRegionCode.setVisibility(ThemeHolder.theme.isInterCodeEnabled() ? View.VISIBLE : View.GONE);

        mVGPhone = view.findViewById(R.id.biz_container_phone);
        mVGMsgCode = view.findViewById(R.id.biz_container_msgcode);

        mIvCountryArrow = view.findViewById(R.id.biz_ic_country_code_arrow);
        mTvCountryLeft = view.findViewById(R.id.biz_tv_country_code_left);
        mTvPhoneLeft = view.findViewById(R.id.biz_tv_phone_left);
        mTvMsgCodeLeft = view.findViewById(R.id.biz_tv_msgcode_left);

        mTvCountryCode = view.findViewById(R.id.biz_tv_country_code);
        mTvPhone = view.findViewById(R.id.biz_tv_phone);
        mTvMsgCode = view.findViewById(R.id.biz_tv_msgcode);

        mIvClearPhone = view.findViewById(R.id.biz_ic_clear_phone);
        mIvClearMsgCode = view.findViewById(R.id.biz_ic_clear_msgcode);
        mBtnSentMsgCode = view.findViewById(R.id.biz_btn_getCode);

        mMobileLoginBtn = view.findViewById(R.id.biz_login_btn_mobile);
        // Falls back to the default account-login label when no label came in the arguments.
        mMobileLoginBtn.setText(mLoginBtnTxt != null ? mLoginBtnTxt : getString(R.string.epassport_account_login));
        mMobileLoginBtn.setBackgroundResource(ThemeHolder.theme.getButtonBackground());

        mMobileLoginWarningTv = view.findViewById(R.id.biz_mobile_login_warning_tv);
        mWaimaiSignUpTv = view.findViewById(R.id.biz_waimai_sign_up_tv);
        mWaimaiSignUpIcon = view.findViewById(R.id.biz_waimai_icon);
        mWaimaiSignUpTv.setTextColor(ContextCompat.getColor(getActivity(), ThemeHolder.theme.getThemeColor()));

        // Runs before the warning's own visibility is set below; it can change the warning's
        // layout params either way.
        initBottomWarning(mMobileLoginWarningTv);

        // The warning link shows only when the theme allows it and behaviorMark is 0; a click on
        // it calls forgetAccOrPwd.
        mMobileLoginWarningTv.setVisibility(ThemeHolder.theme.isShowMobileLoginWarning()&&behaviorMark==0?View.VISIBLE:View.GONE);
        mMobileLoginWarningTv.setTextColor(ContextCompat.getColor(getActivity(), ThemeHolder.theme.getThemeColor()));
    }

    /**
     * Leaves the button disabled and off its retrieve-code label, so the phone-text rule keeps it
     * disabled until countdown reaches 0.
     */
    @Override
    public void smsAlreadySend() {
        mBtnSentMsgCode.setText(R.string.epassport_retrieve_code_send);
        mBtnSentMsgCode.setEnabled(false);
    }

    /**
     * Shows the formatted retry text for each tick, for example the retry template with 5. At 0 it
     * restores the retrieve-code label and enables the button, which also lets the phone-text rule
     * enable it again later.
     */
    @Override
    public void countdown(int time) {
        mBtnSentMsgCode.setText(String.format(Locale.getDefault(),
                StringUtils.getString(R.string.epassport_timer_retry), time));
        if (time == 0) {
            mBtnSentMsgCode.setText(R.string.epassport_retrieve_code);
            mBtnSentMsgCode.setEnabled(true);
        }
    }

    /**
     * Stores the user from a successful login through AccountStore, using this fragment's context.
     */
    @Override
    public void saveAccountInfo(User user) {

        AccountStore.saveUser(getContext(), user);
    }

    /**
     * Works only after onViewCreated has bound the button; before that the button field is null.
     */
    public void setLoginBtnTxt(String loginBtnTxt) {
        mMobileLoginBtn.setText(loginBtnTxt);
    }
}
