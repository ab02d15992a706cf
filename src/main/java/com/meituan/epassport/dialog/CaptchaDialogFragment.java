/*
 * Shows an image-captcha prompt. getInstance packs a message string resource, a verify event and a
 * captcha token into the arguments. onCreateDialog builds an AlertDialog, loads the captcha image
 * through EPassportApiClient when a token is present, and lets taps on the image or the error text
 * reload it. In onShow the positive button is rebound: an empty entry only shows a toast, while
 * non-empty text goes into captchaSubject, which dismisses the dialog. Callers read the result
 * from captchaObservable: the typed text, or an empty string when the dialog is cancelled.
 */
package com.meituan.epassport.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.network.BizApiSubscriber;
import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.utils.ToastUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.IOException;
import java.io.InputStream;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Deprecated
public class CaptchaDialogFragment extends BaseDialogFragment implements DialogInterface.OnShowListener {
    /** Set by the account component's members injector (DaggerAccountComponent). */
    com.meituan.epassport.network.restfulapi.EPassportApi ePassportApi;


    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CAPTCHA_TOKEN = "captcha_token";
    private static final String KEY_VERIFY_EVENT = "verify_event";
    /**
     * Carries the outcome to captchaObservable. onCreateDialog also subscribes to it, so the
     * dialog dismisses itself on a non-empty value.
     */
    private final rx.subjects.PublishSubject<String> captchaSubject;

    static {
        PaladinResources.register("9621af326233f4817747a4cbc4c5bcbb");
    }


    /**
     * Verify-event codes that getInstance stores and requestCaptcha sends unchanged, together with
     * the token, to EPassportApiClient.captcha.
     */
    public static final int VERIFY_EVENT_ACCOUNT = 1;//用户名登录
    public static final int VERIFY_EVENT_MOBILE = 2;//发送短信
    public static final int VERIFY_EVENT_FIND_PWD = 4;//找回密码
    public static final int VERIFY_EVENT_REGIST = 5;//注册帐号
    public static final int VERIFY_EVENT_MODIFY_ACCOUNT = 6;//修改帐号
    public static final int VERIFY_EVENT_FIND_ACCOUNT_PWD = 7;//获取用户名
    public static final int VERIFY_EVENT_ACCOUNT_NEED_SMS = 8;//用户名登录，需要发送短信验证码

    private ImageView mCaptchaImageView;
    private EditText mCaptchaEditText;
    private View mCaptchaProgress;
    private TextView mCaptchaError;

