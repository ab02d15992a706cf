/*
 * Delivers task events to a DownloadListener2 on the main thread. Senders post message codes 0 to
 * 5, a progress message carries current and total values in a Bundle, and handleMessage maps each
 * code to its callback.
 */
package com.dianping.mega.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dianping.mega.listener.DownloadListener2;

public class TaskHandler extends Handler {
	private DownloadListener2 listener;
	private MegaTask task;

	public TaskHandler(DownloadListener2 listener, MegaTask task) {
		// Binding to the main looper runs listener callbacks on the UI thread, whichever thread
		// sends.
		super(Looper.getMainLooper());
		this.listener = listener;
		this.task = task;
	}
	
	private void post(Message msg) {
		if (msg != null) {
			sendMessage(msg);
		}
	}

	static {
		com.meituan.android.paladin.b.a("e77456f569dfa9fdcbf31d3c9db1ff70");
	}

	public void sendStatus(int status){
		// Status messages carry -1 for both counts; nothing is sent when there is no listener.
		if(this.listener != null)this.sendProgress(status, -1L, -1L);
	}

	public void sendProgress(int what, long currnt, long total){
		// Goes through the task's handler, which after start is this instance.
		Message msg = task.getHandler().obtainMessage();
		msg.what = what;
		// 1: progress
		if(what == 1){
			Bundle b = new Bundle();
			b.putLong("CURRNT", currnt);
			b.putLong("TOTAL", total);
			msg.setData(b);
		}
		task.getHandler().post(msg);
	}
	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);

		// Codes outside 0 to 5 match no case and are ignored.
		if(this.listener == null || this.task == null){
			return;
		}

		switch (message.what) {
		case 0:
			listener.onStart(task);
			break;
		case 1:
			listener.onProgress(task, (message.getData().getLong("CURRNT")), (message.getData().getLong("TOTAL")));
			break;
		case 2:
			listener.onComplete(task);
			break;
		case 3:
			listener.onError(task);
			break;
		case 4:
			listener.onCancel(task);
			break;
		case 5:
			listener.onPause(task);
			break;
		}
	}
}
