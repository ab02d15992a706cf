/*
 * Shows the password keyboard as a full page, configured by a page-text object and a scene passed
 * in through the arguments. onViewCreated puts the texts into the action bar title and the two
 * message views, then clears the input. A completed password goes straight to the host activity
 * when it implements PasswordInsertHost, and the host reports failures back through
 * onPasswordException. The scene decides whether the retrieve-password menu appears, which code
 * the retrieval activity gets, and which string label getScene returns.
 */
package com.meituan.android.paybase.password.verifypassword;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.activity.BaseActivity;
import com.meituan.android.paybase.common.dialog.alert.AlertDialogBuilder;
import com.meituan.android.paybase.password.AbstractPasswordKeyboardFragment;
import com.meituan.android.paybase.password.PasswordExceptionChecker;
import com.meituan.android.paycommon.lib.paypassword.retrievepassword.RetrievePasswordActivity;
import com.meituan.android.paybase.retrofit.PayException;

/**
 * Page style
 */
public class PasswordConfirmPageFragment extends AbstractPasswordKeyboardFragment implements PasswordVerifyView {

    // Input password scene
    public static final int SCENE_MODIFY_PSW = 1;
    public static final int SCENE_NO_PSW_SET = 2;
    public static final int SCENE_FINGERPRINT_SET = 3;
    public static final int SCENE_UNBIND_CARD = 4;
    /**
     * Together with SCENE_CASHIER_RISK_CONTROL, this is the only scene with its own retrieval code
     * in getRetrievePasswordScene; the others fall to the default.
     */
    public static final int SCENE_PAY = 5;
    public static final int SCENE_BARCODE = 6;
    public static final int SCENE_CASHIER_RISK_CONTROL = 7;
    public static final int SCENE_FINANCE = 8;

    public static final String ARG_SCENE = "scene";
    /**
     * The dialog fragment reuses these keys, so one bundle layout serves both styles.
     */
    public static final String ARG_PAGE_TIP = "response";
    private PasswordPageText pageText;
    private int scene;

    /**
     *
     * @param response  texts shown on the page
     * @param scene  scene in which the password is entered
     */
    public static PasswordConfirmPageFragment newInstance(PasswordPageText response, int scene) {
        PasswordConfirmPageFragment fragment = new PasswordConfirmPageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE_TIP, response);
        args.putInt(ARG_SCENE, scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // Requires the arguments that newInstance sets; a missing scene reads as 0, which matches
        // no constant and takes every default branch.
        pageText = (PasswordPageText) args.getSerializable(ARG_PAGE_TIP);
        scene = args.getInt(ARG_SCENE);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no page text, the layout's own texts stay; otherwise each text is applied only when
        // it is non-empty.
        if(pageText != null){
            if(!TextUtils.isEmpty(pageText.getPageTitle())){
                ((BaseActivity) getActivity()).getSupportActionBar().show();
                ((BaseActivity) getActivity()).getSupportActionBar().setTitle(pageText.getPageTitle());
            }

            if(!TextUtils.isEmpty(pageText.getPageTip())){
                topMessage.setText(pageText.getPageTip());
            }

            if(!TextUtils.isEmpty(pageText.getSubPageTip())) {
                subMessage.setText(pageText.getSubPageTip());
                // The sub message is made visible only when there is text to show, so an empty sub
                // tip keeps the layout's visibility.
                subMessage.setVisibility(View.VISIBLE);
            }
        }
        // Clears any input left over each time the view is built, for example after recreation.
        resetPassword();
    }


    @Override
    protected void onPasswordInserted(String password) {
        // Unlike the dialog, there is no exit animation here, so the host gets the password at
        // once.
        if(getActivity() instanceof PasswordInsertHost){
            ((PasswordInsertHost) getActivity()).onPasswordInsert(password, this);
        }
    }

    @Override
    public boolean onPasswordException(Exception exception) {
        // Same handling as the dialog, but without the enter animation and the exit flag.
        if (!isAdded() || isRemoving()) {
            return false;
        }
        if (exception instanceof PayException) {
            PayException payException = (PayException) exception;
            // For these two codes the input is cleared and an alert is shown; its positive button
            // opens retrieval with the fixed code 303.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Acts only when the menu could have been inflated, that is outside the modify-password
        // scene; it still returns the superclass result, so the selection is not marked as
        // consumed.
        if (scene != SCENE_MODIFY_PSW && item.getItemId() == R.id.retrieve_password && isAdded()) {
            resetPassword();

            RetrievePasswordActivity.startSelf(getActivity(), getRetrievePasswordScene());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In the modify-password scene, no retrieve entry is added.
        if(scene != SCENE_MODIFY_PSW) {
            inflater.inflate(R.menu.paybase__menu_password_retrieve, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Gives 203 for cashier risk control, 303 for pay, and 101 for every other scene.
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
     * Works on the argument, not the field; SCENE_FINANCE has no case, so, like any unknown value,
     * it maps to the empty string.
     */
    public String getScene(int scene) {
        switch (scene) {
            case PasswordConfirmPageFragment.SCENE_MODIFY_PSW:
                return "modify_password";
            case PasswordConfirmPageFragment.SCENE_NO_PSW_SET:
                return "payment_setting";
            case PasswordConfirmPageFragment.SCENE_FINGERPRINT_SET:
                return "open_fingerprint";
            case PasswordConfirmPageFragment.SCENE_UNBIND_CARD:
                return "unbind_card";
            case PasswordConfirmPageFragment.SCENE_PAY:
                return "pay";
            case PasswordConfirmPageFragment.SCENE_BARCODE:
                return "barcode";
            case PasswordConfirmPageFragment.SCENE_CASHIER_RISK_CONTROL:
                return "cashier_risk_control";
            default:
                return "";
        }
    }
}
