/*
 * Shows the dialog for an account-lock or invalid-token result chosen by the integer "code"
 * argument, and turns the user's choice into an RxJava stream of unlock tokens. Button clicks push
 * into unlockRequestSubject: a positive click emits the code and completes, while a negative click
 * or a cancel fails it with UserUnlockAbortedException. unlockTokenObservable concat-maps emitted
 * codes through UnlockRequestMapper, and handleUnlockRequest maps a code to a token source such as
 * a newly added UserUnlockFragment or the login screen. Because the subject is a PublishSubject,
 * subscribers must attach before the user clicks.
 */
package com.meituan.passport.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.meituan.passport.UnlockManager;
import com.meituan.passport.UserCenter;
import com.meituan.passport.UserUnlockFragment;
import com.meituan.passport.utils.SnackbarUtils;
import com.meituan.passport.utils.StatisticsUtils;

import java.util.HashMap;
import java.util.Map;

public class UserLockDialogFragment extends DialogFragment {

    static {
        com.meituan.android.paladin.b.a("8d36324e54eb6448449aedf3573a2cf4");
    }

    /**
     * Values compared against the "code" argument; 405 and any unlisted code take the default
     * branch of onCreateDialog.
     */
    public static final int INVALID_TOKEN = 401;
    public static final int USER_BANNED_MOBILE = 405;
    public static final int USER_LOCKED_EMAIL = 404;
    public static final int USER_LOCKED_MOBILE = 403;
    public static final int USER_LOCKED_UNION = 402;

    /**
     * Carries at most one code, because onPositiveClick completes it right after emitting.
     */
    private final rx.subjects.PublishSubject<Integer> unlockRequestSubject = rx.subjects.PublishSubject.create();
    /**
     * Built once per fragment; concatMap runs each code's inner observable to its end before
     * taking the next.
     */
    private final rx.Observable<String> unlockTokenObservable = unlockRequestSubject.concatMap(UnlockRequestMapper.create(this));

    // Maps the chosen error code to the source of the unlock token
    rx.Observable handleUnlockRequest(Integer code) {
        int codeValue = code;
        // Worked case: code 405 is neither 401 nor 403, so the service phone is opened and the
        // stream fails with the "message" argument; 404 takes the same path.
        if (codeValue != INVALID_TOKEN) {
            if (codeValue != USER_LOCKED_MOBILE) {
                callServicePhone();
                return rx.Observable.error(new UserUnlockAbortedException(getArguments().getString("message")));
            }
            // Code 403 without a username aborts with the same error instead of opening the unlock
            // screen.
            if (TextUtils.isEmpty(getArguments().getString("username"))) {
                return rx.Observable.error(new UserUnlockAbortedException(getArguments().getString("message")));
            }
            UserUnlockFragment fragment = new UserUnlockFragment();
            // The unlock fragment gets a copy of this fragment's arguments, and its token
            // observable becomes the result, so its token flows out through unlockTokenObservable.
            fragment.setArguments(new Bundle(getArguments()));
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            getActivity().getSupportFragmentManager().beginTransaction().add(fragment, "unlock").commitAllowingStateLoss();
            return fragment.getUnlockTokenObservable();
        }
        // Code 401: an action limited to this app's package opens the login screen only if
        // something resolves it. Either way the result is empty, so the stream ends without a
        // token.
        Intent intent = new Intent("com.meituan.android.intent.action.login");
        intent.setPackage(getActivity().getPackageName());
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(intent);
        }
        return rx.Observable.empty();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // getArguments() is used unchecked, so arguments are required; a missing code reads as 0
        // and takes the default branch.
        final int code = getArguments().getInt("code");
        final String message = getArguments().getString("message");
        // Built once and shared by the branches below; the 401 branch wraps phoneCallListener in a
        // login listener instead of using it directly.
        DialogInterface.OnClickListener phoneCallListener = PhoneCallListenerFactory.create(this, code);
        DialogInterface.OnClickListener cancelListener = CancelListenerFactory.create(this, code, message);
        switch (code) {
            case USER_LOCKED_MOBILE:
                // 403 shows a fixed text rather than the server message.
                builder.setMessage(R.string.passport_detect_account_anomaly_locked)
                        .setPositiveButton(R.string.passport_goto_unlock, phoneCallListener)
                        .setNegativeButton(R.string.passport_cancel, cancelListener);
                break;
            case USER_LOCKED_EMAIL:
                // 404 has only a negative button, so a click there can only abort the stream.
                builder.setMessage(message)
                        .setNegativeButton(R.string.passport_known, cancelListener);
                break;
            case INVALID_TOKEN:
                Map<String, Object> params2 = new HashMap<>();
                params2.put("code", INVALID_TOKEN);
                params2.put("msg", message);
                // Records a view event with the code and message before showing the re-login
                // prompt.
                StatisticsUtils.writeModelViewWithMap(this, "b_ishbbb3n", "c_4zobz6dy", params2);
                builder.setMessage(getString(R.string.passport_token_invalid_please_relogin))
                        .setPositiveButton(R.string.passport_login, LoginListenerFactory.create(this, phoneCallListener))
                        .setNegativeButton(R.string.passport_cancel, cancelListener);
                break;
            default:
                builder.setMessage(message)
                        .setPositiveButton(R.string.passport_phone_call, phoneCallListener)
                        .setNegativeButton(R.string.passport_cancel, cancelListener);
                break;
        }
        Dialog dialog = builder.create();
        // Touches outside do not cancel, but back still does, which reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    void onPositiveClick(final int code, DialogInterface dialog, int which) {
        // Emitting and then completing makes the code the stream's only value.
        unlockRequestSubject.onNext(code);
        unlockRequestSubject.onCompleted();
    }

    void onNegativeClick(int code, String message, DialogInterface dialog, int which) {
        if (code == INVALID_TOKEN) {
            StatisticsUtils.writeModelClick2(this, "b_4v0y6glu", "c_4zobz6dy");
        }
        // The error carries the message argument passed in by the cancel listener.
        unlockRequestSubject.onError(new UserUnlockAbortedException(message));
    }

    void onLoginClick(DialogInterface.OnClickListener phoneCallListener, DialogInterface dialog, int which) {
        // Logs out and records the click before running the given listener, so the logout comes
        // before whatever that listener starts.
        UserCenter.getInstance(getActivity()).logout();
        StatisticsUtils.writeModelClick2(this, "b_2s9pkzsu", "c_4zobz6dy");
        phoneCallListener.onClick(dialog, which);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Fails the stream with no message, unlike onNegativeClick.
        unlockRequestSubject.onError(new UserUnlockAbortedException());
    }

    public rx.Observable<String> unlockTokenObservable() {
        return unlockTokenObservable;
    }

    public static class UserUnlockAbortedException extends Exception {

        public UserUnlockAbortedException(String message) {
            super(message);
        }

        public UserUnlockAbortedException() {
        }
    }

    /**
     * Opens the phone URI from resources in a new task and shows a long toast; if no activity
     * handles the intent, a snackbar appears on the content view instead.
     */
    private void callServicePhone() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.passport_service_phone_uri)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            Toast.makeText(getActivity(), R.string.passport_service_phone_time,
                    Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException e) {
            SnackbarUtils.showSnackbarRes(getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.passport_device_donot_support_phone_call).show();
        }
    }

    @Deprecated
    public static void handleOutsideUserLockException(Activity activity, final int code, String message) {
        // Delegates entirely to UnlockManager with the same activity, code and message.
        UnlockManager.getInstance().unlock(activity, code, message);
    }

}
