/*
 * Routes the app to its next screen after fetching the main tab data, and sends the account
 * broadcasts. The three loader methods each post one request and handle the reply the same way. On
 * success the reply is cached under "MainTabCache"; on success or failure the activity's dialog is
 * dismissed, and the "hasshowguidepage" preference picks the guide page or the home page. The
 * calling activity is then finished. The other methods start login or launch pages, or send
 * explicit broadcasts to LogoutReceiver. The action strings for those broadcasts come from the
 * static IntentActionProvider set through setListener, with built-in defaults used when no
 * provider is set.
 */
package com.dianping.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.MApiListener;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.SecureMApiRequest;

public class AppNavigator {
    /**
     * Process-wide provider shared by every broadcast method. It stays null until setListener is
     * called, and while it is null the default action strings are used.
     */
    private static IntentActionProvider listener;

    static {
        com.meituan.android.paladin.b.a("687fea348b88e2c46315e3ba39e8ec67");
    }

    /**
     * Replaces the provider for all later callers. Passing null brings back the default actions.
     */
    public static void setListener(IntentActionProvider listener) {
        AppNavigator.listener = listener;
    }
    /**
     * 请求主页tab接口
     */
    public static void loadMainTab(final NovaActivity activity) {
        // Each onRequest* callback only forwards to the matching handle* method. Start and
        // progress do nothing, so the screen changes only on finish or failure.
        MApiListener o = new MApiListener() {
            public void handleFinish(MApiRequestSpec request, MApiResponse response) {
                //关闭加载框，缓存主页tab数据
                activity.dismissDialog();
                // The result is cast to DPObject before it is cached. A result of any other type
                // throws ClassCastException here, before the dialog logic below runs.
                final DPObject result = (DPObject) response.getResult();
                DPObjectCacheUtils.getInstance(activity).put(result, "MainTabCache");
                // The flag is read with a default of false. If the preference was never written,
                // the guide page opens rather than home.
                if (!activity.getApplicationContext().getSharedPreferences("hasshowguidepage", Context.MODE_PRIVATE).getBoolean("hasshowguidepage", false)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://homeguide"));
                    // On success, CLEAR_TOP with NEW_TASK brings an existing instance of the
                    // target to the top and keeps the rest of the task. The failure path below
                    // uses CLEAR_TASK, which empties the task first.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
                    // Both extras, currentIndex = 0 and source = 1, go only to the home page. The
                    // guide page is started without extras.
                    intent.putExtra("currentIndex", 0);
                    intent.putExtra("source", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

            // The failure path skips caching, so any earlier "MainTabCache" entry stays as it was.
            // The user is still moved on instead of being left on the current screen.
            public void handleFailed(MApiRequestSpec request, MApiResponse response) {
                //解析出错或者网络错误，同样跳转主页
                activity.dismissDialog();
                if (!activity.getApplicationContext().getSharedPreferences("hasshowguidepage", Context.MODE_PRIVATE).getBoolean("hasshowguidepage", false)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://homeguide"));
                    // CLEAR_TASK only takes effect together with NEW_TASK. It removes every
                    // activity in the task before the guide page starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
                    intent.putExtra("source", 1);
                    intent.putExtra("currentIndex", 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

            @Override
            public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
                handleFinish(request, response);
            }

            @Override
            public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
                handleFailed(request, response);
            }

            @Override
            public void onRequestStart(MApiRequestSpec request) {
                handleStart(request);
            }

            @Override
            public void onRequestProgress(MApiRequestSpec request, int i, int i2) {
                handleProgress(request, i, i2);
            }

            public void handleStart(MApiRequestSpec request) {
            }

            public void handleProgress(MApiRequestSpec request, int i, int i2) {
            }
        };
        // No dialog is shown here; the handlers only dismiss what the activity already shows. The
        // reply arrives later through the listener, so this method returns before any navigation
        // happens.
        final MApiRequestSpec request = SecureMApiRequest.post2("https://apie.merchant.example/merchant/index/loadappindextab.mp");
        MerBaseApplication.instance().mapiService().exec(request, o);
    }



    /**
     * 请求主页tab接口，并携带登录页Intent跳转
     *
     * @param loginIntent 登录页
     */
    public static void loadMainTabWithIntent(final NovaActivity activity, final Intent loginIntent) {
        // Works like loadMainTab, with one addition: the caller's loginIntent is forwarded to the
        // home page.
        MApiListener o = new MApiListener() {
            public void handleFinish(MApiRequestSpec request, MApiResponse response) {
                //关闭加载框，缓存主页tab数据
                activity.dismissDialog();
                final DPObject result = (DPObject) response.getResult();
                DPObjectCacheUtils.getInstance(activity).put(result, "MainTabCache");
                if (!activity.getApplicationContext().getSharedPreferences("hasshowguidepage", Context.MODE_PRIVATE).getBoolean("hasshowguidepage", false)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://homeguide"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
                    intent.putExtra("currentIndex", 0);
                    // loginIntent rides along only on the home path, under the key "loginIntent".
                    // When the guide page is chosen, the intent is dropped.
                    intent.putExtra("loginIntent", loginIntent);
                    intent.putExtra("source", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

            public void handleFailed(MApiRequestSpec request, MApiResponse response) {
                //解析出错或者网络错误，同样跳转主页
                activity.dismissDialog();
                if (!activity.getApplicationContext().getSharedPreferences("hasshowguidepage", Context.MODE_PRIVATE).getBoolean("hasshowguidepage", false)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://homeguide"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
                    intent.putExtra("source", 1);
                    intent.putExtra("currentIndex", 0);
                    // The failure path also forwards loginIntent, so home receives it whether or
                    // not the request succeeded.
                    intent.putExtra("loginIntent", loginIntent);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

            @Override
            public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
                handleFinish(request, response);
            }

            @Override
            public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
                handleFailed(request, response);
            }

            @Override
            public void onRequestStart(MApiRequestSpec request) {
                handleStart(request);
            }

            @Override
            public void onRequestProgress(MApiRequestSpec request, int i, int i2) {
                handleProgress(request, i, i2);
            }

            public void handleStart(MApiRequestSpec request) {
            }

            public void handleProgress(MApiRequestSpec request, int i, int i2) {
            }
        };
        final MApiRequestSpec request = SecureMApiRequest.post2("https://apie.merchant.example/merchant/index/loadappindextab.mp");
        MerBaseApplication.instance().mapiService().exec(request, o);
    }

    /**
     * 请求主页tab接口，完成或失败后跳转主页
     */
    public static void retryLoadMainTab(final NovaActivity activity) {
        // Differs from loadMainTab only in its flags. Both outcomes use NEW_TASK with CLEAR_TASK,
        // so the whole task is cleared even on success.
        MApiListener o = new MApiListener() {
            public void handleFinish(MApiRequestSpec request, MApiResponse response) {
                //关闭加载框，缓存主页tab数据
                activity.dismissDialog();
                final DPObject result = (DPObject) response.getResult();
                DPObjectCacheUtils.getInstance(activity).put(result, "MainTabCache");
                if (!activity.getApplicationContext().getSharedPreferences("hasshowguidepage", Context.MODE_PRIVATE).getBoolean("hasshowguidepage", false)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://homeguide"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
                    intent.putExtra("currentIndex", 0);
                    intent.putExtra("source", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

            public void handleFailed(MApiRequestSpec request, MApiResponse response) {
                //解析出错或者网络错误，同样跳转主页
                activity.dismissDialog();
                if (!activity.getApplicationContext().getSharedPreferences("hasshowguidepage", Context.MODE_PRIVATE).getBoolean("hasshowguidepage", false)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://homeguide"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
                    intent.putExtra("currentIndex", 0);
                    intent.putExtra("source", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

            @Override
            public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
                handleFinish(request, response);
            }

            @Override
            public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
                handleFailed(request, response);
            }

            @Override
            public void onRequestStart(MApiRequestSpec request) {
                handleStart(request);
            }

            @Override
            public void onRequestProgress(MApiRequestSpec request, int i, int i2) {
                handleProgress(request, i, i2);
            }

            public void handleStart(MApiRequestSpec request) {
            }

            public void handleProgress(MApiRequestSpec request, int i, int i2) {
            }
        };
        final MApiRequestSpec request = SecureMApiRequest.post2("https://apie.merchant.example/merchant/index/loadappindextab.mp");
        MerBaseApplication.instance().mapiService().exec(request, o);
    }


    /**
     * NEW_TASK lets this start from a non-Activity context, such as the application. CLEAR_TOP
     * reuses a launch page that is already on the stack.
     */
    public static void openLaunchPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://launch"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The broadcast is explicit. ComponentName takes its package from the context, so only
     * LogoutReceiver in this app receives it, whatever action is set.
     */
    public static void sendClearCacheBroadcast(Context context) {
        if (listener == null) {
            Intent clearCacheIntent = new Intent("com.dianping.merchant.clearcache");
            clearCacheIntent.setComponent(new ComponentName(context, "com.dianping.receiver.LogoutReceiver"));
            context.getApplicationContext().sendBroadcast(clearCacheIntent);
        } else {
            // The provider is asked twice, once for the check and once for the value. If it
            // returns null or "", the default clear-cache action is used.
            Intent clearCacheIntent = new Intent(TextUtils.isEmpty(listener.getClearCacheAction()) ? "com.dianping.merchant.clearcache" : listener.getClearCacheAction());
            clearCacheIntent.setComponent(new ComponentName(context, "com.dianping.receiver.LogoutReceiver"));
            context.getApplicationContext().sendBroadcast(clearCacheIntent);
        }
    }

    /**
     * 退出登录
     */
    public static void sendLogoutBroadcast(Context context) {
        // Chooses the logout action the same way as sendClearCacheBroadcast, then sends it
        // explicitly to LogoutReceiver through the application context.
        if (listener == null) {
            Intent logoutIntent = new Intent("com.dianping.merchant.logout");
            logoutIntent.setComponent(new ComponentName(context, "com.dianping.receiver.LogoutReceiver"));
            context.getApplicationContext().sendBroadcast(logoutIntent);
        } else {
            //广播消息
            Intent logoutIntent = new Intent(TextUtils.isEmpty(listener.getLogoutAction()) ? "com.dianping.merchant.logout" : listener.getLogoutAction());
            logoutIntent.setComponent(new ComponentName(context, "com.dianping.receiver.LogoutReceiver"));
            context.getApplicationContext().sendBroadcast(logoutIntent);
        }
        // Runs in both branches, so the IM receiver is told about a logout even when a custom
        // provider is set.
        sendImLogoutBroadcast(context);
    }

    /**
     * Package-private. It always uses the default logout action, whatever the provider returns,
     * and is aimed only at IMLogoutReceiver.
     */
    static void sendImLogoutBroadcast(Context context) {
        //广播消息，通知IM登出
        Intent logoutIntent = new Intent("com.dianping.merchant.logout");
        logoutIntent.setComponent(new ComponentName(context, "com.dianping.receivers.IMLogoutReceiver"));
        context.getApplicationContext().sendBroadcast(logoutIntent);
    }

    /**
     * The token is attached in both branches exactly as given. A null token is sent as a null
     * extra, and the receiver must cope with that.
     */
    public static void sendSwitchAccountBroadcast(Context context, String token) {
        if (listener == null) {
            //广播消息
            Intent intent = new Intent("com.dianping.merchant.switchaccount");
            intent.setComponent(new ComponentName(context, "com.dianping.receiver.LogoutReceiver"));
            intent.putExtra("token", token);
            context.getApplicationContext().sendBroadcast(intent);
        } else {
            Intent intent = new Intent(TextUtils.isEmpty(listener.getSwitchAccountAction()) ? "com.dianping.merchant.switchaccount" : listener.getSwitchAccountAction());
            intent.setComponent(new ComponentName(context, "com.dianping.receiver.LogoutReceiver"));
            intent.putExtra("token", token);
            context.getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * 打开登录页
     */
    public static void openLoginPage(Context context) {
        // CLEAR_TASK with NEW_TASK wipes the back stack, so pressing back on the login page leaves
        // the app instead of returning to a logged-in screen.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://login"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void openUnifyLoginPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The pending intent goes under the key "intent". That differs from the "loginIntent" key the
     * loaders put on the home page, so the two targets read different keys.
     */
    public static void openUnifyLoginWithIntent(Context context, Intent loginIntent) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("intent", loginIntent);
        context.startActivity(intent);
    }

    /**
     * The match is exact and case-sensitive. Only "ppe" opens the plain login page; any other
     * value, including null, opens the unified login.
     */
    public static void openLoginByEnv(Context context){
        String environment = EnvironmentHelper.getEnvironment();
        if( "ppe".equals(environment) ){
            openLoginPage(context);
        }else {
            openUnifyLoginPage( context );
        }
    }

    /**
     * Only delegates to openUnifyLoginWithIntent, with the same flags and the same "intent" extra.
     */
    public static void redirectToUnifyLogin(Context context, Intent loginIntent) {
        openUnifyLoginWithIntent(context, loginIntent);
    }
}
