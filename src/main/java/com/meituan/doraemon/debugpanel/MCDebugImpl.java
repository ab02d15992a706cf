/*
 * Implements the debug proxy with in-memory and persisted state. The swimlane and host-switch flag
 * are written through to the default MCCacheManager storage and read back lazily when not yet
 * known. init() must run first, because it creates the maps that hold per-network request records
 * and bundles keyed by mini-app id. Panel, mock and debug-UI requests go to MCDebugTools.
 * trasferHost rewrites a URL through a JSON mapping kept in storage.
 */
package com.meituan.doraemon.debugpanel;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.ReactPackage;
import com.google.gson.Gson;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.debugpanel.mock.MCMockHelper;
import com.meituan.doraemon.debugpanel.modules.MCDebugPackage;
import com.meituan.doraemon.debugpanel.net.NetCacheInfo;
import com.meituan.doraemon.debugpanel.processhandler.MCDebugProcessEventHandler;
import com.meituan.doraemon.debugpanel.swimlane.MCSwimlaneHelper;
import com.meituan.doraemon.debugpanel.switchhost.MCSwithHostHelper;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.debug.IMCDebugAdapter;
import com.meituan.doraemon.sdk.debug.IMCDebugProxy;
import com.meituan.doraemon.sdk.launcher.MCBundle;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.metrics.Metrics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MCDebugImpl implements IMCDebugProxy {
	/**
	 * Boxed so that null means not yet loaded; getSwithHostValue reads storage only once.
	 */
	private Boolean enableSwitchHost;
	/**
	 * Empty or null triggers a storage read on each getAppSwimlane call.
	 */
	private String appSwimlane;
	private IMCDebugAdapter iDebugAdapter;
	/**
	 * Maps a network name to its records in insertion order; it is touched only inside the
	 * synchronized methods.
	 */
	private Map<String, List<NetCacheInfo>> mNetCache;
	private Map<String, MCBundle> mcBundles;
	/**
	 * SimpleDateFormat keeps mutable state, and here it is used only inside the synchronized
	 * addNetCacheInfo.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

	static {
		com.meituan.android.paladin.PaladinResources.register("5459d764d9493856410726774976c89a");
	}

	@Override
	public void setAppSwimlane(String appSwimlane) {
		this.appSwimlane = appSwimlane;
		// Persisted so that a new instance can recover the value through getAppSwimlane.
		MCCacheManager.getDefaultInstance().setStorage("appSwimlane", appSwimlane);
	}

	@Override
	public IMCDebugAdapter getDebugAdapter() {
		return iDebugAdapter;
	}

	@Override
	public void setDebugAdapter(IMCDebugAdapter iDebugAdapter) {
		this.iDebugAdapter = iDebugAdapter;
	}

	@Override
	public void swithHost(boolean enable) {
		enableSwitchHost = enable;
		MCCacheManager.getDefaultInstance().setStorage("appSwithHost", enable);
	}

	@Override
	public boolean getSwithHostValue() {
		if (enableSwitchHost == null) {
			// Storage defaults to false. Once cached, later changes to storage made elsewhere are
			// not seen.
			enableSwitchHost = MCCacheManager.getDefaultInstance().getStorage("appSwithHost", false);
		}
		return enableSwitchHost;
	}

	@Override
	public void init() {
		// Calling init again discards all recorded requests and bundles.
		mNetCache = new HashMap<>();
		mcBundles = new HashMap<>();
		MCMockHelper.init(MCEnviroment.getAppContext());
		MCSwimlaneHelper.init(MCEnviroment.getAppContext());
		MCSwithHostHelper.init(MCEnviroment.getAppContext());
		// Two separate handler instances are registered, one for synchronous and one for
		// asynchronous process events.
		MCProcessManager.getInstance().addEventSyncHandler(new MCDebugProcessEventHandler());
		MCProcessManager.getInstance().addEventHandler(new MCDebugProcessEventHandler());
	}

	@Override
	public List<ReactPackage> getDebugReactPackage() {
		return new MCDebugPackage().getReactPackage();
	}

	@Override
	public void openPanel(MRNSceneCompatDelegate delegate, String url, boolean isModal) {
		MCDebugTools.openPanel(delegate, url, isModal);
	}

	@Override
	public void closePanel(MRNSceneCompatDelegate delegate) {
		MCDebugTools.closePanel(delegate);
	}

	@Override
	public String getAppSwimlane() {
		if (TextUtils.isEmpty(appSwimlane)) {
			// A stored default of "" leaves the field empty, so every call rereads storage until a
			// value is set.
			appSwimlane = MCCacheManager.getDefaultInstance().getStorage("appSwimlane", "");
		}
		return appSwimlane;
	}

	@Override
	public Class<? extends Activity> getDebugUIClass(Class<? extends Activity> activity) {
		return MCDebugTools.getDebugUIClass(activity);
	}

	@Override
	public void enableMock(String mockPath) {
		// A null or empty path turns mocking off instead of enabling an empty path.
		if (TextUtils.isEmpty(mockPath)) {
			MCDebugTools.disableMock();
		} else {
			MCDebugTools.enableMock(mockPath);
		}
	}

	@Override
	public synchronized void addNetCacheInfo(String network, long timestamp, Map inputParams, Map result) {
		if (timestamp <= 0) {
			// A zero or negative timestamp is replaced with the current time before the record is
			// checked.
			timestamp = System.currentTimeMillis();
		}
		// An incomplete record is dropped silently, and no list is created for it.
		if (inputParams == null || result == null || TextUtils.isEmpty(network)) {
			return;
		}
		// The time is kept as formatted text with milliseconds rather than as the raw long.
		NetCacheInfo netCacheInfo = new NetCacheInfo(dateFormat.format(new Date(timestamp)),
				inputParams, result);
		List<NetCacheInfo> list = mNetCache.get(network);
		if (list == null) {
			list = new ArrayList<>();
			mNetCache.put(network, list);
		}
		list.add(netCacheInfo);
		// Keeps each network's latest 49 entries, dropping the oldest.
		if (list.size() == 50) {
			list.remove(0);
		}
	}
	@Override
	public synchronized List<NetCacheInfo> getNetCacheInfo(String network) {
		// Returns a copy of the stored list, or null for a network never recorded.
		List<NetCacheInfo> list = mNetCache.get(network);
		return list == null ? null : new ArrayList<>(list);
	}

	@Override
	public void addBundleInfo(MCBundle bundle) {
		if (bundle == null) {
			return;
		}
		// A later bundle with the same mini-app id replaces the earlier one.
		String appId = bundle.bundleConfig.miniAppId;
		if (TextUtils.isEmpty(appId)) {
			return;
		}
		mcBundles.put(appId, bundle);
	}

	@Override
	public MCBundle getBundleInfo(String appId) {
		if (TextUtils.isEmpty(appId)) {
			return null;
		}
		return mcBundles.get(appId);
	}

	@Override
	public void disableRealMetric(String appId) {
		// Any id other than this single constant, including null, turns sampling off.
		if (!TextUtils.equals(appId,"58cb781276f44bfaa8d44d716cd61b01")) {
			// 关闭所有采样点
			Metrics.getInstance().disableSampling();
		}
	}

	@Override
	public String trasferHost(int type,String url) {
		String inputData = null;
		// Type 0 reads the upload-file mapping and type 1 the navigate mapping, each only when its
		// enabled flag is stored true. Any other type leaves inputData null, so the URL comes back
		// unchanged.
		if(type == 0){
			if (Boolean.valueOf(MCCacheManager.getDefaultInstance().getStorage("MCEnvSwitchHostUploadFileEnabled", false).booleanValue())) {
				inputData = MCCacheManager.getDefaultInstance().getStorage("MCEnvSwitchHostUploadFileData", "");
			}
		}else if(type == 1){
			if (Boolean.valueOf(MCCacheManager.getDefaultInstance().getStorage("MCEnvSwitchHostNavigateEnabled", false).booleanValue())) {
				inputData = MCCacheManager.getDefaultInstance().getStorage("MCEnvSwitchHostNavigateData", "");
			}
		}
		if(TextUtils.isEmpty(inputData)){
			return url;
		}

		try {
			Gson gson = new Gson();
			// inputData is a JSON object mapping an original URL to its replacement. For example,
			// {"a":"b"} with url "a" returns "b", while a url with no matching key, or a parse
			// failure, returns url.
			Map<String, String> map = gson.fromJson(inputData, HashMap.class);
			Set<String> set = map.keySet();
			// Keys are compared exactly, with no prefix or host matching.
			for(String key:set){
				if (TextUtils.equals(key, url)) {
					String hostUrl = map.get(key);
					return hostUrl;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return url;
	}
}
