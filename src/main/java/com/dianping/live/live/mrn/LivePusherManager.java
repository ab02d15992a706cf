/*
 * Wraps one TXLivePusher in a lazily created, process-wide instance, so every caller that uses
 * getInstance drives the same pusher. Most methods forward straight to the pusher and return its
 * result unchanged. Preview, push, camera, beauty, audio, snapshot and message calls all act on
 * that shared object, so settings one caller makes, such as mute, mirror or zoom, are seen by
 * every other caller.
 */
package com.dianping.live.live.mrn;

import android.content.Context;

import com.tencent.rtmp.TXLivePusher;

public class LivePusherManager {

	/**
	 * Set by the first getInstance call and never cleared by the shown code.
	 */
	private static LivePusherManager instance;
	private TXLivePusher pusher;
	private BeautyController beautyController;


	private LivePusherManager(Context context) {
		pusher = new TXLivePusher(context);
	}

	/**
	 * The context is used only when the instance is first built; later calls return the existing
	 * instance and ignore their argument.
	 */
	public static LivePusherManager getInstance(Context context) {
		if (instance == null) {
			instance = new LivePusherManager(context);
		}
		return instance;
	}

	public void setConfig(PusherConfig config) {

		pusher.setConfig(config.getConfig());
	}


	public void setPushListener(PushListener listener) {
		pusher.setPushListener(listener);
	}

	public void startPreview(MLivePusherView pusherView) {

		pusher.startCameraPreview(pusherView);
	}

	public void stopPreview(boolean clearLastFrame) {
		pusher.stopCameraPreview(clearLastFrame);

	}

	/**
	 * Returns the pusher's start code as is; this class does not interpret it.
	 */
	public int startPush(String rtmpUrl) {
		return pusher.startPusher(rtmpUrl);
	}

	public void stopPush() {
		pusher.stopPusher();
	}

	public void pausePush() {
		pusher.pausePusher();
	}

	public void resumePush() {
		pusher.resumePusher();
	}

	public boolean isPushing() {
		return pusher.isPushing();
	}

	public void setVideoQuality(int definition, boolean isLandscape, boolean isLow) {
		pusher.setVideoQuality(definition, isLandscape, isLow);
	}

	public void switchCamera() {
		pusher.switchCamera();

	}


	public boolean setMirror(boolean mirror) {
		return pusher.setMirror(mirror);
	}

	public void setRenderRotation(int degree) {
		pusher.setRenderRotation(degree);
	}

	/**
	 * Torch control maps onto the pusher's turnOnFlashLight, and its boolean result is passed
	 * back.
	 */
	public boolean setTorch(boolean enable) {
		return pusher.turnOnFlashLight(enable);
	}

	public int getMaxZoom() {
		return pusher.getMaxZoom();

	}


	public boolean setZoom(int level) {
		return pusher.setZoom(level);
	}


	/**
	 * Built once over the pusher's beauty manager and then cached, so repeated calls return the
	 * same controller.
	 */
	public BeautyController getBeautyController() {
		if (beautyController == null) {
			beautyController = new BeautyController(pusher.getBeautyManager());
		}
		return beautyController;
	}


	public void setMute(boolean mute) {
		pusher.setMute(mute);
	}


	public boolean playBGM(String path) {
		return pusher.playBGM(path);

	}

	public boolean stopBGM() {
		return pusher.stopBGM();

	}

	public boolean pauseBGM() {
		return pusher.pauseBGM();
	}

	public boolean resumeBGM() {
		return pusher.resumeBGM();
	}

	public boolean setBGMVolume(float volume) {
		return pusher.setBGMVolume(volume);
	}

	public boolean setMicVolume(float volume) {
		return pusher.setMicVolume(volume);
	}


	/**
	 * Lets callers pass this package's listener type while the pusher receives the SDK snapshot
	 * listener.
	 */
	public interface SnapshotListener extends TXLivePusher.ITXSnapshotListener {

	}

	public void snapshot(SnapshotListener snapshot) {
		pusher.snapshot(snapshot);
	}

	public boolean sendMessage(byte[] data) {
		return pusher.sendMessageEx(data);
	}

}
