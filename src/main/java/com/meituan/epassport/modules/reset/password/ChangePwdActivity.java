/*
 * Lets the user enter the current password and a new one, each field with a clear icon and a
 * show/hide toggle. The complete button is enabled only while both fields are non-empty, and a
 * click hands both strings to ChangePwdPresenter.changePassword4, which answers through
 * changeSuccess or changeFailed. When started with the boolean extra "from_weak_pw", the screen
 * shows a weak-password hint and makes the toolbar back action log out and close. In that mode it
 * also returns RESULT_OK on success. The flag is read in onCreate before findViews, which branches
 * on it.
 */
package com.meituan.epassport.modules.reset.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.core.extra.InputFilterUtils;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;

/**
 * Change password.
 */

public class ChangePwdActivity extends BaseActivity implements ChangePwdContract.View {
    static {
        PaladinResources.register("f1841a015bb2e715dfebebe97be83792");
    }

    /**
     * The field is declared with the concrete class because changePassword4 belongs to
     * ChangePwdPresenter, which implements no contract interface.
     */
    private ChangePwdPresenter mPresenter;

    /**
     * 从弱密码重置页面进入的标志
     */
    private boolean isFromWeakPassword = false;

    private EditText mOriginPwd;
    private EditText mNewPwd;
    private ToggleButton mOriginEye;
    private ToggleButton mNewEye;
    private ImageView mOriginClear;
    private ImageView mNewClear;
    private Button mCompleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(PaladinResources.resolve(R.layout.epassport_activity_change_pwd), true);
        setToolbarTitle(R.string.epassport_change_pwd);

        setBackButtonImage(ThemeHolder.theme.getBackIcon());
        // The flag must be set before findViews, because findViews decides from it whether to show
        // the hint and replace the back action.
        isFromWeakPassword = getIntent().getBooleanExtra("from_weak_pw", false);
        mPresenter = createPresenter();

