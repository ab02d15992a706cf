/*
 * Builds the startup task set for the application. createDefaultUnions adds init tasks to the set
 * the base class returns. createProcessSpec names the process the app is running in, and
 * createProcessUnions supplies a secondary task set, falling back to a default one. The
 * AuroraBootstrap base class consumes all three.
 */
package com.dianping.init;

import com.dianping.base.app.MerApplication;
import com.dianping.init.secondary.AccountSwitchInit;
import com.dianping.init.secondary.BluetoothInit;
import com.dianping.init.secondary.ChatInit;
import com.dianping.init.secondary.IntentInit;
import com.dianping.init.secondary.MLiveInit;
import com.dianping.init.secondary.PrintServiceInit;
import com.dianping.init.secondary.ScreenShotInit;
import com.meituan.android.aurora.AuroraBootstrap;
import com.meituan.android.aurora.InitUnions;
import com.meituan.android.aurora.ProcessSpec;
import com.meituan.android.aurora.SecondaryInit;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.common.utils.ProcessUtils;

public class AppInitUnions extends AuroraBootstrap<MerApplication> {

    static {
        PaladinResources.mark("f3155987bbc30445fca90c83ed798efe");
    }

    public AppInitUnions(MerApplication app) {
        super(app);
    }

    @Override
    protected InitUnions createDefaultUnions() {
        InitUnions unions = super.createDefaultUnions();
        // Ten of the 42 tasks use registerOnAllProcess: NVNetworkInit, MtGuardInit,
        // StatisticManagerInit, PushInit, CodeLogInit, ShieldInit, LifeCycleInit, DoraemonInit,
        // PreNetworkInit and MapInit. The other 32 use registerOnMainProcess.
        unions.registerOnMainProcess(new MerCrashReportInit());
        unions.registerOnAllProcess(new NVNetworkInit());
        unions.registerOnAllProcess(new MtGuardInit());
        unions.registerOnMainProcess(new EnvironmentInit());
        unions.registerOnMainProcess(new MetricsInit());
        unions.registerOnAllProcess(new StatisticManagerInit());
        unions.registerOnAllProcess(new PushInit());
        unions.registerOnAllProcess(new CodeLogInit());
        unions.registerOnMainProcess(new HornInit());
        unions.registerOnMainProcess(new MtLocationInit());
        unions.registerOnMainProcess(new ImageManagerInit());
        unions.registerOnMainProcess(new SntpClockInit());
        unions.registerOnMainProcess(new WebInit());
        unions.registerOnMainProcess(new MerEHCoMerreInit());
        unions.registerOnAllProcess(new ShieldInit());
        unions.registerOnMainProcess(new SharedPreferenceInit());
        unions.registerOnMainProcess(new MapiDebugInit());
        unions.registerOnMainProcess(new ImageLoaderInit());
        unions.registerOnMainProcess(new MtProtectInit());
        unions.registerOnMainProcess(new ServiceLoaderInit());
        unions.registerOnMainProcess(new PicassoClientInit());
        unions.registerOnMainProcess(new PicassoInit());
        unions.registerOnMainProcess(new SharkPushInit());
        unions.registerOnMainProcess(new EpassportInit());
        unions.registerOnMainProcess(new CatEnvInit());
        unions.registerOnMainProcess(new FmpInit());
        unions.registerOnMainProcess(new OverWatchInit());
        unions.registerOnAllProcess(new LifeCycleInit());
        unions.registerOnMainProcess(new CommunicationInit());
        unions.registerOnAllProcess(new DoraemonInit());
        unions.registerOnMainProcess(new PaladinInit());
        unions.registerOnMainProcess(new BadgeEngineInit());
        unions.registerOnAllProcess(new PreNetworkInit());
        unions.registerOnMainProcess(new AppUpdateInit());
        unions.registerOnAllProcess(new MapInit());
        // The last seven tasks come from the init.secondary package but are registered in the
        // default set like the rest.
        unions.registerOnMainProcess(new AccountSwitchInit());
        unions.registerOnMainProcess(new BluetoothInit());
        unions.registerOnMainProcess(new ChatInit());
        unions.registerOnMainProcess(new PrintServiceInit());
        unions.registerOnMainProcess(new IntentInit());
        unions.registerOnMainProcess(new MLiveInit());
        unions.registerOnMainProcess(new ScreenShotInit());
        return unions;
    }

    @Override
    protected ProcessSpec createProcessSpec() {
        // The process name is read at runtime, so each process gets a spec describing itself.
        return new ProcessSpec(application, ProcessUtils.getCurrentProcessName(application));
    }

    @Override
    protected InitUnions createProcessUnions() {
        try {
            // Loads SecondaryInitImpl by name through this class's loader, running its static
            // initializers, and creates it with its no-argument constructor. Any Throwable falls
            // back to a plain SecondaryInit, so startup continues either way. That includes the
            // class being absent, not being an InitUnions, or its constructor failing.
            return (InitUnions) Class.forName("com.dianping.init.secondary.SecondaryInitImpl", true, getClass().getClassLoader()).newInstance();
        } catch (Throwable ignored) {
            return new SecondaryInit();
        }
    }
}
