/*
 * Passes a VCardInfo to a handler chosen by the VCard's level, or straight to the callback when no
 * handler is stored for that level. The nested holder class builds the single instance on the
 * first getInstance call.
 */
package com.sankuai.xm.im.desensitization;

import android.support.annotation.NonNull;

import com.sankuai.xm.im.ImCallback;
import com.sankuai.xm.im.vcard.VCard;
import com.sankuai.xm.im.vcard.entity.VCardInfo;

import java.util.HashMap;
import java.util.Map;

public class DesensitizationManager {

	static {
		com.meituan.android.paladin.b.a("684efe0367cda894be1cda0bf0061c68");
	}

	private DesensitizationManager() {
	}

	public static DesensitizationManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private static class InstanceHolder {
		private static DesensitizationManager INSTANCE = new DesensitizationManager();
	}

	private Map<Short, DesensitizationHandler> handlers = new HashMap<>();

	public void process(VCardInfo vCardInfo, @NonNull VCard vCard, ImCallback<VCardInfo> callback) {
		DesensitizationHandler handler = getHandler(vCard.getLevel());
		// With no handler for the level, onSuccess runs on the caller's thread with the original,
		// unchanged info.
		if (handler == null) {
			callback.onSuccess(vCardInfo);
			return;
		}

		handler.process(vCardInfo, vCard, callback);
	}

	private synchronized DesensitizationHandler getHandler(short level) {
		return handlers.get(Short.valueOf(level));
	}

}
