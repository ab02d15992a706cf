/*
 * Screen for renaming the signed-in account. It shows the current login, takes a new one, checks
 * it locally and hands it to ModifyAccountPresenterImpl. The presenter calls back changeSuccess or
 * changeFailed on the main thread. In both cases a PluginRegistry callback gets the first chance
 * to handle the outcome, and the fragment's own toast and finish run only when that callback
 * returns false. Lifecycle events are forwarded to the presenter, and onDestroy cancels a request
 * still in flight.
 */
package com.meituan.epassport.libcore.modules.modifyaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.error.ErrorTranslator;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;

import java.util.concurrent.TimeUnit;

public class EPassportModifyAccountFragment extends BaseFragment implements ModifyAccountView {

    private EditText mNewAccountEt;
    private ModifyAccountPresenterImpl mModifyAccountPresenter;

    static {
        PaladinResources.register("8c47c319f64ee69ddf6f3f95e32f67e7");
    }

    public static EPassportModifyAccountFragment instance() {
        return new EPassportModifyAccountFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, not with the view, so the presenter and its subscriptions live as
        // long as the fragment.
        mModifyAccountPresenter = new ModifyAccountPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.PaladinResources.resolveLayout(R.layout.epassport_fragment_change_account), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SimpleActionBar) view.findViewById(R.id.action_bar)).setLeftImage(v -> {
            // Skips finish when the activity is already finishing or gone.
            if (!LifecycleUtils.isActivityFinish(getActivity())) {
                getActivity().finish();
            }
        });
        ((TextView) view.findViewById(R.id.origin_account)).setText(String.format(
            StringUtils.getString(R.string.epassport_sub_edit_account_account), EPassportSDK.getInstance().getLogin(getContext())));
        mNewAccountEt = view.findViewById(R.id.user_account);
        Button mCompleteButton = view.findViewById(R.id.complete_button);
        mCompleteButton.setOnClickListener(v -> changeAccount());

        // throttleFirst passes the first tap and drops any others within one second, so a quick
        // double tap sends a single request.
        RxView.clicks(mCompleteButton).throttleFirst(1L, TimeUnit.SECONDS).subscribe(aVoid -> changeAccount());
        // the button is only enabled while the new account field is not empty
        RxTextView.textChanges(mNewAccountEt).map(textViewTextChangeEvent -> !TextUtils.isEmpty(textViewTextChangeEvent))
            .subscribe(aBoolean -> mCompleteButton.setEnabled(aBoolean));
    }

    private void changeAccount() {
        // When checkParams fails, nothing is sent and no loading indicator appears.
        if (checkParams()) {
            mModifyAccountPresenter.changeAccount2(ViewUtils.getTextOrEmpty((TextView) mNewAccountEt));
        }
    }

    private boolean checkParams() {
        // Checks stop at the first failure, each with its own toast: an empty field reports the
        // empty-login message before the PhoneValidator username rule is tried.
        if (TextUtils.isEmpty(ViewUtils.getTextOrEmpty((TextView) mNewAccountEt))) {
            showToast(R.string.epassport_login_can_not_be_null);
            return false;
        }
        if (!PhoneValidator.isValidUsername(ViewUtils.getTextOrEmpty((TextView) mNewAccountEt))) {
            showToast(R.string.epassport_username_rule);
            return false;
        }
        return true;
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // The presenter uses this activity as the context when it saves the new login.
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public void changeSuccess() {
        // Results arrive asynchronously, so the activity may already be finishing; in that case
        // nothing happens.
        if (!LifecycleUtils.isActivityFinish(getActivity())) {
            // A true return means the plugin handled success itself, so the default toast and
            // finish are skipped.
            if (PluginRegistry.getInstance().getSimpleErrorCallback().onChangeAccountSuccess(getActivity())) {
                return;
            }
            showToast(R.string.epassport_account_changed);
            getActivity().finish();
        }
    }

    @Override
    public void changeFailed(Throwable throwable) {
        if (!LifecycleUtils.isActivityFinish(getActivity())) {
            // A null result is tolerated below; a non-null one is toasted only when its isShow
            // flag is set and the plugin declined it.
            EpassportException e = ErrorTranslator.getInstance().toEpassportException(throwable);
            if (PluginRegistry.getInstance().getSimpleErrorCallback().onChangeAccountFailure(getActivity(), e)) {
                return;
            }
            if (e != null && e.isShow()) {
                showToast(e.getShowMessage());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mModifyAccountPresenter.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter unsubscribes the pending change request, so its callbacks no longer reach
        // this fragment.
        mModifyAccountPresenter.destroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mModifyAccountPresenter.setHidden(hidden);
    }

}
