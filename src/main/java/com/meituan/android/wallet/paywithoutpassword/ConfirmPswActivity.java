/*
 * Shows a password pad fragment. Once a full password is entered, it is sent with the SIM's IMSI
 * in a verify request. A successful answer replaces the pad with the password-free pay setting
 * fragment built from that answer. On failure the error is handled and the pad is cleared for
 * another try. The start and final callbacks show and hide progress around the request.
 */
package com.meituan.android.wallet.paywithoutpassword;

import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.activity.PayBaseFragmentActivity;
import com.meituan.android.paycommon.lib.business.AbstractPasswordKeyboradFragment;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.utils.SystemInfoUtils;
import com.meituan.android.wallet.index.WalletActivity;

/**
 * Password-free pay's way in from the pay settings: the pay password is asked for and checked
 * (/api/wallet/set-nopass-verify); its answer opens the password-free pay setting.
 */
public class ConfirmPswActivity extends PayBaseFragmentActivity {

    @Override
    public PayBaseFragment instantiateContentFragment() {
        return new ConfirmPswFragment();
    }

    /** The password pad; a full password is checked at once. */
    public static class ConfirmPswFragment extends AbstractPasswordKeyboradFragment implements IRequestCallback {

        /**
         * Tag passed with the request. Only one request is made here, so the callbacks never check
         * it.
         */
        private static final int TAG_VERIFY = 1;

        @Override
        public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // topMessage comes from the base pad fragment and is set only after super has built
            // the view.
            topMessage.setText(R.string.wallet__no_pass_pay_password_tip);
        }

        @Override
        protected void onPasswordInserted(String password) {
            // The fragment itself receives the request's callbacks.
            new PswVerifyRequest(password, SystemInfoUtils.getIMSI(getActivity())).exe(this, TAG_VERIFY);
        }

        /**
         * Empty: nothing here depends on whether the password field is enabled.
         */
        @Override
        protected void onPasswordFieldSet(boolean isEnabled) {
        }

        /**
         * Both casts assume the host is ConfirmPswActivity and the result is a PswVerifyResponse.
         */
        @Override
        public void onRequestSucc(int tag, Object result) {
            ((ConfirmPswActivity) getActivity()).replaceFragment(SetNoPassPayFragment.newInstance((PswVerifyResponse) result), false);
        }

        @Override
        public void onRequestException(int tag, Exception exception) {
            // Errors go to the shared handler with WalletActivity as its target page. The pad is
            // then cleared so a new password can be typed.
            ExceptionUtils.handleException(getActivity(), exception, WalletActivity.class);
            resetPassword();
        }

        @Override
        public void onRequestFinal(int tag) {
            hideProgress();
        }

        @Override
        public void onRequestStart(int tag) {
            showProgress();
        }
    }
}
