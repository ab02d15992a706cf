/*
 * Runs third-party login through WeChat and binds a WeChat identity to an existing account by
 * password or by mobile code. It asks the WeChat app for an auth code. It then waits on a local
 * broadcast receiver whose listener gets the token and user info. It logs in with the server once
 * the screen is resumed and a token has arrived, in either order. Server calls run on the io
 * scheduler and report on the main thread to the view. A failed login can leave a ticket that
 * later bind calls send back. onDestroy must be called to drop pending requests and the receiver.
 */
package com.meituan.epassport.libcore.modules.loginbywx;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.libcore.utils.EPManifestUtil;
import com.meituan.epassport.libcore.utils.WXNetWorkUtil;
import com.meituan.epassport.libcore.wxapi.IWXRegisterReceiver;
import com.meituan.epassport.libcore.wxapi.WXAccessToken;
import com.meituan.epassport.libcore.wxapi.WXLoginReceiver;
import com.meituan.epassport.libcore.wxapi.WXUserInfo;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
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

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportWXLoginPresenter implements IEPassportWXLoginPresenter {

    /**
     * Required and never null after construction; every callback reports through it, and its
     * activity is used for lifecycle checks, toasts and starting activities.
     */
    private IEPassportWXLoginView mLoginView;
    /**
     * Collects every server request so onDestroy can unsubscribe them in one call.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private IWXAPI wxApi;
    private WXLoginReceiver receiver;
    /**
     * Last token and openid from WeChat, kept so onResume can retry the login with them after the
     * token arrived while paused.
     */
    private String accessToken;
    private String openId;
    /**
     * Set only by onLoginFailed on server code 1201; the overloads of wxPasswordBind and
     * wxMobileBind without a verifyTicket send it, or "" when it is still null.
     */
    private String ticket;

    static {
        b.a("4cd17c25f7369107732f53654998a151");
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getOpenId() {
        return this.openId;
    }

    /**
     * Login needs both flags true: isOnResume is set by onResume, isOnReceive by a token arriving,
     * and onPause clears both.
     */
    private boolean isOnResume = false;
    private boolean isOnReceive = false;

    /**
     * Throws on a null view before anything else. Creates the WeChat API with the app key from the
     * manifest and registers the broadcast receiver at once. A null scanActivityUri leaves the
     * field null, so unInstallWX builds a default later.
     */
    public EPassportWXLoginPresenter(IEPassportWXLoginView view, int bindType, Uri scanActivityUri) {
        if (view == null) {
            throw new NullPointerException("IEPassportLoginView is null");
        }
        this.mLoginView = view;
        this.wxApi = WXAPIFactory.createWXAPI(
                mLoginView.getFragmentActivity(),
                EPManifestUtil.getWeiXinAppKey(mLoginView.getFragmentActivity().getApplicationContext()), false);
        registerWXBroadcast();
        this.bindType = bindType;
        if (scanActivityUri != null) {
            this.scanActivityUri = scanActivityUri;
        }
    }

    public EPassportWXLoginPresenter(IEPassportWXLoginView view) {
        // Defaults to bindType 1, which asks for a WeChat code when the app is installed and
        // otherwise only shows a toast.
        this(view, 1, null);
    }

    @Override
    public void onResume() {
        isOnResume = true;
        // Example: the token arrives while WeChat is in front (isOnReceive true, isOnResume
        // false), so nothing is sent; this call then sets isOnResume and logs in with the stored
        // token.
        wxPlatformLogin(1, accessToken, openId);
    }

    private int bindType;
    private Uri scanActivityUri;

    /**
     * A null uri keeps the current scanActivityUri, so the type can change without losing a uri
     * set earlier.
     */
    public void setTypeAndUri(int type, Uri uri) {
        bindType = type;
        if (uri == null) {
            return;
        }
        this.scanActivityUri = uri;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    /**
     * Registers at most once, guarded by receiver being null, and never for a finishing activity.
     * The anonymous listener is shared by the receiver and wxHandler, so both the broadcast and
     * the user-info request report through the same callbacks.
     */
    private void registerWXBroadcast() {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        if (receiver == null && mLoginView != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("weixinlogin");
            receiver = new WXLoginReceiver();
            IWXRegisterReceiver receiverListener = new IWXRegisterReceiver() {
                @Override
                public void unregisterReceiver() {
                    // Lets the receiver trigger its own unregistration, which also nulls the field
                    // so a later registerWXBroadcast can register again.
                    unRegisterWXBroadcast();
                }

                @Override
                public void requestCodeSuccess() {
                }

                @Override
                public void requestCodeFail() {
                }

                @Override
                public void requestToken() {
                    if (mLoginView != null) {
                        mLoginView.showLoading();
                    }
                }

                @Override
                public void requestTokenSuccess(WXAccessToken wxAccessToken) {
                    if (mLoginView != null) {
                        mLoginView.hideLoading();
                    }
                    if (wxAccessToken == null) {
                        return;
                    }
                    // Stored before the login attempt so that, if the screen is not resumed yet,
                    // onResume can send the same values later.
                    accessToken = wxAccessToken.getAccess_token();
                    openId = wxAccessToken.getOpenid();
                    isOnReceive = true;
                    // Sends the login right away only when the screen is already resumed;
                    // otherwise wxPlatformLogin returns and onResume picks it up.
                    wxPlatformLogin(1, wxAccessToken.getAccess_token(), wxAccessToken.getOpenid());
                    if (wxHandler != null) {
                        // Fetches the WeChat profile from the public userinfo endpoint with the
                        // new token; the result comes back through requestInfoSuccess or
                        // requestInfoFail.
                        WXNetWorkUtil.sendWxAPI(wxHandler,
                                String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                                        accessToken, openId), 4);
                    }
                }

                @Override
                public void requestTokenFail(String resultCode) {
                    if (mLoginView != null) {
                        mLoginView.hideLoading();
                        mLoginView.onWXGetTokenFailed();
                    }
                }

                @Override
                public void requestInfoSuccess(WXUserInfo wxUserInfo) {
                    if (mLoginView != null) {
                        mLoginView.onWXUserInfoSuccess(wxUserInfo);
                    }
                }

                @Override
                public void requestInfoFail(String resultCode) {
                    if (mLoginView != null) {
                        mLoginView.onWXUserInfoFail();
                    }
                }
            };
            receiver.setReceiver(receiverListener);
            // Created even if the registration below fails, so the user-info request in
            // requestTokenSuccess can still run.
            wxHandler = new WXLoginReceiver.WXHandler(receiverListener);

            try {
                LocalBroadcastManager.getInstance(mLoginView.getFragmentActivity()).registerReceiver(receiver, filter);
            } catch (Exception e) {
                // Nulling the receiver after a failed registration makes unRegisterWXBroadcast
                // skip unregistering it.
                receiver = null;
            }
        }
    }

    private void unRegisterWXBroadcast() {
        // Unregisters only when there is a receiver and an activity; the field is cleared in both
        // cases.
        if (receiver != null && mLoginView != null && mLoginView.getFragmentActivity() != null) {
            LocalBroadcastManager.getInstance(mLoginView.getFragmentActivity()).unregisterReceiver(receiver);
        }
        receiver = null;
    }

    private WXLoginReceiver.WXHandler wxHandler;

    @SuppressWarnings("ConstantConditions")
    @Override
    public void requestThirdPlatformToken() {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        // Which branch runs also depends on bindType, because installWX with bindType 2 goes to
        // the scan page instead of WeChat.
        if (wxApi.isWXAppInstalled()) {
            installWX();
        } else if (mLoginView != null) {
            unInstallWX();
        }
    }

    @Override
    public void wxPasswordBind(int thirdPlatform, String account, String password) {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        // Builds the account and password post map, then adds the platform and the ticket saved
        // from a failed login; a null or empty ticket is sent as "".
        Map<String, String> args = AccountLoginInfo.createAccount(null, account, password, 0, false).createPostMap();
        args.put("third_platform", String.valueOf(thirdPlatform));
        args.put("ticket", TextUtils.isEmpty(ticket) ? "" : ticket);
        wxBindByAccount(args);
    }

    @Override
    public void wxMobileBind(int thirdPlatform, int bizCode, String mobile, String code) {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        Map<String, String> args = MobileLoginInfo.createMobile(bizCode, mobile, code, false).createPostMap();
        args.put("third_platform", String.valueOf(thirdPlatform));
        args.put("ticket", TextUtils.isEmpty(ticket) ? "" : ticket);
        wxBindByMobile(args);
    }

    @Override
    public void wxPasswordBind(int thirdPlatform, String account, String password, String verifyTicket) {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        Map<String, String> args = AccountLoginInfo.createAccount(null, account, password, 0, false).createPostMap();
        args.put("third_platform", String.valueOf(thirdPlatform));
        args.put("ticket", TextUtils.isEmpty(verifyTicket) ? "" : verifyTicket);
        wxBindByAccount(args);
    }

    @Override
    public void wxMobileBind(int thirdPlatform, int bizCode, String mobile, String code, String verifyTicket) {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        Map<String, String> args = MobileLoginInfo.createMobile(bizCode, mobile, code, false).createPostMap();
        args.put("third_platform", String.valueOf(thirdPlatform));
        args.put("ticket", TextUtils.isEmpty(verifyTicket) ? "" : verifyTicket);
        wxBindByMobile(args);
    }

    //手机号绑定时的YODA验证
    final void wxBindByMobile(Map<String, String> args) {
        mLoginView.showLoading();
        Subscription subscription = ApiHelper.getInstance()
                .bindWithMobile(args)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> onBindMobileError(args, throwable))
                .subscribe(this::onBindMobileSuccess, this::onBindMobileFailed);

        mCompositeSubscription.add(subscription);
    }

    /**
     * Hides loading before the verification step takes over; the Observable it returns replaces
     * the failed stream.
     */
    final Observable onBindMobileError(Map args, Throwable throwable) {
        mLoginView.hideLoading();
        return ErrorTransform.onErrorYodaVerification(mLoginView.getFragmentActivity(), throwable, args,
                this::wxBindByMobile);
    }

    final void onBindMobileSuccess(BizApiResponse<User> response) {
        mLoginView.hideLoading();
        // User data is saved before the view is told, so the view can read the stored login when
        // it handles success.
        StoreDelegate.saveUserInfo(mLoginView.getFragmentActivity(), response.getData());
        mLoginView.onWXLoginSuccess(response.getData());
    }

    final void onBindMobileFailed(Throwable throwable) {
        mLoginView.hideLoading();
        mLoginView.onWXLoginFailed(throwable);
    }

    private void installWX() {
        // Cases 1, 3 and default all ask WeChat for an auth code; only case 2 opens the scan page
        // even though WeChat is installed.
        switch (bindType) {
            case 1:
                requestWXCode();
                break;
            case 2:
                unInstallWX();
                break;
            case 3:
                requestWXCode();
                break;
            default:
                requestWXCode();
                break;
        }
    }

    private void requestWXCode() {
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope lets the token later read the profile from the userinfo
        // endpoint; the code comes back through the receiver listening for "weixinlogin".
        req.scope = "snsapi_userinfo";
        req.state = "epassport";
        wxApi.sendReq(req);
    }

    /**
     * Types 2 and 3 open a scan page with ACTION_VIEW; type 1 and any other value only show a
     * toast asking the user to install WeChat.
     */
    private void unInstallWX() {
        switch (bindType) {
            case 1:
                ToastUtils.show(mLoginView.getFragmentActivity(), "请先安装微信");
                break;
            case 2:
                if (scanActivityUri == null) {
                    // The default uri is built here only once and then stays in the field for
                    // later calls.
                    scanActivityUri = new Uri.Builder().scheme("epassport").authority("epassport.example").path("/wx_scan").build();
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(scanActivityUri);
                mLoginView.getFragmentActivity().startActivity(intent);
                break;
            case 3:
                if (scanActivityUri == null) {
                    scanActivityUri = new Uri.Builder().scheme("epassport").authority("epassport.example").path("/wx_scan").build();
                }
                Intent intents = new Intent();
                intents.setAction(Intent.ACTION_VIEW);
                intents.addCategory(Intent.CATEGORY_DEFAULT);
                intents.setData(scanActivityUri);
                mLoginView.getFragmentActivity().startActivity(intents);
                break;
            default:
                ToastUtils.show(mLoginView.getFragmentActivity(), "请先安装微信");
                break;
        }

    }

    @SuppressWarnings("ConstantConditions")
    private void wxPlatformLogin(int type, String token, String wxOpenId) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (!(isOnResume && isOnReceive)) {
            return;
        }
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put("third_platform", String.valueOf(type));
        args.put("access_token", token);
        args.put("openid", wxOpenId);
        wxLogin(args);
    }

    //登录时的YODA验证
    final void wxLogin(Map<String, String> args) {
        // Built the same way as wxBindByMobile; the verification step retries through this method
        // with the same args.
        mLoginView.showLoading();
        Subscription subscription = ApiHelper.getInstance()
                .loginWithWX(args)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> onLoginError(args, throwable))
                .subscribe(this::onLoginSuccess, this::onLoginFailed);

        mCompositeSubscription.add(subscription);
    }

    final Observable onLoginError(Map args, Throwable throwable) {
        mLoginView.hideLoading();
        return ErrorTransform.onErrorYodaVerification(mLoginView.getFragmentActivity(), throwable, args,
                this::wxLogin);
    }

    final void onLoginSuccess(BizApiResponse<User> response) {
        mLoginView.hideLoading();
        StoreDelegate.saveUserInfo(mLoginView.getFragmentActivity(), response.getData());
        mLoginView.onWXLoginSuccess(response.getData());
    }

    final void onLoginFailed(Throwable throwable) {
        mLoginView.hideLoading();

        // Only a ServerException with code 1201 gives a ticket; it is stored for the later bind
        // calls and passed to the view before the failure is reported.
        if (throwable instanceof ServerException) {
            ServerException e = (ServerException) throwable;
            if (e.code == 1201) {
                ticket = ((ServerException) throwable).getTicket();
                mLoginView.onWXGetTokenSuccess(ticket);
            }
        }

        if (mLoginView != null) {
            // Runs for every failure, 1201 included, so the view gets both calls in that case.
            mLoginView.onWXLoginFail(throwable);
            mLoginView.onWXIconVisible(false);
        }
    }


    //请求用户名和密码时的YODA，短信验证
    final void wxBindByAccount(Map<String, String> args) {
        // The second onErrorResumeNext only sees errors that the first, the verification step,
        // passes on. A filter that returns false drops the response, so onBindAccountSuccess and
        // saveUserInfo do not run. The callback passed to that filter reports success to the view
        // directly.
        mLoginView.showLoading();
        Subscription subscription = ApiHelper.getInstance()
                .bindWithAccount(args)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> onBindAccountError(args, throwable))
                .onErrorResumeNext(throwable -> onBindAccountSmsError(args, throwable))
                .filter(this::checkWeakPassword)
                .filter(this::checkSensitiveWords)
                .subscribe(this::onBindAccountSuccess, this::onBindAccountFailed);

        mCompositeSubscription.add(subscription);
    }

    final Observable onBindAccountError(Map args, Throwable throwable) {
        mLoginView.hideLoading();
        return ErrorTransform.onErrorYodaVerification(mLoginView.getFragmentActivity(), throwable, args,
                this::wxBindByAccount);
    }

    final Observable onBindAccountSmsError(Map args, Throwable throwable) {
        mLoginView.hideLoading();
        // On success of the SMS step, its result map is merged into args and the bind is sent
        // again.
        return ErrorTransform.onErrorSMSVerification(mLoginView.getFragmentActivity(), throwable, args,
                result -> onSmsVerified(args, result));
    }

    final void onSmsVerified(Map args, Map extraVerification) {
        // putAll changes the caller's map itself, so the extra verification keys stay in args for
        // any further retry.
        args.putAll(extraVerification);
        wxBindByAccount(args);
    }

    final Boolean checkWeakPassword(BizApiResponse<User> response) {
        // Returning false stops the response here; onWeakPasswordPassed is the path through which
        // the view is then told of success.
        return RxTransformer.filterWeakPassword(mLoginView, response, this::onWeakPasswordPassed);
    }

    final void onWeakPasswordPassed(User data) {
        mLoginView.onWXLoginSuccess(data);
    }

    final Boolean checkSensitiveWords(BizApiResponse<User> response) {
        return RxTransformer.filterSensitiveWords(mLoginView, response, this::onSensitiveWordsPassed);
    }

    final void onSensitiveWordsPassed(User data) {
        mLoginView.onWXLoginSuccess(data);
    }

    final void onBindAccountSuccess(BizApiResponse<User> response) {
        mLoginView.hideLoading();
        StoreDelegate.saveUserInfo(mLoginView.getFragmentActivity(), response.getData());
        mLoginView.onWXLoginSuccess(response.getData());
    }

    final void onBindAccountFailed(Throwable throwable) {
        mLoginView.hideLoading();
        mLoginView.onWXLoginFailed(throwable);
    }

    @Override
    public void onPause() {
        // Clearing both flags means a login after pausing needs a new resume and a new token,
        // unless the token arrives while paused and onResume follows.
        isOnReceive = false;
        isOnResume = false;
    }

    @Override
    public void onDestroy() {
        // clear unsubscribes every pending request, so no callback reaches the view after
        // destruction.
        mCompositeSubscription.clear();
        unRegisterWXBroadcast();
    }
}