        findViews();
        handleInteraction();
    }

    protected ChangePwdPresenter createPresenter() {
        return new ChangePwdPresenter(this, DefaultSchedulerProvider.getInstance());
    }

    private void findViews() {
        mOriginPwd = (EditText) findViewById(R.id.origin_pwd);
        mNewPwd = (EditText) findViewById(R.id.new_pwd);
        mOriginEye = (ToggleButton) findViewById(R.id.origin_pwd_eye);
        mNewEye = (ToggleButton) findViewById(R.id.new_pwd_eye);
        mOriginClear = (ImageView) findViewById(R.id.origin_pwd_clear);
        mNewClear = (ImageView) findViewById(R.id.new_pwd_clear);
        mCompleteButton = (Button) findViewById(R.id.complete_button);
        mCompleteButton.setBackgroundResource(ThemeHolder.theme.getButtonBackground());

        /* Set default state of eye button. */
        mOriginEye.setChecked(true);
        mNewEye.setChecked(true);
        // Both fields start with their text visible, which matches the checked eyes: the click
        // handlers below treat checked as visible.
        mOriginPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        mNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);

        if (isFromWeakPassword) {
            findViewById(R.id.weak_pw_hint).setVisibility(View.VISIBLE);
            // In weak-password mode, the back action starts logout and finishes the screen at
            // once, without waiting for the callback. The success toast may therefore appear after
            // the screen has closed, and a failed logout does nothing visible.
            setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EPassportSDK.getInstance().logout(ChangePwdActivity.this,
                            new EPassportSDK.ILogoutCallback() {
                                @Override
                                public void onLogoutSuccess() {
                                    ToastUtils.show(ChangePwdActivity.this,
                                            StringUtils.getString(R.string.epassport_error_force_logout));
                                }

                                @Override
                                public void onLogoutFailure(String errorMsg) {

                                }
                            });
                    ChangePwdActivity.this.finish();
                }
            });
        }

        AccountParams params = AccountGlobal.INSTANCE.getAccountParams();
        // Any partType other than 0 limits only the new password, through
        // InputFilterUtils.applyAlnumFilter with a maximum of 16; the original-password field is
        // never filtered.
        if (params.getPartType() != 0) {
            int maxLength = 16;
            InputFilterUtils.applyAlnumFilter(mNewPwd, maxLength);
        }
    }

    private void handleInteraction() {
        Observable<CharSequence> originPwdText = com.jakewharton.rxbinding.widget.RxTextView.textChanges(mOriginPwd);
        Observable<CharSequence> newPwdText = com.jakewharton.rxbinding.widget.RxTextView.textChanges(mNewPwd);
        Observable<Boolean> originPwdFocus = com.jakewharton.rxbinding.view.RxView.focusChanges(mOriginPwd);
        Observable<Boolean> newPwdFocus = com.jakewharton.rxbinding.view.RxView.focusChanges(mNewPwd);

        ObservableUtil.handleClearBtn(mOriginClear, originPwdText, originPwdFocus);
        ObservableUtil.handleClearBtn(mNewClear, newPwdText, newPwdFocus);

        ObservableUtil.handleClearBtnClick(mOriginClear, mOriginPwd);
        ObservableUtil.handleClearBtnClick(mNewClear, mNewPwd);

        /* Show/Hide password of eye button. */
        com.jakewharton.rxbinding.view.RxView.clicks(mOriginEye).map(new Func1<Void, Boolean>() {
            @Override
            public Boolean call(Void aVoid) {
                // A ToggleButton flips its checked state before click listeners run, so isChecked
                // here already gives the new state: checked means show the text.
                return mOriginEye.isChecked();
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean visible) {
                if (visible) {
                    mOriginPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    mOriginPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // After the input type changes, the caret is moved back to the end of the existing
                // text. An empty field is skipped, since there is nothing to move past.
                Editable text = mOriginPwd.getText();
                if (!TextUtils.isEmpty(text)) {
                    Selection.setSelection(text, text.length());
                }

            }
        });

        // This is the same show/hide handling, applied to the new-password field and its own eye
        // toggle.
        com.jakewharton.rxbinding.view.RxView.clicks(mNewEye).map(new Func1<Void, Boolean>() {
            @Override
            public Boolean call(Void aVoid) {
                return mNewEye.isChecked();
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean visible) {
                if (visible) {
                    mNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    mNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                Editable text = mNewPwd.getText();
                if (!TextUtils.isEmpty(text)) {
                    Selection.setSelection(text, text.length());
                }
            }
        });

        List<Observable<Boolean>> textEmptyResults = new ArrayList<>();
        textEmptyResults.add(originPwdText.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence);
            }
        }));
        textEmptyResults.add(newPwdText.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence);
            }
        }));

        // combineLatest emits only after each source has produced a value. Because textChanges
        // emits the current text on subscribe, the button state is set straight away. For example,
        // origin "abc" with an empty new field gives [true, false], which becomes false, so the
        // button is disabled.
        rx.Observable.combineLatest(textEmptyResults, new FuncN<Boolean>() {
            @Override
            public Boolean call(Object... objects) {
                // ANDs every flag in turn; with the two sources here, the result is true only when
                // both fields hold text.
                Boolean allNotEmpty = true;
                for (Object object : objects) {
                    allNotEmpty = allNotEmpty && ((Boolean) object);
                }

                return allNotEmpty;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean allNotEmpty) {
                mCompleteButton.setEnabled(allNotEmpty);
            }
        });

        /* Complete button click listener. */
        com.jakewharton.rxbinding.view.RxView.clicks(mCompleteButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Both strings are sent as typed. Nothing here trims them or compares the new
                // password with the old one.
                mPresenter.changePassword4(mOriginPwd.getText().toString(),
                        mNewPwd.getText().toString());
            }
        });
    }

    @Override
    public void changeSuccess() {
        ToastUtils.show(this, getString(R.string.epassport_password_changed));
        // RESULT_OK is set only for the weak-password entry, with data: the sign-in screens that
        // wait for it take a result without data as none; otherwise the result is left unchanged.
        if (isFromWeakPassword) {
            // A result is set only on the weak-password path. On the other path setResult is never
            // called, so the caller gets whatever result the activity already had.
            setResult(Activity.RESULT_OK, new Intent());
        }
        this.finish();
    }

    @Override
    public void changeFailed(BizApiResponse<IntResult> response) {
        // getErrorMsg is handed the generic password-failure string along with the response.
        ToastUtils.show(this, response.getErrorMsg(getString(R.string.epassport_change_password_failed)));
    }
}
