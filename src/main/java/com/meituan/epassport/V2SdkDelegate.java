/*
 * Carries out the operations behind EpassportSDKV2: it registers login hooks with
 * EpassportPlugins, clears the user and starts a login activity, and registers YodaPlugin
 * callbacks with PluginManager. getInstance returns one lazily created instance. It reads the
 * volatile field once without a lock, then checks it again inside the lock.
 */
package com.meituan.epassport;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;
import com.meituan.android.yoda.plugins.YodaPlugin;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.libcore.network.EPassportEnv;
import com.meituan.epassport.plugins.callbacks.EpassportAccountLoginHook;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.utils.BizPersistUtil;

public class V2SdkDelegate {
    private static volatile V2SdkDelegate sInstance;

    public static Context application;

    static {
        b.a("58fa6aa635570b9081440730e3479cdf");
    }

    public static V2SdkDelegate getInstance() {

        if (sInstance != null) {
            return sInstance;
        } else {
            synchronized (V2SdkDelegate.class) {
                if (sInstance == null) {
                    sInstance = new V2SdkDelegate();
                }
                return sInstance;
            }
        }
    }

    void registerLoginHook(EpassportAccountLoginHook hook) {
        // A null hook is ignored, and any earlier registration stays in place.
        if (hook != null) {
            EpassportPlugins.getInstance().registerEpassportLoginHook(hook);
        }
    }

    void unregisterLoginHook() {
        EpassportPlugins.getInstance().unregisterEpassportLoginHook();
    }

    /**
     * 只要客户接入该方法，那么SDK会清除当前用户登录态<br>
     *
     * @param flags   <code>Intent</code>启动flag,比如可以指定<code>Intent.FLAG_ACTIVITY_CLEAR_TOP</code>来删除当前栈的所有<code>Activity</code><br>
     */
    void execCustomLogin(Context context, Class<? extends FragmentActivity> clz, int flags) throws EpassportException {
        if (context == null) {
            throw new EpassportException(null, "context cannot be null.");
        }

        // The user is cleared before the activity is started, so the stored login state is already
        // gone if startActivity throws.
        BizPersistUtil.clearUser(context);

        Intent intent = new Intent(context, clz);
        // -1 means no extra flags
        if (flags != -1) {
            // Any value other than -1, including 0, is OR-ed into the intent's flags.
            intent.addFlags(flags);
        }
        context.startActivity(intent);
    }

    void registerYodaPlugins(){
        PluginManager.getInstance().register(new YodaPlugin() {
            @Override
            public String requestfingerPrint() {
                // The fingerprint is read from the current account params each time it is
                // requested, not captured when the plugin is registered.
                return AccountGlobal.INSTANCE.getAccountParams().getFingerPrint();
            }
        });
    }

    public void setDevEnv(){
        // Points the network host and scheme at a development host over plain http, then registers
        // a YodaPlugin that overrides getNetEnv.
        EPassportEnv.INSTANCE.setHost("passport-dev.example");
        EPassportEnv.INSTANCE.setScheme("http");
        PluginManager.getInstance().register(new YodaPlugin() {
            @Override
            public int getNetEnv() {
                return 3;
            }
        });
    }
}
