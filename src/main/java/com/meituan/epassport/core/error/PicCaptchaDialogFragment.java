/*
 * Dialog that loads a captcha image for a token and verify event and hands the text the user types
 * to a callback. getInstance stores the message resource id, event and token in the arguments, and
 * withFunc sets the callback. onCreateDialog builds the alert, starts the image request and
 * subscribes the callback to captchaSubject. onShow then binds the positive button: empty input
 * shows a toast, and non-empty input is pushed into captchaSubject, which calls the callback and
 * dismisses. The view fields are set only in onCreateDialog, so the request callbacks and
 * getCaptchaEditText depend on it having run.
 */
package com.meituan.epassport.core.error;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.network.BizApiSubscriber;
import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.utils.ToastUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

public class PicCaptchaDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    private static final String KEY_MESSAGE = "message";

    private static final String KEY_CAPTCHA_TOKEN = "captcha_token";

    private static final String KEY_VERIFY_EVENT = "verify_event";

    /**
     * Event codes passed as the event argument of EPassportApiClient.captcha.
     */
    public static final int VERIFY_EVENT_ACCOUNT = 1;

    public static final int VERIFY_EVENT_MOBILE = 2;

    public static final int VERIFY_EVENT_FIND_ACCOUNT_PWD = 7;

    public static final int VERIFY_EVENT_FIND_PWD = 4;

    public static final int VERIFY_EVENT_REGIST = 5;

    public static final int VERIFY_EVENT_MODIFY_ACCOUNT = 6;

    public static final int VERIFY_EVENT_ACCOUNT_NEED_SMS = 8;

    /**
     * Receives the entered captcha text; cleared in onDestroy so the fragment stops holding it.
     */
    private rx.functions.Func1<String, Void> mConfirmFunc1;

    /**
     * Carries confirmed captcha text from the positive-button stream set up in onShow to the
     * subscriber made in onCreateDialog.
     */
    private final rx.subjects.PublishSubject<String> captchaSubject;

    static {
        com.meituan.android.paladin.b.a("403704df3335b86c8a28eaf34fb98feb");
    }

    public static PicCaptchaDialogFragment getInstance(int messageid, int event, String token) {
        PicCaptchaDialogFragment fragment = new PicCaptchaDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_MESSAGE, messageid);
        args.putInt(KEY_VERIFY_EVENT, event);
        args.putString(KEY_CAPTCHA_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null until onCreateDialog has inflated the layout.
     */
    public EditText getCaptchaEditText() {
        return mCaptchaEditText;
    }

    public PicCaptchaDialogFragment() {
        this.captchaSubject = rx.subjects.PublishSubject.create();
    }

    /**
     * Returns this so it can be chained after getInstance; with no callback set, confirmed text
     * only dismisses the dialog.
     */
    public PicCaptchaDialogFragment withFunc(final rx.functions.Func1<String, Void> confirmFunc1) {
        this.mConfirmFunc1 = confirmFunc1;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.epassport_dialog_entry_image_content);
        String token = null;
        int event = 0;
        // Without arguments the dialog has no message and the token stays null. No image is
        // requested, and the image and error views get no retry handlers.
        if (getArguments() != null) {
            builder.setMessage(getArguments().getInt(KEY_MESSAGE));
            token = getArguments().getString(KEY_CAPTCHA_TOKEN);
            event = getArguments().getInt(KEY_VERIFY_EVENT);
        }
        View v = getActivity().getLayoutInflater()
                .inflate(com.meituan.android.paladin.b.a(R.layout.epassport_dialog_captcha), null);
        // The null listeners only create the buttons; their clicks are bound in onShow.
        builder.setView(v).setPositiveButton(R.string.epassport_dialog_confirm, null)
                .setNegativeButton(R.string.epassport_dialog_cancel, null);
        mCaptchaImageView = (ImageView) v.findViewById(R.id.captcha_image);
        mCaptchaProgress = v.findViewById(R.id.biz_captcha_loading_progress);
        mCaptchaError = (TextView) v.findViewById(R.id.captcha_error);
        mCaptchaEditText = (EditText) v.findViewById(R.id.captcha);
        // Tapping the image or the error text requests a fresh image with the same token and
        // event.
        if (!TextUtils.isEmpty(token)) {
            final String finalToken = token;
            final int finalEvent = event;
            com.jakewharton.rxbinding.view.RxView.clicks(mCaptchaImageView).subscribe(
                    new rx.functions.Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            requestCaptcha(finalToken, finalEvent);
                        }
                    }
            );

            com.jakewharton.rxbinding.view.RxView.clicks(mCaptchaError).subscribe(
                    new rx.functions.Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            requestCaptcha(finalToken, finalEvent);
                        }
                    }
            );

            requestCaptcha(token, event);
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);
        // Empty strings are filtered again here, so only non-empty text reaches the callback and
        // dismiss.
        this.captchaSubject.filter(new rx.functions.Func1<String, Boolean>() {
            @Override
            public Boolean call(String input) {
                return !TextUtils.isEmpty(input);
            }
        }).subscribe(new rx.functions.Action1<String>() {
            @Override
            public void call(String verifyCaptcha) {
                if (mConfirmFunc1 != null) {
                    mConfirmFunc1.call(verifyCaptcha);
                }
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mConfirmFunc1 = null;
    }

    private TextView mCaptchaError;

    private ImageView mCaptchaImageView;

    private View mCaptchaProgress;

    private EditText mCaptchaEditText;

    /**
     * onStart shows the spinner and hides the image and error views. Success decodes the body into
     * the image view. Failure shows the error text, which is tappable for a retry when a token was
     * given.
     */
    private void requestCaptcha(String verifyToken, int event) {
        EPassportApiClient.getInstance().captcha(verifyToken, event)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BizApiSubscriber<ResponseBody>(getActivity()) {
                    @Override
                    protected void onSuccess(ResponseBody responseBody) {
                        showCaptcha(responseBody);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        mCaptchaProgress.setVisibility(View.VISIBLE);
                        mCaptchaImageView.setVisibility(View.GONE);
                        mCaptchaError.setVisibility(View.GONE);
                    }

                    protected void showCaptcha(ResponseBody responseBody) {
                        mCaptchaProgress.setVisibility(View.GONE);
                        mCaptchaImageView.setVisibility(View.VISIBLE);
                        mCaptchaError.setVisibility(View.GONE);
                        // The stream is closed in finally even if decoding throws; a body that
                        // cannot be decoded gives a null bitmap, which leaves the image view
                        // empty.
                        java.io.InputStream source = responseBody.source();
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(source);
                        } finally {
                            try {
                                source.close();
                            } catch (java.io.IOException ignored) {
                            }
                        }
                        mCaptchaImageView.setImageBitmap(bitmap);
                    }

                    @Override
                    protected void onFailure(BizApiException e) {
                        mCaptchaProgress.setVisibility(View.GONE);
                        mCaptchaImageView.setVisibility(View.GONE);
                        mCaptchaError.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        // Buttons of an AlertDialog exist only once it is shown, which is why the binding happens
        // here rather than in onCreateDialog.
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog == null) {
            return;
        }
        // RxView.clicks sets the button's click listener, replacing the dialog's default
        // dismiss-on-click, so the dialog stays open on empty input. share lets both streams below
        // use that single listener instead of the second subscription replacing the first.
        final rx.Observable<Void> positiveButton = com.jakewharton.rxbinding.view.RxView.clicks(alertDialog.getButton(Dialog.BUTTON_POSITIVE)).share();
        positiveButton.filter(new rx.functions.Func1<Void, Boolean>() {
            @Override
            public Boolean call(Void input) {
                return TextUtils.isEmpty(mCaptchaEditText.getText());
            }
        }).subscribe(new rx.functions.Action1<Void>() {
            @Override
            public void call(final Void aVoid) {
                ToastUtils.show(getActivity(), getActivity().getString(R.string.epassport_dialog_captcha_is_null));
            }
        });
        positiveButton.map(new rx.functions.Func1<Void, String>() {
            @Override
            public String call(Void aVoid) {
                return mCaptchaEditText.getText().toString();
            }
        }).filter(new rx.functions.Func1<String, Boolean>() {
            @Override
            public Boolean call(String verifyCaptcha) {
                return !TextUtils.isEmpty(verifyCaptcha);
            }
        }).subscribe(captchaSubject);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
