/*
 * Wraps one speech synthesizer shared through a lazily built singleton. The constructor creates
 * the synthesizer and applies fixed cloud-voice parameters before any tts call can reach it. tts
 * passes the text and the caller's listener straight to startSpeaking. An init callback with a
 * nonzero code shows a long toast that includes the code.
 */
package com.dianping.tts;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.dianping.utils.DSLog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class DPTTSTools {

	private Context context;
	private SpeechSynthesizer mTts;
	private static DPTTSTools dpttsTools;
	private static String TAG = DPTTSTools.class.getSimpleName();

	/**
	 * Not synchronized; only the first caller's context is used, and later contexts are ignored.
	 */
	public static DPTTSTools getDPTTSTools(Context context) {
		if(dpttsTools == null) {
			dpttsTools = new DPTTSTools(context);
		}
		return dpttsTools;
	}

	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			DSLog.d(TAG, "InitListener init() code = " + code);
			if (code != 0) {
				Toast.makeText(context, "语音服务初始化失败(" + code +")", Toast.LENGTH_LONG).show();
			}
		}
	};

	private DPTTSTools(Context context) {
		this.context = context.getApplicationContext();
		// createSynthesizer gets the caller's context as passed, while the field keeps its
		// application context for the toast.
		mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
		initTTSParams();
	}

	public void tts(String text, SynthesizerListener mTtsListener) {
		mTts.startSpeaking(text, mTtsListener);
	}

	// 设置参数
	private void initTTSParams(){
		//清空参数
		mTts.setParameter("params", null);
		//根据合成引擎设置相应参数
		mTts.setParameter("engine_type", "cloud");
		//设置在线合成发音人
		mTts.setParameter("voice_name", "xiaoyan");
		//设置合成语速
		mTts.setParameter("speed", "50");
		//设置合成音调
		mTts.setParameter("pitch", "50");
		//设置合成音量
		mTts.setParameter("volume", "50");
		//设置播放器音频流类型
		mTts.setParameter("stream_type", "3");
		//设置播放合成音频打断音乐播放
		mTts.setParameter("request_audio_focus", "true");
		//设置音频保存路径
		mTts.setParameter("params", "tts_audio_path=" + Environment.getExternalStorageDirectory()+"/test.pcm");
	}
}
