/*
 * Turns captcha-related server errors into an on-screen picture captcha and replays the request
 * once the user answers. handleCaptchaError classifies a ServerException with buildCaptchaConfig,
 * then fills the builder with the token, a length of 8 and a CaptchaSubmitFunc. It then shows a
 * PicCaptchaDialogFragment. On submit, CaptchaSubmitFunc calls applyCaptchaResult, which adds the
 * token and the typed code to the caller's map and hands that map to the retry callback.
 */
package com.meituan.epassport.core.error;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dianping.dppos.R;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.LifecycleUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class PicCaptchaHelper {

  static {
    com.meituan.android.paladin.b.a("1035303e9edc937d2a9c8a7fd616d31b");
  }

  /**
   * Returns an error observable for the original throwable when the activity is finishing, the
   * error is not a ServerException, or its code needs no captcha. Otherwise it shows the dialog
   * and returns an empty observable, so the stream completes without emitting and the retry is
   * left to the callback.
   */
  public static <T> Observable<BizApiResponse<T>> handleCaptchaError(FragmentActivity activity,
                                                                     Throwable throwable,
                                                                     Map<String, String> params,
                                                                     Action1<Map<String, String>> callback) {
    if (LifecycleUtils.isActivityFinish(activity)) {
      return Observable.error(throwable);
    }
    if (!(throwable instanceof ServerException)) {
      return Observable.error(throwable);
    }
    ServerException exception = (ServerException) throwable;

    CaptchaConfig.CaptchaConfigBuilder builder = buildCaptchaConfig(exception);
    if (!builder.isRequired()) {
      return Observable.error(throwable);
    }

    // The builder is handed to CaptchaSubmitFunc before build, so the submit path reads back the
    // same token that is set here.
    builder.withCaptchaToken(exception.getCaptchaToken())
        .withCaptchaLength(8)
        .withCallback(
            CaptchaSubmitFunc.create(builder, params, callback));
    showPicCaptcha(activity, builder.build());
    return Observable.empty();
  }

  static Void applyCaptchaResult(CaptchaConfig.CaptchaConfigBuilder builder, Map params,
                                 Action1<Map<String, String>> callback, String captchaCode) {
    // Both keys are written into params in place, overwriting any earlier captcha values, so the
    // callback receives the caller's own map. That map must therefore be mutable.
    Map<String, String> extra = new HashMap<>();
    extra.put("captcha_v_token", builder.getCaptchaToken());
    extra.put("captcha_code", captchaCode);
    params.putAll(extra);
    if (callback != null) {
      callback.call(params);
    }
    // Returns null to satisfy the Func1<String, Void> contract the dialog expects.
    return null;
  }

  @MainThread
  public static PicCaptchaDialogFragment showPicCaptcha(@NonNull FragmentActivity activity,
                                                        CaptchaConfig captchaConfig) {
    // Without an Application the activity is treated as unusable: no dialog is shown and the
    // caller gets null.
    if (activity.getApplication() == null) {
      return null;
    }
    PicCaptchaDialogFragment fragment = PicCaptchaDialogFragment.getInstance(
        captchaConfig.messageResId, captchaConfig.captchaLength, captchaConfig.captchaToken)
        .withFunc(captchaConfig.submitCallback);
    // The fragment is added without a container under the tag "pic". commitAllowingStateLoss lets
    // the commit go ahead even after the activity's state has been saved, where a plain commit
    // would throw.
    activity.getSupportFragmentManager().beginTransaction()
        .add(fragment, "pic")
        .commitAllowingStateLoss();
    return fragment;
  }

  @MainThread
  public static PicCaptchaDialogFragment showPicCaptcha(FragmentManager fragmentManager,
                                                        CaptchaConfig captchaConfig) {
    if (fragmentManager == null) {
      return null;
    }
    // A destroyed manager cannot run a transaction, so null is returned instead of showing the
    // dialog.
    if (fragmentManager.isDestroyed()) {
      return null;
    }
    PicCaptchaDialogFragment fragment = PicCaptchaDialogFragment.getInstance(
        captchaConfig.messageResId, captchaConfig.captchaLength, captchaConfig.captchaToken)
        .withFunc(captchaConfig.submitCallback);
    fragmentManager.beginTransaction().add(fragment, "pic").commitAllowingStateLoss();
    return fragment;
  }

  public static CaptchaConfig.CaptchaConfigBuilder buildCaptchaConfig(ServerException exception) {
    CaptchaConfig.CaptchaConfigBuilder builder = new CaptchaConfig.CaptchaConfigBuilder();
    boolean required;
    // Code 2001 marks the captcha as required with the safety-verify message, and 2003 and 2004
    // share the captcha-error message. Any other code leaves required false and messageResId at 0.
    switch (exception.code) {
      case 2001:
        required = true;
        builder.withMessageResId(R.string.epassport_account_safety_verify_click);
        break;
      case 2004:
      case 2003:
        required = true;
        builder.withMessageResId(R.string.epassport_passport_captcha_error);
        break;
      default:
        required = false;
    }
    builder.withRequired(required);
    return builder;
  }

  public static class CaptchaConfig {
    private int messageResId;
    String captchaToken;
    private int captchaLength;
    private Func1<String, Void> submitCallback;

    private CaptchaConfig(CaptchaConfigBuilder builder) {
      captchaToken = builder.captchaToken;
      messageResId = builder.messageResId;
      captchaLength = builder.captchaLength;
      submitCallback = builder.callback;
    }

    public static final class CaptchaConfigBuilder {
      private String captchaToken;
      @StringRes
      private int messageResId;
      private int captchaLength;
      private Func1<String, Void> callback;
      /**
       * Read by handleCaptchaError through isRequired and not copied into CaptchaConfig.
       */
      boolean required;

      public boolean isRequired() {
        return required;
      }

      public String getCaptchaToken() {
        return captchaToken;
      }

      public CaptchaConfigBuilder withCaptchaToken(String captchaToken) {
        this.captchaToken = captchaToken;
        return this;
      }

      public CaptchaConfigBuilder withRequired(boolean required) {
        this.required = required;
        return this;
      }

      public CaptchaConfigBuilder withMessageResId(int messageResId) {
        this.messageResId = messageResId;
        return this;
      }

      public CaptchaConfigBuilder withCaptchaLength(int captchaLength) {
        this.captchaLength = captchaLength;
        return this;
      }

      public CaptchaConfigBuilder withCallback(Func1<String, Void> callback) {
        this.callback = callback;
        return this;
      }

      public CaptchaConfig build() {
        return new CaptchaConfig(this);
      }
    }
  }
}
