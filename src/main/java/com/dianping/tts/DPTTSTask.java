/*
 * Speaks a text through the shared DPTTSTools synthesizer as a task run by a resource service.
 * execute marks the task RUNNING and starts speaking with the listener below. When synthesis
 * completes, onCompleted sets SUCCESS or FAIL and always calls finish. On an error it first plays
 * the given raw sound resource, if there is one.
 */
package com.dianping.tts;

import android.content.Context;
import android.os.Bundle;

import com.dianping.resservice.ResTask;
import com.dianping.resservice.impl.AbstractResTask;
import com.dianping.utils.DSLog;
import com.dianping.utils.MediaPlayerManager;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

public class DPTTSTask extends AbstractResTask {
	private Context context;
	private String ttsStr;
	/**
	 * -1 means no fallback sound; only values above zero are played.
	 */
	private int rawId = -1;

	private SynthesizerListener mTtsListener = new SynthesizerListener() {

		@Override
		public void onSpeakBegin() {

		}

		@Override
		public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {

		}

		@Override
		public void onCompleted(SpeechError error) {
			try {
				if(error != null) {
					if(rawId > 0) {
						MediaPlayerManager.getInstance().startPlayRepeat(context, rawId, 1);
					}
					// FAIL is set after the playback call, so an exception from playback leaves
					// status RUNNING when finish runs.
					status = ResTask.TaskStatus.FAIL;
				} else {
					status = ResTask.TaskStatus.SUCCESS;
				}
			} catch (Exception e) {
				DSLog.e(e.getMessage());
			} finally {
				// finish runs even when the try block throws, so the service is always told the
				// task ended.
				finish(status);
			}
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakProgress(int arg0, int arg1, int arg2) {

		}

		@Override
		public void onSpeakResumed() {

		}
	};

	public DPTTSTask(Context context, String ttsStr, int rawId) {
		this.context = context;
		this.ttsStr = ttsStr;
		this.rawId = rawId;
	}

	public DPTTSTask(Context context, String ttsStr) {
		this(context, ttsStr, -1);
	}

	@Override
	public void execute() {
		status = ResTask.TaskStatus.RUNNING;
		DPTTSTools.getDPTTSTools(context).tts(ttsStr, mTtsListener);
	}

}
