/*
 * Runs LogUtils.getLogCat for the ReactNativeJS tag with this collector's log file on an executor
 * created in onStart, and shuts that executor down in onStop. The listener ties the read to the
 * collector's started state and routes read errors to onError.
 */
package com.meituan.android.mrn.logCollector;

import android.content.Context;

import com.meituan.android.mrn.utils.LogUtils;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class JSLogCollector extends BaseLogCollector {

	private ExecutorService executorService = null;

	public static final String NAME = "js";

	public static final String FILE_NAME = "js.log";

	static {
		b.a("6425d3b70e820a1246497b52ac3d48e3");
	}

	public JSLogCollector(Context context, File parentFolder) {
		super(context, parentFolder);
	}

	@Override
	protected void onStart() {
		super.onStart();
		executorService = Jarvis.a("reportLog");
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				// Without a log file the task stops the whole collector instead of reading.
				if (getLogFile() == null) {
					stop();
					return;
				}
				LogUtils.getLogCat("ReactNativeJS", null, getLogFile(), new LogUtils.GetLogCatListener() {

					@Override
					public boolean handleLogLine(String line) {
						// Each line's answer is whether the collector is still started, so after
						// stop the listener reports false.
						return isStarted();
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onError(Throwable throwable) {
						JSLogCollector.this.onError(throwable);
					}
				});
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (executorService != null) {
			// shutdown stops new tasks from being accepted but does not interrupt the running one.
			executorService.shutdown();
		}
	}
}
