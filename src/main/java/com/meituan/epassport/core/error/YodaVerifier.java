/*
 * Starts the YodaConfirm verification flow for server errors that carry a request code or captcha
 * token, and registers the network environment the Yoda plugin reports. buildYodaConfig classifies
 * a ServerException into a YodaConfigBuilder. A caller adds a response callback and builds a
 * YodaConfig, which verify uses to start the flow and to forward the response.
 */
package com.meituan.epassport.core.error;

import com.meituan.android.yoda.plugins.YodaPlugin;
import com.meituan.android.yoda.plugins.PluginManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.epassport.network.EpassportHosts;
import com.meituan.epassport.network.errorhanding.ServerException;

import rx.functions.Func2;

public class YodaVerifier {

  static {
    com.meituan.android.paladin.b.a("90eccb372f6817ce09fbbce53978d303");
  }

  /**
   * Starts the flow with the config's request code. A response passes the request code and the
   * extra string to the config's response callback, so that callback must be set before verify is
   * called.
   */
  public static void verify(FragmentActivity activity, YodaConfig yodaConfig) throws Exception {
    com.meituan.android.yoda.YodaConfirm.create(activity, new YodaResponseListener() {
      @Override
      public void onYodaResponse(String requestCode, String extra) {
        yodaConfig.responseCallback.call(requestCode, extra);
      }

      @Override
      public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {

      }

      @Override
      public void onCancel(String requestCode) {

      }
    }).start(yodaConfig.getRequestCode());
  }

  public static YodaConfig.YodaConfigBuilder buildYodaConfig(ServerException exception) {
    YodaConfig.YodaConfigBuilder builder = new YodaConfig.YodaConfigBuilder();
    // For the six listed codes the request code is preferred and the captcha token is the
    // fallback. If both are empty, required keeps its default of false. Example: code 2010 with an
    // empty request code and token "t" gives required true with request code "t".
    switch (exception.code) {
      case 2001:
      case 2003:
      case 2004:
      case 2010:
      case 2017:
      case 2019:
        if (!TextUtils.isEmpty(exception.getRequestCode())) {
          builder.withRequired(true)
              .withRequestCode(exception.getRequestCode());
        } else if (!TextUtils.isEmpty(exception.getCaptchaToken())) {
          builder.withRequired(true)
              .withRequestCode(exception.getCaptchaToken());
        }
        break;
      default:
        builder.withRequired(false);
    }
    return builder;
  }

  public static void applyNetEnv(int netEnv) {
    final int env;
    // An index that is negative or at least the array length falls back to 0. The registered
    // plugin then reports the hostPriorities entry at the chosen index.
    if (netEnv < 0 || netEnv >= EpassportHosts.hostPriorities.length) {
      env = 0;
    } else {
      env = netEnv;
    }
    PluginManager.getInstance().register(new YodaPlugin() {
      @Override
      public int getNetEnv() {
        return EpassportHosts.hostPriorities[env];
      }
    });
  }

  public static final class YodaConfig {
    private Func2<String, String, Void> responseCallback;

    private String requestCode;

    private YodaConfig(YodaConfigBuilder builder) {
      responseCallback = builder.responseCallback;
      requestCode = builder.requestCode;
    }

    public String getRequestCode() {
      return requestCode;
    }

    public static final class YodaConfigBuilder {
      private boolean required;
      private Func2<String, String, Void> responseCallback;
      private String requestCode;

      public YodaConfigBuilder() {
      }

      public boolean isRequired() {
        return required;
      }


      public YodaConfigBuilder withResponseCallback(Func2<String, String, Void> responseCallback) {
        this.responseCallback = responseCallback;
        return this;
      }

      public YodaConfigBuilder withRequestCode(String requestCode) {
        this.requestCode = requestCode;
        return this;
      }

      public YodaConfigBuilder withRequired(boolean required) {
        this.required = required;
        return this;
      }


      public YodaConfig build() {
        return new YodaConfig(this);
      }
    }


  }
}
