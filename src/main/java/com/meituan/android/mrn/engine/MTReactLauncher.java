/*
 * Static entry points that create an MRNLauncher for an application and either start it directly
 * or return it for the caller to configure further. The init paths log the call, ignore a null
 * context, and skip creation when MRNLauncher reports that it was already created. The async
 * variant moves that work off the UI thread.
 */
package com.meituan.android.mrn.engine;

import android.app.Application;
import android.content.Context;

import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.mrn.utils.UIThreadUtil;

public final class MTReactLauncher {

    static {
        com.meituan.android.paladin.b.a("a95004121a124ea84a9e45db4eac8919");
    }

    public static final void launch(Application application, IAppProvider appProvider) {
        MRNLauncher.createInstance(application)
                .setAppProvider(appProvider)
                .launch();
    }

    /**
     * Returns the launcher without launching it, so the caller must call launch() itself.
     */
    public static final MRNLauncher createMRNLauncher(Application application, IAppProvider appProvider) {
        return MRNLauncher.createInstance(application)
                .setAppProvider(appProvider);
    }

    public static final MRNLauncher createMRNLauncher(Application application) {
        return MRNLauncher.createInstance(application);
    }
    public static void init(Application application){
        initMRNLauncher(application);
    }


    public static void initMRNLauncherAsync(final Context context){
        if(context == null){
            return;
        }
        // On the UI thread, a new thread does the setup so the caller does not block. Elsewhere it
        // runs inline.
        if(UIThreadUtil.isOnUiThread()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initMRNLauncher(context.getApplicationContext());
                }
            }).start();

        }else{
            initMRNLauncher(context.getApplicationContext());
        }
    }
    /**
     * Synchronized, so concurrent callers, including threads started by the async path, run the
     * created check and the creation one at a time.
     */
    public static synchronized void initMRNLauncher(Context context){
        System.out.println("initMRNLauncher");
        MRNLogan.i("MRNLauncher","initMRNLauncher");
        if(context == null){
            return;
        }
        if(MRNLauncher.isCreateInit()){//已经创建
            return;
        }
        MRNLauncher.createInstance(context).launch();
    }
}
