/*
 * Application subclass that keeps a static reference to itself, a lazily created ServiceManager,
 * and tracking of app-wide start/stop and foreground/background. Activities report their lifecycle
 * through the activityOn* methods. Two static counters track live and resumed activities, and
 * their decrements go through a main-looper handler, so stop or pause fires only when a counter
 * reaches zero. Typed accessors fetch services from the ServiceManager by string key.
 */
package com.dianping.base.app;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.meituan.android.aurora.AuroraApplication;

import com.dianping.base.entity.CityConfig;
import com.dianping.configservice.ConfigService;
import com.dianping.crashreport.util.CrashReportHelper;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.locationservice.LocationService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.serviceimpl.monitor.NewDefaultMonitorService;
import com.dianping.serviceimpl.statistics.MyStatisticsService;
import com.dianping.statistics.StatisticsService;
import com.dianping.util.Log;
import com.dianping.utils.CrashReportData;
import com.dianping.utils.Environment;
import com.dianping.utils.SafeLooper;
import com.dianping.utils.ServiceManager;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 应用的总Application. 用于记录App状态，记录Service的单一实例
 */
public class DPApplication extends AuroraApplication {

	/**
	 * Assigned in the constructor, so instance() works as soon as the Application object exists,
	 * before onCreate runs.
	 */
	private static DPApplication instance;
	
	public static DPApplication instance() {
		return instance;
	}
	
	public DPApplication() {
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The manifest's debuggable flag decides Environment's debug mode.
		if((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Environment.debugable(true);
		} else {
			Environment.debugable(false);
		}
		// 初始化网络
		initNVNetwork();
		// 初始化CrashReport
		initCrashReport();

		// 初始化leakcanary
		refWatcher = LeakCanary.install(this);

	}

	private void initCrashReport() {
		CrashReportData reportData = new CrashReportData();
		CrashReportHelper.initialize(this, reportData);
		SafeLooper.install();
	}

	private void initNVNetwork() {
		// The callback reads the dpid with force false, so it returns the stored value or null and
		// never starts a fetch.
		NVGlobal.init(this, 3, 202816, "", new NVGlobal.UnionidCallback(){
            public String unionid() {
                return DpIdManager.getInstance().getDpid(false);
            }
        });
		// Network debug is on when Log.LEVEL is below Integer.MAX_VALUE at the time onCreate runs;
		// onApplicationStart changes Log.LEVEL later.
		NVGlobal.setDebug(Log.LEVEL < Integer.MAX_VALUE);
	}

	/**
	 * Runs when liveCounter goes from 0 to 1. It sets the log level, flushes statistics, resumes
	 * monitor reporting, and fetches a dpid only if none is stored.
	 */
	public void onApplicationStart() {
		Log.i("application", "onApplicationStart");
		if((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) { 
			Log.LEVEL = 2; 
		} else {
			Log.LEVEL = Integer.MAX_VALUE; 
		} 
		((StatisticsService) getService("statistics")).flush();

        ((NewDefaultMonitorService) getService("monitor")).setSuspending(false);
        ((NewDefaultMonitorService) getService("monitor")).flush();
        DpIdManager.getInstance().startDpid(false);
	};
	
	/**
	 * Runs when the last live activity is destroyed. The monitor is flushed before it is
	 * suspended, and the getService calls above ensure services is non-null before stop().
	 */
	public void onApplicationStop() {
		Log.i("application", "onApplicationStop");
		((StatisticsService) getService("statistics")).flush();
		((NewDefaultMonitorService) getService("monitor")).flush();
		((NewDefaultMonitorService) getService("monitor")).setSuspending(true);

        services.stop();
	};
	
	/**
	 * Passing true refetches the dpid even when one is stored, unless a request is already
	 * pending.
	 */
	public void onApplicationResume() {
		Log.i("application", "onApplicationResume");
		DpIdManager.getInstance().startDpid(true);
		NVGlobal.setBackgroundMode(false);
	};
	
	public void onApplicationPause() {
		Log.i("application", "onApplicationPause");
		NVGlobal.setBackgroundMode(true);
	};
	
	private static int liveCounter = 0;
	private static int activeCounter = 0;
	
	/**
	 * Message 1 counts down live activities. Message 2 schedules message 3 after 100 ms, and
	 * message 3 counts down resumed activities. Example: activity A pauses with activeCounter 1,
	 * and B resumes within 100 ms, raising it to 2; message 3 then lowers it to 1, so no pause
	 * fires. If no resume follows, it drops to 0 and onApplicationPause runs.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1) {
				liveCounter --;
				if(liveCounter == 0) {
					instance().onApplicationStop();
				}
			}
			if(msg.what == 2) {
				handler.sendEmptyMessageDelayed(3, 100);
			}
			if(msg.what == 3) {
				activeCounter --;
				if(activeCounter == 0) {
					instance().onApplicationPause();
				}
			}
		};
	};
	
	public void activityOnCreate(Activity activity) {
		// The post-increment compares the old value, so only the change from 0 to 1 starts the
		// application.
		if(liveCounter ++ == 0) {
			onApplicationStart();
		}
	};
	
	public void activityOnDestory(Activity activity) {
		// The decrement is posted, not done inline, so it runs in the handler, where the counter
		// reaching zero triggers onApplicationStop.
		handler.sendEmptyMessage(1);
	};
	
	public void activityOnResume(Activity activity) {
		// Same 0-to-1 test; the matching decrement comes only through the delayed message 3.
		if(activeCounter ++ == 0) {
			instance().onApplicationResume();
		}
	};
	public void activityOnPause(Activity activity) {
		handler.sendEmptyMessage(2);
	};

	private ServiceManager services;

	/**
	 * The manager is created on first request, and every typed accessor below goes through this
	 * method.
	 */
	public Object getService(String name) {
		if(services == null) {
			services = new ServiceManager(this);
		}
		return services.getService(name);
	}

	public HttpService httpService() {
		return (HttpService) getService("http");
	}

	public CacheService mapiCacheService() {
		return (CacheService) getService("mapi_cache");
	}

	public MApiService mapiService() {
		return (MApiService) getService("mapi");
	}

	public LocationService locationService() {
		return (LocationService) getService("location");
	}

	public ConfigService configService() {
		return (ConfigService) getService("config");
	}
	
	public MyStatisticsService pushStatisticsService(){
		return (MyStatisticsService) getService("push_statistics");
	}

	public DefaultAccountService accountService() {
		return (DefaultAccountService) getService("account");
	}

	public StatisticsService statisticsService() {
		// Uses the key "statistics_new", which differs from the "statistics" key that the
		// lifecycle methods flush.
		return (StatisticsService) getService("statistics_new");
	}

	@Deprecated
	public void statisticsEvent(String category, String action, String label, int value) {
		// Delegates with null extras.
		statisticsEvent(category, action, label, value, null);
	}

	@Deprecated
	public void statisticsEvent(String category, String action, String label, int value, List<NameValuePair> extras){
		statisticsService().event(category, action, label, value, extras);
	}

	private CityConfig cityConfig;

	/**
	 * Created on first call and reused after that.
	 */
	public CityConfig cityConfig() {
		if(cityConfig == null){
			cityConfig = new CityConfig(this);
		}
		return cityConfig;
	}

	private RefWatcher refWatcher;

	/**
	 * Null until onCreate has installed LeakCanary.
	 */
	public static RefWatcher getRefWatcher() {
		return instance().refWatcher;
	}
}
