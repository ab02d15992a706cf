/*
 * Maps the command names a React Native view exposes to integer ids, and routes each incoming id
 * and its argument array to the matching CommandHandler method. getCommandIds supplies the
 * name-to-id table and dispatchCommand switches on the same ids, so the two must be kept in step
 * whenever a command is added or renumbered. A command that takes an argument reads it from index
 * 0 of the array and wraps it in a small Args holder. If the array or that slot is null, the
 * command is dropped without error.
 */
package com.dianping.live.live.mrn;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;

import java.util.Map;

public class PusherCommands {
	/**
	 * T is the view a command targets; dispatchCommand never calls these methods with a null view.
	 */
	public interface CommandHandler<T> {
		void start(@NonNull T view);

		void stop(@NonNull T view);

		void pause(@NonNull T view);

		void resume(@NonNull T view);


		void switchCamera(@NonNull T view);


		void snapshot(@NonNull T view);


		void toggleTorch(@NonNull T view, TorchArgs args);


		void playBGM(@NonNull T view, BgmArgs args);

		void stopBGM(@NonNull T view);

		void pauseBGM(@NonNull T view);

		void resumeBGM(@NonNull T view);

		void setMICVolume(@NonNull T view, VolumeArgs args);

		void setBGMVolume(@NonNull T view, VolumeArgs args);

		void startPreview(@NonNull T view);

		void stopPreview(@NonNull T view);

		void sendMessage(@NonNull T view, MessageArgs args);

		void mute(@NonNull T view, MuteArgs args);


	}

	/**
	 * The Args holders have package-private constructors, so only code in this package can build
	 * them, while handlers read their public fields.
	 */
	public static class TorchArgs {
		public boolean enabled;

		TorchArgs(boolean enable) {

			this.enabled = enable;
		}
	}

	public static class BgmArgs {
		public String path;

		BgmArgs(String path) {

			this.path = path;
		}
	}

	public static class MuteArgs {
		public boolean muted;

		MuteArgs(boolean muted) {

			this.muted = muted;
		}
	}

	public static class MessageArgs {
		public String message;

		MessageArgs(String message) {

			this.message = message;
		}
	}

	public static class VolumeArgs {
		public float volume;

		VolumeArgs(float volumn) {
			this.volume = volumn;
		}
	}

	/**
	 * No instances are made; all behaviour is in static methods and nested types.
	 */
	private PusherCommands() {
	}

	/**
	 * Builds a new map on every call, so changes a caller makes do not affect later calls.
	 */
	public static Map<String, Integer> getCommandIds() {
		Map<String, Integer> map = MapBuilder.newHashMap();
		map.put("start", 0);
		map.put("stop", 1);
		map.put("pause", 2);
		map.put("resume", 3);
		map.put("switchCamera", 4);
		map.put("snapshot", 5);
		map.put("toggleTorch", 6);
		map.put("", 7);
		map.put("", 8);
		map.put("pauseBGM", 9);
		map.put("resumeBGM", 10);
		map.put("setMICVolume", 11);
		map.put("setBGMVolume", 12);
		map.put("startPreview", 13);
		map.put("stopPreview", 14);
		map.put("sendMessage", 15);
		map.put("mute", 16);
		return map;
	}

	/**
	 * Does nothing when the handler or the target view is null.
	 */
	public static <T> void dispatchCommand(CommandHandler<T> handler, T t, int commandId, @Nullable ReadableArray readableArray) {
		if (handler == null || t == null) return;
		switch (commandId) {
			case 0: {
				handler.start(t);
				return;
			}
			case 1: {
				handler.stop(t);
				return;
			}
			case 2: {
				handler.pause(t);
				return;
			}
			case 3: {
				handler.resume(t);
				return;
			}
			case 4: {
				handler.switchCamera(t);
				return;
			}
			case 5: {
				handler.snapshot(t);
				return;
			}
			case 6: {
				// A null array or a null first element drops the command. Example: toggleTorch
				// with [true] calls handler.toggleTorch(view, TorchArgs with enabled true).
				if (readableArray == null || readableArray.isNull(0)) return;
				boolean enable = readableArray.getBoolean(0);
				handler.toggleTorch(t, new TorchArgs(enable));
				return;
			}
			case 7: {
				if (readableArray == null || readableArray.isNull(0)) return;
				String path = readableArray.getString(0);
				handler.playBGM(t, new BgmArgs(path));
				return;
			}
			case 8: {
				handler.stopBGM(t);
				return;
			}
			case 9: {
				handler.pauseBGM(t);
				return;
			}
			case 10: {
				handler.resumeBGM(t);
				return;
			}
			case 11: {
				if (readableArray == null || readableArray.isNull(0)) return;
				// JavaScript numbers arrive as doubles and are narrowed to float, so 0.5 becomes
				// 0.5f.
				float volume = (float) readableArray.getDouble(0);
				handler.setMICVolume(t, new VolumeArgs(volume));
				return;
			}
			case 12: {
				if (readableArray == null || readableArray.isNull(0)) return;
				float volume = (float) readableArray.getDouble(0);
				handler.setBGMVolume(t, new VolumeArgs(volume));
				return;
			}
			case 13: {
				handler.startPreview(t);
				return;
			}
			case 14: {
				handler.stopPreview(t);
				return;
			}
			case 15: {
				if (readableArray == null || readableArray.isNull(0)) return;
				String message = readableArray.getString(0);
				handler.sendMessage(t, new MessageArgs(message));
				return;
			}
			case 16: {
				if (readableArray == null || readableArray.isNull(0)) return;
				boolean mute = readableArray.getBoolean(0);
				handler.mute(t, new MuteArgs(mute));
				return;
			}
		}
		// Reached only for ids outside 0 to 16, because every case returns; the message names the
		// handler class.
		throw new IllegalArgumentException(String.format(
				"Unsupported command %d received by %s.",
				commandId,
				handler.getClass().getSimpleName()));
	}
}
