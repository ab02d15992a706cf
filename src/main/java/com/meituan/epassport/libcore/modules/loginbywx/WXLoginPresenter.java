/*
 * Drives WeChat login for one IWXLoginView: it sends an authorization request through the WeChat
 * SDK, listens on a local broadcast for the access token, then exchanges that token and openid for
 * a User through EPassportApiClient. Login needs both flags: requestLogin sets waitingAuth and a
 * delivered token sets tokenReady, and whichever comes second reaches loginWithToken with both
 * set. Request results pass through the package's Rx helper classes back into onLoginSuccess,
 * handleLoginError and onLoginFailure, which update the view. onDestroy drops pending requests and
 * unregisters the receiver; reset clears both flags for a new attempt.
 */
package com.meituan.epassport.libcore.modules.loginbywx;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.libcore.modules.base.ErrorTransformer;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.libcore.utils.UrlFetcher;
import com.meituan.epassport.libcore.utils.WeixinConfig;
import com.meituan.epassport.libcore.wxapi.LoginCallback;
import com.meituan.epassport.libcore.wxapi.WXAccessToken;
import com.meituan.epassport.libcore.wxapi.WXLoginReceiver;
import com.meituan.epassport.libcore.wxapi.WXUserInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信登录
 */
public class WXLoginPresenter implements IWXLoginPresenter {

  private IWXLoginView view;
  private IWXAPI wxApi;

  /**
   * Set only from a server error with code 1201 in onLoginFailure.
   */
  private String ticket;
  // 使用授权码交换的access
  private String accessToken;
  private String openId;
  /**
   * Holds every in-flight login request so onDestroy can cancel them together.
   */
  private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

  /**
   * Wraps the same callback as the receiver and is handed to the profile fetch after a token
   * arrives; it stays null if receiver setup was skipped.
   */
  private WXLoginReceiver.LoginResultHandler receiverCallback;
  private WXLoginReceiver wxLoginReceiver;

  // 微信登录授权用户主动点击微信登陆后才会有效
  private boolean waitingAuth = false;

  // 等待微信token是否请求完成
  private boolean tokenReady = false;
  /**
   * Chooses the auth path: 1 sends the WeChat request or toasts when WeChat is missing, 2 always
   * opens scanUri, 3 sends the request or opens scanUri when WeChat is missing; other values
   * behave like 1.
   */
  private int loginType;
  private Uri scanUri;

  static {
    com.meituan.android.paladin.b.a("4cd17c25f7369107732f53654998a151");
  }

  /**
   * Needs a non-null view whose activity is already available, because the SDK handle is built
   * with the key from WeixinConfig and the receiver is registered right here.
   */
  public WXLoginPresenter(IWXLoginView view, int type,
                          Uri scanUri) {
    if (view == null) {
      throw new NullPointerException("IEPassportLoginView is null");
    }

    this.view = view;
    this.wxApi = WXAPIFactory.createWXAPI(this.view.getFragmentActivity(), WeixinConfig.getWeixinKey(this.view.getFragmentActivity().getApplicationContext()), false);

    registerReceiver2();
    this.loginType = type;
    if (scanUri != null) {
      this.scanUri = scanUri;
    }
  }

  public String getAccessToken() {
    return accessToken;
  }

  public String getOpenId() {
    return openId;
  }

  /**
   * Records that the user asked to log in, then tries any token already stored; with no token yet,
   * the later onAccessToken callback finishes the login.
   */
  public void requestLogin() {
    waitingAuth = true;
    loginWithToken(1, accessToken, openId);
  }

