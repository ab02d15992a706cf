/*
 * Passes a badge name and count from the page to native code over the default event bus. exec
 * registers this handler and posts a BadgeInfo, but only when the name is non-empty. If no
 * subscriber takes the event, the NoSubscriberEvent handler reposts it as sticky, so a subscriber
 * that registers later still gets the most recent badge.
 */
package com.dianping.web.efte.extjs;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.efte.util.EfteLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.NoSubscriberEvent;

public class SetBadgeEfteJshandler extends BaseEfteJsHandler {

	public SetBadgeEfteJshandler(Context context) {
		super(context);
	}

	@Override
	public void exec() {
		String name = getStringArgByName("name");
		int count = getIntArgByName("count");
		// An empty name posts nothing and leaves this handler unregistered. A missing count
		// arrives as whatever getIntArgByName returns.
		if(!TextUtils.isEmpty(name)){
			EventBus.getDefault().register(this);
			EventBus.getDefault().post(new BadgeInfo(name, count));
		}
	}
	
	
	public void onEvent(NoSubscriberEvent obj) {
		if (obj.originalEvent instanceof BadgeInfo) {
			// unregistered first so the repost's own NoSubscriberEvent does not come back here
			EventBus.getDefault().unregister(this);
			EventBus.getDefault().postSticky(obj.originalEvent);
			EfteLog.w("No subscribers registered for event "
					+ obj.originalEvent.getClass());
		}
	}

	@Override
	public void onDestory() {
		super.onDestory();
		// Undoes the registration from exec, which stays in place whenever the post found a
		// subscriber.
		EventBus.getDefault().unregister(this);
	}

	public static class BadgeInfo {
		public final String name;
		public final int count;

		public BadgeInfo(final String name, final int count) {
			this.name = name;
			this.count = count;
		}
	}

}
