/*
 * Ties a native page to a controller that lives in a shared JS engine, and runs JS work on that
 * engine's looper thread. Calls made on that thread run at once, while calls from other threads
 * are posted through uiHandler, which is built on the same looper, so posted work runs in FIFO
 * order. The constructor registers the host with QBService and queues the creation script.
 * notifyLoad, callPC and destroy then send callPCMethod or destroyPC calls carrying getName(),
 * which stays null until setName runs. Engine exceptions go through onError.
 */
package com.dianping.quakerbird.controller.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.quakerbird.AssetLoader;
import com.dianping.quakerbird.QBService;
import com.dianping.quakerbird.controller.bridge.BridgeCallback;
import com.dianping.quakerbird.controller.debug.LiveLoadManager;
import com.dianping.quakerbird.controller.jse.JsEngineRegistry;
import com.dianping.quakerbird.controller.monitor.ErrorListener2;
import com.dianping.quakerbird.controller.monitor.PerformanceMonitor;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class TaskController implements ErrorListener2, TaskHost {

	private static final String TAG = TaskController.class.getSimpleName();
	/**
	 * Optional; when set, onError hands each exception to it on the main thread.
	 */
	protected ErrorListener2 errorListener;
	private final String pageId;
	private final int[] ids;
	private final JSONObject loadParams;
	private final JSONObject initParams;
	public String pageName = "UNKNOWN";

	private JsEngineRegistry jsEngine;

	/**
	 * Keyed by callback id; scheduling the same id again replaces the entry, but the earlier
	 * delayed message stays queued.
	 */
	private HashMap<String, PendingCall> pendingCalls = new HashMap<>();
	private final WeakReference<Context> contextRef;
	private String name;

	protected Handler mainHandler;
	/**
	 * Bound to the JS engine's looper, not the main one; postToUi work and timeout messages land
	 * there.
	 */
	private final HostHandler uiHandler;

	protected final PerformanceMonitor monitor;

	static {
		b.a("b5f84f983f9e34a48039f5fbdaffb1e2");
	}

	/**
	 * jsEngine must be set first because uiHandler and monitor both come from it; pageId is passed
	 * to callWhenReady as the script's method name.
	 */
	public TaskController(Context context, String pageId, int[] ids, JSONObject loadParams, JSONObject initParams, String pageName) {
		this.contextRef = new WeakReference<>(context);
		jsEngine = JsEngineRegistry.getInstance(getContext());
		uiHandler = new HostHandler(jsEngine.getLooper(), this);
		mainHandler = new Handler(getContext().getMainLooper());
		monitor = jsEngine.getMonitor();
		this.pageId = pageId;
		this.ids = ids;
		this.loadParams = loadParams;
		this.initParams = initParams;
		if (!TextUtils.isEmpty(pageName)) {
			this.pageName = pageName;
		}
		QBService.instance().addHost(TaskController.this);
		TaskController.this.callWhenReady(pageId, initParams, loadParams);
	}

	public void onInit() {}

	/**
	 * Whether destroyPC runs at once or is posted, the QBService removal is posted after it, so
	 * removal always follows destroyPC; any exception here is printed and dropped.
	 */
	private void destroyHost(final boolean deferredRemove) {
		try {
			onInit();
			scheduleDestroy();
			if (deferredRemove) {
				postToUi(new Runnable() {
					@Override
					public void run() {
						QBService.instance().removeHost(TaskController.this);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(final Exception e) {
		String errStr = AssetLoader.reportJsException(e, pageId, pageName);
		if (LiveLoadManager.getInstance().isEnabled()) {
			LiveLoadManager.getInstance().enqueue(errStr, 0);
		}
		if (errorListener != null) {
			// Posted so the listener runs on the main thread whichever thread raised the error.
			postToMain(new Runnable() {
				@Override
				public void run() {
					errorListener.onError(e);
				}
			});
		}
	}

	/**
	 * 调用JS端Controller的onLoad方法
	 */
	public void notifyLoad() {
		callPC("onLoad");
	}

	/**
	 * 销毁当前Controller，并在JS线程中将当前host从QBService中移除
	 */
	public void finish() {
		destroy(true);
	}

	/**
	 * 调用JS端Controller的onDestroy方法，并销毁JS线程内的Controller
	 * @param deferredRemove 为true时，在JS线程中将当前host从QBService中移除
	 */
	public void destroy(boolean deferredRemove) {
		// On the JS thread onDestroy runs synchronously before destroyPC; off it, callPC posts
		// onDestroy ahead of the destroyPC post, keeping the same order.
		if (isOnJsThread()) {
			callJsMethod("callPCMethod", getName(), "onDestroy");
		} else {
			callPC("onDestroy");
		}
		destroyHost(deferredRemove);
	}

	@Override
	public void setName(String uniqueName) {
		name = uniqueName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Context getContext() {
		return contextRef != null ? contextRef.get() : null;
	}

	public void postToMain(Runnable t) {
		mainHandler.post(t);
	}

	public void postToUi(Runnable t) {
		uiHandler.post(t);
	}

	/**
	 * 调用执行在JS线程内执行的某个Controller中的方法,不关心返回值
	 * 方法接收的参数依次为:1. (String) controller name 2. (String) method Name 3-n. 具体的参数
	 */
	public void callPC(final String methodName, Object... args) {
		// Argument layout for callPCMethod: callPC("onLoad") gives [name, "onLoad"], callPC("x",
		// a, b) gives [name, "x", a, b]. The call is posted even when already on the JS thread.
		final Object[] combined = new Object[args.length + 2];
		combined[0] = getName();
		combined[1] = methodName;
		if (args.length > 0) {
			System.arraycopy(args, 0, combined, 2, args.length);
		}
		postToUi(new Runnable() {
			@Override
			public void run() {
				callJsMethod("callPCMethod", combined);
			}
		});
	}

	/**
	 * 调用JS Callback
	 */
	public Value invokeCallback(String callbackId, JSONObject options, JSONObject result) {
		// Runs the engine call on the caller's thread; a thrown exception is reported and an empty
		// Value returned.
		String tag = monitor.buildKey("callback", callbackId, options, result);
		monitor.markStart(tag);
		Object[] args = new Object[]{getName(), callbackId, options, result};
		Value res;
		try {
			res = jsEngine.call("callback", args);
		} catch (Exception e) {
			onError(e);
			res = new Value();
		}
		monitor.markEnd(tag);
		return res;
	}

	@Override
	public int[] getIds() {
		return ids;
	}

	public void logToLogan(final String tag, final boolean isForce, final long t, final String name, final long sharedLoganId, final long actLoganId, final int logType, final String[] aryStr) {
		// For logType 3 this sends {"log": tag, "type": "3"} to onLoganLog through callPC.
		callPC("onLoganLog", new JSONBuilder()
				.put("log", tag)
				.put("type", logType + "").toJSONObject());
	}

	//java call js
	private void callJs(String methodName, Object... args) {
		// Shared by the constructor and reload, so both are timed under controller_create;
		// pageName, or "unknown" when empty, names the evaluated source.
		monitor.markStart("controller_create");

		try {
			jsEngine.evaluate(
					jsEngine.buildScript(getName(), methodName, args),
					TextUtils.isEmpty(pageName) ? "unknown" : pageName
			);
		} catch (Exception e) {
			onError(e);
		}


		monitor.markEnd("controller_create");
	}

	private void callWhenReady(final String methodName, final Object... args) {
		monitor.markQueued("controller_create");
		if (isOnJsThread()) {
			callJs(methodName, args); // 同步调用
		} else {
			postToUi(new Runnable() {
				@Override
				public void run() {
					callJs(methodName, args); // 异步调用
				}
			});
		}
	}

	/**
	 * Reached on the JS looper only, so callJsMethod runs destroyPC at once and the timing spans
	 * the real call.
	 */
	private void doDestroy() {
		monitor.markStart("controller_destroy");
		callJsMethod("destroyPC", getName()); // 立即调用
		monitor.markEnd("controller_destroy");
	}

	private void scheduleDestroy() {
		monitor.markQueued("controller_destroy");
		if (isOnJsThread()) {
			doDestroy(); // 立即调用回收方法
		} else {
			// 发送回收请求
			postToUi(new Runnable() {
				@Override
				public void run() {
					doDestroy();
				}
			});
		}
	}

	protected boolean isOnJsThread() {
		return Looper.myLooper() == jsEngine.getLooper();
	}

	/**
	 * Off the JS thread the call is reposted and an empty Value returned at once, so callers there
	 * never see the JS result.
	 */
	private Value callJsMethod(final String methodName, final Object... args) {
		final String tag = monitor.buildKey(methodName, args);
		monitor.markQueued(tag);
		if (!isOnJsThread()) {
			postToUi(new Runnable() {
				@Override
				public void run() {
					monitor.markStart(tag);
					callJsMethod(methodName, args);
					monitor.markEnd(tag);
				}
			});
			return new Value();
		}

		// 设置当前host
		QBService.instance().currentHost = new WeakReference<>(this);
		monitor.markStart(tag);
		Value response;
		try {
			response = jsEngine.call(methodName, args);
		} catch (Exception e) {
			onError(e);
			response = new Value();
		} finally {
			monitor.markEnd(tag);
		}
		QBService.instance().currentHost.clear();

		return response;
	}



	/**
	 * One scheduled timeout; the instance is the Message obj and flags is its what, 1 for repeated
	 * and 0 for one-shot.
	 */
	private static class PendingCall {

		BridgeCallback listener;
		long delay;
		int flags;

	}

	private static class HostHandler extends Handler {

		final WeakReference<TaskController> hostRef;

		HostHandler(Looper looper, TaskController ctrl) {
			super(looper);
			this.hostRef = new WeakReference<>(ctrl);
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}


	public void reload(String url) {
		callWhenReady(url, initParams, loadParams);
	}

	/**
	 * E.g. scheduleTimeout(500, cb, true) stores the call under cb's id and sends what 1 after 500
	 * ms on the JS looper; a null listener throws.
	 */
	public void scheduleTimeout(long timeout, BridgeCallback listener, boolean repeated) {
		PendingCall call = new PendingCall();
		call.listener = listener;
		call.delay = timeout;
		// flags用于判断是 reoeated 还是 onetime
		call.flags = repeated ? 1 : 0;
		pendingCalls.put(listener.getCallbackId(), call);
		Message msg = Message.obtain(uiHandler, call.flags, call);
		uiHandler.sendMessageDelayed(msg, timeout);
	}

	public void cancelTimeout(String callbackName) {
		// removeMessages matches both what and this exact object; an unknown name changes nothing.
		PendingCall call = pendingCalls.remove(callbackName);
		if (call != null) {
			uiHandler.removeMessages(call.flags, call);
		}
	}

}
