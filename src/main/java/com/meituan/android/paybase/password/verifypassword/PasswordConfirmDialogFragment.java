/*
 * Shows the password keyboard as a dialog and handles what happens after a password is entered.
 * newInstance stores the page texts and scene in the arguments, and onCreate reads them back;
 * getTitle and getTip use those texts when they exist. When the password is complete, the exit
 * animation plays first, and then the host activity receives the password together with this
 * fragment. The host reports failures back through onPasswordException, which replays the enter
 * animation and then does one of three things: shows a retrieve-password alert, shows an inline
 * error tip, or clears the input and leaves the error to the caller.
 */
package com.meituan.android.paybase.password.verifypassword;

import android.app.Dialog;
import android.os.Bundle;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.dialog.alert.AlertDialogBuilder;
import com.meituan.android.paybase.common.listener.OnBackPressedListener;
import com.meituan.android.paybase.password.AbstractPasswordKeyboardDialogFragment;
import com.meituan.android.paybase.password.PasswordExceptionChecker;
import com.meituan.android.paycommon.lib.paypassword.retrievepassword.RetrievePasswordActivity;
import com.meituan.android.paybase.retrofit.PayException;

/**
 * Dialog style
 */
public class PasswordConfirmDialogFragment extends AbstractPasswordKeyboardDialogFragment
        implements OnBackPressedListener, PasswordVerifyView {

    public static final String ARG_SCENE = "scene";
    private PasswordPageText pageText;
    private int scene;
    /**
     * Stays false until the exit animation for a submitted password has finished, and is set back
     * to false when an exception comes back, so canClickExit only allows leaving once a submission
     * is in flight.
     */
    private boolean canClickExit = false;

    public static PasswordConfirmDialogFragment newInstance(PasswordPageText response, int scene) {
        PasswordConfirmDialogFragment fragment = new PasswordConfirmDialogFragment();
        Bundle args = new Bundle();
        // Uses the page fragment's ARG_PAGE_TIP key, so both fragments read their arguments with
        // the same keys.
        args.putSerializable(PasswordConfirmPageFragment.ARG_PAGE_TIP, response);
        args.putInt(ARG_SCENE, scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // Assumes the arguments exist, which is only true for instances made by newInstance; a
        // null response leaves pageText null and the title and tip fall back to the superclass.
        pageText = (PasswordPageText) args.getSerializable(PasswordConfirmPageFragment.ARG_PAGE_TIP);
        scene = args.getInt(ARG_SCENE);
    }

    @Override
    public boolean onPasswordException(Exception exception) {
        // When the fragment is detached or being removed, no UI is touched and false hands the
        // error back to the caller.
        if (!isAdded() || isRemoving()) {
            return false;
        }
        canClickExit = false;
        // The keyboard was animated out before submitting, so it must be animated back in before
        // any error is shown.
        enterAnimation();
        if (exception instanceof PayException) {
            PayException payException = (PayException) exception;
            // For these two codes the input is cleared and an alert is shown; its positive button
            // always opens retrieval with 303, whatever the scene.
            if (payException.getCode() == 965001 || payException.getCode() == 118013) {
                resetPassword();

                new AlertDialogBuilder(getActivity()).setMessage(exception.getMessage())
                        .setErrorCode(payException.getErrorCodeStr())
                        .setNegativeButton(getString(R.string.paybase__btn_cancel), null)
                        .setPositiveButton(getString(R.string.paybase__password_retrieve), (Dialog dialog) -> {
                            // The alert can outlive the fragment, so retrieval starts only while
                            // the fragment is still attached.
                            if (!isAdded()) {
                                return;
                            }
                            RetrievePasswordActivity.startSelf(getActivity(), 303);
                        }).build().show();
                return true;
            }
        }
        if (PasswordExceptionChecker.isPasswordErrorException(exception)) {
            PayException payException = (PayException) exception;

            // Password input exception, directly displayed
            setOnAnimationFinish(this::resetPassword);
            // The clear-input callback is registered before the animation starts, so the typed
            // digits stay visible until the error animation ends.
            startErrorTipAnimation();
            // Display exception information
            showErrorTip(payException.getMessage());
            return true;
        }

        // Return false to process it yourself
        resetPassword();

        return false;
    }

    @Override
    public boolean onBackPressed() {
        // A press is ignored unless the fragment is attached and the activity window has focus,
        // but it always returns true, so back is consumed either way.
        if (isAdded() && getActivity().hasWindowFocus()) {
            exitAnimation(() -> {
                if (!isAdded()) {
                    return;
                }
                getActivity().finish();
            });
        }
        return true;
    }

    @Override
    protected void onPasswordInserted(String password) {
        // Only hosts that implement PasswordInsertHost receive the password; for any other
        // activity nothing happens and canClickExit stays false.
        if (getActivity() instanceof PasswordInsertHost) {
            exitAnimation(() -> {
                canClickExit = true;
                ((PasswordInsertHost) getActivity()).onPasswordInsert(password
                        , PasswordConfirmDialogFragment.this);
            });
        }
    }

    @Override
    public void onRetrievePswClick() {
        resetPassword();

        // Unlike the alert path, the retrieval code here depends on the scene.
        RetrievePasswordActivity.startSelf(getActivity(), getRetrievePasswordScene());
    }

    @Override
    public void onCancelClick() {
        // Cancel follows the same path as back: the exit animation plays, then the activity
        // finishes.
        onBackPressed();
    }

    @Override
    public String getTitle() {
        if (pageText != null) {
            return pageText.getPageTip();
        } else {
            return super.getTitle();
        }
    }

    @Override
    public String getTip() {
        if (pageText != null) {
            return pageText.getSubPageTip();
        } else {
            return super.getTip();
        }
    }

    /**
     * Maps the scene to a retrieval code: cashier risk control gives 203, pay gives 303, and every
     * other value gives 101, including 0 when the argument is missing.
     */
    public int getRetrievePasswordScene() {
        switch (this.scene) {
            case PasswordConfirmPageFragment.SCENE_CASHIER_RISK_CONTROL:
                return 203;

            case PasswordConfirmPageFragment.SCENE_PAY:
                return 303;

            default:
                return 101;
        }
    }

    /**
     * Exit is allowed while there is no view or after the password has been submitted.
     */
    @Override
    public boolean canClickExit() {
        return getView() == null || canClickExit;
    }

}
