/*
 * Shows the signed-in login and lets the user type a new one, turning the typed text into a
 * change-account request through the presenter. The complete button is enabled only while the
 * field is non-empty, and a click passes the raw text to changeAccount. The presenter answers
 * through changeSuccess, which saves the new login and closes the screen, or changeFailed, which
 * shows a toast. The presenter is built in onCreate before the click binding that reads it, and
 * its subscriptions are cleared in onDestroy.
 */
package com.meituan.epassport.modules.reset.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ChangeAccountActivity extends BaseActivity
        implements ChangeAccountContract.View {
    static {
        PaladinResources.register("720cc24a28c3c60d573c9e6f47c3f95a");
    }

    private ChangeAccountContract.Presenter mPresenter;
    private EditText mNewAccount;
    private ImageView mClear;
    private Button mCompleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(PaladinResources.resolve(R.layout.epassport_activity_change_account), true);
        setToolbarTitle(R.string.epassport_change_account);

        setBackButtonImage(ThemeHolder.theme.getBackIcon());
        // createPresenter is a protected hook that a subclass can override; it must run before
        // handleInteraction, because the click handler there dereferences mPresenter.
        mPresenter = createPresenter();

        findViews();
        handleInteraction();
    }

    protected ChangeAccountContract.Presenter createPresenter() {
        mPresenter = new ChangeAccountPresenter(this, DefaultSchedulerProvider.getInstance());
        return mPresenter;
    }

    @Override
    protected void onDestroy() {
        // Detaches only when the screen is destroyed, so detachView acts on the
        // subscriptions of any change request still running.
        super.onDestroy();
        // clear() in ChangeAccountPresenter unsubscribes any change request still in flight, so
        // its callbacks can no longer reach this finished view.
        mPresenter.unSubscribe();
    }

    /**
     * Besides binding the widgets, findViews fills the origin-account label by formatting the
     * current login from EPassportSDK into a string-resource template.
     */
    private void findViews() {
        TextView account = (TextView) findViewById(R.id.origin_account);
        mNewAccount = (EditText) findViewById(R.id.user_account);
        mClear = (ImageView) findViewById(R.id.username_clear);
        mCompleteButton = (Button) findViewById(R.id.complete_button);
        mCompleteButton.setBackgroundResource(ThemeHolder.theme.getButtonBackground());

        /* Set account text. */
        account.setText(String.format(StringUtils
                .getString(R.string.epassport_sub_edit_account_account), EPassportSDK.getInstance().getLogin(this)));
    }

    private void handleInteraction() {
        Observable<CharSequence> newAccountText = com.jakewharton.rxbinding.widget.RxTextView.textChanges(mNewAccount);
        Observable<Boolean> newAccountFocus = com.jakewharton.rxbinding.view.RxView.focusChanges(mNewAccount);

        // The clear icon is driven by both the field's text and its focus, and a click on it
        // empties mNewAccount.
        ObservableUtil.handleClearBtn(mClear, newAccountText, newAccountFocus);
        ObservableUtil.handleClearBtnClick(mClear, mNewAccount);

        // RxBinding's textChanges emits the current text as soon as it is subscribed, so the
        // button starts disabled for an empty field. Whitespace-only text counts as non-empty.
        newAccountText.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence);
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean enabled) {
                mCompleteButton.setEnabled(enabled);
            }
        });

        /* Complete button click listener. */
        com.jakewharton.rxbinding.view.RxView.clicks(mCompleteButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Reads the field at click time and sends it untrimmed; emptiness is guarded only
                // by the button's enabled state.
                mPresenter.changeAccount(mNewAccount.getText().toString());
            }
        });
    }

    @Override
    public void changeSuccess() {
        // The login saved is whatever the field holds when the response arrives, not a value taken
        // from the response.
        AccountStore.saveLogin(this, mNewAccount.getText().toString());
        ToastUtils.show(this, getString(R.string.epassport_account_changed));
        this.finish();
    }

    @Override
    public void changeFailed(BizApiResponse<IntResult> response) {
        // getErrorMsg is handed the generic failure string along with the response.
        ToastUtils.show(this, response.getErrorMsg(getString(R.string.epassport_change_account_failed)));
    }
}
