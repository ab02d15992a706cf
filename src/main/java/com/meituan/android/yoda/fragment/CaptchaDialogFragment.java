/*
 * Shows an image captcha in a dialog and submits the user's answer. After the view is created,
 * initView finds the views and styles the two buttons, and initEvent reads the request code from
 * the arguments, wires the click handlers and fetches a first bitmap through YodaNetworkBase.
 * Tapping the image fetches a new bitmap. Tapping verify hands the trimmed input to a
 * CaptchaCallback, with this fragment passed as its listener. The outcome arrives in
 * onYodaResponse or onError, which re-enable the verify button and either dismiss and forward to
 * the FragmentSwitchListener or keep the dialog open. changeState swaps the progress view and the
 * image while a fetch is in flight.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.callbacks.CaptchaCallback;
import com.meituan.android.yoda.config.ErrorCodeConfig;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.network.YodaNetworkBase;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.ActivityStateUtil;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseImageView;

public final class CaptchaDialogFragment extends BaseDialogFragment implements FragmentSwitchListener {
    /**
     * View fields are nulled by recycle(), so every late network callback checks them for null
     * before use.
     */
    BaseEditText captchaEditText;
    BaseImageView captchaImageView;
    private View captchaProgress;
    private TextView mCancelBtn;
    private TextView mVerifyBtn;
    TextView mDialogTitle;

    static {
        PaladinResources.record("649c369a2ccde3042105edb131b4ead9");
    }

    /**
     * Both listeners are set as plain fields rather than put in the Bundle, so only the request
     * code is carried in the arguments that initEvent reads back.
     */
    public static CaptchaDialogFragment instance(String requestCode, FragmentSwitchListener fragmentSwitchListener, StatusWatcher<Integer> statusWatcher) {
        final CaptchaDialogFragment fragment = new CaptchaDialogFragment();
        fragment.mFragmentSwitchListener = fragmentSwitchListener;
        fragment.mStatusWatcher = statusWatcher;
        final Bundle args = new Bundle();
        args.putString("request_code", requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment applies its style when the dialog is built, so setStyle has to run here,
        // before onCreateView.
        setStyle(STYLE_NORMAL, com.dianping.dppos.R.style.YodaAlertDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment machinery adds the returned view to its
        // container itself.
        return inflater.inflate(PaladinResources.resolve(com.dianping.dppos.R.layout.yoda_fragment_captcha), container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEvent();
    }

    private void initView(final View view) {
        mDialogTitle = (TextView) view.findViewById(R.id.yoda_captcha_title);
        captchaImageView = (BaseImageView) view.findViewById(R.id.yoda_captcha_image);
        captchaProgress = view.findViewById(R.id.yoda_captcha_loading_progress);
        captchaEditText = (BaseEditText) view.findViewById(R.id.yoda_captcha_input);
        // Despite its name, this 10dp value is applied to all four sides of both buttons.
        final int paddingRightAndBottom = (int) DisplayUtils.dpToPx(10f);

        mCancelBtn = (TextView) view.findViewById(R.id.yoda_captcha_left_btn);
        mCancelBtn.setText(DisplayUtils.getString(com.dianping.dppos.R.string.yoda_captcha_dialog_negative_button));
        mCancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        mCancelBtn.setPadding(paddingRightAndBottom, paddingRightAndBottom, paddingRightAndBottom, paddingRightAndBottom);
        mCancelBtn.setTextColor(UiConfigManager.getConfig().getButtonTextColor());

        mVerifyBtn = (TextView) view.findViewById(R.id.yoda_captcha_right_btn);
        mVerifyBtn.setText(DisplayUtils.getString(com.dianping.dppos.R.string.yoda_captcha_dialog_confirm_button));
        mVerifyBtn.setPadding(paddingRightAndBottom, paddingRightAndBottom, paddingRightAndBottom, paddingRightAndBottom);
        mVerifyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        mVerifyBtn.setTextColor(UiConfigManager.getConfig().getButtonTextColor());
    }

    private void initEvent() {
        mRequestCode = getArguments().getString("request_code");
        // instance() never stores this key, so the value is null unless other code adds it to the
        // arguments.
        mPreRequestCode = getArguments().getString("pre_request_code");

        viewBindData(captchaImageView, "b_luhnbo0a");
        viewBindData(captchaEditText, "b_ns7kwk2a");
        captchaImageView.setOnClickListener(this::onCaptchaImageClick);
        mCancelBtn.setOnClickListener(this::onCancelClick);
        mVerifyBtn.setOnClickListener(this::onVerifyClick);
        // The first fetch starts only after all three click listeners are attached.
        captchaImage();
    }

    final void onCaptchaImageClick(final View view) {
        captchaImage();
    }

    final void onCancelClick(final View view) {
        dismissOnCancel();
    }

    final void onVerifyClick(final View view) {
        StatisticsModel.of(createEmptyCollection("b_08apldau")).sendClick();
        // After recycle() the input field is null; it is then treated as empty input, so a tip is
        // shown instead of a request being sent.
        final String strCaptcha = captchaEditText == null ? "" : captchaEditText.getText().toString();
        if (TextUtils.isEmpty(strCaptcha)) {
            DisplayUtils.showTip(mVerifyBtn, com.dianping.dppos.R.string.yoda_captcha_is_null);
        } else {
            // Disabling the button blocks a second submission until onYodaResponse or onError
            // turns it back on.
            enableVerifyButton(false);
            final CaptchaCallback callback = new CaptchaCallback(getActivity(), this, strCaptcha.trim(), mAction);
            callback.onVerifyResult(mPreRequestCode, mRequestCode);
        }
    }

    /**
     * The progress view is shown before the finishing check, so an early return leaves it visible.
     * Any number of fetches may be in flight, and each success overwrites the image and the title.
     */
    private void captchaImage() {
        changeState(true);
        if (isActivityFinishing()) {
            return;
        }
        YodaNetworkBase.getInstance().getCaptcha(mRequestCode, mAction, new RequestCallback<YodaNetworkBase.CaptchaBitmap>() {
            @Override
            public void onSuccess(final String requestCode, @NonNull final YodaNetworkBase.CaptchaBitmap captchaBitmap) {
                if (captchaImageView != null) {
                    captchaImageView.setImageBitmap(captchaBitmap.bitmap);
                }

                if (captchaEditText != null) {
                    // The old answer is cleared because it belonged to the previous image.
                    captchaEditText.setText("");
                    // post defers the keyboard request to a later pass of the message loop, after
                    // the new text has been applied.
                    captchaEditText.post(this::showKeyboard);
                }

                if (mDialogTitle != null) {
                    mDialogTitle.setText(captchaBitmap.title);
                }

                changeState(false);
            }

            final void showKeyboard() {
                ActivityStateUtil.showSoftInput(captchaEditText);
            }

            @Override
            public void onError(final String requestCode, @NonNull final Error error) {
                // Hiding the progress makes the image view visible again, still holding the
                // previous bitmap if one was loaded.
                changeState(false);
                DisplayUtils.showTip(captchaImageView, DisplayUtils.getString(com.dianping.dppos.R.string.yoda_net_check_error_tips2));
            }
        });
    }

    final void changeState(final boolean loading) {
        // captchaProgress is not null-checked; recycle() never clears it.
        captchaProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (captchaImageView != null) {
            captchaImageView.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onYodaResponse(final String requestCode, final String result) {
        // The dialog is dismissed before the result is forwarded.
        dismissOnFinish();
        enableVerifyButton(true);
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onYodaResponse(requestCode, result);
        }
    }

    @Override
    public void onError(final String requestCode, final Error error) {
        enableVerifyButton(true);
        if (error.code == 121020) {
            // show the message and load a new captcha image
            DisplayUtils.showTip(mVerifyBtn, error.message);
            captchaImage();
        } else if (ErrorCodeConfig.isKnownCode(error.code)) {
            dismissOnFinish();
            DisplayUtils.showTip(getActivity(), error.message);
            if (mFragmentSwitchListener != null) {
                mFragmentSwitchListener.onError(requestCode, error);
            }
        } else {
            // Other errors keep the dialog open so the user can retry. Special errors get a
            // generic network message instead of the server text.
            if (ErrorCodeConfig.isSpecialError(error)) {
                DisplayUtils.showTip(mVerifyBtn, com.dianping.dppos.R.string.yoda_error_net);
            } else {
                DisplayUtils.showTip(mVerifyBtn, error.message);
            }
        }
    }

    @Override
    String getCid() {
        return "c_dg0f08gv";
    }

    @Override
    int getType() {
        return 1;
    }

    private void enableVerifyButton(boolean state) {
        if (mVerifyBtn != null) {
            mVerifyBtn.setEnabled(state);
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // The keyboard is hidden first, so it is not left open over the screen beneath the dialog.
        ActivityStateUtil.hideSoftInput(captchaEditText);
        super.dismissAllowingStateLoss();
    }

    @Override
    void recycle() {
        if (captchaImageView != null) {
            captchaImageView.setOnClickListener(null);
            captchaImageView = null;
        }
        if (captchaEditText != null) {
            captchaEditText = null;
        }
        if (mDialogTitle != null) {
            mDialogTitle = null;
        }
    }

    @Override
    public void onDestroy() {
        // The listener is dropped first, so a callback that arrives after destruction finds null
        // and forwards nothing.
        mFragmentSwitchListener = null;
        super.onDestroy();
    }
}
