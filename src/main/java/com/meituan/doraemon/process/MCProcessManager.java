/*
 * Routes each mini app launch either to a single-process UI or to a pooled process, and keeps one
 * IPC connection per app id for messages sent from the host side. obtainTargetPage asks
 * MCProcessPool for the process already bound to the appId, or else the next free one, then binds
 * a connection through setupConnection and returns that process's UI class. The send methods later
 * look that connection up by appId. Static helpers read ActivityManager's running-process list to
 * map pids to names and to classify the current process by its name suffix. init must run first,
 * because setupConnection binds with mContext and the pool needs its process list.
 */
package com.meituan.doraemon.process;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.DeadSystemException;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.ab.MCProcessHorn;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.monitor.MCMetricsData;
import com.meituan.doraemon.process.ipc.IIPCCallback;
import com.meituan.doraemon.process.ipc.IIPCEventHandler;
import com.meituan.doraemon.process.ipc.IPCResult;
import com.meituan.doraemon.process.ipc.MCIPCBaseService;
import com.meituan.doraemon.process.ipc.MCIPCConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MCProcessManager {

	/**
	 * getProcessSuffix returns PROCESS_MAIN for the process whose name equals the package name.
	 * MCProcessPool.init appends the five miniapp suffixes to the package name to build the pooled
	 * process names.
	 */
	public static final String PROCESS_MAIN = ":main";
	public static final String PROCESS_SUFFIX1 = ":miniapp1";
	public static final String PROCESS_SUFFIX2 = ":miniapp2";
	public static final String PROCESS_SUFFIX3 = ":miniapp3";
	public static final String PROCESS_SUFFIX4 = ":miniapp4";
	public static final String PROCESS_SUFFIX5 = ":miniapp5";
	private static final String TAG = "MCProcessManager";
	private Context mContext;
	/**
	 * Keyed by appId. setupConnection adds entries, and removeConnection drops them when the pool
	 * recycles a process. The map has no locking of its own.
	 */
	private Map<String,MCIPCConnection> mProcessConnections = new HashMap<>();
	/**
	 * Created and bound once, on first use in getMiniProcessConnetion.
	 */
	private MCIPCConnection mMiniProcessConnection;
	private IProcessLifeCycle mProcessListener;
	/**
	 * volatile is needed for the double-checked locking in getInstance, so that another thread
	 * never sees a partly built instance.
	 */
	private static volatile MCProcessManager mInstance;
	private String lastMiniAppId;

	static {
		b.a("ec744ab4971002364a12938e0133c52b");
	}

	public interface IConnectionCallback {
		public void onResponse(String response);
	}
	
	public static MCProcessManager getInstance() {
		if (mInstance == null) {
			synchronized (MCProcessManager.class) {
				if (mInstance == null) {
					mInstance = new MCProcessManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * The default lifecycle listener is installed only when none is set, so a listener given to
	 * setProcessLifeCycleListener before init is kept. Each call also reinitialises the pool.
	 */
	public void init(Context context) {
		mContext = context;
		MCProcessPool.getInstance().init(context);
		if (mProcessListener==null){
			mProcessListener = new DefaultProcessLifeCycle();
		}
	}

	/**
	 * Returns null for an empty appId, or when the pool has no PRELOAD or PENDING process left. In
	 * single-process mode it returns MCMiniAppUI without touching the pool.
	 */
	public Class obtainTargetPage(String appId) {
		if (TextUtils.isEmpty(appId)) {
			return null;
		}
		MCMetricsData.obtain().addValue("MC_PROCESS_TOTAL", 1).setMiniAppKey(appId).addTag("MC_PROCESS_MODE", String.valueOf(MCProcessHorn.getInstance().isMulProcess())).send();
		MCProcessInfo mc_info = null;
		if (!MCProcessHorn.getInstance().isMulProcess()) {
			return MCMiniAppBaseUI.MCMiniAppUI.class;
		}
		MCMetricsData.obtain().addValue("MC_PROCESS_CLICK", 1).setMiniAppKey(appId).send();
		// An app that is already bound reuses its process and keeps its existing connection.
		mc_info = MCProcessPool.getInstance().isRunning(appId);
		if (mc_info == null) {
			// next binds a free process to this appId and then starts preloading another one.
			mc_info = MCProcessPool.getInstance().next(appId);
		} else {
			MCMetricsData.obtain().addValue("MC_PROCESS_RUNNING", 1).setMiniAppKey(appId).send();
		}
		if (mc_info != null) {
			setupConnection(appId,mc_info);
			return mc_info.getProcessUI();
		} else
			return null;
	}
	/**
	 * Uses the same lookup as obtainTargetPage but returns the process name instead of the UI
	 * class. It skips the multi-process switch and the total and click metrics.
	 */
	public String obtainTargetPageForMiniProcess(String appId){
		if (TextUtils.isEmpty(appId)) {
			return null;
		}
		MCProcessInfo mc_info = null;
		mc_info = MCProcessPool.getInstance().isRunning(appId);
		if (mc_info == null) {
			mc_info = MCProcessPool.getInstance().next(appId);
		} else {
			MCMetricsData.obtain().addValue("MC_PROCESS_RUNNING", 1).setMiniAppKey(appId).send();
		}
		if (mc_info != null) {
			setupConnection(appId,mc_info);
			return mc_info.getProcessName();
		} else
			return null;
	}
	/**
	 * 判断当前进程是否是小程序进程
	 */
	public static boolean isMiniAppProcess(Context context) {
		if(context == null){
			MCLog.codeLog(TAG, "isMiniAppProcess：context == null");
			return false;
		}
		String processName = "";
		// A DeadSystemException leaves processName empty, so the method returns false. Examples:
		// "pkg:miniapp3" gives ":miniapp3" and returns true; "pkg" gives ":main" and returns
		// false; "pkg:push" gives "" and returns false.
		try {
			processName = getProcessNameByPID(context, android.os.Process.myPid());
		} catch (DeadSystemException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(processName)) {
			return false;
		}

		String suffix = getProcessSuffix(context,processName);
		if (TextUtils.isEmpty(suffix)) {
			return false;
		}

		if(!suffix.equals(MCProcessManager.PROCESS_MAIN)){
			return true;
		}
		return false;
	}
	/**
	 * 判断当前进程是否是主进程
	 */
	public static boolean isMainProcess(Context context) throws DeadSystemException {
		if(context == null){
			MCLog.codeLog(TAG, "isMainProcess：context == null");
			return false;
		}

		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		if(am == null){
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		if(processInfos == null){
			return false;
		}
		String mainProcessName = context.getPackageName();
		int myPid = android.os.Process.myPid();
		// Both the pid and the name must match: another process of the package with the same name
		// does not count.
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid&&mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 获取进程后缀
	 */
	public static String getProcessSuffix(Context context,String processName){
		if(TextUtils.isEmpty(processName)){
			return "";
		}
		if(context == null){
			MCLog.codeLog(TAG, "getProcessSuffix：context == null");
			return "";
		}
		if (processName.equals(context.getPackageName())) {
			return MCProcessManager.PROCESS_MAIN;
		}
		// ":miniapp1" is 9 characters and every miniapp suffix has that length. For
		// "com.x:miniapp2" (14 chars), index is 5 and the substring is ":miniapp2". Names shorter
		// than 9 characters give "".
		int index = processName.length() - ":miniapp1".length();

		if (index < 0) {
			return "";
		}

		String processSuffix = processName.substring(index);

		boolean isMc = TextUtils.equals(processSuffix, MCProcessManager.PROCESS_SUFFIX1);
		isMc = isMc || TextUtils.equals(processSuffix, MCProcessManager.PROCESS_SUFFIX2);
		isMc = isMc || TextUtils.equals(processSuffix, MCProcessManager.PROCESS_SUFFIX3);
		isMc = isMc || TextUtils.equals(processSuffix, MCProcessManager.PROCESS_SUFFIX4);
		isMc = isMc || TextUtils.equals(processSuffix, MCProcessManager.PROCESS_SUFFIX5);
		if (isMc) {
			return processSuffix;
		}
		return "";
	}

	/**
	 * 通过pid获取进程名称
	 */
	public static String getProcessNameByPID(Context context, int pid) throws DeadSystemException {
		if(context == null){
			MCLog.codeLog(TAG, "getProcessNameByPID：context == null");
			return null;
		}

		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		if(am == null){
			return null;
		}
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		if(processInfos == null){
			return null;
		}

		// Returns the first entry with this pid, or null when the pid is not listed.
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	/**
	 * 通过进程名获取pid
	 */
	public static int getPIDbyProcessName(Context context, String processName) throws DeadSystemException {
		if(context == null){
			MCLog.codeLog(TAG, "getPIDbyProcessName：context == null");
			return 0;
		}

		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		if(am == null){
			return 0;
		}
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		if(processInfos == null){
			return 0;
		}
		// A result of 0 means no listed process has this name. Callers treat 0 as "not running"
		// and skip the kill.
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.processName.equals(processName)) {
				return info.pid;
			}
		}
		return 0;
	}
	
	
	/**
	 * 获取当前进程后缀
	 */
	public static String getCurrentProcessName(Context context) {
		// Despite its name, this returns the suffix (":main", ":miniappN" or ""), not the full
		// process name.
		if(context == null){
			MCLog.codeLog(TAG, "getCurrentProcessName：context == null");
			return "";
		}

		String processName = "";
		try {
			processName = getProcessNameByPID(context, android.os.Process.myPid());
		} catch (DeadSystemException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(processName)) {
			return "";
		}
		return getProcessSuffix(context,processName);
	}

	public void setProcessLifeCycleListener(IProcessLifeCycle process){
		mProcessListener = process;
	}

	public IProcessLifeCycle getProcessLifeCycleListener(){
		return mProcessListener;
	}

	public void sendToMini(String appId,String action, Bundle data) {
		// With no connection for the appId, the message is silently dropped. The sync variant
		// below returns null in that case.
		if (mProcessConnections.get(appId) == null) {
			return;
		}
		mProcessConnections.get(appId).send(action,appId, data);
	}
	public void sendToMiniAsync(String appId,String action, Bundle data, IIPCCallback callback) {
		if (mProcessConnections.get(appId) == null) {
			return;
		}
		mProcessConnections.get(appId).send(action,appId, data, callback);
	}
	public IPCResult sendToMiniSync(String appId,String action, Bundle data) {
		if (mProcessConnections.get(appId) == null) {
			return null;
		}
		return mProcessConnections.get(appId).sendSync(action,appId, data);
	}
	public void findAndKillMini() {
		MCProcessPool.getInstance().findAndKillMini();
	}
	public List<MCProcessInfo> findMiniProcessRunning(){
		// Returns null when init was never called or the pool query fails.
		if(mContext == null){
			return null;
		}
		try {
			return MCProcessPool.getInstance().findMiniProcessRunning(mContext);
		} catch (DeadSystemException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * An appId that already has a connection keeps it; otherwise a new connection is bound.
	 */
	public void setupConnection(String appId,MCProcessInfo info){
		// An existing connection is kept even if a different info is passed, so the first bound
		// service stays in use until removeConnection.
		if (mProcessConnections.get(appId) != null) {
			return;
		}
		MCIPCConnection connection = new MCIPCConnection();
		// Binds to the service class of the pooled process, which runs in that process.
		connection.bind(mContext,appId,info.getProcessService());
		mProcessConnections.put(appId,connection);
	}

	public void removeConnection(String appId){
		mProcessConnections.remove(appId);
	}

	public static boolean isMainProcessExist(Context context) throws DeadSystemException {
		if(context == null){
			MCLog.codeLog(TAG, "isMainProcessExist：context == null");
			return false;
		}

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if(am == null){
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
		if(processInfoList == null){
			return false;
		}
		// Any process named after the package counts, whatever its pid. This differs from
		// isMainProcess, which also requires the caller's own pid.
		for(ActivityManager.RunningAppProcessInfo p : processInfoList){
			if(p.processName.equals(context.getPackageName())){
				return true;
			}
		}
		return false;
	}
	public String getLastMiniAppId(){
		return lastMiniAppId;
	}
	public void setLastMiniAppId(String appId){
		lastMiniAppId = appId;
	}

	public static boolean isProcessAlive(Context context,String service) throws DeadSystemException {
		if(context == null){
			MCLog.codeLog(TAG, "isProcessAlive：context == null");
			return false;
		}

		if(TextUtils.isEmpty(service)){
			return false;
		}
		// Maps the service class name to its pooled process name. An unknown service yields null,
		// and the loop then finds no match and returns false.
		String process = MCProcessPool.getInstance().getProcessNameByService(service);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if(am == null){
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
		if(processInfoList == null){
			return false;
		}
		for(ActivityManager.RunningAppProcessInfo p : processInfoList){
			if(p.processName.equals(process)){
				return true;
			}
		}
		return false;
	}
	public MCIPCConnection getMiniProcessConnetion(){
		// The lazy creation is unsynchronized. It binds to the generic MCIPCService rather than a
		// per-app service.
		if(mMiniProcessConnection==null){
			mMiniProcessConnection = new MCIPCConnection();
			mMiniProcessConnection.bind(mContext,MCIPCBaseService.MCIPCService.class);
		}
		return mMiniProcessConnection;
	}

	private List<IIPCEventHandler> mEventSyncHandlers = new ArrayList<>();
	/**
	 * Returns the live list itself, not a copy, so callers share it with addEventSyncHandler.
	 */
	public synchronized List<IIPCEventHandler> getEventSyncHandlers() {
		return mEventSyncHandlers;
	}
	public synchronized void addEventSyncHandler(IIPCEventHandler handler) {
		if (handler == null) {
			return;
		}

		// Duplicates, by equals, are ignored, so registering the same handler twice has no effect.
		if (!mEventSyncHandlers.contains(handler)) {
			mEventSyncHandlers.add(handler);
		}
	}
	private List<IIPCEventHandler> mEventHandlers = new ArrayList<>();
	public synchronized List<IIPCEventHandler> getEventHandlers() {
		return mEventHandlers;
	}
	public synchronized void addEventHandler(IIPCEventHandler handler) {
		if (handler == null) {
			return;
		}

		// Same de-duplication as the sync handler list, applied under this object's lock.
		if (!mEventHandlers.contains(handler)) {
			mEventHandlers.add(handler);
		}
	}
}