  /**
   * 注册广播
   */
  private void registerReceiver2() {
    // Skipped while the activity is finishing, which leaves wxLoginReceiver and receiverCallback
    // null.
    if (LifecycleUtils.isActivityFinish(this.view.getFragmentActivity())) return;
    if (wxLoginReceiver == null && view != null) {
      // 注册广播
      IntentFilter m_intentFilter = new IntentFilter();
      // Only broadcasts with this action reach the receiver, and LocalBroadcastManager keeps them
      // inside this app's process.
      m_intentFilter.addAction("weixinlogin");
      wxLoginReceiver = new WXLoginReceiver();
      LoginCallback callback = new LoginCallback() {
        @Override
        public void onLoginStart() {
        }

        @Override
        public void onLoginCancel() {
        }

        @Override
        public void onAccessTokenRequest() {
          if (WXLoginPresenter.this.view != null) {
            WXLoginPresenter.this.view.showLoading();
          }
        }

        @Override
        public void onAccessToken(WXAccessToken token) {
          if (WXLoginPresenter.this.view != null) {
            WXLoginPresenter.this.view.hideLoading();
          }
          // A null token changes no state and starts no login.
          if (token == null) {
            return;
          }
          accessToken = token.getAccess_token();
          openId = token.getOpenid();
          tokenReady = true;

          // Goes through only if requestLogin already set waitingAuth; otherwise a later
          // requestLogin uses the stored token and openid.
          loginWithToken(1, token.getAccess_token(), token.getOpenid());
          if (receiverCallback != null) {
            // The profile fetch runs alongside login, and its result goes to receiverCallback,
            // which wraps this same callback.
            UrlFetcher.fetch(receiverCallback, String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId), 4);
          }
        }

        @Override
        public void onAccessTokenError(String message) {
          if (WXLoginPresenter.this.view != null) {
            WXLoginPresenter.this.view.hideLoading();
            WXLoginPresenter.this.view.onWXGetTokenFailed();
          }
        }

        @Override
        public void onUserInfoError(String errorStatus) {
          if (WXLoginPresenter.this.view != null) {
            WXLoginPresenter.this.view.onWXUserInfoFail();
          }
        }

        @Override
        public void onUserInfo(WXUserInfo userinfo) {
          if (WXLoginPresenter.this.view != null) {
            WXLoginPresenter.this.view.onWXUserInfoSuccess(userinfo);
          }
        }
      };
      wxLoginReceiver.setCallback(callback);
      receiverCallback = new WXLoginReceiver.LoginResultHandler(callback);
      try {
        LocalBroadcastManager.getInstance(this.view.getFragmentActivity()).registerReceiver(wxLoginReceiver, m_intentFilter);
      } catch (Exception e) {
        // After a failed registration no token broadcast is observed and unregisterReceiver2 has
        // nothing to remove.
        wxLoginReceiver = null;
      }
    }
  }

  /**
   * 注销广播
   */
  private void unregisterReceiver2() {
    if (wxLoginReceiver != null && view != null && view.getFragmentActivity() != null) {
      LocalBroadcastManager.getInstance(view.getFragmentActivity()).unregisterReceiver(wxLoginReceiver);
    }
    // Cleared in every case, so a later registerReceiver2 would build a new receiver.
    wxLoginReceiver = null;
  }

  /**
   * Returns while the activity is finishing; with WeChat installed the path depends on loginType,
   * otherwise handleWXNotInstalled decides.
   */
  public void startWXAuth() {
    if (LifecycleUtils.isActivityFinish(this.view.getFragmentActivity())) return;
    if (wxApi.isWXAppInstalled()) {
      authByLoginType();
    } else if (view != null) {
      handleWXNotInstalled();
    }
  }

  private void authByLoginType() {
    switch (loginType) {
      case 3:
        sendWXAuthRequest();
        break;
      case 2:
        handleWXNotInstalled();
        break;
      case 1:
        sendWXAuthRequest();
        break;
      default:
        sendWXAuthRequest();
    }
  }

  private void sendWXAuthRequest() {
    SendAuth.Req req = new SendAuth.Req();
    // Asks for profile scope, which the userinfo fetch after the token relies on.
    req.scope = "snsapi_userinfo";
    req.state = "epassport";
    wxApi.sendReq(req);
  }

  private void handleWXNotInstalled() {
    switch (loginType) {
      case 1:
        ToastUtils.showToast(this.view.getFragmentActivity(), "请先安装微信");
        break;
      case 2:
      case 3:
        // The default deep link is built once and then kept in scanUri for later calls.
        if (scanUri == null) {
          scanUri = new Uri.Builder()
              .scheme("epassport")
              .authority("login.example")
              .path("/wx_scan")
              .build();
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(scanUri);
        // Implicit VIEW intent; startActivity throws ActivityNotFoundException if no activity
        // handles the URI.
        view.getFragmentActivity().startActivity(intent);
        break;
      default:
        ToastUtils.showToast(this.view.getFragmentActivity(), "请先安装微信");
        break;
    }
  }

  /**
   * Example: requestLogin before any token returns at the empty check; onAccessToken then stores
   * the token with tokenReady true and submits third_platform=1 with that token and openid.
   */
  private void loginWithToken(int type, String token, String openId) {
    if (TextUtils.isEmpty(token)) return;

    // 仅在用户发起授权且token已就绪时登录
    if (!waitingAuth || !tokenReady) return;

    if (LifecycleUtils.isActivityFinish(this.view.getFragmentActivity())) return;

    Map<String, String> params = new HashMap<>();
    params.put("third_platform", String.valueOf(type));
    params.put("access_token", token);
    params.put("openid", openId);
    submitWXLogin(params);
  }

  /**
   * Shows loading, runs the request on the io scheduler and delivers on the main thread; errors
   * first go to LoginErrorFunc, and the resulting stream ends in LoginResponseAction or
   * LoginErrorAction. Package-private so LoginWithMapAction can resubmit.
   */
  void submitWXLogin(Map<String, String> params) {
    view.showLoading();
    subscriptions.add(EPassportApiClient.getInstance()
        .loginWithWX(params)
        .compose(RxTransformer.<User>handleResumeResult())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        // 错误处理
        .onErrorResumeNext(LoginErrorFunc.create(this, params))
        .subscribe(LoginResponseAction.create(this),
            LoginErrorAction.create(this))
    );
  }

  /**
   * Hides loading and lets ErrorTransformer turn the failure into a substitute Observable, passing
   * the same params and a LoginWithMapAction that resubmits any map handed to it.
   */
  final rx.Observable handleLoginError(Map params, Throwable t) {
    view.hideLoading();
    return ErrorTransformer.transformError(view.getFragmentActivity(), t,
        params, LoginWithMapAction.create(this));
  }

  void onLoginSuccess(BizApiResponse<User> userResponse) {
    view.hideLoading();
    // The user is stored before the view hears of the success.
    AccountStore.saveUser(view.getFragmentActivity(), userResponse.getData());
    view.onWXLoginSuccess(userResponse.getData());
  }

  void onLoginFailure(Throwable t) {
    view.hideLoading();

    if (t instanceof ServerException) {
      ServerException e = (ServerException) t;
      // Server code 1201 carries a ticket, which is kept and sent to the view; the general failure
      // callbacks below still run.
      if (e.code == 1201) {
        ticket = e.getTicket();
        view.onWXGetTokenSuccess(ticket);
      }
    }

    // Every failure, 1201 included, reports onWXLoginFail and hides the WeChat entry icon.
    if (view != null) {
      view.onWXLoginFail(t);
      view.onWXIconVisible(false);
    }
  }

  @Override
  public void reset() {
    tokenReady = false;
    waitingAuth = false;
  }

  @Override
  public void onDestroy() {
    // clear unsubscribes pending requests but leaves the composite usable.
    subscriptions.clear();
    unregisterReceiver2();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
  }
}
