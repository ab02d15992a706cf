/*
 * Sets up the app's initialization by overriding three base-class hooks. The startup hook extends
 * the base class's task set, registering each task either for the main process only or for all
 * processes. The secondary hook loads an implementation by class name at run time and falls back
 * to a default instance when that fails. The process hook builds a ProcessSpec from the
 * application.
 */
package com.dianping.init;

import com.dianping.base.app.MerApplication;
import com.meituan.android.aurora.InitUnions;
import com.meituan.android.aurora.ProcessSpec;
import com.meituan.android.aurora.c;
import com.meituan.android.paladin.b;
import com.sankuai.common.utils.h;

public class AppInitManager extends c<MerApplication> {

    static {
        b.a("f3155987bbc30445fca90c83ed798efe");
    }

    public AppInitManager(MerApplication application) {
        super(application);
    }

    @Override
    protected InitUnions onCreateStartupInit() {
        // Starts from the base class's InitUnions so anything it registers is kept; the tasks
        // below are appended in the order written.
        InitUnions initUnions = super.onCreateStartupInit();
        // Moving a task between registerOnMainProcess and registerOnAllProcess changes which
        // processes it is registered for.
        initUnions.registerOnMainProcess(new MerCrashReportInit());

        initUnions.registerOnAllProcess(new NVNetworkInit());
        initUnions.registerOnAllProcess(new MtGuardInit());

        initUnions.registerOnMainProcess(new EnvironmentInit());
        initUnions.registerOnMainProcess(new MetricsInit());
        initUnions.registerOnAllProcess(new StatisticManagerInit());

        initUnions.registerOnAllProcess(new PushInit());
        initUnions.registerOnAllProcess(new CodeLogInit());
        initUnions.registerOnMainProcess(new HornInit());

        initUnions.registerOnMainProcess(new MtLocationInit());
        initUnions.registerOnMainProcess(new ImageManagerInit());
        initUnions.registerOnMainProcess(new SntpClockInit());
        initUnions.registerOnMainProcess(new WebInit());
        initUnions.registerOnMainProcess(new MerEHCoreInit());
        initUnions.registerOnAllProcess(new MerShieldInit());
        initUnions.registerOnMainProcess(new SharePrefrenceInit());
        initUnions.registerOnMainProcess(new MapiDebugInit());
        initUnions.registerOnMainProcess(new ImageLoaderInit());
        initUnions.registerOnMainProcess(new MtProtectInit());
        initUnions.registerOnMainProcess(new ServiceLoaderInit());
        initUnions.registerOnMainProcess(new PicassoClientInit());
        initUnions.registerOnMainProcess(new PicassoInit());
        initUnions.registerOnMainProcess(new SharkPushInit());
        initUnions.registerOnMainProcess(new EpassportInit());
        initUnions.registerOnMainProcess(new CatEnvInit());
        initUnions.registerOnMainProcess(new FmpInit());
        initUnions.registerOnMainProcess(new OverWatchInit());
        initUnions.registerOnMainProcess(new LifeCycleInit());
        initUnions.registerOnMainProcess(new CommunicationInit());
        initUnions.registerOnAllProcess(new DoraemonInit());
        initUnions.registerOnMainProcess(new PaladinInit());
        initUnions.registerOnMainProcess(new BadgeEngineInit());
        initUnions.registerOnAllProcess(new PreNetworkInit());
        initUnions.registerOnMainProcess(new AppUpdateInit());
        initUnions.registerOnAllProcess(new MapInit());
        return initUnions;
    }

    @Override
    protected InitUnions onCreateSecondaryInit() {
        try {
            // Loading by name with initialize set to true runs the class's static initializers,
            // and newInstance needs an accessible no-argument constructor.
            Class clazz = Class.forName("com.dianping.init.secondary.SecondaryInitImpl", true, getClass().getClassLoader());
            return (InitUnions) clazz.newInstance();
        } catch (Throwable ignored) {
            return new com.meituan.android.aurora.h();
        }
    }

    @Override
    protected ProcessSpec onCreateProcessSpec() {
        return new ProcessSpec(mApp, h.a(mApp));
    }
}