    /**
     * message is a string resource id passed to setMessage, not literal text.
     */
    public static CaptchaDialogFragment getInstance(int message, int verifyEvent, String captchaToken) {
        CaptchaDialogFragment captchaDialogFragment = new CaptchaDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_MESSAGE, message);
        args.putInt(KEY_VERIFY_EVENT, verifyEvent);
        args.putString(KEY_CAPTCHA_TOKEN, captchaToken);
        captchaDialogFragment.setArguments(args);
        return captchaDialogFragment;
    }

    public CaptchaDialogFragment() {
        captchaSubject = rx.subjects.PublishSubject.create();
    }

    public Observable<String> captchaObservable() {
        // take(1) delivers only the first result, either the typed text or the empty string from
        // onCancel, and then completes.
        return captchaSubject.take(1);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the token stays null and verifyEvent stays 0, so no image is requested
        // and no reload clicks are bound.
        String captchaToken = null;
        int verifyEvent = 0;
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.epassport_dialog_entry_image_content);

        if (getArguments() != null) {
            builder.setMessage(getArguments().getInt(KEY_MESSAGE));
            captchaToken = getArguments().getString(KEY_CAPTCHA_TOKEN);
            verifyEvent = getArguments().getInt(KEY_VERIFY_EVENT);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because setView on the builder attaches it.
        View view = inflater.inflate(PaladinResources.resolve(R.layout.epassport_dialog_captcha), null);

        // The null positive listener only creates the button. onShow replaces the positive button's
        // click handling, so an empty entry can keep the dialog open. The negative button cancels.
        builder.setView(view)
                .setPositiveButton(R.string.epassport_dialog_confirm, null)
                .setNegativeButton(R.string.epassport_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        mCaptchaImageView = (ImageView) view.findViewById(R.id.captcha_image);
        mCaptchaProgress = view.findViewById(R.id.biz_captcha_loading_progress);
        mCaptchaError = (TextView) view.findViewById(R.id.captcha_error);
        mCaptchaEditText = (EditText) view.findViewById(R.id.captcha);

        if (!TextUtils.isEmpty(captchaToken)) {
            /*
             * 注册图像点击事件
             */
            final String token = captchaToken;
            final int event = verifyEvent;
            RxView.clicks(mCaptchaImageView).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    retryRequest(aVoid);
                }

                private void retryRequest(Void aVoid) {
                    /*
                     * 重新请求图像
                     */
                    requestCaptcha(token, event);
                }
            });
            // The error text is tappable as well, so a failed load can be retried from the place
            // where the failure shows.
            RxView.clicks(mCaptchaError).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    retryRequest(aVoid);
                }

                private void retryRequest(Void aVoid) {
                    /*
                     * 重新请求图像
                     */
                    requestCaptcha(token, event);
                }
            });

            /*
             * 请求图像
             */
            requestCaptcha(captchaToken, verifyEvent);
        }

        AlertDialog dialog = builder.create();

        /*
         * 设置弹窗展示的监听，用于设置 positive button 的事件点击
         */
        dialog.setOnShowListener(this);

        // Only a non-empty value dismisses the dialog here; the empty string from onCancel is
        // dropped by this filter.
        captchaSubject
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                }).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                dismissSelf(s);
            }

            private void dismissSelf(String s) {
                CaptchaDialogFragment.this.dismiss();
            }
        });
        return dialog;
    }

    private void requestCaptcha(String captchaToken, int verifyEvent) {
        // Fetches on the io scheduler and updates the views on the main thread. Each call first
        // shows the spinner and hides the image and the error text through onStart.
        EPassportApiClient.getInstance().captcha(captchaToken, verifyEvent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BizApiSubscriber<ResponseBody>(getActivity()) {
                    @Override
                    protected void onSuccess(ResponseBody result) {
                        showCaptchaImage(result);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        mCaptchaProgress.setVisibility(View.VISIBLE);
                        mCaptchaImageView.setVisibility(View.GONE);
                        mCaptchaError.setVisibility(View.GONE);
                    }

                    protected void showCaptchaImage(ResponseBody result) {
                        mCaptchaProgress.setVisibility(View.GONE);
                        mCaptchaImageView.setVisibility(View.VISIBLE);
                        mCaptchaError.setVisibility(View.GONE);

                        // The stream is closed in finally whether or not decoding succeeds, and a
                        // failing close is ignored. decodeStream returns null for undecodable
                        // data, which leaves the image view empty.
                        InputStream inputStream = result.source();
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            try {
                                inputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                        mCaptchaImageView.setImageBitmap(bitmap);
                    }

                    @Override
                    protected void onFailure(BizApiException exception) {
                        // On failure the spinner and the image are hidden and the error text
                        // appears, and tapping that text reloads the image.
                        mCaptchaProgress.setVisibility(View.GONE);
                        mCaptchaImageView.setVisibility(View.GONE);
                        mCaptchaError.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Reads the fragment's own dialog rather than the argument, and returns if the fragment
        // holds none.
        AlertDialog d = (AlertDialog) getDialog();
        if (d == null) {
            return;
        }
        // RxView.clicks sets the button's click listener, so two plain subscriptions would replace
        // each other's listener. share lets both branches below use one listener.
        Observable<Void> positiveButtonClick = RxView.clicks(d.getButton(AlertDialog.BUTTON_POSITIVE)).share();
        // Empty text: show a toast and leave the dialog open.
        positiveButtonClick
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return TextUtils.isEmpty(mCaptchaEditText.getText());
                    }
                }).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                showEmptyInputToast(aVoid);
            }

            private void showEmptyInputToast(Void aVoid) {
                ToastUtils.show(getActivity(),
                        getActivity().getString(R.string.epassport_dialog_captcha_is_null));
            }
        });
        // Non-empty text reaches captchaSubject. The two filters complement each other, so every
        // click takes exactly one branch.
        positiveButtonClick.map(new Func1<Void, String>() {
            @Override
            public String call(Void aVoid) {
                return mCaptchaEditText.getText().toString();
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return !TextUtils.isEmpty(s);
            }
        }).subscribe((Observer<String>) captchaSubject);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Sends an empty string so that captchaObservable's subscribers learn of the cancel.
        captchaSubject.onNext("");
    }

    /**
     * Returns the entry field, which is null until onCreateDialog runs.
     */
    public EditText getCaptchaEditText() {
        return mCaptchaEditText;
    }
}
